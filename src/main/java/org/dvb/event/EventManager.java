/*
 * Keeps two registries of key interest. The first maps each non-exclusive listener to the
 * repository it registered. The second maps repositories to an ExclusiveOwner, which pairs a
 * listener (or null for AWT access) with the ResourceClient holding that repository. fireUserEvent
 * and fireExclusiveUserEvent match incoming key events against these maps by key code and
 * modifiers, and wrap each match in a new UserEvent. An exclusive request first collects every
 * held entry sharing a key code with the new repository and asks those owners' clients to release.
 * Only if all agree does ownership change, and each ResourceStatusListener is told which
 * repositories became available or unavailable. One shared instance comes from getInstance.
 */
package org.dvb.event;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceServer;
import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;

/** Singleton class that handles all user event related aspects of the API.
 *
 */
public class EventManager implements ResourceServer
{
    /**
     * Constant representing the UserEVent Unavailable Status
     */
    private final static int USER_EVENT_UNAVAILABLE=0;

    /**
     * Constant representing the UserEVent Available Status
     */
    private final static int USER_EVENT_AVAILABLE=1;

	/**
	 * Indexed by USER_EVENT_UNAVAILABLE or USER_EVENT_AVAILABLE to name the status in debug
	 * output, so its order must follow those constants' values 0 and 1.
	 */
	private static final String[] mUserEventResource = new String[]
	   {"USER_EVENT_UNAVAILABLE",
        "USER_EVENT_AVAILABLE"};

    /**
     * When true, registration and dispatch steps print trace lines to standard output;
     * DEBUG_VERBOSE additionally calls showExclusiveEvents.
     */
    private final static boolean DEBUG         = false;
    private final static boolean DEBUG_VERBOSE = false;

    private final static boolean JTD200_BDJMinPlatfCap60_WA_ENABLE = false;

    private boolean JTD200_BDJMinPlatfCap60_TestInProgress = false;


    /** Singleton instance.
     */
    private static EventManager eventManager = null;

    /** Map of currently registered non-exclusive user events listeners.
     */
    private HashMap listeners = new HashMap();

    /** Map of currently registered exclusive user events listeners.
     */
    private HashMap exclusiveEvents = new HashMap();

    /** List of registered resource status event listeners
     */
    private Vector resourceStatusListeners = new Vector();


	/*******************************************************************************************************************
     * Private class to store the owner of the exclusiv owner of the user event
     *******************************************************************************************************************
    */

	private class ExclusiveOwner
	{

		/**
         * Store the listener owner  of the exclusive UserEvent
         */
		private UserEventListener listener = null;

		/**
         * Store the resource client owner  of the exclusive UserEvent
         */
		private ResourceClient client = null;

		/**
         * Contructor to prevent the creation of the instance of this class witout any param
         */
		private ExclusiveOwner()
		{
		}

		/**
         * Contructor to create an instance of this class with the param:
         *
        */
		public ExclusiveOwner(UserEventListener listener, ResourceClient client)
		{
			// A null listener marks an entry made through addExclusiveAccessToAWTEvent;
			// fireExclusiveUserEvent then delivers nothing for it, and isExclusiveAccessToAWTEvent
			// reports true for its keys.
			this.listener = listener;

			this.client = client;

		}

		/**
         * Method to retreive the listener owner  of the exclusive UserEvent
         */
		public UserEventListener getListener()
		{
			return this.listener;
		}

		/**
         * Method to retreive the the resource client owner  of the exclusive UserEvent
         */
		public ResourceClient getClient()
		{
			return this.client;
		}


	}
    /** Creates a new instance of EventManager.
     *
     */
    protected EventManager()
    {
    }

