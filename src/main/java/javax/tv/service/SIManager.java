/*
 * Abstract service-information manager; createInstance builds a new com.sun.tv.SIManagerImpl on
 * each call, unlike the shared singleton factories.
 */
package javax.tv.service;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;

public abstract class SIManager {
    protected SIManager() {
    }

    public static SIManager createInstance() {
        return new com.sun.tv.SIManagerImpl();
    }

    public abstract Service getService(Locator locator)
            throws InvalidLocatorException, SecurityException;
}
