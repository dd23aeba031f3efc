/*
 * Process-wide application database, reached through getAppsDatabase(). Queries for attributes,
 * ids, proxies and size are native. The filter-taking wrappers forward only the two filter types
 * the natives accept and return a locally built enumeration for any other filter. Java-side state
 * is a Vector of database listeners, guarded by synchronizing on the Vector itself.
 * notifyAppsDatabaseEvent copies that Vector and calls each listener under its own class loader.
 */
package org.dvb.application;

import com.syrafen.dvb.application.AppAttributesEnumeration;
import com.syrafen.dvb.application.AppIDEnumeration;
import com.syrafen.java.lang.XletClassLoader;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class AppsDatabase
{
	private static final boolean DEBUG = false;

	/**
	 * Created lazily by getAppsDatabase under the class lock.
	 */
	private static AppsDatabase mAppsDatabase;

	/**
	 * Also serves as the lock for every listener operation. Each listener is stored at most once.
	 */
	private Vector mAppsDatabaseEventListeners;
	private Vector mAppStateChangeEventListeners = null;
	
	protected AppsDatabase()
	{
		mAppsDatabaseEventListeners = new Vector();
	}

	public native AppAttributes getAppAttributes(AppID appID);

	public native Enumeration getAppAttributesFromFilter(AppsDatabaseFilter filter);
	
	/**
	 * Only CurrentServiceFilter and RunningApplicationsFilter instances reach the native query.
	 * Null and all other filters get a new AppAttributesEnumeration built with no arguments.
	 */
	public Enumeration getAppAttributes(AppsDatabaseFilter filter)
	{
		if ((filter instanceof CurrentServiceFilter) ||
		    (filter instanceof RunningApplicationsFilter))
			return getAppAttributesFromFilter(filter);
		else {
			return new AppAttributesEnumeration();
		}
	}


	public native Enumeration getAppIDsFromFilter(AppsDatabaseFilter filter);

	/**
	 * Dispatches on the same two filter types as getAppAttributes, and otherwise returns a new
	 * AppIDEnumeration built with no arguments.
	 */
	public Enumeration getAppIDs(AppsDatabaseFilter filter)
	{
		if ((filter instanceof CurrentServiceFilter) ||
		    (filter instanceof RunningApplicationsFilter))

			return getAppIDsFromFilter(filter);
		else {
			return new AppIDEnumeration();
		}
	}

	public native AppProxy getAppProxy(AppID appID);

	/**
	 * Synchronized on the class, so concurrent first calls create exactly one instance.
	 */
	public synchronized static AppsDatabase getAppsDatabase() {
		if (mAppsDatabase == null)
		{
			mAppsDatabase = new AppsDatabase();
		}
		return mAppsDatabase;
	}

    /**
     * Maps an event id to one listener method: NEW_DATABASE goes to newDatabase, APP_CHANGED to
     * entryChanged, APP_ADDED to entryAdded and APP_DELETED to entryRemoved. An unknown id calls
     * nothing.
     */
    private void notifyAppsDatabaseEvent(int id, AppID appID)
    {
        AppsDatabaseEventListener[] copyOfAppsDatabaseEventListeners = null;
        // Only the copy is taken under the lock, so listeners can add or remove listeners during
        // their callbacks without blocking or disturbing this loop. Such changes apply to the next
        // notification.
        synchronized (mAppsDatabaseEventListeners)
        {
            copyOfAppsDatabaseEventListeners = (AppsDatabaseEventListener[])
                                                   mAppsDatabaseEventListeners.toArray(new
                                                           AppsDatabaseEventListener[mAppsDatabaseEventListeners.size()]);
        }

        if(copyOfAppsDatabaseEventListeners != null
                && copyOfAppsDatabaseEventListeners.length > 0)
        {

            // One event object is built and shared by every listener in this round, and none is
            // built when there are no listeners.
            AppsDatabaseEvent evt = new AppsDatabaseEvent(id, appID, this);
            for(int i = 0; i < copyOfAppsDatabaseEventListeners.length; i++ )
            {

                AppsDatabaseEventListener listener = copyOfAppsDatabaseEventListeners[i];

                if(listener != null)
                {
                    // Deliver the callback under the listener's own class loader.
                    ClassLoader savedLoader = XletClassLoader.setLoader(listener);

                    // Each callback is guarded on its own, so an Exception from one listener is
                    // logged and delivery moves on to the next listener.
                    try
                    {
                        switch(id)
                        {
                        case AppsDatabaseEvent.NEW_DATABASE:
                            listener.newDatabase(evt);
                            break;
                        case AppsDatabaseEvent.APP_CHANGED:
                            listener.entryChanged(evt);
                            break;
                        case AppsDatabaseEvent.APP_ADDED:
                            listener.entryAdded(evt);
                            break;
                        case AppsDatabaseEvent.APP_DELETED:
                            listener.entryRemoved(evt);
                            break;
                        default:
                            break;
                        }
                    }
                    catch(Exception e)
                    {
                        System.out.println(new StringBuffer().append("AppsDatabase.notifyAppsDatabaseEvent ").append("Warning: Listener ").append(listener).append(" threw exception ").append(e.getMessage()).append(".").toString());

                        e.printStackTrace();
                    }
                    // Put back the loader saved before the callback, after both normal return and
                    // caught exceptions, before the next listener swaps in its own.
                    XletClassLoader.restoreLoader(savedLoader);
                }
            }
        }
    }

    /**
     * Prints the listener list, numbering entries from 1, while holding the list lock so the
     * output matches a single consistent state.
     */
    public void dumpListeners()
    {
        synchronized (mAppsDatabaseEventListeners)
        {
            if(mAppsDatabaseEventListeners != null)
            {
                System.out.println("AppsDatabase.dumpListeners Debug: Entering, " + "processing non-null listener list.");

                if(mAppsDatabaseEventListeners.size() > 0)
                {
                    System.out.println(new StringBuffer().append("AppsDatabase.dumpListeners ").append("Debug: mAppsDatabaseEventListeners size is ").append(mAppsDatabaseEventListeners.size()).append(".").toString());

                    int count = 1;
                    Iterator i = (mAppsDatabaseEventListeners.iterator());

                    while (i.hasNext())
                    {
                        AppsDatabaseEventListener listener = (AppsDatabaseEventListener) i.next();

                        if(listener != null)
                        {
                            System.out.println(new StringBuffer().append("AppsDatabase.dumpListeners ").append("Debug: Listener ").append(count).append(" is ").append(listener).append(" with ").append("classname ").append(listener.getClass().getName()).append(".").toString());
                        }
                        else
                        {
                            System.out.println(new StringBuffer().append("AppsDatabase.dumpListeners ").append("Debug: Listener ").append(count).append(" is null.").toString());
                        }
                        count++;
                    }
                }
                else
                {
                    System.out.println("AppsDatabase.dumpListeners Debug: " + "mAppsDatabaseEventListeners size is 0, no listeners.");
                }
            }
            else
                System.out.println("AppsDatabase.dumpListeners Warning: " + "mAppsDatabaseEventListeners is null!");
        }
    }


    /**
     * A null argument throws NullPointerException. A listener that is not registered is ignored
     * silently.
     */
    public void removeListener(AppsDatabaseEventListener listener)
    {
        if(listener == null)
        {
            throw new java.lang.NullPointerException(new StringBuffer().append("AppsDatabaseEventListener is null.").toString());
        }

        synchronized (mAppsDatabaseEventListeners)
        {
            if(mAppsDatabaseEventListeners == null
                    || mAppsDatabaseEventListeners.size() <= 0
                    || mAppsDatabaseEventListeners.contains(listener) == false)
            {
                return;
            }

            mAppsDatabaseEventListeners.removeElement(listener);
        }
    }

    /**
     * A null argument throws NullPointerException, and adding a listener that is already present
     * changes nothing.
     */
    public void addListener(AppsDatabaseEventListener listener)
    {
        if(listener == null)
        {
            throw new java.lang.NullPointerException(new StringBuffer().append("AppsDatabaseEventListener is null.").toString());
        }

        synchronized (mAppsDatabaseEventListeners)
        {
            if( mAppsDatabaseEventListeners.contains(listener) == false)
            {
                mAppsDatabaseEventListeners.addElement(listener);
            }
        }
    }

    /**
     * Returns the internal Vector itself, so changes made through it change who gets notified.
     * Callers should synchronize on it the way the methods above do.
     */
    public Vector getListeners()
    {
        return mAppsDatabaseEventListeners;
    }

	public native int size();
    /**
     * Always refuses cloning, which keeps the single shared instance unique.
     */
    public Object clone() throws java.lang.CloneNotSupportedException
    {
        throw new java.lang.CloneNotSupportedException();
    }

	protected void finalize() throws Throwable
	{
		super.finalize();
	}
}
