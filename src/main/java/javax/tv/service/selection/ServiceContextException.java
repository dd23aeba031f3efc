/*
 * Message-less checked exception, base of InsufficientResourcesException and
 * InvalidServiceComponentException.
 */
package javax.tv.service.selection;

public class ServiceContextException extends Exception {
    public ServiceContextException() {
        super();
    }
}
