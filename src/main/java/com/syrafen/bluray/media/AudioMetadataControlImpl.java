package com.syrafen.bluray.media;

import java.awt.Component;

import org.bluray.media.AudioMetadataControl;

/**
 * <p>
 * Description: implementation of AudioMetadataControl interface
 * </p>
 */

public class AudioMetadataControlImpl implements AudioMetadataControl {

    /**
     * Constructor
     */
    public AudioMetadataControlImpl() {
    }

    /**
     * Returns true if the player applies audio metadata processing for the
     * primary audio output including, dialog level adjustment.
     *
     * @return true if the primary audio output includes metadata processing;
     * false otherwise
     */
    public native boolean isMetaDataProcessingOn();

    /**
     * Controls metadata processing for the primary audio output.
     *
     * @param bStatus the metadata processing state
     */
    public native void setMetaDataProcessingOn(boolean bStatus);

    /**
     * Returns the Component associated with this control.
     *
     * @return the control component
     */
    public Component getControlComponent() {
        return null;
    }
}
