/*
 * Load-result event for an invalid object or directory format; it carries only its source
 * DSMCCObject, which getSource returns from the field EventObject set.
 */
package org.dvb.dsmcc;

/**
 * An event generated when there is an invalid format
 * for the directory or object.
 * @see AsynchronousLoadingEventListener
 * @see java.util.EventListener
 * @see java.util.EventObject
 */
public class InvalidFormatEvent extends AsynchronousLoadingEvent
{

    public InvalidFormatEvent(DSMCCObject source)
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
