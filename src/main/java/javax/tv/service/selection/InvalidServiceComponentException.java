/*
 * ServiceContextException carrying the offending component locator, stored as given and returned
 * by getInvalidServiceComponent; it has no message.
 */
package javax.tv.service.selection;

import javax.tv.locator.Locator;

public class InvalidServiceComponentException extends ServiceContextException {
    private Locator mComponent;

    public InvalidServiceComponentException(Locator component) {
        super();
        mComponent = component;
    }

    public Locator getInvalidServiceComponent() {
        return mComponent;
    }
}
