/*
 * Load-result event for an MPEG delivery failure, carrying only its source DSMCCObject, which
 * getSource returns from the field EventObject set.
 */
package org.dvb.dsmcc;

/**
 * An event generated when there is an MPEG delivery error.
 * @see AsynchronousLoadingEventListener 
 * @see java.util.EventListener    
 * @see java.util.EventObject
 */
public class MPEGDeliveryErrorEvent extends AsynchronousLoadingEvent
{

    public MPEGDeliveryErrorEvent(DSMCCObject source)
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
