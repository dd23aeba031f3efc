/*
 * Load-result event for a DSMCCObject the receiver may not access; it holds only that source
 * object, returned unchanged by getSource.
 */
package org.dvb.dsmcc;

/**
 * An event generated when the receiver does not have the permission to access 
 * the requested DSM-CC object.
 * @see AsynchronousLoadingEventListener 
 * @see java.util.EventListener    
 * @see java.util.EventObject
 */
public class NotEntitledEvent extends AsynchronousLoadingEvent
{

    public NotEntitledEvent(DSMCCObject source)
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
