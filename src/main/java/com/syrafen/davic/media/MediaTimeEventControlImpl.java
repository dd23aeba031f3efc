/*
 * Registers media-time notifications with native code through notifyWhen and removes them through
 * doClearNotifyWhenList. sendMediaTimeEvent wraps a media time and id in a MediaTimeEvent whose
 * source is this control, then delivers it to one listener on the AWT event dispatch thread.
 * Finalization clears the native notification list. Of the controller events it receives, only
 * StartEvent is logged.
 */
package com.syrafen.davic.media;

import com.syrafen.javax.media.PlayerImpl;

import java.awt.Component;
import java.awt.EventQueue;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.MediaTimeSetEvent;
import javax.media.StartEvent;
import javax.media.StopEvent;

import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;

public class MediaTimeEventControlImpl implements MediaTimeEventControl, ControllerListener
{
private final static boolean DEBUG = false;

private PlayerImpl mBDPlayer;

public MediaTimeEventControlImpl(PlayerImpl player)
{
    mBDPlayer = player;
}

public MediaTimeEventControlImpl()
{
}

public Component getControlComponent()
{
    return null;
}

/**
 * The event and listener are held in final locals so the anonymous Runnable can capture them.
 * Delivery is asynchronous, so this method returns before the listener runs.
 */
public void sendMediaTimeEvent(MediaTimeEventListener mtel, long mediatime, int ID)
{
    final MediaTimeEvent mte =
        new MediaTimeEvent(this, mediatime, ID);
    final MediaTimeEventListener fmtel = mtel;

    System.out.println("MEDIA TIME EVENT -- "+mediatime+"ID "+ID);

    // put event on event queue for dispatch
    Runnable r1 = new Runnable() 
        {
            public void run() 
                { 
                    fmtel.receiveMediaTimeEvent(mte); 
                } 
        };
    // Queues the call on the AWT event queue, so listener callbacks run one at a time on the
    // dispatch thread in the order they were posted.
    EventQueue.invokeLater(r1);
}

private native void nativeNotifyWhen(MediaTimeEventListener listener,long mediaTime,int id);
public void notifyWhen(MediaTimeEventListener listener,long mediaTime)
{
    // The two-argument form always registers with id 0.
    notifyWhen(listener,mediaTime,0);
}

public void notifyWhen(MediaTimeEventListener listener,long mediaTime,int id)
{
    nativeNotifyWhen(listener,mediaTime,id);
}

public native void setCurrentTimeForNotifyWhen(long time);

public native void doClearNotifyWhenList();

protected void finalize() throws Throwable
{
    // Drops every pending native notification when this control is collected.
    doClearNotifyWhenList();
}

public void controllerUpdate(ControllerEvent ce)
{
    // StartEvent is only logged. StopEvent and MediaTimeSetEvent arrive here but cause no action.
    if(ce instanceof StartEvent) 
    {
        System.out.println("!!!!!!!!!!!!!!!!!! StartEvent at "+ ((StartEvent)ce).getMediaTime().getNanoseconds());
    } 
    else if(ce instanceof StopEvent) 
    {
    } 
    else if(ce instanceof MediaTimeSetEvent)
    {
    }
}

}
