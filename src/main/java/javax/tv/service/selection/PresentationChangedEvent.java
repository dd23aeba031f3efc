/*
 * ServiceContextEvent subclass and base of NormalContentEvent, adding no state of its own.
 */
package javax.tv.service.selection;

public class PresentationChangedEvent extends ServiceContextEvent {
    public PresentationChangedEvent(ServiceContext source) {
        super(source);
    }
}
