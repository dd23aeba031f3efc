/*
 * Audio language control that also lists the stream numbers, reports the current one, and selects
 * one by number (which may throw StreamNotAvailableException).
 */
package org.bluray.media;

import org.davic.media.AudioLanguageControl;

public interface PrimaryAudioControl extends AudioLanguageControl {
    public int getCurrentStreamNumber();

    public int[] listAvailableStreamNumbers();

    public void selectStreamNumber(int streamNumber) throws StreamNotAvailableException;
}
