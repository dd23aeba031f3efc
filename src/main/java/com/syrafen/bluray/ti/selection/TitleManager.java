/*
 * Tracks the players and title state behind a Blu-ray title service context, and turns native
 * playback callbacks into Java events for those players. The vector mContentHandlers is the shared
 * registry: players enter through addPlayer or addAutostartPlaylistPlayer, and the send and notify
 * methods walk it, filtering by player type, locator kind, state and the native current playlist
 * before delivering an event. Selection through start or either select overload first checks a
 * SelectPermission, then calls native setPlayList and selectTitle. When a select call finds the
 * title already current, it calls selectTitleComplete instead, which resolves mCurrentTitle from
 * the native title number and sends NormalContentEvent to the TitleContextImpl listeners. Stop,
 * destroy, shutdown and MediaRemoved tear the registry and context down to different depths.
 */
package com.syrafen.bluray.ti.selection;

import com.syrafen.bluray.media.PlaybackControlImpl;
import com.syrafen.bluray.media.SubtitlingControlImpl;
import com.syrafen.bluray.media.UOMaskTableControlImpl;
import com.syrafen.bluray.ti.TitleImpl;
import com.syrafen.javax.media.AudioPlayer;
import com.syrafen.javax.media.BDDataSource;
import com.syrafen.javax.media.BDPlayer;
import com.syrafen.javax.media.PlayerImpl;
import com.syrafen.javax.media.VideoPlayer;
import com.syrafen.javax.tv.xlet.XletContextImpl;
import com.sun.tv.ServiceContextFactoryImpl;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.media.GainChangeEvent;
import javax.media.GainControl;
import javax.media.Player;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.Service;
import javax.tv.service.selection.InvalidServiceComponentException;
import javax.tv.service.selection.NormalContentEvent;
import javax.tv.service.selection.PresentationTerminatedEvent;
import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceContextDestroyedEvent;
import javax.tv.service.selection.ServiceContextException;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceContextListener;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleControl;
import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningControl;
import org.bluray.media.SubtitlingControl;
import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskedEvent;
import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.Title;
import org.davic.media.MediaLocator;
import org.dvb.dsmcc.DSMCCStreamEvent;
import org.dvb.media.SubtitleAvailableEvent;
import org.dvb.media.SubtitleNotAvailableEvent;
import org.dvb.media.SubtitleNotSelectedEvent;
import org.dvb.media.SubtitleSelectedEvent;

// TitleManager
//
// Holds everything that's needed to receive title events, handle
// select, and stop/destroy.


public class TitleManager
{
	private static final boolean DEBUG = false;
    // DEBUG_STACK helps with code logic debugging. Normally this should be set to false.
    private static final boolean DEBUG_STACK = false;
    
    // servicecontext code.
    private Vector mContentHandlers = new Vector();
    
    /**
     * Creates the title context on first use and caches it in mCurrentTitleContext. An exception
     * from the constructor is swallowed, so this can return null, and the next call tries again.
     * Destroy drops the cached context, so a later call builds a fresh one; callers such as
     * removeXletContext and selectTitleComplete test for null before using it.
     */
    public TitleContextImpl getTitleContextImpl() {
    	if (mCurrentTitleContext == null) {
    		try {
				mCurrentTitleContext = new TitleContextImpl(this);
			}
    		catch(Exception sce) {}
    	}
    	return mCurrentTitleContext;
    }

    
	/**
	 * Title last selected or resolved; null before any selection and after stop, destroy or
	 * shutdown. Its service number is compared with the native getCurrentTitle() in getService and
	 * selectTitleComplete, and with locator title numbers in start and select, to decide whether a
	 * lookup or a restart is needed.
	 */
	private TitleImpl mCurrentTitle = null;
	private TitleContextImpl mCurrentTitleContext = null;
	/**
	 * DSMCCStreamEvent objects that receive playlist mark events from sendPlaylistMarkEvent;
	 * subscribeStreamEvents keeps at most one entry per object.
	 */
	private Vector mStreamEventSubscribers = new Vector();
	/**
	 * Known xlet contexts, matched by class loader in getXletContext to decide whose service
	 * context a caller or listener belongs to.
	 */
	private Vector mXletContexts = new Vector();
	private static final boolean CLEAR_HSCENE_ON_ALLOC_FREE = false;
    

    
    public void finalize()
    {
    }
    
    /**
     * Walks the handlers from the end. Each player is stopped, deallocated and closed, and
     * BDPlayer is also disposed. Each handler reached is removed, whatever its type. Then the
     * context's listener list and the stream event subscribers are emptied, the title is forgotten
     * and the shutdown flag is raised.
     */
    private void shutdown()
    {
        // StopAll
    	for (int i = (mContentHandlers.size() - 1); (i >= 0); i--)
        {
            try
            {
            	// Re-checks the index because the vector may have shrunk since the loop bound was
            	// taken; an out-of-range index is simply passed over.
            	if (i < mContentHandlers.size() )
            	{
            		ServiceContentHandler handler = (ServiceContentHandler)mContentHandlers.elementAt(i);
            		if (handler instanceof BDPlayer)
            		{
            			BDPlayer impl = (BDPlayer) handler;
            			impl.stop();
            			impl.deallocate();
            			impl.close();
            			impl.dispose();
            		}
            		if (handler instanceof AudioPlayer)
            		{
            			AudioPlayer impl = (AudioPlayer) handler;
            			impl.stop();
            			impl.deallocate();
            			impl.close();
            		}
            		// Removal is by object, so only the first equal entry goes; walking backwards
            		// leaves the lower indices still to be visited unaffected.
            		mContentHandlers.remove(handler);
            	}
            	
            }
            catch (NoSuchElementException ignore)
            {
            }
        }
        // DestroyAll
    	// We currently don't have PlayerImpl.destroy(), but we need to clear these.
    	if (mCurrentTitleContext != null)
    	{
    		// The title context itself is kept and only its listener list is emptied, unlike
    		// destroy, which sends ServiceContextDestroyedEvent and drops the context.
    		mCurrentTitleContext.getListeners().clear();
    	}
        mStreamEventSubscribers.clear();
        mCurrentTitle = null;
        shutdown = true;
    }
    /**
     * Set by shutdown and not reset anywhere in this class, so isShutdown stays true for the life
     * of this manager.
     */
    private boolean shutdown = false;
    public boolean isShutdown() { return shutdown; }
    // servicecontext code end
    
