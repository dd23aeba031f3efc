/*
 * Declares a locator's two queries: its external string form and a multiple-transformations flag.
 */
package javax.tv.locator;

public interface Locator {
    public String toExternalForm();

    public boolean hasMultipleTransformations();
}
