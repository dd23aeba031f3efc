/*
 * Same named-type pattern as ServiceInformationType: toString returns the constructor's name.
 */
package javax.tv.service;

public class ServiceType {
    private String mName;

    protected ServiceType(String name) {
        mName = name;
    }

    public String toString() {
        return mName;
    }
}
