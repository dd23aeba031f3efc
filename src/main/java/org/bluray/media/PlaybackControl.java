/*
 * Control that registers PlaybackListener objects and jumps to marks or play items. The next and
 * previous mark jumps take a type and return a boolean; the other jumps return nothing.
 */
package org.bluray.media;

import javax.media.Control;

public interface PlaybackControl extends Control {
    public void addPlaybackControlListener(PlaybackListener listener);

    public void removePlaybackControlListener(PlaybackListener listener);

    public void skipToMark(int mark);

    public boolean skipToNextMark(int type);

    public boolean skipToPreviousMark(int type);

    public void skipToPlayItem(int item);
}
