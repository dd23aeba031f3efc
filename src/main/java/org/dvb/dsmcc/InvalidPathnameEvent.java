/*
 * Load-result event for an invalid pathname, holding only its source DSMCCObject;
 * DSMCCObject.asynchronousLoad reports a bad path by throwing InvalidPathNameException instead.
 */
package org.dvb.dsmcc;

/**
 * An event generated when there is an invalid pathname for 
 * the specified directory or object.
 * @see AsynchronousLoadingEventListener
 * @see java.util.EventListener
 * @see java.util.EventObject
 */
public class InvalidPathnameEvent extends AsynchronousLoadingEvent
{

    public InvalidPathnameEvent(DSMCCObject source)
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
