/*
 * Retrievable service-information element exposing its locator and information type.
 */
package javax.tv.service;

import javax.tv.locator.Locator;

public interface SIElement extends SIRetrievable {
    public Locator getLocator();

    public ServiceInformationType getServiceInformationType();
}
