/*
 * ServiceContextEvent carrying an int reason code, stored unchecked and returned by getReason.
 */
package javax.tv.service.selection;

public class PresentationTerminatedEvent extends ServiceContextEvent {
    private int mReason;

    public PresentationTerminatedEvent(ServiceContext source, int reason) {
        super(source);
        mReason = reason;
    }

    public int getReason() {
        return mReason;
    }
}
