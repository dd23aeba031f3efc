/*
 * Interface whose one method returns an array of service content locators.
 */
package javax.tv.service.selection;

import javax.tv.locator.Locator;

public interface ServiceContentHandler {
    public Locator[] getServiceContentLocators();
}
