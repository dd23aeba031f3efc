/*
 * Message-less checked exception that LocatorFactory.createLocator declares.
 */
package javax.tv.locator;

public class MalformedLocatorException extends Exception {
    public MalformedLocatorException() {
        super();
    }
}
