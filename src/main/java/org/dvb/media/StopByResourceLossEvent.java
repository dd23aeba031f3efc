package org.dvb.media;

import javax.media.Controller;
import javax.media.MediaLocator;
import javax.media.StopEvent;
import javax.media.Time;

/**
Event delivered when presentation stops because of a loss of resources
*/

public class StopByResourceLossEvent extends StopEvent
{
	MediaLocator mStream;

	public StopByResourceLossEvent(Controller from, 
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