       /*******************************************************************************************************************
     * Method to add listener with exclusive ownership.
     * Before the creation of new exclusive listener, it try to to realse the other exclusive listener
     * @param listener the listener to add
     * @param client the client of the Resource
     * @param ur the user event wich will be own exclusively
     * @return boolean true if the previous exclusive user can be released, false otherwise
     *******************************************************************************************************************
    */
    public boolean addUserEventListener (UserEventListener listener, ResourceClient client , UserEventRepository ur)
    {
        // A client is required because any later conflicting request calls requestRelease and
        // notifyRelease on it.
        if (client == null)
		{

			throw new IllegalArgumentException();
		}
		else
		{
			HashMap eventsRemoved;

			 // check if there are already exclusive keys among those queued
			eventsRemoved = this.getUserEventsOwnedExclusively(ur);


			// An empty result means no held entry shares any key code with ur (modifiers are not
			// compared), so the repository can be taken at once. Example: if another owner holds a
			// repository with VK_UP and VK_DOWN and ur has only VK_UP, that whole entry, both
			// codes, lands in eventsRemoved and must be released.
			if (eventsRemoved.size() == 0)
			{
				// simply add them here
				HashMap eventsAdded = new HashMap();

				// add them all to map of exclusive user events
				eventsAdded.put(ur,new ExclusiveOwner(listener,client));

				// The entry is stored before resource status listeners are told, so they are
				// notified of a repository that is already held.
				this.add(eventsAdded);

				// notify listeners of unavailable events
				this.notifyResourceStatusListeners(USER_EVENT_UNAVAILABLE, eventsAdded);

				if (DEBUG)
					System.out.println("DEBUG: EventManager: listener {"+listener+"} added:");
			}
			else
			{
				// only after it will be possible to add the new client
				if(this.requestRelease(eventsRemoved))
				{
					// Every current owner agreed. The order is: announce the old repositories as
					// available, drop them from the map, tell their clients through notifyRelease,
					// then announce and store the new entry. In this branch the UNAVAILABLE notice
					// comes before the add, unlike the no-conflict branch.
					if (DEBUG)
						System.out.println("DEBUG: EventManager: listener {"+listener+"} removed:");


					// tell listeners that events removed will become available
					this.notifyResourceStatusListeners(USER_EVENT_AVAILABLE, eventsRemoved);

					// now remove them from the exclusive events map
					this.remove(eventsRemoved);


					// notify clients to UserEvent removed
					this.notifyRelease(eventsRemoved);


					 //now  add all the exclusiv owner
					HashMap eventsAdded = new HashMap();

					// add them all to map of exclusive user events
					eventsAdded.put(ur,new ExclusiveOwner(listener,client));

					// notify listeners of unavailable events
					this.notifyResourceStatusListeners(USER_EVENT_UNAVAILABLE, eventsAdded);

					this.add(eventsAdded);
				}
				else
				{
					// keep the previous owner, no update  and return false
					return false;

				}
			
			
	        }
		}

		if(DEBUG_VERBOSE)
		   this.showExclusiveEvents("ADD", "addExclusiveEvents", this.exclusiveEvents);

		// True means ur is now held by this listener and client, whether or not other owners had
		// to give way first.
		return true;
           
    }

    /** Adds a new non-exclusive user event listener.
     */
    public void addUserEventListener(UserEventListener listener, UserEventRepository ur)
    {
        /* NB: a user event may be added for a certain event type for which
         * an entry already exists. The addUserEventListener will overwrite
         * the old initial key values by the new ones.
         */
        listeners.put(listener, ur);

        if (DEBUG)
        {
            System.out.println("DEBUG: EventManager: listener {"+listener+"} added:");
            System.out.println(" "+ur);
        }
    }


