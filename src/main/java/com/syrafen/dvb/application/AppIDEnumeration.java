/*
 * Walks an AppID array in order without copying it, so changes to the array are visible during
 * iteration. nextElement returns null once exhausted instead of throwing.
 */
package com.syrafen.dvb.application;

import java.util.Enumeration;

import org.dvb.application.AppID;

public class AppIDEnumeration implements Enumeration
{
    AppID[] mAppIDs;
    private int mCurrentAppID;
    private int mTotalAppIDs;

    public AppIDEnumeration()
    {
        mCurrentAppID = 0;
        mTotalAppIDs = 0;
    }

    public AppIDEnumeration(AppID[] appids)
    {
        // With a null array, the total stays 0, so the enumeration is empty and mAppIDs is never
        // read.
        if(appids != null)
        {
            mAppIDs = appids;
            mCurrentAppID = 0;
            mTotalAppIDs = mAppIDs.length;
        }
    }

    public boolean hasMoreElements()
    {
         return ((mCurrentAppID < mTotalAppIDs)?true:false);
    }

    public Object nextElement()
    {
        if(!hasMoreElements())
            return null;

        int nCurrentAppID = mCurrentAppID;
        mCurrentAppID++;

        return mAppIDs[nCurrentAppID];
    }
}
