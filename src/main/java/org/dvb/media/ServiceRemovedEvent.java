/*
 * Stop event with a media time of zero. The one-argument constructor passes all three states as 0
 * and leaves the stream null; the other stores the given states and locator.
 */
package org.dvb.media;

import javax.media.Controller;
import javax.media.MediaLocator;
import javax.media.StopEvent;
import javax.media.Time;

/**
Event delivered when a service has been removed from the broadcast
*/

public class ServiceRemovedEvent extends StopEvent
{
	private MediaLocator mStream;

	public ServiceRemovedEvent(Controller from) {
		super(from,0,0,0,new Time(0));
	}

	public ServiceRemovedEvent(
						Controller from, 
						int previous, 
						int current, 
						int target,
						MediaLocator stream ) {
		super(from,previous,current,target,new Time(0));
		mStream = stream;
	}
	
	public MediaLocator getStream()
	{
		return mStream;
	}
}
