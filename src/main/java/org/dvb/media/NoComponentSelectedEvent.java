/*
 * Stop event recording the controller state change and the stream locator; its media time is
 * always zero.
 */
package org.dvb.media;

import javax.media.Controller;
import javax.media.MediaLocator;
import javax.media.StopEvent;
import javax.media.Time;

public class NoComponentSelectedEvent extends StopEvent {
    private javax.media.MediaLocator m_stream = null;

	public NoComponentSelectedEvent(Controller from, int previous, int current, int target, MediaLocator media) {
		super(from, previous, current, target, new Time(0));
        m_stream = media;
	}

    public MediaLocator getStream() {
    	return m_stream;
    }
}