    /**
     * Follows the same conflict and release sequence as the exclusive addUserEventListener, but
     * stores the entry with a null listener. Matching keys are therefore reserved for the client
     * without any UserEventListener receiving them; callers detect such keys with
     * isExclusiveAccessToAWTEvent.
     */
    public boolean addExclusiveAccessToAWTEvent(ResourceClient client , UserEventRepository ur)
	{
		if (client == null)
		{

			throw new IllegalArgumentException();
		}
		else
		{
			HashMap eventsRemoved;

			 // check if there are already exclusive keys among those queued
			eventsRemoved = this.getUserEventsOwnedExclusively(ur);


			if (eventsRemoved.size() == 0)
			{
				// simply add them here
				HashMap eventsAdded = new HashMap();

				// add them all to map of exclusive user events
				eventsAdded.put(ur,new ExclusiveOwner(null,client));


				this.add(eventsAdded);

				// notify listeners of unavailable events
				this.notifyResourceStatusListeners(USER_EVENT_UNAVAILABLE, eventsAdded);


				if (DEBUG)
					System.out.println("DEBUG: EventManager: ADD LISTENER {null} :client"+client);
			}
			else
			{
				// only after it will be possible to add the new client
				if(this.requestRelease(eventsRemoved))
				{
					if (DEBUG)
						System.out.println("DEBUG: EventManager: REMOVE LISTENER {null} :client"+client);


					// tell listeners that events removed will become available
					this.notifyResourceStatusListeners(USER_EVENT_AVAILABLE, eventsRemoved);

					// now remove them from the exclusive events map
					this.remove(eventsRemoved);


					// notify clients to UserEvent removed
					this.notifyRelease(eventsRemoved);


					 //now  add all the exclusiv owner
					HashMap eventsAdded = new HashMap();

					// add them all to map of exclusive user events
					eventsAdded.put(ur,new ExclusiveOwner(null,client));

					// notify listeners of unavailable events
					this.notifyResourceStatusListeners(USER_EVENT_UNAVAILABLE, eventsAdded);

					this.add(eventsAdded);
				}
				else
				{
					// keep the previous owner, no update  and return false
					return false;

				}
			}
		}
		if(DEBUG_VERBOSE)
		   this.showExclusiveEvents("ADD", "addExclusiveEvents", exclusiveEvents);

		return true;
	}
    /** Removes an existing non-exclusive user event listener.
     */
    public void removeUserEventListener(UserEventListener listener)
    {
        // If the listener is also registered with exclusive events
        // then remove these exclusive keys too.
        HashMap eventsRemoved = this.getUserEventsOwnedExclusively(listener);

        // Exclusive entries held by this listener are dropped and announced as available, but
        // unlike a forced release their clients are not sent notifyRelease.
        if (eventsRemoved.size() != 0)
		{
			// remove them from the exclusive events map
			this.remove(eventsRemoved);

            // tell listeners that events removed will become available
            this.notifyResourceStatusListeners(USER_EVENT_AVAILABLE, eventsRemoved);

		}

        // Runs whether or not the listener had exclusive entries; removing a listener that was
        // never registered leaves both maps unchanged.
        listeners.remove(listener);

        if (DEBUG)
            System.out.println("DEBUG: EventManager: listener {"+listener+"} removed");
    }


    /**
     * Finds the first exclusive entry with an event matching the key event's code and modifiers,
     * ignoring event type. It reports whether that entry was made through
     * addExclusiveAccessToAWTEvent. The add paths release every entry sharing a key code with a
     * new repository, so normally at most one entry can match. Returns false when none does.
     */
    public boolean isExclusiveAccessToAWTEvent(final KeyEvent keyEvent)
	{
		final Iterator iter = this.exclusiveEvents.entrySet().iterator();

		while(iter.hasNext())
		{
			final Map.Entry entry = (Map.Entry) iter.next();

			final UserEvent[]  arrayUserEvent = ((UserEventRepository) entry.getKey()).getUserEvent();

			for(int i=0;i<arrayUserEvent.length;i++)
			{
				final UserEvent ue = arrayUserEvent[i];

				if(ue.getCode() == keyEvent.getKeyCode())
				{
					if(ue.getModifiers() == keyEvent.getModifiers())
						return ((ExclusiveOwner) entry.getValue()).getListener()==null ;
				}
			}
	    }

       return false;
	}


