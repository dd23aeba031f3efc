/*
 * Immutable event describing one application's move from one int state to another. It also carries
 * a flag telling whether the transition failed.
 */
package org.dvb.application;

import java.util.EventObject;

public class AppStateChangeEvent extends EventObject
{
    private AppID    mAppID;
    private int fromState;
    private int toState;
    private boolean hasFailed;
    
    /**
     * The argument order is app id, from-state, to-state, source, then the failure flag. The
     * source goes to EventObject.
     */
    public AppStateChangeEvent(AppID appid, int fromstate , int tostate,  Object source, boolean hasFailed )
    {
        super(source);
        mAppID = appid;
        fromState = fromstate;
        toState = tostate;
        this.hasFailed = hasFailed;
    }
    
    public AppID getAppID()
    {
        return mAppID;
    }
    
    public int getFromState()
    {
        return fromState;
    }
    
    public int getToState()
    {
        return toState;
    }
    
    public boolean hasFailed()
    {
        return hasFailed;
    }
    
}
