/*
 * Load-result event for a DSMCCObject signaling insufficient resources; it adds no state, and
 * getSource returns the object given to the constructor through the inherited source field.
 */
package org.dvb.dsmcc;

/**
 * An event generated when there are insufficient resources
 * to process the load of an object.
 * @see AsynchronousLoadingEventListener
 * @see java.util.EventListener
 * @see java.util.EventObject
 */
public class InsufficientResourcesEvent extends AsynchronousLoadingEvent
{

    public InsufficientResourcesEvent(DSMCCObject source)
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