     /**
      * Removes every exclusive entry whose client is this exact object, including entries made
      * with a listener through addUserEventListener, and announces them as available. The client
      * itself is not sent notifyRelease.
      */
     public void removeExclusiveAccessToAWTEvent(ResourceClient client)
	{
		// check if there are already exclusive keys among those queued
		HashMap eventsRemoved = this.getUserEventsOwnedExclusively(client);

		if (eventsRemoved.size() != 0)
		{
			// remove them from the exclusive events map
			this.remove(eventsRemoved);

			// tell listeners that events removed will become available
			this.notifyResourceStatusListeners(USER_EVENT_AVAILABLE, eventsRemoved);

			if (DEBUG)
				System.out.println("DEBUG: EventManager: REMOVE LISTENER {null}: client "+client );
		}

		if(DEBUG_VERBOSE)
			 this.showExclusiveEvents("REMOVE", "removeExclusiveEvents", exclusiveEvents);

	}

	/**
	 * Asks each owner's client, in map iteration order, to give up its repository, passing null as
	 * the request data. It stops at the first refusal and returns false, so later owners are never
	 * asked and the caller returns without changing exclusiveEvents. True means every owner
	 * agreed.
	 */
	private boolean requestRelease(HashMap eventsRemoved)
	{
		//notifi the client of the release
		final Iterator it = eventsRemoved.entrySet().iterator();

		while(it.hasNext())
		{
			final Map.Entry entry = (Map.Entry) it.next();

			// ask each current owner to give up its exclusive events
           if(!(((ExclusiveOwner) entry.getValue()).getClient()).requestRelease((UserEventRepository) entry.getKey(), null))
		   {
			    // if one of them cannot be relased, it mean we cannot release all the others
			    return false;
           }
		}

		return true;
	}

	/**
	 * Called only after the entries are gone from exclusiveEvents, telling each former client
	 * which repository it lost.
	 */
	private void notifyRelease(HashMap eventsRemoved)
	{
	   //notifi the client of the release
		final Iterator it = eventsRemoved.entrySet().iterator();

    	while(it.hasNext())
		{

             final Map.Entry entry = (Map.Entry) it.next();

             // tell each former owner that its exclusive events were released
             ((ExclusiveOwner) entry.getValue()).getClient().notifyRelease((UserEventRepository) entry.getKey());
		}
	}

	/**
	 * Puts each repository-to-owner pair into exclusiveEvents; an entry whose key equals one
	 * already present replaces that owner.
	 */
	private void add(HashMap eventsToAdd)
	{
		final Iterator it = eventsToAdd.entrySet().iterator();

    	while(it.hasNext())
		{
             final Map.Entry entry = (Map.Entry) it.next();

			 //add them all to map of exclusive user events
             this.exclusiveEvents.put(entry.getKey(),entry.getValue());
             ((RepositoryDescriptor) entry.getKey()).setClient(((ExclusiveOwner) entry.getValue()).getClient());
        }


        if(DEBUG_VERBOSE)
		  this.showExclusiveEvents("ADD", "add", eventsToAdd);

	}

	/**
	 * Removes by repository key only; the owner values in eventsToRemove are not consulted.
	 */
	private void remove(HashMap eventsToRemove)
	{
		final Iterator it = eventsToRemove.entrySet().iterator();

    	while(it.hasNext())
		{
            final Map.Entry entry = (Map.Entry) it.next();

            //remove them from the exclusive map
            this.exclusiveEvents.remove(entry.getKey());
            ((RepositoryDescriptor) entry.getKey()).setClient(null);
        }

        if(DEBUG_VERBOSE)
		    this.showExclusiveEvents("REMOVE", "remove", eventsToRemove);
	}



	private void showExclusiveEvents(String type, String method, HashMap eventsShow)
	{
	}

