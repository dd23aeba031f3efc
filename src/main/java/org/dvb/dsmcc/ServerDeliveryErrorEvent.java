/*
 * Load-result event for a server delivery failure; it stores nothing beyond the source DSMCCObject
 * that getSource returns.
 */
package org.dvb.dsmcc;

/**
 * An event generated when there is a server delivery error.
 * @see AsynchronousLoadingEventListener 
 * @see java.util.EventListener    
 * @see java.util.EventObject
 */
public class ServerDeliveryErrorEvent extends AsynchronousLoadingEvent
{

    public ServerDeliveryErrorEvent(DSMCCObject source)
    {
	super(source);
    }

    /**
    * Gets the object that this event relates to.
    * @return The object that this event relates.
    */
    public Object getSource()
    { return source; }
}
