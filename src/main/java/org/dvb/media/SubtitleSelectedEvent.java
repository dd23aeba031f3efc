package org.dvb.media;

import java.util.EventObject;

/**
 * The SubtitleSelectedEvent is generated when the subtitle has been selected.
 */

public class SubtitleSelectedEvent extends EventObject{
	public SubtitleSelectedEvent(Object source) {
		super(source);
	}
	public Object getSource() {
		return source;
	}
}
