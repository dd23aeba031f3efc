package com.syrafen.bluray.media;

import com.syrafen.javax.media.PlayerImpl;

import java.awt.Component;

import org.bluray.media.AngleChangeListener;
import org.bluray.media.AngleControl;
import org.bluray.media.InvalidAngleException;

/**
 * <p>
 * Implementation of AngleControl interface.
 * </p>
 */
public class AngleControlImpl implements AngleControl {
    /**
     * Constructor for AngleControlImpl does nothing but initialize
     * mPlayerImpl.
     */
    public AngleControlImpl(PlayerImpl mp) {
        mPlayerImpl = mp;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.media.Control#getControlComponent()
     */
    public Component getControlComponent() {
        // No graphical controls of any kind in support of the
        // AngleControl interface are currently available.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.bluray.media.AngleControl#getAvailableAngles()
     */
    public native int getAvailableAngles();

    /**
     * <p>
     * gets the current angle number.
     * </p>
     * 
     * @return The current angle number.
     */
    public native int getCurrentAngle();

    /**
     * <p>
     * changes the current angle to the angle indicated by angle.
     * </p>
     * 
     * @param angle
     *            An angle number to select.
     * @throws InvalidAngleException
     *             In case of an invalid angle number or a fault
     *             occurred in processing angle change.
     */
    public native void selectAngle(int angle) throws InvalidAngleException;

    /**
     * <p>
     * changes the current angle to the stream's default angle.
     * </p>
     */
    public native void selectDefaultAngle();

    /**
     * <p>
     * Register for listening of AngleChange events on the player.
     * </p>
     * 
     * @param listener
     *            the listener to register with the player.
     */
    public void addAngleChangeListener(AngleChangeListener listener) {
        mPlayerImpl.addAngleChangeListener(listener);
    }

    /**
     * <p>
     * Unregister from listening of AngleChange events on the player.
     * </p>
     * 
     * @param listener
     *            the listener to unregister from the player.
     */
    public void removeAngleChangeListener(AngleChangeListener listener) {
        mPlayerImpl.removeAngleChangeListener(listener);
    }

    private PlayerImpl mPlayerImpl;
}
