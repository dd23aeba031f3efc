/*
 * Load-result event for a completed load, sent by DSMCCObject.asynchronousLoad and
 * loadDirectoryEntry and carrying only the DSMCCObject that getSource returns.
 */
package org.dvb.dsmcc;

/**
 * An event generated when asynchronous loading has been successfully completed.
 * @see AsynchronousLoadingEventListener
 * @see java.util.EventListener
 * @see java.util.EventObject
 */
public class SuccessEvent extends AsynchronousLoadingEvent
{

    public SuccessEvent(DSMCCObject source)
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
