/*
 * Stands for one DVB-J application, identified by the organisation and application IDs copied from
 * its AppID. Most lifecycle operations are native methods working on that identity. Only load runs
 * a Java-side policy check before the native call. A caller whose own identity and this
 * application pass inAMT may load freely. Any other caller must hold AppsControlPermission.
 */
package com.syrafen.dvb.application;

import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsControlPermission;

public class AppProxyImpl implements org.dvb.application.DVBJProxy
{
    private static final boolean DEBUG = false;
    public int mOID;
    public int mAID;

    /**
     * Stores the ids rather than the AppID itself. A null key throws NullPointerException here.
     */
    public AppProxyImpl(org.dvb.application.AppID key)
    {
        mOID = key.getOID();
        mAID = key.getAID();
    }

/**
 * Register a listener for application state change events.
 * @param listener the listener for events.
 */

    public native void addAppStateChangeEventListener(AppStateChangeEventListener listener);

/**
 * Unregister an application state change event listener.
 * @param listener the listener to be removed.
 */
    public native void removeAppStateChangeEventListener(AppStateChangeEventListener listener);

/**
 * Returns the current state of this application.
 */
    public native int getState();

    public native void pause();

    public native void resume();

    public native void start();

    public native void start(String[] args);

    public native void stop(boolean bForce);

    public native void init();

    public void load()
    {
        // The policy check runs before nativeLoad, so a refused caller never reaches the native
        // load.
        checkLifecycleControlPolicy();

        try
        {
            nativeLoad();
        }
        catch (SecurityException e)
        {
            // Security failures propagate to the caller. Any other exception from the native load
            // is swallowed, so load returns normally.
            throw e;
        }
        catch(Exception ex)
        {
        }
    }

    protected native void nativeLoad() throws java.lang.SecurityException;

    private static native boolean inAMT(int callerOID, short callerAID, int oid, short aid);

    private void checkLifecycleControlPolicy()
    {
        com.syrafen.java.lang.SonicSecurityManager ssm =
            com.syrafen.java.lang.SonicSecurityManager.getSonicSecurityManager();

        if ( ssm == null )
        {
            // With no security manager, every load is refused.
            throw new SecurityException();
        }
        else
        {
            // The ids are narrowed to short to match inAMT's parameters, keeping the low 16 bits.
            // For example, an AID of 0x12345 is passed as 0x2345.
            if ( inAMT( ssm.getOID(), ssm.getAID(), mOID, (short)mAID ) )
            {
                // no further permission check for this application
            }
            else
            {
                ssm.checkPermission( new AppsControlPermission() );
            }
        }
    }

}
