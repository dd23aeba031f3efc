package org.dvb.net.rc;

import org.davic.resources.ResourceStatusEvent;

/**
 * Event posted by the RCInterfaceManager to state the release of either the 
 * default interface or an explicitly specified RCInterface.
 */
public class RCInterfaceReleasedEvent extends ResourceStatusEvent
{
	/**
	 * Creates a new RCInterfaceReleasedEvent.
	 * 
	 * @param RCInterface the released interface
	 */
    public RCInterfaceReleasedEvent( Object RCInterface )
	{
		super( RCInterface );
	}
	
	/**
	 * Gets the RCInterface that was released.
	 * 
	 * @return The source RCInterface instance. 
	 */
    public Object getSource()
	{
		return source;
	}
	
}
