/*
 * Subtitling language control that also adds and removes SubtitleListener objects.
 */
package org.dvb.media;

import org.davic.media.SubtitlingLanguageControl;

public interface SubtitlingEventControl extends SubtitlingLanguageControl {

    public void addSubtitleListener(SubtitleListener listener);

    public void removeSubtitleListener(SubtitleListener listener);

}