    public void start(Title title, boolean appRestart) throws SecurityException
    {
        // The title's locator must be a BDLocator; any other type fails this cast with
        // ClassCastException.
        BDLocator loc = (BDLocator) title.getLocator();
    	
    	// Nothing to do if the requested title (and play list, when one is given)
    	// is already the current one and no restart was asked for.
        if (mCurrentTitle != null &&
        		mCurrentTitle.getServiceNumber() == loc.getTitleNumber() &&
        		(getCurrentPlayList() == loc.getPlayListId() || loc.getPlayListId() == -1)
        		&& !appRestart)
		{
            return;
        }
        
        SecurityManager securityManager;
        
        securityManager = System.getSecurityManager();
        // With no security manager installed, the method returns without selecting, so selection
        // only happens when the permission below can be checked.
        if (securityManager == null)
        {
        	return;
        }

        // The factory is cast to ServiceContextFactoryImpl for getServiceContext below; a null
        // factory also ends the call without selecting.
        ServiceContextFactoryImpl scf = (ServiceContextFactoryImpl)ServiceContextFactory.getInstance();

    	if (scf == null) {
    		return;
    	}
    	
        try {
        	// A caller whose xlet's service context is this title context needs only the "own"
        	// SelectPermission; any other caller, or one with no known xlet context, needs "*". If
        	// getServiceContext throws ServiceContextException, the "*" check is made instead. A
        	// failed check propagates as SecurityException before any native call.
        	if (getXletContext(title) != null && getTitleContextImpl() == scf.getServiceContext(getXletContext(title)))
            	securityManager.checkPermission(new SelectPermission(loc, "own"));
            else
            	securityManager.checkPermission(new SelectPermission(loc, "*"));
        } catch(SecurityException se)
        {
        	throw se;
        	
        } catch (ServiceContextException sce)
        {
        	securityManager.checkPermission(new SelectPermission(loc, "*"));
        }
        
        if (loc.getPlayListId() != -1)
        {
        	// A playlist in the locator is applied first, with restart set, and then the title is
        	// selected; a playlist id of -1 leaves the playlist alone.
        	setPlayList(loc.getPlayListId(), true);
        }

        selectTitle(loc.getTitleNumber(), appRestart);
        
        // mCurrentTitle changes only after the native calls return; the cast requires the Title to
        // be a TitleImpl.
        mCurrentTitle = (TitleImpl)title;
        
    }
    
    private native void setPlayList(int playListId, boolean restart);
    
