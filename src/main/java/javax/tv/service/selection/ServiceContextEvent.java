/*
 * Base event whose constructor takes only a ServiceContext source, so getServiceContext can cast
 * it back.
 */
package javax.tv.service.selection;

import java.util.EventObject;

public class ServiceContextEvent extends EventObject {
    public ServiceContextEvent(ServiceContext source) {
        super(source);
    }

    public ServiceContext getServiceContext() {
        return (ServiceContext) getSource();
    }
}
