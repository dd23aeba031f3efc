/*
 * Load-result event for an aborted load, keeping only its DSMCCObject; DSMCCObject.abort returns
 * or throws without creating one.
 */
package org.dvb.dsmcc;

/**
 * An event generated when asynchronous loading has been successfully aborted.
 * @see AsynchronousLoadingEventListener
 * @see java.util.EventListener
 * @see java.util.EventObject
 */
public class LoadingAbortedEvent extends AsynchronousLoadingEvent
{

    public LoadingAbortedEvent(DSMCCObject aDSMCCObject)
    {
	super(aDSMCCObject);
    }

    /**
    * Gets the object that this event relates to.
    * @return The object that this event relates.
    */
    public Object getSource()
    { return source; }
}
