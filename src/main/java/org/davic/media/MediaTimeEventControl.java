/*
 * Control that schedules MediaTimeEventListener callbacks at a long media time, with or without an
 * int id tag.
 */
package org.davic.media;

import javax.media.Control;

public interface MediaTimeEventControl extends Control
{
    public void notifyWhen(MediaTimeEventListener listener, long mediaTime, int id);

    public void notifyWhen(MediaTimeEventListener listener, long mediaTime);
}