	/**
	 * The exclusiveEvents parameter shadows the field and holds only the changed entries. For each
	 * entry, every registered ResourceStatusListener gets its own event. The event's source is a
	 * new, empty UserEventRepository with the entry key's name, so listeners see that name but
	 * not the keys. Example: with two changed entries and three listeners, six events are sent.
	 */
	private void notifyResourceStatusListeners(
										 final int userEventStatus,
										 HashMap exclusiveEvents)
	{


		final Iterator iter = exclusiveEvents.entrySet().iterator();

		while(iter.hasNext())
		{

			final Map.Entry entry = (Map.Entry) iter.next();

			for (int i = 0; i < resourceStatusListeners.size(); i++)
			{
				// Stays null only for a status other than the two constants; both callers pass one
				// of them.
				ResourceStatusEvent rse=null;

				if(userEventStatus==USER_EVENT_UNAVAILABLE)
				{
					rse= new UserEventUnavailableEvent(
								new UserEventRepository(((UserEventRepository)entry.getKey()).getName()));
				}
				else
				if(userEventStatus==USER_EVENT_AVAILABLE)
				{
					rse= new UserEventAvailableEvent(
								new UserEventRepository(((UserEventRepository)entry.getKey()).getName()));
				}

				((ResourceStatusListener)resourceStatusListeners.elementAt(i)).statusChanged(rse);
			}
		}

		if (DEBUG)
		{
			System.out.println(
					"DEBUG: EventManager: notifyResourceStatusListeners(): "+mUserEventResource[userEventStatus]);
		}

	}

    /** Returns the singleton instance of this class
     *
     */
    public static EventManager getInstance()
    {
        // Created on the first call; every later call returns the same object, which carries all
        // registrations.
        if (eventManager == null)
            eventManager = new EventManager();

        return eventManager;
    }

    /**
     * Adds a new event listener, interested in events related to
     * resource availability.
     */
    public void addResourceStatusEventListener(ResourceStatusListener listener)
    {
        // Listeners are kept and notified in registration order; adding the same listener twice
        // makes it receive each notice twice.
        resourceStatusListeners.addElement(listener);

        if (DEBUG)
            System.out.println("DEBUG: EventManager: resource status listener {"+listener+"} added");
    }

    /**
     * Removes an event listener, so the listener no longer
     * receives resource availability events.
     */
    public void removeResourceStatusEventListener(ResourceStatusListener listener)
    {
        // Vector.remove drops only the first occurrence, so a listener added twice stays
        // registered once.
        resourceStatusListeners.remove(listener);

        if (DEBUG)
            System.out.println("DEBUG: EventManager: resource status listener {"+listener+"} removed");
    }

    /**
     * Handles sending of an exclusive user event
     */
    public void fireExclusiveUserEvent(Object source, KeyEvent keyEvent)
    {
        if (DEBUG)
            System.out.println("DEBUG: EventManager: fireExclusiveUserEvent with id="+keyEvent.getID()+" (vs. KEY_PRESSED="+KeyEvent.KEY_PRESSED+")");

        // Like fireUserEvent, type is not compared, so a repository built with addKey (which
        // registers KEY_PRESSED) also gets the key's release. All entries are scanned, and the
        // loop does not stop at the first match.
        final Iterator iter = new HashMap(exclusiveEvents).entrySet().iterator();

        while(iter.hasNext())
        {
            final Map.Entry entry = (Map.Entry) iter.next();

            final UserEvent[] userEvent =
                ((UserEventRepository)entry.getKey()).getUserEvent();

            for (int i=0;i<userEvent.length;i++)
            {
                final UserEvent ue = userEvent[i];

                if (ue.getCode() == keyEvent.getKeyCode() &&
                    ue.getModifiers() == keyEvent.getModifiers())
                {
                    if (DEBUG)
                        System.out.println("DEBUG: EventManager:["+this+"]: found exclusive match:"+ue.getCode()+"." );

                    // The delivered event takes its family from the registered UserEvent, but
                    // type (the key event's ID), code, modifiers and time from the key event.
                    UserEvent newUserEvent = new UserEvent(source, ue.getFamily(), keyEvent.getID(), keyEvent.getKeyCode(), keyEvent.getModifiers(), keyEvent.getWhen());
                    // Entries with a null listener reserve the key for AWT access, so nothing is
                    // delivered for them here.
                    if(((ExclusiveOwner) entry.getValue()).getListener() != null)
					     ((ExclusiveOwner) entry.getValue()).getListener().userEventReceived(newUserEvent);
				    else//item for AWT event
				      ;
                }
            }
        }
    }

