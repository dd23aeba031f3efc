/*
 * Checked exception that carries the locator judged invalid; both constructors store it unchecked,
 * and getInvalidLocator returns it as given.
 */
package javax.tv.locator;

public class InvalidLocatorException extends Exception {
    private Locator mLocator;

    public InvalidLocatorException(Locator locator) {
        super();
        mLocator = locator;
    }

    public InvalidLocatorException(Locator locator, String reason) {
        super(reason);
        mLocator = locator;
    }

    public Locator getInvalidLocator() {
        return mLocator;
    }
}
