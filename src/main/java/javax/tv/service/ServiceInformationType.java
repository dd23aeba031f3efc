/*
 * Named type whose toString returns the given name; only subclasses and its package can construct
 * one.
 */
package javax.tv.service;

public class ServiceInformationType {
    private String mName;

    protected ServiceInformationType(String name) {
        mName = name;
    }

    public String toString() {
        return mName;
    }
}
