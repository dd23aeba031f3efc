package org.dvb.media;

import java.util.EventObject;

/**
 * The SubtitleNotSelectedEvent is generated when the subtitle has not been selected.
 */

public class SubtitleNotSelectedEvent extends EventObject{
	public SubtitleNotSelectedEvent(Object source) {
		super(source);
	}
	public Object getSource() {
		return source;
	}
}
