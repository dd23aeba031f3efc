/*
 * Gives access to one shared virtual-file-system manager, and only when a security manager grants
 * VFSPermission("*"). The state constants are plain ints for callers to compare with getState().
 * Every operation is a native method: state queries, update requests and per-clip enable or
 * disable calls.
 */
package org.bluray.vfs;

public class VFSManager
{
    private static final boolean DEBUG = false;

    public static final int STABLE = 1;

    public static final int PREPARING = 2;

    public static final int PREPARED = 3;

    public static final int UPDATING = 4;

    private static VFSManager theVFSManager = null;

    protected VFSManager()
    {
    }

    /**
     * The permission check runs on every call, before the instance is created or returned, so a
     * caller without the grant never receives the object.
     */
    public  static VFSManager getInstance() throws SecurityException,
                                                   UnsupportedOperationException
    {
            SecurityManager securityManager = System.getSecurityManager();

            // When no security manager is installed the call fails outright rather than skipping
            // the check.
            if(securityManager == null)
            {
                throw new SecurityException();
            }
            try
            {
                securityManager.checkPermission(new VFSPermission("*"));
            }
            catch(SecurityException se)
            {
                throw se;
            }

            // The instance is created on the first call that passes the check, and later calls
            // return that same object.
            if(theVFSManager == null)
            {
                theVFSManager = new VFSManager();
            }
            return theVFSManager;
    }

    public native int getState();

    public native void requestUpdating(String rootPath, String subPath, boolean forceUpdate)
        throws PreparingFailedException;

    public native boolean enableClip(String clipId);

    public native boolean disableClip(String clipId);

    public native boolean isEnabledClip(String clipId);

    public native String[] getDisabledClipIDs();
}
