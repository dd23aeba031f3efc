package org.dvb.media;

import java.util.EventObject;

/**
 * The SubtitleAvailableEvent is generated when a subtitle resource is available.
 */

public class SubtitleAvailableEvent extends EventObject{
	private Object source;
	public SubtitleAvailableEvent(Object	source)
	{
		super(source);
		this.source=source;
	}
	public Object getSource(){
		return source;
	}
}
