/*
 * Extends DSMCCStream with subscriptions to named triggers from the stream description and with
 * delivery of StreamEvents when playlist marks are reached. subscribe appends the first trigger with
 * that name to mTriggers and the listener to mListeners, then registers this object with the
 * TitleManager. notifyPlaylistMarkEvent later walks mTriggers and hands each event to the listener
 * at the same index. The unsubscribe overloads remove the pairs of that listener and a trigger that
 * matches by id or by name.
 */
package org.dvb.dsmcc;

import com.syrafen.bluray.ti.selection.TitleManager;
import com.syrafen.dvb.dsmcc.StreamDescription;
import com.sun.tv.ServiceContextFactoryImpl;

import java.io.IOException;
import java.util.Vector;

import javax.tv.service.selection.ServiceContextFactory;

/**
 * A StreamEvent embedded in a DVB stream.
 * A StreamEvent can be subscribed to by a {@link StreamEventListener} by
 * the application.
 */
public class DSMCCStreamEvent extends DSMCCStream
{
    /**
     * Constructs a DSMCCStreamEvent instance.
     * @param streamEventFile The stream event file from which the StreamEvent
     * can be subscribed
     * @exception IllegalObjectTypeException If <code>streamEventFile</code> does not
     * represent a valid stream
     * @exception NotLoadedException If <code>streamEventFile</code> is not loaded
     */
    public DSMCCStreamEvent(DSMCCObject streamEventFile)
	throws NotLoadedException, IllegalObjectTypeException
    {
       // The superclass runs first, so NotLoadedException and the general stream check come before
       // the stream-event check below.
       super(streamEventFile);

       // DSMCCStreamEvent constructor should be throw IllegalObjectTypeException if streamEventFile isn't Stream Event.
       if (!streamEventFile.isStreamEvent()) {
          throw new IllegalObjectTypeException();
       }
    }

    /**
    * Constructs a DSMCCStreamEvent object.
    * @param filePath A pathname to the stream event database
    * @exception IOException If filePath does not exist
    * @exception IllegalObjectTypeException If filePath does not represent a valid stream        
    */
    public DSMCCStreamEvent(String filePath)
	throws IOException, IllegalObjectTypeException
    {
       super(filePath);

       // super already built and checked one DSMCCObject for this path, so a missing file has
       // failed with IOException; this second instance serves only the stream-event test.
       DSMCCObject obj = new DSMCCObject(filePath);

       // DSMCCStreamEvent constructor should be throw IllegalObjectTypeException if streamEventFile isn't Stream Event.
       if (!obj.isStreamEvent()) {
          throw new IllegalObjectTypeException();
       }
    }

    /**
    * Constructs a DSMCCStreamEvent object.
    * @param parent The parent directory
    * @param child The child path
    * @exception NullPointerException If the <code>child</code> argument is <code>null</code>
    * @exception IOException If the object does not exist
    * @exception IllegalObjectTypeException If the object does not
    * represent a valid stream event
    */    
    public DSMCCStreamEvent(String parent, String child)
	throws IOException, IllegalObjectTypeException
    {
       super(parent, child);

       DSMCCObject obj = new DSMCCObject(parent, child);

       // DSMCCStreamEvent constructor should be throw IllegalObjectTypeException if streamEventFile isn't Stream Event.
       if (!obj.isStreamEvent()) {
          throw new IllegalObjectTypeException();
       }
    }

    /**
    * Subscribe to a Stream event defined in the event descriptor.
    * @param aEventName Name of event
    * @param aListener Object which receives these Stream events
    * @exception InsufficientResourcesException If resources are insufficient
    * @exception UnknownEventException If the StreamEvent does not exist
    * @return ID of the subscribed stream event
    */
    public int subscribe(String aEventName, StreamEventListener aListener)
	throws UnknownEventException, InsufficientResourcesException
    {
       // Without a description there are no triggers, so every name is unknown.
       if (mStreamDescription == null) {
          throw new UnknownEventException();
       }

       boolean bStreamEventFound = false;
       int num_triggers = (mStreamDescription == null) ? 0 : mStreamDescription.num_triggers;
       for (int n = 0; n < num_triggers; n++) {
	  // Names are compared with aEventName.equals, so a null name throws NullPointerException once
	  // any trigger exists; only the first match is used.
	  if (aEventName.equals(mStreamDescription.triggers[n].trigger_name)) {
	     mTriggers.add(mStreamDescription.triggers[n]);
	     mListeners.add(aListener);
	     bStreamEventFound = true;

	    // Registration with the title manager happens on every successful subscribe and is skipped
	    // when no factory or manager is available.
	    ServiceContextFactoryImpl scf = (ServiceContextFactoryImpl)ServiceContextFactory.getInstance();
	    if (null != scf) {
		 TitleManager tm = scf.getTitleManager();
		 if (null != tm) tm.subscribeStreamEvents(this);
	    }
	    // Example: triggers A with event_id 10 and B with event_id 11; subscribing to B stores B
	    // and returns 11.
	    return mStreamDescription.triggers[n].event_id;
	  }
       }

       if (!bStreamEventFound) {
          throw new UnknownEventException();
       }

       return 0; 
    }

