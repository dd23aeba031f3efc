/*
 * Base event for load results on a DSMCCObject: the constructor accepts only a DSMCCObject and
 * hands it to EventObject, whose protected source field getSource returns.
 */
package org.dvb.dsmcc;

import java.util.EventObject;

/**
 * The base event to account for failing or successful 
 * asynchronous loading operations.
 * @see AsynchronousLoadingEventListener
 * @see java.util.EventListener
 * @see java.util.EventObject
 */
public class AsynchronousLoadingEvent extends EventObject
{

    public AsynchronousLoadingEvent(DSMCCObject source)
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
