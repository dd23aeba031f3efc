/*
 * Event that holds the int mark given at construction and is passed to
 * PlaybackListener.markReached.
 */
package org.bluray.media;

import java.util.EventObject;

public class PlaybackMarkEvent extends EventObject {
    private int mMark;

    public PlaybackMarkEvent(Object source, int mark) {
        super(source);
        mMark = mark;
    }

    public int getMark() {
        return mMark;
    }
}
