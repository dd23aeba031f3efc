/*
 * Base status event for a DSMCCStream, extended by NPTDiscontinuityEvent; it stores only the
 * source stream, which getSource returns.
 */
package org.dvb.dsmcc;

import java.util.EventObject;

/**
* An event generated when there are changes in the status of a stream.
*/
public class NPTStatusEvent extends EventObject
{

    public NPTStatusEvent(DSMCCStream source)
    {
	super(source);
    }

    /**
    * Gets the stream that this event relates to.
    * @return The stream that this event relates.
    */
    public Object getSource()
    {
	return source;
    }

}
