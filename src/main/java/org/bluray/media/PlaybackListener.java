/*
 * Declares a listener with two callbacks, one for a mark being reached and one for a play item
 * being reached.
 */
package org.bluray.media;

import java.util.EventListener;

public interface PlaybackListener extends EventListener {
    public void markReached(PlaybackMarkEvent event);

    public void playItemReached(PlaybackPlayItemEvent event);
}
