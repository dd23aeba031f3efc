/*
 * Permission type guarding the virtual-file-system manager, built on BasicPermission name handling
 * but with its own implies rule.
 */
package org.bluray.vfs;

import java.security.BasicPermission;
import java.security.Permission;

public class VFSPermission extends BasicPermission
{
    private static final boolean DEBUG = false;


    public VFSPermission(String name)
    {
        super(name);
    }

    public VFSPermission(String name, String actions)
    {
        super(name,actions);
    }

    /**
     * Any non-null VFSPermission is implied, whatever its name, so a grant of one VFSPermission
     * covers every other. Null and other permission types give false.
     */
    public boolean implies(Permission permission)
    {
        if(permission == null)
        {
	        return false;
        }

	    if(permission instanceof VFSPermission)
        {
            return true;
        }
	    else
        {
            return false;
        }
    }
}
