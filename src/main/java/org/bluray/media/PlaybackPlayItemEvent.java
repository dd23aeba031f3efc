/*
 * Event that holds the int play item given at construction and is passed to
 * PlaybackListener.playItemReached.
 */
package org.bluray.media;

import java.util.EventObject;

public class PlaybackPlayItemEvent extends EventObject {
    private int mPlayItem;

    public PlaybackPlayItemEvent(Object source, int playItem) {
        super(source);
        mPlayItem = playItem;
    }

    public int getPlayItem() {
        return mPlayItem;
    }
}
