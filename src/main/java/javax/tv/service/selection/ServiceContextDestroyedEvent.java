/*
 * ServiceContextEvent subclass with no state beyond its ServiceContext source.
 */
package javax.tv.service.selection;

public class ServiceContextDestroyedEvent extends ServiceContextEvent {
    public ServiceContextDestroyedEvent(ServiceContext source) {
        super(source);
    }
}
