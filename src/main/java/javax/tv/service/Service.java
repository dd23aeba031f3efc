/*
 * Interface describing a service: name, type, locator and a multiple-instances flag.
 */
package javax.tv.service;

import javax.tv.locator.Locator;

public interface Service {
    public String getName();

    public boolean hasMultipleInstances();

    public ServiceType getServiceType();

    public Locator getLocator();
}
