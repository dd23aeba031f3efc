package org.dvb.media;

import java.util.EventObject;

/**
 * The SubtitleNotAvailableEvent is generated when a subtitle resource is not available.
 */

public class SubtitleNotAvailableEvent extends EventObject{
	public SubtitleNotAvailableEvent(Object source) {
		super(source);
	}
	public Object getSource() {
		return source;
	}
}
