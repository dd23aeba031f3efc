/*
 * Adapts a BDPlayer to the MediaTimePositionControl interface. Both the setter and the getter
 * forward to the wrapped player. With no player, both report a zero Time instead of throwing.
 */
package com.syrafen.davic.media;

import com.syrafen.javax.media.BDPlayer;

import javax.media.Time;

import org.davic.media.MediaTimePositionControl;

public class BDPlayerMediaTimePositionControlImpl implements MediaTimePositionControl
{
private BDPlayer mPlayer;
private final static boolean DEBUG = false;

public BDPlayerMediaTimePositionControlImpl(BDPlayer player)
{
    mPlayer = player;
}

protected void finalize() throws Throwable
{
    super.finalize();
}

public java.awt.Component getControlComponent()
{
    return null;
}

public javax.media.Time setMediaTimePosition(Time mediaTime)
{
    if(mPlayer!=null)
    {
        mPlayer.setMediaTime(mediaTime);
        // Returns the argument unchanged rather than reading the time back from the player after
        // the seek.
        return mediaTime;
    }
    return(new Time(0));
}

public javax.media.Time getMediaTimePosition()
{
    javax.media.Time time = null;
    if(mPlayer!=null)
    {
        time = mPlayer.getMediaTime();
    }
    else
    {
        time = new Time(0);
    }

    return time;
}
}