    // servicecontext code
    public void select(Service selection) throws SecurityException
    {
    	// Services that are not Titles are ignored, with no exception and no event.
    	if (!(selection instanceof Title))
    	{
    		return;
    	}
		SecurityManager securityManager;
        securityManager = System.getSecurityManager();
        if (securityManager == null)
        {
           return;
        }

        ServiceContextFactoryImpl scf = (ServiceContextFactoryImpl)ServiceContextFactory.getInstance();

    	if (scf == null) {
    		return;
    	}

        BDLocator loc = (BDLocator)((Title)selection).getLocator();
           
		try {
			if (getXletContext(selection) != null && getTitleContextImpl() == scf.getServiceContext(getXletContext(selection))) {
               securityManager.checkPermission(new SelectPermission(loc, "own"));
            } else {
               securityManager.checkPermission(new SelectPermission(loc, "*"));
            }
		} 
		catch (SecurityException se) {
           throw se;
        } 
		catch (ServiceContextException sce) {
			securityManager.checkPermission(new SelectPermission(loc, "*"));
        }
        
        // To deal with select(Title returned from get titles().get(n))
        
        // If the title is already selected, only the NormalContentEvent is sent.
        
        boolean appRestart;
        
        // A restart is needed unless the same title is current both here and in player register 4.
        // Example: mCurrentTitle has service number 2 and the locator names title 2. If PSR 4 also
        // reads 2, appRestart is false and only NormalContentEvent is sent; if PSR 4 reads 5, the
        // title is selected again.
        appRestart = (mCurrentTitle == null || 
        		      mCurrentTitle.getServiceNumber() != loc.getTitleNumber() ||
        		      (RegisterAccess.getInstance().getPSR(4) != (loc.getTitleNumber())));              
        
        if (appRestart)
        { 
            // The native call starts title selection, and mCurrentTitle then points at the passed
            // object. A playlist in this locator is not applied on this path.
            selectTitle(loc.getTitleNumber(), true);            
            
            if (mCurrentTitle != selection)
	               mCurrentTitle = (TitleImpl)selection;	               

        }
        else
        {
        	if (mCurrentTitle != selection)
               mCurrentTitle = (TitleImpl)selection;
        	// No native selection is made: listeners only get NormalContentEvent, delivered with
        	// runInBackground true.
        	selectTitleComplete(true);
        }
        
    }

    
    // To deal with select(Locator[])
    public void select(Locator[] components)
        throws InvalidLocatorException, InvalidServiceComponentException,
                SecurityException
    {
    	// Only components[0] is examined and the other locators are ignored; an empty array fails
    	// with ArrayIndexOutOfBoundsException before any permission check.
    	if (!(components[0] instanceof BDLocator)) {
            throw new InvalidLocatorException(components[0]);
        }
        BDLocator loc = (BDLocator)components[0];
        
        SecurityManager securityManager;
        securityManager = System.getSecurityManager();
        if (securityManager == null)
        {
           return;
        }
        ServiceContextFactoryImpl scf = (ServiceContextFactoryImpl)ServiceContextFactory.getInstance();

    	if (scf == null) {
    		return;
    	}

    	try {
			if (getXletContext(components) != null && getTitleContextImpl() == scf.getServiceContext(getXletContext(components))) {
               securityManager.checkPermission(new SelectPermission(loc, "own"));
            } 
			else {
               securityManager.checkPermission(new SelectPermission(loc, "*"));
            }
		}
		catch(SecurityException se) { throw se; } 
		catch (ServiceContextException sce) { securityManager.checkPermission(new SelectPermission(loc, "*")); }
        
        boolean appRestart;
        
        // Same restart rule as select(Service), comparing mCurrentTitle and PSR 4 with the
        // locator's title number.
        appRestart = (mCurrentTitle == null || 
		      mCurrentTitle.getServiceNumber() != loc.getTitleNumber() ||            		      
		      (RegisterAccess.getInstance().getPSR(4) != (loc.getTitleNumber())));

       	// SIManager maps the locator to its Title, and the result must be a TitleImpl or the cast
       	// throws. On this path mCurrentTitle is set before selectTitle runs, the reverse of start.
       	SIManager m_sim = SIManager.createInstance();
       	if (appRestart)
       	{
	    	TitleImpl locTitle = (TitleImpl)m_sim.getService(loc);
	    	if (mCurrentTitle != locTitle)
               mCurrentTitle = locTitle;

	    	if (loc.getPlayListId() != -1)
	        {
	          setPlayList(loc.getPlayListId(), true);
	        }

       		selectTitle(loc.getTitleNumber(), true);
       	} else {
       		// The title is already selected we don't need to change the settitlenumber().
       		TitleImpl locTitle = (TitleImpl)m_sim.getService(loc);
  	    	if (mCurrentTitle != locTitle)
  	    		mCurrentTitle = locTitle;

       		// Listeners still get NormalContentEvent even though no native selection call was
       		// made.
       		selectTitleComplete(true);
       	}
    }
    
    private native void selectTitle(int titleNumber, boolean appRestart);

        
    // to handle context switching
    private void setXletContext(XletContextImpl xletContext) {
    	// Appends without checking for duplicates; removeXletContext removes one occurrence per
    	// call.
    	mXletContexts.add(xletContext);
    }

    // Removes the xlet context and every listener registered from it.
    // A null xletContext is only reported.
    private void removeXletContext(XletContextImpl xletContext) {
    	if (xletContext != null)
    	{
    		ServiceContextListener scl;
		    // getTitleContextImpl may create the context here if none exists yet.
		    TitleContextImpl tc = getTitleContextImpl();
		    if (tc != null) {
		    	for (int i=0; i < tc.getListeners().size(); i++) {
		    		scl = (ServiceContextListener)tc.getListeners().elementAt(i);
		    		XletContextImpl xc = getXletContext(scl);
		    		if (xc == xletContext) {
		    			// After removeElementAt, the index steps back so the element that slid
		    			// into slot i is examined too. Example: listeners [A, B] both come from
		    			// this xlet; A is removed at 0, i becomes -1 and then 0, and B is checked
		    			// and removed.
		    			tc.getListeners().removeElementAt(i--);
		    		}
		    	}
		    }
		    mXletContexts.remove(xletContext);
    	}
    	else
    	{
    		System.out.println("TitleManager.removeXletContext Debug: xletContext is null for this " + this + ".");
    		Thread.dumpStack(); 
    	}
    }
	// Finds the xlet context whose class loader loaded the object (a listener of an xlet), else
	// the one whose class loader is the current thread's context class loader.
	private XletContextImpl getXletContext(Object object) {
    	XletContextImpl xletContext = null;
    	// A null object throws NullPointerException here. Objects whose class was not loaded by an
    	// XletClassLoader, such as java.util classes, are matched through the current thread's
    	// context class loader instead.
    	ClassLoader classLoader = object.getClass().getClassLoader();
    	if (!(classLoader instanceof com.syrafen.java.lang.XletClassLoader))
    		classLoader = Thread.currentThread().getContextClassLoader();
    	Enumeration enumx = mXletContexts.elements();
		while(enumx.hasMoreElements()) {
			xletContext = (XletContextImpl)enumx.nextElement();
			com.syrafen.java.lang.XletClassLoader xcl = xletContext.getClassLoader();
			// Matching is by loader identity, and the first context in registration order wins;
			// null is returned when none matches.
			if (xcl == classLoader)
				return xletContext;
		}
		return null;
	}
    
    private void selectTitleComplete()
    {
    	// Same as calling selectTitleComplete(true), so listeners are notified on the background
    	// path.
    	selectTitleComplete(true);
    }
    
