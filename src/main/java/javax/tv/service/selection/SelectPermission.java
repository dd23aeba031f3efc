/*
 * Permission to select services by locator, with actions "own" or "*". The constructor maps both
 * strings onto the class's own literals, so implies and equals can compare them by identity. A
 * null Locator throws NullPointerException in the first constructor, while the string constructor
 * accepts a null name.
 */
package javax.tv.service.selection;

import java.security.Permission;

import javax.tv.locator.Locator;

public final class SelectPermission extends Permission {
    // getActions() hands out these literals: callers compare them with ==
    private static final String OWN = "own";
    private static final String ALL = "*";

    private String mActions;

    public SelectPermission(Locator locator, String actions) {
        this(locator.toExternalForm(), actions);
    }

    public SelectPermission(String locator, String actions) {
        // Mapping an equal "*" onto the ALL literal lets implies test getName() == ALL; a "*"
        // built at run time would otherwise fail that identity test.
        super(ALL.equals(locator) ? ALL : locator);
        if (OWN.equals(actions)) {
            mActions = OWN;
        } else if (ALL.equals(actions)) {
            mActions = ALL;
        } else {
            throw new IllegalArgumentException("SelectPermission actions must be \"own\" or \"*\": " + actions);
        }
    }

    // "*" actions imply "own" and "*"; a "*" locator implies every locator
    public boolean implies(Permission permission) {
        if (!(permission instanceof SelectPermission)) {
            return false;
        }
        SelectPermission other = (SelectPermission) permission;
        // An "own" holder implies only "own" requests: "own" against "*" returns false here, while
        // "own" against "own" goes on to the locator test.
        if (mActions == OWN && other.mActions != OWN) {
            return false;
        }
        return getName() == ALL || sameName(other);
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof SelectPermission)) {
            return false;
        }
        SelectPermission other = (SelectPermission) object;
        return mActions == other.mActions && sameName(other);
    }

    public int hashCode() {
        // Consistent with equals, which needs the same actions literal and equal names; a null
        // name hashes as 0.
        return (getName() == null ? 0 : getName().hashCode()) ^ mActions.hashCode();
    }

    public String getActions() {
        return mActions;
    }

    private boolean sameName(SelectPermission other) {
        return getName() == null ? other.getName() == null : getName().equals(other.getName());
    }
}
