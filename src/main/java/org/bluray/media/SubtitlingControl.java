/*
 * Subtitling event control that adds a PiP subtitle mode whose setter returns a boolean, the
 * current subtitle CodingType, an int subtitle style, and stream listing and selection by number.
 */
package org.bluray.media;

import org.bluray.ti.CodingType;
import org.dvb.media.SubtitlingEventControl;

public interface SubtitlingControl extends SubtitlingEventControl {
    public boolean setPipSubtitleMode(boolean pipMode);

    public boolean isPipSubtitleMode();

    public CodingType getCurrentSubtitleType();

    /**
     * Both style methods declare two separate checked failures, so a caller must handle
     * TextSubtitleNotAvailableException and SubtitleStyleNotAvailableException separately.
     */
    public int getSubtitleStyle()
        throws TextSubtitleNotAvailableException, SubtitleStyleNotAvailableException;

    public void setSubtitleStyle(int style)
        throws TextSubtitleNotAvailableException, SubtitleStyleNotAvailableException;

    public void selectSubtitle(int subtitle) throws StreamNotAvailableException;

    public int getCurrentStreamNumber();

    public int[] listAvailableStreamNumbers();

    public void selectStreamNumber(int streamNumber) throws StreamNotAvailableException;
}
