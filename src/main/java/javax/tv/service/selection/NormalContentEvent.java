/*
 * PresentationChangedEvent subclass that adds nothing beyond its ServiceContext source.
 */
package javax.tv.service.selection;

public class NormalContentEvent extends PresentationChangedEvent {
    public NormalContentEvent(ServiceContext source) {
        super(source);
    }
}
