/*
 * Event delivered to a StreamEventListener when a subscribed stream event fires. It records the
 * DSMCCStreamEvent source, NPT, event name, event id and payload bytes exactly as passed in and
 * offers only getters. DSMCCStreamEvent.notifyPlaylistMarkEvent builds these with NPT 0 and the
 * reached mark's payload.
 */
package org.dvb.dsmcc;

import java.util.EventObject;

/* (non Javadoc)
 * Event sent to StreamEventListeners when a specific StreamEvent is discovered
 * within a DSMCCStreamEvent that an application has subscribed to
 */
public class StreamEvent extends EventObject {
    /**
     * constructor
     * @param source an opaque reference to the StreamEvent which fired
     */
    public StreamEvent(DSMCCStreamEvent source, long npt, String name, int eventId, byte [] eventData) {
        super(source);

        mNPT = npt;
        mName = name;
        mEventId = eventId;
        // The payload array is kept without copying, so getEventData returns the very array the
        // sender passed, or null.
        mEventData = eventData;
    }
    
    /**
     * accessor method for source
     * @return an opaque reference to the StreamEvent which fired
     */
    public Object getSource() {
		return source;
	}

    
    /**
     * accessor method for event name
     * @return a String containing the named event, specified in the
     * Stream Event Descriptor
     */
    public String getEventName() {
        return mName;
    }

    /**
     * accessor method for Stream Event ID
     * @return an int containing the Stream Event ID, mapping to an 
     * Event Name in the SED
     */
    public int getEventId() {
        return mEventId;
    }
    
    /**
     * accessor method for NPT of the Stream Event
     * @return long containing the NPT 
     */
    public long getEventNPT() {
        return mNPT;
    }

    /**
     * method to support private data associated with a 
     * specific Stream Event occurance
     * @return private data associated with the Stream Event
     * occurance, or Null if no data is present
     */
    public byte[] getEventData() {
        return mEventData;
    }
    
    private long mNPT;
    private String mName;
    private int mEventId;
    private byte[] mEventData;
}
