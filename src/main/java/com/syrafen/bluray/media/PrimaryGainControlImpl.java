/*
 * Wraps the native gain state of the primary audio and reports changes through the owning player,
 * which also holds the gain listener registrations. Each setter compares the requested value with
 * the current native reading and calls the native setter only when they differ. It then builds a
 * GainChangeEvent and hands it to the player.
 */
package com.syrafen.bluray.media;

import com.syrafen.javax.media.PlayerImpl;

import java.awt.Component;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;

import org.bluray.media.PrimaryGainControl;

public class PrimaryGainControlImpl implements PrimaryGainControl {
	
    private PlayerImpl mPlayerImpl;
	
	public PrimaryGainControlImpl(PlayerImpl playerImpl) {
		mPlayerImpl = playerImpl;
	}

	public Component getControlComponent() {
		return null;
	}

	public void addGainChangeListener(GainChangeListener listener) {
		mPlayerImpl.addGainChangeListener(listener);
	}
	
	public void removeGainChangeListener(GainChangeListener listener) {
		mPlayerImpl.removeGainChangeListener(listener);
	}
    public native boolean getMute();
    public native float getDB();
    public native float getLevel();
    /**
     * If fdB already equals getDB(), nothing is set, no event is sent and fdB itself is returned.
     * Otherwise the native result, which may differ from the request, is both returned and
     * reported.
     */
    public float setDB(float fdB) {
    	float returnDB = fdB;
    	if (fdB != getDB()) {
        	returnDB = nativeSetDB(fdB);
        	mPlayerImpl.notifyGainChangeEvent(new GainChangeEvent(this, getMute(), returnDB, getLevel()));
    	}
    	return returnDB;
    }
    public native float nativeSetDB(float dB);
    public float setLevel(float fLevel) {
		float returnLevel = fLevel;
		if (fLevel != getLevel()) {
        	returnLevel = nativeSetLevel(fLevel);
        	// The dB value is read back after the level change, so the event reflects the native
        	// state at that moment.
        	mPlayerImpl.notifyGainChangeEvent(new GainChangeEvent(this, getMute(), getDB(), returnLevel));			
		}
		return returnLevel;
    }
    private native float nativeSetLevel(float level);
    /**
     * Unlike setDB and setLevel, this event carries the requested mute flag rather than a value
     * read back from native code.
     */
    public void setMute(boolean bMute) {
    	if (bMute != getMute()) {
    		nativeSetMute(bMute);
        	mPlayerImpl.notifyGainChangeEvent(new GainChangeEvent(this, bMute, getDB(), getLevel()));			
    	}
    }
    public native void nativeSetMute(boolean mute);

}
