/*
 * Abstract factory for ServiceContexts: it creates new ones, looks one up by XletContext and lists
 * them all. getInstance lazily makes one shared com.sun.tv.ServiceContextFactoryImpl.
 */
package javax.tv.service.selection;

import javax.tv.xlet.XletContext;

public abstract class ServiceContextFactory {
    private static ServiceContextFactory mInstance = null;

    protected ServiceContextFactory() {
    }

    // the one factory of the platform; callers cast it to com.sun.tv.ServiceContextFactoryImpl
    public static synchronized ServiceContextFactory getInstance() {
        // The method is synchronized on the class, so concurrent first calls still produce a
        // single instance.
        if (mInstance == null) {
            mInstance = new com.sun.tv.ServiceContextFactoryImpl();
        }
        return mInstance;
    }

    public abstract ServiceContext createServiceContext()
            throws InsufficientResourcesException, SecurityException;

    public abstract ServiceContext getServiceContext(XletContext ctx)
            throws SecurityException, ServiceContextException;

    public abstract ServiceContext[] getServiceContexts();
}
