/*
 * Implements PiPControl for one player. Each query and setting, including stream selection and the
 * full-screen flag, goes straight to a native method. Listener registration is delegated to the
 * owning PlayerImpl, which is the only state kept here. getCurrentStreamNumber is an alias that
 * returns getPiPStream's result unchanged.
 */
package com.syrafen.bluray.media;

import com.syrafen.javax.media.PlayerImpl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import org.bluray.media.PiPControl;
import org.bluray.media.PiPStatusListener;
import org.bluray.media.StreamNotAvailableException;
import org.havi.ui.HScreenRectangle;

public class PiPControlImpl implements PiPControl
{

    /**
     * Keeps the player, which is used only for listener registration.
     */
    public PiPControlImpl(PlayerImpl mp)
    {
        mPlayerImpl = mp;
    }

    /**
     * No graphical component is offered, so this always returns null.
     */
    public Component getControlComponent()
    {
        return null;
    }

    public native Dimension getInputVideoSize();

    public native Dimension getVideoSize();
    
    public native HScreenRectangle getActiveVideoArea();

    public native HScreenRectangle getActiveVideoAreaOnScreen();

    public native HScreenRectangle getTotalVideoArea();

    public native HScreenRectangle getTotalVideoAreaOnScreen();
    
    public native boolean supportsClipping();
    
    public native Rectangle setClipRegion(Rectangle rect);
    
    public native Rectangle getClipRegion();
    
    public native float[] supportsArbitraryHorizontalScaling();
    
    public native float[] supportsArbitraryVerticalScaling();
    
    public native float[] getHorizontalScalingFactors();
    
    public native float[] getVerticalScalingFactors();
    
    public native byte getPositioningCapability();
    
    public native void setDisplay(boolean enable);
    
    public native boolean getDisplay();
    
    public native boolean getIsSyncedDuringTrickPlay();
    
    /**
     * Listeners are held by the player, not by this control.
     */
    public void addPiPStatusListener(PiPStatusListener listener)
    {
		mPlayerImpl.addPiPStatusListener(listener);
    }
    
    public void removePiPStatusListener(PiPStatusListener listener)
    {
		mPlayerImpl.removePiPStatusListener(listener);
    }

	public native void setFullScreen(boolean fillin_flag);
	
	public native boolean getFullScreen();

	public native void selectStreamNumber(int streamId) throws StreamNotAvailableException;

    public native int getPiPStream();

	public int getCurrentStreamNumber()
	{
		return getPiPStream();
	}

	/**
	 * Set by the constructor and never reassigned.
	 */
	private PlayerImpl     mPlayerImpl;	
    	
}
