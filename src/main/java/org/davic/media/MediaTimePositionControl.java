/*
 * Control that sets and reads a media time position; the setter returns a Time.
 */
package org.davic.media;

import javax.media.Control;
import javax.media.Time;

public interface MediaTimePositionControl extends Control
{
    public Time setMediaTimePosition(Time mediaTime);

    public Time getMediaTimePosition();
}
