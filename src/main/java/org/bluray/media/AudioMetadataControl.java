/*
 * Control that reads and sets a single on/off flag for metadata processing.
 */
package org.bluray.media;

import javax.media.Control;

public interface AudioMetadataControl extends Control {
    public boolean isMetaDataProcessingOn();

    public void setMetaDataProcessingOn(boolean on);
}
