/*
 * Abstract locator factory whose one shared instance getInstance creates lazily as
 * com.sun.tv.LocatorFactoryImpl.
 */
package javax.tv.locator;

public abstract class LocatorFactory {
    private static LocatorFactory mInstance = null;

    protected LocatorFactory() {
    }

    /**
     * Synchronized on the class, so concurrent first calls build only one instance; later calls
     * return that same object.
     */
    public static synchronized LocatorFactory getInstance() {
        if (mInstance == null) {
            mInstance = new com.sun.tv.LocatorFactoryImpl();
        }
        return mInstance;
    }

    public abstract Locator createLocator(String locatorString) throws MalformedLocatorException;

    public abstract Locator[] transformLocator(Locator source) throws InvalidLocatorException;
}
