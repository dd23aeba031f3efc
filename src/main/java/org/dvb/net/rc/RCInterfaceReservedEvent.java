package org.dvb.net.rc;

import org.davic.resources.ResourceStatusEvent;

/**
 * Event posted by the RCInterfaceManager to state that either the
 * default interface or a RCInterface has been reserved.
 */
public class RCInterfaceReservedEvent extends ResourceStatusEvent
{
	/**
  	 * Creates a RCInterfaceReservedEvent.
  	 *  
  	 * @param RCInterface the reserved interface
  	 */  
    public RCInterfaceReservedEvent( Object RCInterface )
	{
		super(RCInterface);
	}

	/**
	 * Gets the RCInterface that was reserved.
	 * 
	 * @return The source RCInterface instance. 
	 */
    public Object getSource()
	{
		return source;
	}
}