    // maybe a better name "selectTitleContinuing()".
    // must be private, the right context won't be found.  this
    // is only good for native to call anyways.
    private void selectTitleComplete(boolean runInBackground)
    {
		int titleNum = getCurrentTitle();

		if (mCurrentTitle == null ||
				mCurrentTitle.getServiceNumber() != titleNum)
		try {
			mCurrentTitle = (TitleImpl) SIManager.createInstance().getService(new BDLocator("bd://" + Integer.toHexString(titleNum))); 
		}

		catch (ClassCastException cce) {
			// Each failure clears mCurrentTitle and logs it. Listeners are still notified below,
			// so NormalContentEvent goes out even when no title could be resolved.
			mCurrentTitle = null;
			System.out.println("TitleManager.selectTitleComplete WARNING:  Caught ClassCastException " + cce.getMessage());
		}
		catch (SecurityException se) {
			mCurrentTitle = null;
			System.out.println("TitleManager.selectTitleComplete WARNING:  Caught SecurityException " + se.getMessage());
		}
		catch (org.davic.net.InvalidLocatorException ile) {
			mCurrentTitle = null;
			System.out.println("TitleManager.selectTitleComplete WARNING:  Caught org.davic.net.InvalidLocatorException " + ile.getMessage());
		}
		catch (InvalidLocatorException ile) {
			mCurrentTitle = null;
			System.out.println("TitleManager.selectTitleComplete WARNING:  Caught InvalidLocatorException " + ile.getMessage());
		}


		TitleContextImpl sc = getTitleContextImpl();
		if (sc != null)
		{
			// runInBackground is passed through to the listener notification; every caller in this
			// class passes true.
			sc.notifyListeners(new NormalContentEvent(sc), runInBackground);
		}
	}
    
    // servicecontextcode end
    
    // servicecontext code
    public void stop() throws SecurityException
    {
           // Only PlayerImpl handlers are stopped, and they stay registered; handlers of other
           // types are untouched.
           for (int i = 0; i < mContentHandlers.size(); i++)
           {
              try
              {
            	  if (mContentHandlers.elementAt(i) instanceof PlayerImpl) {
            		  PlayerImpl impl = (PlayerImpl) mContentHandlers.elementAt(i);
            		  impl.stop();
            	  }             	               
              }
              catch (NoSuchElementException ignore)
              {
              }
           }
           // PresentationTerminatedEvent, with reason code 5, goes out only when a title was
           // current, and getTitleContextImpl may create the context to send it. mCurrentTitle is
           // cleared afterwards either way.
           if (mCurrentTitle != null && getTitleContextImpl() != null)
           {
        	   getTitleContextImpl().notifyListeners(new PresentationTerminatedEvent(getTitleContextImpl(),
           	    		   5), true);
           }
           mCurrentTitle = null;
   }

    public void destroy() throws SecurityException
    {
           // stop() is not called here: the native player is disposed and re-allocated instead.
           for (int i = 0; i < mContentHandlers.size(); i++)
           {
              try
              {
            	  // Each PlayerImpl is disposed without a prior stop; handlers of other types are
            	  // only dropped by the clear below.
            	  if (mContentHandlers.elementAt(i) instanceof PlayerImpl) {
            		  PlayerImpl impl = (PlayerImpl) mContentHandlers.elementAt(i);
            		  impl.dispose();
            	  }
              }
              catch (NoSuchElementException ignore)
              {
              }
           }
           if (mCurrentTitleContext != null)
           {
                   // Listeners hear ServiceContextDestroyedEvent before the context is dropped;
                   // the next getTitleContextImpl call creates a new context.
                   mCurrentTitleContext.notifyListeners(new ServiceContextDestroyedEvent(mCurrentTitleContext), true);
                   mCurrentTitleContext = null;
           }
           mContentHandlers.clear();
           mCurrentTitle = null;
    }
    
 	// servicecontextcode end
    
    public ServiceContentHandler[] getServiceContentHandlers()
    	throws SecurityException
    {
        // With no current title and PlayerImpl.checkSpecificDisk("TCK") true, an empty array is
        // returned even when players are registered.
        if (mCurrentTitle == null && PlayerImpl.checkSpecificDisk("TCK"))
        {
        	return new ServiceContentHandler[0];
        }
        
        ServiceContentHandler[] handlers = null;
        int numberOfContentHandlers = mContentHandlers.size();

        // The array is a snapshot: later additions to or removals from mContentHandlers do not
        // change it.
        handlers = new ServiceContentHandler[numberOfContentHandlers];
        for (int i = 0; i < numberOfContentHandlers; i++)
        {
           handlers[i] = (ServiceContentHandler) mContentHandlers.elementAt(i);
        }

        return handlers;
    }
    // servicecontext code
    
    public Service getService()
    {
    	// Returns the title for the native current title number, resolving it when mCurrentTitle
    	// is missing or differs. When checkSpecificDisk("TCK") is true no lookup is made, so a
    	// null mCurrentTitle is returned as it is.
    	int titleNum = getCurrentTitle();
    	
        if ((mCurrentTitle == null || mCurrentTitle.getServiceNumber() != titleNum) && !PlayerImpl.checkSpecificDisk("TCK")) {
        	TitleImpl ctitle = null;
        	try {
        		// Any lookup failure, including a result that is not a TitleImpl, is logged and
        		// leads to the fallback below.
        		ctitle = (TitleImpl) SIManager.createInstance().getService(new BDLocator("bd://" + Integer.toHexString(titleNum)));
        	}
        	catch (Exception e) {
        		System.out.println("TitleManager.getService WARNING:  Caught exception " + e + ".");
            	System.out.println("TitleManager.getService WARNING:  Exception message text is " + e.getMessage() + ".");
            	ctitle = null;
        	}
        	
    		// Callers may ask for the service with no selection made yet, or before the player completes one.
        	if (ctitle == null)
        	{
        		System.out.println("TitleManager.getService WARNING:  mCurrentTitle still null! Allocating new one as backup.");
        		// If the SIManager lookup failed, fall back to a directly created title.
        		ctitle = new TitleImpl(titleNum);
        	}
        	// The resolved or fallback title becomes mCurrentTitle, which later calls compare
        	// against the native number.
        	mCurrentTitle = ctitle;
        }
    	
    	
		return mCurrentTitle;
    }
    