    /** Handles fireing of a non-exclusive event
     *
     */
    public void fireUserEvent(Object source, KeyEvent keyEvent)
    {
        if (DEBUG)
            System.out.println("DEBUG: EventManager: fireUserEvent with id="+keyEvent.getID()+" (vs. KEY_PRESSED="+KeyEvent.KEY_PRESSED+")");

        int kc = keyEvent.getKeyCode();
        int km = keyEvent.getModifiers();
        long t = keyEvent.getWhen();
        UserEventListener tmpListener=null;
        ClassLoader originalClassLoader = null;
        ClassLoader listenerClassLoader = null;

        // The thread's context class loader is switched to each listener's own class loader while
        // that listener is served. It is restored to this saved value before the next entry.
        final Thread currentThread=Thread.currentThread();
        originalClassLoader =currentThread.getContextClassLoader();

        if (DEBUG)
            System.out.println("DEBUG: EventManager: Th["+this+"]: listeners="+listeners);

        final Iterator iter = new HashMap(listeners).entrySet().iterator();

        while(iter.hasNext())
        {
            final Map.Entry entry = (Map.Entry) iter.next();

            tmpListener = ((UserEventListener) entry.getKey());

            final UserEvent[] userEvent =
                ((UserEventRepository)entry.getValue()).getUserEvent();

            listenerClassLoader = tmpListener.getClass().getClassLoader();
            currentThread.setContextClassLoader(listenerClassLoader);
            try {
            for (int i=0; i < userEvent.length;i++)
            {
                final UserEvent ue = userEvent[i];

                // Type is not compared, so a registered code with matching modifiers is delivered
                // for every key event ID, and the new event carries the key event's ID rather than
                // the registered type. Example: a repository built with addKey(VK_UP) receives
                // both the press and the release of that key.
                if (ue.getCode() == kc && ue.getModifiers() == km)
                {
                    if (DEBUG)
                        System.out.println("DEBUG: EventManager:["+this+"]: found match:"+ue.getCode()+"." );

                    UserEvent newUserEvent = new UserEvent(source, ue.getFamily(), keyEvent.getID(), kc, km, t);
                    tmpListener.userEventReceived(newUserEvent);
                }
            }
            } finally {
            currentThread.setContextClassLoader(originalClassLoader);
            }
        }
    }

    /** Helper
     *
     */
    public boolean isKeyEventRegistered(KeyEvent keyEvent)
    {
        /* NB: does not check for eventID, only keyCode and modifiers.
         * checking for eventID is done in fireUserEvent() and requires
         * consulting the UserEvent in the UserEventRepository registered
         * by this listener.
         */
        int kc = keyEvent.getKeyCode();
        int km = keyEvent.getModifiers();

        boolean result = false;

        // Returns true as soon as any non-exclusive listener's repository holds an event with the
        // same code and modifiers; the inner loop's !result condition ends the scan of that
        // repository early.
        final Iterator iter = listeners.entrySet().iterator();

        while(iter.hasNext())
        {
            final Map.Entry entry = (Map.Entry) iter.next();

            final UserEvent[] userEvent =
                ((UserEventRepository)entry.getValue()).getUserEvent();

            /* inspect if the keyEvent is registered by at least one
             * listener: keyCode and modifiers must match.
             */
            for (int i=0; i<userEvent.length && !result;i++)
            {
                final UserEvent ue = userEvent[i];

                if (ue.getCode() == kc && ue.getModifiers() == km)
                    result = true;
            }

            if (result)
                return true;
        }

        // if no match has been taken, then no key is registered
        return false;
    }

