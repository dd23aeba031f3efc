package com.syrafen.javax.media;

import java.awt.Component;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;

/**
 * A Java Wrapper for GainControl native object.
 */
public class GainControlImpl implements GainControl {

	/**
	 * Instantiates a new gain control impl.
	 *
	 * @param playerImpl the player impl
	 */
	public GainControlImpl(PlayerImpl playerImpl) {
		mPlayerImpl = playerImpl;
	}

	/* (non-Javadoc)
	 * @see javax.media.GainControl#getMute()
	 */
	public native boolean getMute();

	/* (non-Javadoc)
	 * @see javax.media.GainControl#getDB()
	 */
	public native float getDB();


	/**
	 * Native level query.
	 *
	 * @return the level reported by the native object
	 */
	public native float getLevel0();

	/* (non-Javadoc)
	 * @see javax.media.GainControl#getLevel()
	 */
	public float getLevel() {
		float fLevel = getLevel0();

	    // If mLevel is Float.MIN_VALUE (i.e. the smallest positive value)
	    // and the native level reads back as 0, return mLevel instead
	    if (fLevel == 0 && mLevel == Float.MIN_VALUE) {
	        fLevel = mLevel;
	    } else if (fLevel != 0 && Math.abs(mLevel-fLevel) < 0.0001) {
	    	fLevel = mLevel;
	    }

	    return fLevel;
	}

	/* (non-Javadoc)
	 * @see javax.media.GainControl#setDB(float)
	 */
	public float setDB(float fdB) {

		float returnDB = fdB;
		if (fdB != getDB()) {

	        returnDB = nativeSetDB(fdB);

	        mPlayerImpl.notifyGainChangeEvent(
	                new GainChangeEvent(
	                this,
	                getMute(),
	                returnDB,
	                getLevel()));
		}

		return returnDB;
	}
	public native float nativeSetDB(float fdB);


	/* (non-Javadoc)
	 * @see javax.media.GainControl#setLevel(float)
	 */
	public float setLevel(float fLevel) {
		float returnLevel = fLevel;

		if (fLevel != getLevel()) {

	        returnLevel = nativeSetLevel(fLevel);

	        mPlayerImpl.notifyGainChangeEvent(
	                    new GainChangeEvent(
	                    this,
	                    getMute(),
	                    getDB(),
	                    returnLevel));
		}

		mLevel = fLevel; // If mLevel is Float.MIN_VALUE (i.e. the smallest positive value)
						 // and the native level reads back as 0,
					 	 // return mLevel instead
		if (fLevel >= 0 && fLevel <= 1) {
			if (returnLevel == 0 && fLevel == Float.MIN_VALUE) {
				returnLevel = mLevel;
			} else if (fLevel != 0 && Math.abs(returnLevel-fLevel) < 0.0001) {
				returnLevel = mLevel;
			}
		}

		return returnLevel;
	}
	private native float nativeSetLevel(float level);


	/* (non-Javadoc)
	 * @see javax.media.GainControl#setMute(boolean)
	 */
	public void setMute(boolean bMute) {

        if (bMute != getMute()) {
            nativeSetMute(bMute);

            mPlayerImpl.notifyGainChangeEvent
                (new GainChangeEvent(this, bMute, getDB(), getLevel()));
        }
	}

	/**
	 * Native set mute.
	 *
	 * @param mute the mute
	 */
	public native void nativeSetMute(boolean mute);


	/* (non-Javadoc)
	 * @see javax.media.GainControl#addGainChangeListener(javax.media.GainChangeListener)
	 */
	public void addGainChangeListener(GainChangeListener listener) {
		mPlayerImpl.addGainChangeListener(listener);
	}


	/* (non-Javadoc)
	 * @see javax.media.GainControl#removeGainChangeListener(javax.media.GainChangeListener)
	 */
	public void removeGainChangeListener(GainChangeListener listener) {
		mPlayerImpl.removeGainChangeListener(listener);
	}

	/* (non-Javadoc)
	 * @see javax.media.Control#getControlComponent()
	 */
	public Component getControlComponent() {
		return null;
	}

	/** The m player impl. */
	private PlayerImpl mPlayerImpl = null;

    /** The m level. */
    private float mLevel = 0f;

    /** If true debug messages will be printed. */
    private static final boolean DEBUG = false;
}