    /**
     * Native queries of the player's current title, playlist and play item; getCurrentPlayList
     * decides which players receive the playlist events below.
     */
    public static native int getCurrentTitle();
    public static native int getCurrentPlayList();
    public static native int getCurrentPlayItem();
    public static native boolean isOidAidInTitleAMT(int oid, int aid, int titleNumber);

    // Adds an initial playlist player for autostart.
    public void addAutostartPlaylistPlayer(int iPlaylistNum)
    {
    	Player player = null;
        try
        {
            // The locator names only the playlist, with a null first argument and -1 as the
            // second, and the player is put straight into the Started state.
            BDLocator bdLocator = new BDLocator(null,-1, iPlaylistNum);
            MediaLocator mediaLocator = new MediaLocator(bdLocator);
        	player = new BDPlayer();
            player.setSource(new BDDataSource(mediaLocator));
		    // this is a pre-realize
		    ((PlayerImpl)player).SetState(PlayerImpl.Started);
        }
        catch(Exception e)
        { 
        	System.out.println("Exception = " + e + " thrown creating Autostart player !");
        }
        // If setSource or SetState throws after the BDPlayer was built, player is non-null and the
        // player is still registered.
        if (null != player)
        {
        	mContentHandlers.add(player);
        }

    }

    public void addPlayer(PlayerImpl player)
    {
		PlayerImpl impl = player;

		// An equals-based contains check refuses duplicates, so a player added twice is held once.
		if (!mContentHandlers.contains(impl))
		{
			mContentHandlers.add(impl);
		}
    }

    public void removePlayer(PlayerImpl player)
    {   
    	PlayerImpl impl = player;

                if (mContentHandlers.contains(impl)) 
                {
                          mContentHandlers.remove(impl);
                }
    }
    
    public void dumpPlayers() {
    }
    
    
    /*
     * This method is called to allow access to check if there is a playlist player started.
     */
    public boolean isPlayListPlayerStarted()
    {
        // True when any BDPlayer whose locator is a playlist item is in the Started state; the
        // scan does not stop at the first match.
        boolean playListItemPlaying = false;        
    	// only MediaPlayers will deal with this....
    	for (int i = 0; i < mContentHandlers.size(); i++)
        {
           try
           {
        	   if (mContentHandlers.elementAt(i) instanceof BDPlayer) {
        		   BDPlayer impl = (BDPlayer) mContentHandlers.elementAt(i);
        		   if (impl.mBDLocator.isPlayListItem()) {
	        		   if (impl.getState() == PlayerImpl.Started) {
	                       playListItemPlaying = true;
	                   }
           		   }
        	   }
           }
           catch (NoSuchElementException ignore)
           {
           }
        }

    	return playListItemPlaying;
    }
    
    
    
    public void subscribeStreamEvents(DSMCCStreamEvent dse)
    {
    	// once for each stream event object: it delivers to all its subscriptions
    	if (!mStreamEventSubscribers.contains(dse))
    		mStreamEventSubscribers.add(dse);
    }

    public void unsubscribeStreamEvents(DSMCCStreamEvent dse)
    {
    	mStreamEventSubscribers.remove(dse);
    }
 
  
    public void sendPlaylistMarkEvent(int id)    // Referenced directly by native code
    {
    	// Stream event subscribers are notified first. Then the PlaybackControl of each started
    	// BDPlayer on the current native playlist is notified. Example: with getCurrentPlayList()
    	// returning 3, a started player for playlist 5 gets no mark event.
    	for (int i = 0; i < mStreamEventSubscribers.size(); i++)
        {
    		if (mStreamEventSubscribers.elementAt(i) != null && mStreamEventSubscribers.elementAt(i) instanceof DSMCCStreamEvent) {
    			((DSMCCStreamEvent) mStreamEventSubscribers.elementAt(i)).notifyPlaylistMarkEvent(id);
    		}
    	}
    	
    	// only MediaPlayers will deal with this....
    	for (int i = 0; i < mContentHandlers.size(); i++)
        {
           try
           {
        	   if (mContentHandlers.elementAt(i) instanceof BDPlayer) {
        		   BDPlayer impl = (BDPlayer) mContentHandlers.elementAt(i);
        		   if (impl.mBDLocator.isPlayListItem() && impl.getState() == PlayerImpl.Started && impl.mBDLocator.getPlayListId() == getCurrentPlayList()) {
	        		   PlaybackControlImpl pbci = null;
	        		   pbci = (PlaybackControlImpl)impl.getControl("org.bluray.media.PlaybackControl");
	        		   if (pbci != null) {
	        			   pbci.notifyPlaylistMarkEvent(id);
	        		   }
        		   }
        	   }
           }
           catch (NoSuchElementException ignore)
           {
           }
        }
    }
    
