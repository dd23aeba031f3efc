package com.syrafen.bluray.media;

import com.syrafen.javax.media.PlayerImpl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.media.Time;

import org.bluray.media.AsynchronousPiPControl;
import org.bluray.media.PiPStatusListener;
import org.bluray.media.StreamNotAvailableException;
import org.havi.ui.HScreenRectangle;

/**
 * <p>
 * Implementation of the AsynchronousPiPControl interface. Listener
 * registration is delegated to the player; everything else is handled
 * natively.
 * </p>
 */

public class AsynchronousPiPControlImpl implements AsynchronousPiPControl {
    /**
     * Initiates instance of class implementing AsynchronousPiPControl
     * interface.
     */
    public AsynchronousPiPControlImpl(PlayerImpl mp) {
        mPlayerImpl = mp;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.media.Control#getControlComponent()
     */
    public Component getControlComponent() {
        // No graphical controls of any kind in support of the
        // AsynchronousPiPControl interface are currently available.
        return null;
    }

    /**
     * <p>
     * Get the size of video data sent to the AsynchronousPiP decoder.
     * </p>
     * 
     * @return Dimension The size of video data sent to the decoder.
     */
    public native Dimension getInputVideoSize();

    /**
     * <p>
     * Get the Dimension of the AsynchronousPiP video after being
     * decoded but before resizing.
     * </p>
     * 
     * @return Dimension The size of the video after being decoded.
     */
    public native Dimension getVideoSize();

    /**
     * <p>
     * Find out what area of the video is currently being displayed.
     * </p>
     * 
     * @return HScreenRectangle The active video area.
     */
    public native HScreenRectangle getActiveVideoArea();

    /**
     * <p>
     * Find out what area of the screen the active video is displayed on.
     * </p>
     * 
     * @return HScreenRectangle The active video area on screen.
     */
    public native HScreenRectangle getActiveVideoAreaOnScreen();

    /**
     * <p>
     * Find out the total area of the video.
     * </p>
     * 
     * @return HScreenRectangle The total video area.
     */
    public native HScreenRectangle getTotalVideoArea();

    /**
     * <p>
     * Find out the total area of the video on screen.
     * </p>
     * 
     * @return HScreenRectangle The total video area on screen.
     */
    public native HScreenRectangle getTotalVideoAreaOnScreen();

    /**
     * <p>
     * Find out whether the AsynchronousPiP video can be clipped.
     * </p>
     * 
     * @return true if clipping is supported, otherwise false.
     */
    public native boolean supportsClipping();

    /**
     * <p>
     * Set the region of the AsynchronousPiP video to be clipped.
     * </p>
     * 
     * @param clipRegion
     *            The requested clip region.
     * @return The actual value set as clipRegion.
     */
    public native Rectangle setClipRegion(Rectangle clipRegion);

    /**
     * <p>
     * Get the rectangle region to be clipped.
     * </p>
     * 
     * @return Rectangle The clipping region.
     */
    public native Rectangle getClipRegion();

    /**
     * <p>
     * Find out which horizontal scaling factors are supported.
     * </p>
     * 
     * @return float[] The supported horizontal scaling ratios.
     */
    public native float[] supportsArbitraryHorizontalScaling();

    /**
     * <p>
     * Find out which vertical scaling factors are supported.
     * </p>
     * 
     * @return float[] The supported vertical scaling ratios.
     */
    public native float[] supportsArbitraryVerticalScaling();

    /**
     * <p>
     * Get the supported horizontal scaling factors.
     * </p>
     * 
     * @return float[] The horizontal scaling factors.
     */
    public native float[] getHorizontalScalingFactors();

    /**
     * <p>
     * Get the supported vertical scaling factors.
     * </p>
     * 
     * @return float[] The vertical scaling factors.
     */
    public native float[] getVerticalScalingFactors();

    /**
     * <p>
     * Find out how the video can be positioned.
     * </p>
     * 
     * @return byte The positioning capability of the player.
     */
    public native byte getPositioningCapability();

    /**
     * <p>
     * Set the flag to decide if the player decodes and draws
     * AsynchronousPiP video stream.
     * </p>
     * 
     * @param enable
     *            true to decode and draw the stream, false otherwise.
     */
    public native void setDisplay(boolean enable);

    /**
     * <p>
     * Get the flag deciding if the player decodes and draws
     * AsynchronousPiP video stream.
     * </p>
     * 
     * @return boolean true if player decodes and draws AsynchronousPiP
     *         video stream; otherwise, false.
     */
    public native boolean getDisplay();

    /**
     * <p>
     * Find out whether PiP pictures stay synchronized with the main
     * stream during trick play.
     * </p>
     * 
     * @return true if synchronized during trick play, otherwise false.
     */
    public native boolean getIsSyncedDuringTrickPlay();

    /**
     * <p>
     * Register the PiPStatusListener for notification of PiP events.
     * </p>
     * 
     * @param listener
     *            The registering target PiPStatusListener instance.
     */
    public void addPiPStatusListener(PiPStatusListener listener) {
        mPlayerImpl.addPiPStatusListener(listener);
    }

    /**
     * <p>
     * Cancel registration of a PiPStatusListener.
     * </p>
     * 
     * @param listener
     *            PiPStatusListener Instance to cancel registration.
     */
    public void removePiPStatusListener(PiPStatusListener listener) {
        mPlayerImpl.removePiPStatusListener(listener);
    }

    /**
     * <p>
     * Set whether the PiP picture is displayed full screen.
     * </p>
     * 
     * @param fillin_flag
     *            true for full screen display, otherwise false.
     */
    public native void setFullScreen(boolean fillin_flag);

    /**
     * <p>
     * Get whether the PiP picture is displayed full screen.
     * </p>
     * 
     * @return boolean The full screen flag
     */
    public native boolean getFullScreen();

    /**
     * <p>
     * Select the PiP stream for the AsynchronousPiP decoder to process.
     * </p>
     * 
     * @param streamNum
     *            Stream number to select
     * @throws org.bluray.media.StreamNotAvailableException
     */
    public native void selectStreamNumber(int streamNum)
        throws StreamNotAvailableException;

    /**
     * <p>
     * Get the current PiP stream number for AsynchronousPiP decoder.
     * </p>
     * 
     * @return The current PiP stream number, as returned by
     *         getPiPStream().
     */
    public int getCurrentStreamNumber() {
        return getPiPStream();
    }

    /**
     * <p>
     * Get the current PiP stream number for AsynchronousPiP decoder.
     * </p>
     * 
     * @return The current PiP stream number for AsynchronousPiP decoder.
     */
    public native int getPiPStream();

    /***************************************************************************
     * Transport mechanism
     **************************************************************************/

    /**
     * <p>
     * Start the playback of AsynchronousPiP.
     * </p>
     */
    public native void start();

    /**
     * <p>
     * Pause AsynchronousPiP playback.
     * </p>
     */
    public native void pause();

    /**
     * <p>
     * Resume AsynchronousPiP playback paused by pause().
     * </p>
     * 
     * @return true if playback was resumed, otherwise false.
     */
    public native boolean resume();

    /**
     * <p>
     * End AsynchronousPiP playback.
     * </p>
     */
    public native void stop();

    /**
     * <p>
     * Returns the elapsed AsynchronousPiP playback time in seconds.
     * </p>
     * 
     * @return elapsed playback time.
     */
    private native double getPiPElapsedTime();

    /**
     * <p>
     * Returns the elapsed AsynchronousPiP playback time.
     * </p>
     * 
     * @return a javax.media.Time object built from the value returned
     *         by getPiPElapsedTime()
     */
    public Time getElapsedTime() {
        return new Time(getPiPElapsedTime());
    }

    private PlayerImpl mPlayerImpl;

}
