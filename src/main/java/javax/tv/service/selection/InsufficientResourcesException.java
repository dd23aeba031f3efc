/*
 * Message-less ServiceContextException that createServiceContext and several MediaSelectControl
 * methods declare.
 */
package javax.tv.service.selection;

public class InsufficientResourcesException extends ServiceContextException {
    public InsufficientResourcesException() {
        super();
    }
}