    public void sendPlayItemEvent(int int_play_item_id)
    {
    	// Unlike sendPlaylistMarkEvent, every started playlist-item BDPlayer gets the play item
    	// event, whatever playlist it holds.
    	if (mContentHandlers != null)
        {
		    
			for (int i = 0; i < mContentHandlers.size(); i++)
            {
			   try
			   {
				   if (mContentHandlers.elementAt(i) instanceof BDPlayer) {
			
					   BDPlayer impl = (BDPlayer) mContentHandlers.elementAt(i);
					   if (impl.mBDLocator.isPlayListItem()) {
		        		   if (impl.getState() == PlayerImpl.Started) {
		        		       System.out.println("TitleManager.sendPlayItemEvent Debug: is a playList item and started, getting PlaybackControl.");
		        		       PlaybackControlImpl pbci = null;
		        		       pbci = (PlaybackControlImpl)impl.getControl("org.bluray.media.PlaybackControl");
		        		       if (pbci != null) {
		        			       pbci.notifyPlayItemEvent(int_play_item_id);
		        		       }
		                   }
		        	   }
		           }
		           }
		           catch (NoSuchElementException ignore)
		           {
		           }
            }
        }
        
    } 
    
    
    public void sendEndOfPlaylistEvent()
    {
    }

    
    
    public void sendAngleChangeEvent(int angle)
    {
       // Every BDPlayer gets the angle event, regardless of state or locator kind; its
       // AngleControl is looked up and cast to serve as the event source.
       for (int i = 0; i < mContentHandlers.size(); i++)
       {
          try
          {
                 if (mContentHandlers.elementAt(i) instanceof BDPlayer) {
        	         BDPlayer impl = (BDPlayer) mContentHandlers.elementAt(i);
        		       if (impl != null) {
                     impl.notifyAngleChangeEvent(new AngleChangeEvent((AngleControl)impl.getControl("org.bluray.media.AngleControl"), angle));
        		       }
                 }
          }
          catch (NoSuchElementException ignore)
          {
          }
       }
    }

    public void sendGainChangeEvent(boolean isMuted, float dB, float linear)
    {
    	// Every PlayerImpl gets a gain event whose source is its own GainControl.
    	for (int i = 0; i < mContentHandlers.size(); i++)
        {
    		if (mContentHandlers.elementAt(i) instanceof PlayerImpl) {
    			PlayerImpl impl = (PlayerImpl) mContentHandlers.elementAt(i);
    			if (null != impl)
    				impl.notifyGainChangeEvent(new GainChangeEvent((GainControl)impl.getControl("javax.media.GainControl"), isMuted, dB, linear));

    		}
        }
   }
   
    
  public void sendPanningChangeEvent(float orientation, float level)
  {
	  // Same shape as the gain loop, carrying orientation and level with the player's
	  // PanningControl as source.
	  for (int i = 0; i < mContentHandlers.size(); i++)
      {
		  if (mContentHandlers.elementAt(i) instanceof PlayerImpl) {
			  PlayerImpl impl = (PlayerImpl) mContentHandlers.elementAt(i);
			  if (null != impl)
				  impl.notifyPanningChangeEvent(new PanningChangeEvent((PanningControl)impl.getControl("org.bluray.media.PanningControl"), orientation, level));

		  }
      }
 }
    
    // SubtitleAvailable
    // SubtitleNotAvailable
    private void notifySubtitleAvailableEvent(int available)    // Referenced directly by native code
    {
	     // Walks players from the end. A value of 1 sends SubtitleAvailableEvent and 0 sends
	     // SubtitleNotAvailableEvent; any other value leaves event null, and that null is still
	     // passed to notifySubtitleEvent.
	     for (int i = (mContentHandlers.size() - 1); (i >= 0); i--)
	     {
	        try
	        {
	           if (mContentHandlers.elementAt(i) instanceof PlayerImpl)
	           {
	        	   PlayerImpl impl = (PlayerImpl) mContentHandlers.elementAt(i);
                   
	        	   // a missing control means the player has no subtitles or was deallocated; skip it
	        	   SubtitlingControlImpl control = (SubtitlingControlImpl)impl.getControl("org.bluray.media.SubtitlingControl");
	        	   if (control != null) {
	        		   EventObject event = null;
	        		   if (available==1)
	        		        event = new SubtitleAvailableEvent((SubtitlingControl)impl.getControl("org.bluray.media.SubtitlingControl"));
	        		   else if (available==0)
		                    event = new SubtitleNotAvailableEvent((SubtitlingControl)impl.getControl("org.bluray.media.SubtitlingControl"));
	        		   impl.notifySubtitleEvent(event);
	        	   }
	        	   else continue;
	           }
	        }
	        catch (NoSuchElementException ignore)
	        {
	        	System.out.print("Trouble iterating through elements\n");
	        }
	     }
   }
       
    public void sendResourceUnavailableEvent()
    {
    	for (int i = 0; i < mContentHandlers.size(); i++)
    	{
    		// Only BDPlayer and VideoPlayer handlers are told, each cast to PlayerImpl for the
    		// notification.
    		if (mContentHandlers.elementAt(i) instanceof BDPlayer || mContentHandlers.elementAt(i) instanceof VideoPlayer) {
    			PlayerImpl impl = (PlayerImpl) mContentHandlers.elementAt(i);
    			if (null != impl)
    				impl.notifyResourceUnavailableEvent();

        	}
         }
    }
    
