/*
 * Picture-in-picture video presentation control. It adds setter-getter pairs for display and
 * full-screen flags, a trick-play sync query, PiPStatusListener registration, and stream selection
 * by number that may throw StreamNotAvailableException.
 */
package org.bluray.media;

import org.dvb.media.VideoPresentationControl;

public interface PiPControl extends VideoPresentationControl {
    public void setDisplay(boolean enable);

    public boolean getDisplay();

    public boolean getIsSyncedDuringTrickPlay();

    public void addPiPStatusListener(PiPStatusListener listener);

    public void removePiPStatusListener(PiPStatusListener listener);

    public void setFullScreen(boolean fullScreen);

    public boolean getFullScreen();

    public void selectStreamNumber(int streamNumber) throws StreamNotAvailableException;

    public int getCurrentStreamNumber();
}
