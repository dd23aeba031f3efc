/*
 * Controller event pairing a stream locator with a reason code. The constants are 0 to 2, but the
 * constructor stores any int unchecked.
 */
package org.dvb.media;

import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.MediaLocator;

public class PresentationChangedEvent extends ControllerEvent {
	private MediaLocator mStream;
	private int mReason;
	
	public static final int STREAM_UNAVAILABLE = 0;
	public static final int CA_FAILURE = 1;
	public static final int CA_RETURNED = 2;

	public PresentationChangedEvent(Controller from, MediaLocator stream, int reason) {
		super(from);
		mStream = stream;
		mReason = reason;
	}

	public MediaLocator getStream() {
		return mStream;
	}

	public int getReason() {
		return mReason;
	}

}
