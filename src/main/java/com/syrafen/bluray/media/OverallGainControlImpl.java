package com.syrafen.bluray.media;

import com.syrafen.javax.media.PlayerImpl;

import java.awt.Component;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;

import org.bluray.media.OverallGainControl;

/**
 * <p>
 * An implementation of the OverallGainControl interface from BD-J.
 * </p><p>
 * Gain, level and mute values are read and written through native
 * methods. Every change is reported to the player through
 * notifyGainChangeEvent.
 * </p>
 */
public class OverallGainControlImpl implements OverallGainControl {
    private static final boolean DEBUG  = false; 

    /** Last level requested through setLevel */
    private float mLevel;
    
    /**
     * The reference to the owning player.
     */
    private PlayerImpl mPlayerImpl;

    /**
     * <p>
     * Creates the control for the given player.
     * </p>
     * @param mp
     * the player that receives the gain change events.
     */
    public OverallGainControlImpl(PlayerImpl mp)
    {
        mLevel = 0;
        mPlayerImpl = mp;
    }


    /**
     * <p> 
     * Returns the component of this control.
     * </p>
     *
     * @return null
     */
    public Component getControlComponent()
    {
        return null;
    }


    /**
     * <p>Registers for changes in gain.</p>
     *
     * @param listener GainChangeListener to register

     */
    public void addGainChangeListener(GainChangeListener listener)
    {
        mPlayerImpl.addGainChangeListener(listener);
        
    }

	/**
     * <p>Unregisters from changes in gain.</p>
     * 
     * @param listener GainChangeListener to unregister
    */
    public void removeGainChangeListener(GainChangeListener listener)
    {
        mPlayerImpl.removeGainChangeListener(listener);
        
    }

    /**
     * <p>Returns true if the output is presently muted;
     * false otherwise.
     * </p>
     *
     * @return isMute True in case of a mute state, otherwise false.
     */
    public native boolean getMute();


    /**
     * <p>
	 * Return internal output gain value in decibels (dB).
	 * </p>
     *
     * @return Return the decibel equivalent of the gain value.
     */
    public native float getDB();


    /**
     * <p>
     * Returns the gain level as reported by the native layer.
     * </p>
     *
     * @return level is the gain level from 0.0 to 1.0.
     */
    public native float getLevel0();


    /**
     * <p>
     * Returns the level from getLevel0. If the native level is 0 and
     * the last requested level is Float.MIN_VALUE, or if the native
     * level is not 0 and differs from the last requested level by less
     * than 0.0001, the last requested level is returned instead.
     * </p>
     *
     * @return level is the gain level from 0.0 to 1.0.
     */
    public float getLevel()
    {
	float fLevel = getLevel0();
        
	if ( fLevel == 0 && 
	     mLevel ==  Float.MIN_VALUE )
	{
	    fLevel = mLevel;
	}
	else if ( fLevel != 0 &&
		  Math.abs( mLevel - fLevel ) <.0001 )
	{
	    fLevel = mLevel;
	}
        
	return fLevel;
    }
    

    /**
     * <p>Sets the output gain value in dB.</p>
     *
     */
    public float setDB(float fdB)
        {
	    float returnDB = fdB;

            if (fdB != getDB())
            {
		returnDB = nativeSetDB(fdB);
		mPlayerImpl.notifyGainChangeEvent(new GainChangeEvent(this,
									 getMute(), returnDB, 
									 getLevel()));
            }

	    return returnDB;
	}
    public native float nativeSetDB(float fdB);


    /**
     * <p>Sets the output gain level.</p>
     *
     */
    public float setLevel(float fLevel)
    {
	float returnLevel = fLevel;
	
        if (fLevel != getLevel())
        {
	    returnLevel = nativeSetLevel(fLevel);

            mPlayerImpl.notifyGainChangeEvent(new GainChangeEvent(this, 
                                                            getMute(), getDB(), 
                                                            returnLevel));
        }
        
	mLevel = fLevel;

	if ( fLevel >= 0.0 &&
	     fLevel <= 1.0)
	  {	
	    if ( returnLevel == 0 && 
		 fLevel ==  Float.MIN_VALUE )
	      {
		returnLevel = mLevel;
	      }
	    else if ( fLevel  != 0 &&
		      Math.abs( returnLevel - fLevel ) <.0001 )
	      {
		returnLevel = mLevel;
	      }
	  }

	return returnLevel;
    }
    private native float nativeSetLevel(float fLevel);


    /**
     * <p>Mutes the output if bMute is true, unmutes it otherwise.</p>
     *
     * @param bMute
     */
    public void setMute(boolean bMute)
    {
        if (bMute != getMute())
        {
            nativeSetMute(bMute);
            mPlayerImpl.notifyGainChangeEvent(new GainChangeEvent(this, 
                                                            bMute, getDB(), 
                                                            getLevel()));
        }
    }
    public native void nativeSetMute(boolean bMute);
}