    // Sound items are skipped.
    public void sendDataStarvedEvent(long dataStarvedTime)
    {
    	// Only BDPlayers are considered; other PlayerImpl types get no data starved event.
    	for (int i = 0; i < mContentHandlers.size(); i++)
       {
    		if (mContentHandlers.elementAt(i) instanceof BDPlayer) {
    			BDPlayer bdPlayerImpl = (BDPlayer) mContentHandlers.elementAt(i);
    			if (bdPlayerImpl != null && !bdPlayerImpl.mBDLocator.isSoundItem()) {
	    			PlayerImpl impl = (PlayerImpl) mContentHandlers.elementAt(i);
	    			if (null != impl)
	    				impl.notifyDataStarvedEvent(dataStarvedTime);
    			}
    		}
        }
   }
    
    
   // SubtitleSelected
   private void notifySubtitleSelectedEvent(int selected)    // Referenced directly by native code
   {
	    // Works like notifySubtitleAvailableEvent: from the end of the list, 1 sends
	    // SubtitleSelectedEvent and 0 sends SubtitleNotSelectedEvent.
	    for (int i = (mContentHandlers.size() - 1); (i >= 0); i--)
	    {
	       try
	       {
	          if (mContentHandlers.elementAt(i) instanceof PlayerImpl)
	          {
	        	  PlayerImpl impl = (PlayerImpl) mContentHandlers.elementAt(i);
	        	  // a missing control means the player has no subtitles or was deallocated; skip it
	        	  SubtitlingControlImpl control = (SubtitlingControlImpl)impl.getControl("org.bluray.media.SubtitlingControl");
	        	  if (control != null) {
	        		 EventObject event = null;
	        		 if (selected==1)
	        		      event = new SubtitleSelectedEvent((SubtitlingControl) impl.getControl("org.bluray.media.SubtitlingControl"));
	        		 else if (selected==0) {
	        		      event = new SubtitleNotSelectedEvent((SubtitlingControl) impl.getControl("org.bluray.media.SubtitlingControl"));
	        		 }
		             impl.notifySubtitleEvent(event);
	        	  }
	        	  else continue;
	          }
	       }
	       catch (NoSuchElementException ignore)
	       {
	    	   System.out.print("Trouble iterating through elements\n");
	       }
	     
	    }
   }
   
   
   // Stops the player presenting the current playlist and reports the stop time.
   private void notifyStopAtTime(double stopTime)    // Referenced directly by native code
   {
	    // Only started BDPlayers presenting a playlist item whose id equals the native current
	    // playlist receive the stop time.
	    for (int i = (mContentHandlers.size() - 1); (i >= 0); i--)
	    {
	       try
	       {
	          if (mContentHandlers.elementAt(i) instanceof BDPlayer) {
                    BDPlayer impl = (BDPlayer) mContentHandlers.elementAt(i);
                    if (impl.mBDLocator.isPlayListItem() && impl.getState() == PlayerImpl.Started && impl.mBDLocator.getPlayListId() == getCurrentPlayList())
                        impl.notifyStopAtTime(stopTime);
	          }
	        } catch (NoSuchElementException ignore)
	        {                   
	    	     System.out.print("Trouble iterating through elements\n");
	        }
	     
	    }
  }
   
   private void notifyUOMaskedEvent(int uo) {
	   // Every PlayerImpl that has a UOMaskTableControl gets a UOMaskedEvent carrying the masked
	   // operation value uo.
	   for (int i = (mContentHandlers.size() - 1); (i >= 0); i--)
	   {
		   try
		   {
			   if (mContentHandlers.elementAt(i) instanceof PlayerImpl)
			   {
				   PlayerImpl impl = (PlayerImpl) mContentHandlers.elementAt(i);
	        	   // a missing control means the player was deallocated
				   UOMaskTableControlImpl control = (UOMaskTableControlImpl)impl.getControl("org.bluray.media.UOMaskTableControl");
				   if (control != null) {
					   impl.notifyUOMaskedEvent(new UOMaskedEvent(control, uo));
				   }
			   }
		   }
		   catch (NoSuchElementException ignore)
		   {
			   System.out.print("Trouble iterating through elements\n");
		   }

	   }
   }
  
   private void notifyUOMaskTableChangedEvent() {
	   // Targets playlist-item BDPlayers of any state and any playlist. The looked-up control goes
	   // straight into the event, and an IllegalArgumentException while building or sending it
	   // skips only that player.
	   for (int i = 0; i < mContentHandlers.size(); i++)
       {
          try
          {
        	  if (mContentHandlers.elementAt(i) instanceof BDPlayer) {
        		  BDPlayer impl = (BDPlayer) mContentHandlers.elementAt(i);
        		  if (impl.mBDLocator.isPlayListItem()) {
        			  UOMaskTableControlImpl control = (UOMaskTableControlImpl)impl.getControl("org.bluray.media.UOMaskTableControl");	
                      impl.notifyUOMaskTableChangedEvent(new UOMaskTableChangedEvent(control));
        		  }
        	  }
          }
          catch (NoSuchElementException ignore)
          {
          }
          catch (IllegalArgumentException enf) {
          }

       }
  }
   


   
   private void notifyEndOfMediaEvent()    // Referenced directly by native code, dispatch 
   {
	   // Started playlist-item BDPlayers of the current native playlist are told the media ended,
	   // and each is passed its own duration in seconds.
	   for (int i = (mContentHandlers.size() - 1); (i >= 0); i--)
       {
          try
          {
        	     if (mContentHandlers.elementAt(i) instanceof BDPlayer) {
        		   BDPlayer impl = (BDPlayer) mContentHandlers.elementAt(i);
                   if (impl.mBDLocator.isPlayListItem() && impl.getState() == PlayerImpl.Started) {
                       // only notify players of the current playlist.
                       if (impl.mBDLocator.getPlayListId() == getCurrentPlayList()) {
                    	  impl.notifyEndOfMediaEvent(impl.getDuration().getSeconds());
                   
                       }
                   }
        	    }
          }
          catch (NoSuchElementException ignore)
          {
          }
       }
  }
   
