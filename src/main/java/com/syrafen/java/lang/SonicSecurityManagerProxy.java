/*
 * SecurityManager that routes each check to the security manager of the current thread's
 * XletClassLoader. It falls back to the default checks when the context loader is another type, is
 * null or has no manager.
 */
package com.syrafen.java.lang;

import java.io.FilePermission;
import java.security.Permission;

public class SonicSecurityManagerProxy extends SecurityManager
{
    private static final boolean DEBUG	 = false;
    private native boolean checkForShutdown();

   public void checkPermission(Permission perm)
   {
	// file access is prohibited while the xlet is shutting down
	if ( checkForShutdown() == true)
	{
		// Other permission types still pass through the normal checks during shutdown.
		if (perm instanceof FilePermission) { throw new SecurityException(); }
	}

    	// find the class loader...
    	ClassLoader loader = Thread.currentThread().getContextClassLoader();
    	if (loader == null || ! (loader instanceof XletClassLoader))
    	{
		super.checkPermission(perm);
		return;
	}
	XletClassLoader xcl = (XletClassLoader) loader;
    	SecurityManager sm = null;
	sm = xcl.getSecurityManager();
	if (null == sm)
	{
		super.checkPermission(perm);
	}
	else
	{
		sm.checkPermission(perm);
	}
   }
}