    /**
    * Unsubscribe a Stream event defined in the event descriptor.
    * @param eventId ID of the event to unsubscribe
    * @param aListener The StreamEventListener to stop
    * @exception UnknownEventException If this StreamEvent does not exist in this DSMCCStreamEvent
    */
    public void unsubscribe(int eventId, StreamEventListener aListener)
	throws UnknownEventException
    {
       // Each trigger is removed together with its listener, from the end so no entry is skipped.
       boolean bStreamEventFound = false;
       for (int i = mTriggers.size() - 1; i >= 0; i--) {
	  StreamDescription.Trigger trigger = (StreamDescription.Trigger)mTriggers.elementAt(i);
	  if (trigger != null && mListeners.elementAt(i) == aListener) {
	     if (trigger.event_id == eventId) {
		mTriggers.remove(i);
		mListeners.remove(i);
		bStreamEventFound = true;
	     }
	  }
       }

       if (!bStreamEventFound) {
          throw new UnknownEventException();
       }
    }

    /**
    * Unsubscribe a Stream event defined in the event descriptor.
    * @param aEventName Name of event to unsubscribe from
    * @param aListener The StreamEventListener to stop
    * @exception UnknownEventException If this StreamEvent does not exist in this DSMCCStreamEvent
    */
    public void unsubscribe(String aEventName, StreamEventListener aListener)
	throws UnknownEventException
    {
       boolean bStreamEventFound = false;
       for (int i = mTriggers.size() - 1; i >= 0; i--) {
	  StreamDescription.Trigger trigger = (StreamDescription.Trigger)mTriggers.elementAt(i);
	  if (trigger != null && mListeners.elementAt(i) == aListener) {
	     // The stored name's equals is used, so a null aEventName matches nothing and ends in
	     // UnknownEventException.
	     if (trigger.trigger_name.equals(aEventName)) {
		mTriggers.remove(i);
		mListeners.remove(i);
		bStreamEventFound = true;
	     }
	  }
       }

       if (!bStreamEventFound) {
          throw new UnknownEventException();
       }
    }

    /**
    * Returns list of named events that can be subscribed to in this StreamEvent.
    * @return A list of Strings of the named events
    *
    */
    public String [] getEventList()
    {
       // Length follows num_triggers, so a missing description gives an empty array; the triggers
       // array must hold at least that many entries.
       int num_triggers = (mStreamDescription == null) ? 0 : mStreamDescription.num_triggers;
       String [] result = new String [num_triggers];
       for (int n = 0; n < num_triggers; n++) {
	  result[n] = mStreamDescription.triggers[n].trigger_name;
       }
       return result;
    }

    /**
    * Delivers a StreamEvent to the listener of each subscribed trigger
    * that contains the given mark of the playlist being presented.
    * @param markId ID of the playlist mark reached
    */
    public void notifyPlaylistMarkEvent(int markId)
    {
       // The events of the i-th trigger go to the i-th listener in mListeners, so both vectors
       // must stay aligned.
       for (int i = 0; i < mTriggers.size(); i++) {
	  StreamDescription.Trigger trigger = (StreamDescription.Trigger)mTriggers.elementAt(i);
	  if (trigger != null) {
	     // Example: a subscribed trigger with marks 2 and 5; markId 5 sends one StreamEvent with
	     // NPT 0, the trigger's name and event_id, and mark 5's payload. Repeated marks with the
	     // same id each send an event.
	     for (int n = 0; n < trigger.num_marks; n++) {
		if (trigger.marks[n].mark_id == markId && Integer.parseInt(trigger.marks[n].playlist_id) == TitleManager.getCurrentPlayList()) {
		   StreamEvent se = new StreamEvent(this, 0, trigger.trigger_name, 
						    trigger.event_id, trigger.marks[n].payload);
		   ((StreamEventListener)(mListeners.elementAt(i))).receiveStreamEvent(se);
		}
	     }
	  }
       }
    }

    /**
     * Listeners in subscribe order; entry i pairs with entry i of mTriggers.
     */
    private Vector mListeners = new Vector();
    private Vector mTriggers = new Vector();

    private static final boolean DEBUG = false;
}