   private void notifyEndOfSoundEvent(int soundID)
   {
		  // Matches handlers against the two halves of soundID. Example: 0x00030007 gives sound id
		  // 7, compared with a sound-item BDPlayer's locator, and buffer id 3, compared with an
		  // AudioPlayer's getSoundBufferId; both kinds may be notified in one pass.
		  for (int i = 0; i < mContentHandlers.size(); i++)
	      {
		       try
		       {
			      if (mContentHandlers.elementAt(i) instanceof BDPlayer) {
			   
			           BDPlayer impl = (BDPlayer) mContentHandlers.elementAt(i);
			           if (impl.mBDLocator.isSoundItem())
			           {
			        	   // low 16 bits hold the sound id
			        	   int soundIDonly = (soundID & 0x0000FFFF);
			        	   if (impl.mBDLocator.getSoundId() == soundIDonly) {
			        		  impl.notifyEndOfSoundEvent();
			        	   }
			           }
			      }
			      if (mContentHandlers.elementAt(i) instanceof AudioPlayer) {   
			           AudioPlayer impl = (AudioPlayer) mContentHandlers.elementAt(i);
			           // high 16 bits hold the sound buffer id
			           int soundBuffer = ((soundID >> 16) & 0xFFFF);
			           // Masking after the signed shift keeps a negative soundID from producing a
			           // negative buffer id.
			           if (impl.getSoundBufferId() == soundBuffer)
			        	 impl.notifyEndOfSoundEvent();
			      }
		       }
		       catch (NoSuchElementException ignore)
		       {
		       }
	       }
  }
   
   
   private void notifyCloseSoundEvent(int soundID)
   {
		  // Splits soundID the same way as notifyEndOfSoundEvent, but delivers close events
		  // instead.
		  for (int i = 0; i < mContentHandlers.size(); i++)
	      {
		       try
		       {
			      if (mContentHandlers.elementAt(i) instanceof BDPlayer) {
			   
			           BDPlayer impl = (BDPlayer) mContentHandlers.elementAt(i);
			           if (impl.mBDLocator.isSoundItem())
			           {
			        	   // low 16 bits hold the sound id
			        	   int soundIDonly = (soundID & 0x0000FFFF);
			        	   if (impl.mBDLocator.getSoundId() == soundIDonly) {
			        		   impl.notifyCloseSoundEvent();
			        	   }
			           }
			      }
			      if (mContentHandlers.elementAt(i) instanceof AudioPlayer) {   
			           AudioPlayer impl = (AudioPlayer) mContentHandlers.elementAt(i);
			           // high 16 bits hold the sound buffer id
			           int soundBuffer = ((soundID >> 16) & 0xFFFF);
			           if (impl.getSoundBufferId() == soundBuffer)
			        	 impl.notifyCloseSoundEvent();
			      }
		       }
		       catch (NoSuchElementException ignore)
		       {
		       }
	       }
 }
   
   
   
   private void notifyRateChangeEvent(float rate)
   {
	   // Rate change events go out only when the system property bluray.event.extension is exactly
	   // "YES" (case-sensitive); then every BDPlayer is told.
	   if("YES".equals(System.getProperty("bluray.event.extension"))){
		for (int i = 0; i < mContentHandlers.size(); i++)
	       {
	       try
	       {
	    	   if (mContentHandlers.elementAt(i) instanceof BDPlayer) {
	    		   	BDPlayer impl = (BDPlayer) mContentHandlers.elementAt(i);
	        	    impl.notifyRateChangeEvent(rate);
	    	   }
	       }
	       catch (NoSuchElementException ignore)
	       {
	       }
	    }
	   }
   }
   
   private void notifyMediaSelectEvent(int primaryStream, int angleStream, int subsidaryStream, int secondaryAudioStream, int PGTextSTStream)
   {
	   // Behind the same property gate, each BDPlayer that is not a sound item gets the primary,
	   // angle, subsidary, secondary audio and PGTextSTStream values.
	   if("YES".equals(System.getProperty("bluray.event.extension")))
	   {
		   for (int i = 0; i < mContentHandlers.size(); i++)
	       {
	          try
	          {
	         	  if (mContentHandlers.elementAt(i) instanceof BDPlayer) {
	         		   BDPlayer impl = (BDPlayer) mContentHandlers.elementAt(i);
	         		   if (!impl.mBDLocator.isSoundItem()) {
	                       impl.notifyMediaSelectEvent(primaryStream, angleStream, subsidaryStream, secondaryAudioStream, PGTextSTStream);
	         		   }
	         	   }
	          }
	          catch (NoSuchElementException ignore)
	          {
	          }
           } 
       }  
   }
 
   
   private void MediaRemoved()
   {
	   // Removes, stops and closes every player.
	   System.out.println("Media Removed");
	   
	    // Unlike shutdown, each handler is removed before it is stopped. BDPlayers are not
	    // disposed, and the title, context listeners and shutdown flag are left as they are.
	    for (int i = (mContentHandlers.size() - 1); (i >= 0); i--)
		     {
			       try
			       {
				      ServiceContentHandler handler = (ServiceContentHandler)mContentHandlers.elementAt(i);
				      // Handlers of any type are removed, but only BDPlayer and AudioPlayer are
				      // also stopped, deallocated and closed.
				      mContentHandlers.remove(handler);
				      if (handler instanceof BDPlayer)
			          {
				    	  System.out.print("Removing BDPlayer\n");
				    	  BDPlayer impl = (BDPlayer) handler;
				    	  impl.stop();
				          impl.deallocate();
				          impl.close();
				      }
				      if (handler instanceof AudioPlayer)
				      {
				    	  System.out.print("Removing AudioPlayer\n");
				    	  AudioPlayer impl = (AudioPlayer) handler;
				    	  impl.stop();
				          impl.deallocate();
				          impl.close();
				      }		   	            	
				}
				catch (NoSuchElementException ignore)
				{
				}
		}
		
  }
   
}
