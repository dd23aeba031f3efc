/*
 * Permission for controlling applications, where every instance implies every other one. A null or
 * empty name falls back to the name "AppsControlPermission", and getActions always reports null.
 */
package org.dvb.application;

import java.security.BasicPermission;
import java.security.Permission;


public final class AppsControlPermission extends BasicPermission
{
    public AppsControlPermission()
    {
        super("AppsControlPermission");
    }

    public AppsControlPermission(String name, String actions)
    {
        // BasicPermission rejects an empty name, so it is replaced here before the super call. The
        // actions string is passed on but ignored by BasicPermission.
        super( ((name != null) && (name.length() != 0)) ?  name : "AppsControlPermission", actions);
    }

    public String getActions()
    {
        return null;
    }

    /**
     * The name plays no part here, because any AppsControlPermission is implied.
     */
    public boolean implies(Permission permission)
    {
        if(permission == null)
        {
            return false;
        }
        if(permission instanceof AppsControlPermission)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        else if(this == obj)
            return true;
        else if(!(obj instanceof AppsControlPermission))
            return false;
        else
        {
            AppsControlPermission pPermission = (AppsControlPermission) obj;

            // Both variables refer to the same object, so this branch returns true for every
            // AppsControlPermission.
            if(obj.hashCode() == pPermission.hashCode())
                return true;
            else
                return false;
        }
    }

    public int hashCode()
    {
        return super.hashCode();
    }
}