    /** Checks if a key is registered with an exclusive listener.
     */
    public boolean isKeyEventExclusive(KeyEvent keyEvent)
    {
        /* NB: does not check for eventID, only keyCode and modifiers.
         * checking for eventID is done in fireUserEvent() and requires
         * consulting the UserEvent in the UserEventRepository registered
         * by this listener.
         */
        final Iterator iter = exclusiveEvents.entrySet().iterator();

        while(iter.hasNext())
        {
            final Map.Entry entry = (Map.Entry) iter.next();

            final UserEvent[] userEvent =
                ((UserEventRepository)entry.getKey()).getUserEvent();

            for (int i=0;i<userEvent.length;i++)
            {
                final UserEvent ue = userEvent[i];

                if (ue.getCode() == keyEvent.getKeyCode() &&
                    ue.getModifiers() == keyEvent.getModifiers())
                {
                    return true;
                }
            }
        }

        // if no match has been taken, then no exclusive listener is added
        return false;
    }

    /**
     * Helper
     */
    public HashMap getUserEventsOwnedExclusively(ResourceClient client)
    {
        // Returns a new map rather than a view, so callers can remove the found entries from
        // exclusiveEvents while iterating the result. Owners are compared by identity.
        HashMap eventsOwned = new HashMap();

        final Iterator iter = exclusiveEvents.entrySet().iterator();

        while(iter.hasNext())
        {
            final Map.Entry entry = (Map.Entry) iter.next();

            if (((ExclusiveOwner) entry.getValue()).getClient() == client)
            {
                eventsOwned.put(entry.getKey(), (entry.getValue()));
            }
        }

        return eventsOwned;
     }

    /**
     * Helper
     */
    public HashMap getUserEventsOwnedExclusively(UserEventListener listener)
    {
        // Works like the client variant but matches by listener identity; a null argument matches
        // the entries created for AWT access.
        HashMap eventsOwned = new HashMap();

        final Iterator iter = exclusiveEvents.entrySet().iterator();

        while(iter.hasNext())
        {
            final Map.Entry entry = (Map.Entry) iter.next();

            if (((ExclusiveOwner) entry.getValue()).getListener() == listener)
            {
				 eventsOwned.put(entry.getKey(), (entry.getValue()));

			 }
        }

        return eventsOwned;
     }

    /**
     * Helper
     */
    public HashMap getUserEventsOwnedExclusively(UserEventRepository ur)
    {
        // Collects the entries that conflict with ur: for each of ur's events, the held entry
        // containing the same key code, each kept once. Example: if ur has codes A and B and one
        // held repository contains both, both lookups return that entry and the result holds a
        // single pair.
        HashMap eventsOwned = new HashMap();
        Map.Entry temp;

        final UserEvent o[] = ur.getUserEvent();

        for (int i=0; i < o.length;i++)
        {
            temp = getUserEventsOwnedExclusively(o[i]);
            // Null means no held repository contains this code.
            if (temp != null)
            {
                boolean skip = false;
                Iterator iter = eventsOwned.entrySet().iterator();

                while (iter.hasNext() && skip==false)
                {
                    final Map.Entry entry = (Map.Entry) iter.next();
                    // Entry equality compares both key and value, so the same held entry found
                    // through a second code is skipped.
                    if (entry.equals(temp))
                    {
                        skip = true;
                    }
                }
                if (skip == false)
                {
                    eventsOwned.put(temp.getKey(), temp.getValue());
                }
            }
        }

        return eventsOwned;
    }

    /**
     * Helper
     */
    public Map.Entry getUserEventsOwnedExclusively(UserEvent o)
    {
        // Matches on key code alone, ignoring modifiers and type. Returns the live entry of the
        // first held repository containing the code, or null if none does.
        final Iterator iter = exclusiveEvents.entrySet().iterator();

        while(iter.hasNext())
        {
            final Map.Entry entry = (Map.Entry) iter.next();

            final UserEvent[] userEvent =
                ((UserEventRepository)entry.getKey()).getUserEvent();

            for (int i=0;i<userEvent.length;i++)
            {
                if (o.getCode() == userEvent[i].getCode())
                    return entry;
            }
        }

        return null;
    }

    /**
     * Helper
     */
    public boolean isUserEventExclusive(UserEvent e)
    {
        // True when any held exclusive repository contains e's key code, whatever its modifiers.
        if (getUserEventsOwnedExclusively(e) != null)
            return true;
        else
            return false;
    }


}
