/*
 * Interface for an environment that presents a service. It can select a whole Service or a set of
 * component locators, stop or destroy it, and report changes through ServiceContextListener. Most
 * of its methods declare SecurityException, which is unchecked.
 */
package javax.tv.service.selection;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.Service;

public interface ServiceContext {
    public void select(Service selection) throws SecurityException;

    public void select(Locator[] components) throws InvalidLocatorException,
            InvalidServiceComponentException, SecurityException;

    public void stop() throws SecurityException;

    public void destroy() throws SecurityException;

    public ServiceContentHandler[] getServiceContentHandlers() throws SecurityException;

    public Service getService();

    public void addListener(ServiceContextListener listener);

    public void removeListener(ServiceContextListener listener);
}
