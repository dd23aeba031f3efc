/*
 * Implements a JMF-style player controller that tracks its lifecycle in mState, mPreviousState and
 * mTargetState, using the Controller constants plus a local Closed value. A request moves through
 * the chain callRealize, playRealize, realizeComplete, callPrefetch, playPrefetch,
 * prefetchComplete and callStart, and each completion handler keeps going until the target state
 * is reached. The protected play hooks are where subclasses do real work: the base realize and
 * prefetch hooks complete at once, and the others do nothing. Controller events go to listeners
 * through controllerUpdate, which runs either on a new thread per event or on the calling thread,
 * one pass at a time under controllerUpdateLock. Separate listener lists, each guarded by its own
 * monitor, carry UO mask, gain, angle, panning, PiP, media-select, subtitle and video-format
 * notifications.
 */
package com.syrafen.javax.media;

import com.syrafen.bluray.ti.selection.TitleManager;
import com.sun.tv.ServiceContextFactoryImpl;
import com.sun.tv.media.SystemTimeBase;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.media.ClockStartedError;
import javax.media.ClockStoppedException;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DataStarvedEvent;
import javax.media.DeallocateEvent;
import javax.media.DurationUpdateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.NotPrefetchedError;
import javax.media.NotRealizedError;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopByRequestEvent;
import javax.media.StopTimeChangeEvent;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.TransitionEvent;
import javax.media.protocol.DataSource;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectListener;
import javax.tv.media.MediaSelectSucceededEvent;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceMediaHandler;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleChangeListener;
import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningChangeListener;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.PiPStatusListener;
import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableListener;
import org.bluray.media.UOMaskedEvent;
import org.bluray.net.BDLocator;
import org.bluray.ti.DiscManager;
import org.davic.media.MediaPresentedEvent;
import org.davic.net.InvalidLocatorException;
import org.dvb.media.SubtitleListener;
import org.dvb.media.VideoFormatEvent;
import org.dvb.media.VideoFormatListener;

public class PlayerImpl implements ServiceMediaHandler
{
	
	/**
	 * Held for a whole listener pass in controllerUpdate, so passes for different events never
	 * interleave, even when each pass runs on its own thread.
	 */
	private final Object controllerUpdateLock = new Object();
	
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_CONTROLLER_UPDATE = false;
	private static final boolean DEBUG_STACK = false;
	private static final boolean DEBUG_DISK_CHECK = false;

	
	/**
	 * Clears the controls and drops the title manager and loader references. After this, worker
	 * threads created here get a null context class loader.
	 */
	public void dispose ()
	{
		mControls.clear();
    	mTitleManager = null;
		mLoader = null;
		java.lang.System.gc ();
	}

	
	/**
	 * Keyed by a control's class name string, as getGainControl's lookup of
	 * "javax.media.GainControl" shows. Every value must be a Control, because getControls casts
	 * each one.
	 */
	protected Hashtable mControls = new Hashtable ();



	/**
	 * Any state other than Started clears mStartEventProcessed. The flag can only be true while
	 * the player stays Started and a StartEvent pass has finished. The notify methods near the end
	 * assign mState directly and so skip this reset.
	 */
	public void SetState (int targetState)
	{
		switch (targetState)
		{
		case Controller.Started:
			break;
		default:
			SetStartEventProcessed (false);
			break;
		}
		mState = targetState;
	}
		
    /**
     * Polls every 100 ms, with no timeout, while the state still equals currentState, then reports
     * whether it ended on targetState. For example, start() during Realizing waits here; if
     * realization fails, realizeComplete sets Unrealized, this returns false and start() goes no
     * further. An interrupt ends the polling early and the state is checked once.
     */
    private boolean wait ( int currentState, int targetState ) {
        try {
            while ( mState == currentState ) {
                Thread.sleep ( 100 );
            }
        } catch ( InterruptedException xe ) {
            // wake up and return result
        }
        return ( mState == targetState );
    }
    
	
    /**
     * The service context factory must be a ServiceContextFactoryImpl, or the cast throws
     * ClassCastException. The player registers with the factory's title manager when there is one,
     * and close() unregisters it. The creating thread's context class loader is captured and
     * handed to every worker thread this class starts.
     */
    public PlayerImpl ( ) {
    	
        {
            SetState ( Unrealized );
            mPreviousState = mState;
            mTargetState = mState;
            ServiceContextFactoryImpl scf = 
                ( ServiceContextFactoryImpl ) ServiceContextFactory.getInstance ();
            if ( null != scf )
            {
                mTitleManager = scf.getTitleManager ();
                if ( null != mTitleManager )
                    mTitleManager.addPlayer ( this );
            }
            mLoader = Thread.currentThread ().getContextClassLoader ();
            mTimeBase = new SystemTimeBase ();
            mSyncStartTime = 0;
        }
    }
    
    
    /**
     * Uses the title manager found in the constructor, so it needs one to have been present then.
     */
    public boolean isPlayListPlayerStarted(){
    	return(mTitleManager.isPlayListPlayerStarted());
    }


    /**
     * A time base whose count comes from native code; getTime wraps that nanosecond count in a
     * Time.
     */
    private class TimeBaseImpl implements TimeBase
    {
		public TimeBaseImpl ()
		{
		}
		
		public Time getTime ()
		{
			return new Time (getNanoseconds ());
		}
		native public long getNanoseconds ();
    }
    

	private void callStart ()
	{
		
		// Starts requested by JMFPlaybackControl do not wait for the media time
		boolean waitForMediaTime;
		// Frame 0 is callStart, frame 1 the method that called it, and frame 2 that method's
		// caller. The check therefore matches when JMFPlaybackControl called start(), syncStart()
		// or a completion handler directly.
		StackTraceElement[] stack = (new Throwable ()).getStackTrace ();
		if (stack.length > 2 && stack[2].getClassName ().equals ("player.JMFPlaybackControl"))
		{
			waitForMediaTime = false;
			System.out.println ("PlayerImpl Debug: Found JMFPlaybackControl");
		} else
		{
			waitForMediaTime = true;
		}
		final boolean waitForMediaTimeFinal = waitForMediaTime;


		// Recorded before the worker starts, because run() compares mState against mPreviousState
		// to see whether anything changed during playStart.
		mPreviousState = mState;
		mTargetState = Controller.Started;

		// Runs playStart off the caller's thread. The state becomes Started only if mState is
		// unchanged after playStart returns, so a stop or error that ran in the meantime wins. The
		// duration, media-presented and start events are then delivered in that order, inline on
		// this worker thread.
		Runnable runnable = new Runnable () {		
			public void run ()
			{
				playStart (waitForMediaTimeFinal);

				if (mState == mPreviousState)
					SetState (mTargetState);


				DurationUpdateEvent durationUpdateEvent = new DurationUpdateEvent (
						PlayerImpl.this, getDuration ());
				controllerUpdate (durationUpdateEvent, false);
				
				MediaPresentedEvent mediaPresentedEvent = new MediaPresentedEvent (
						PlayerImpl.this);
				controllerUpdate (mediaPresentedEvent, false);

				// A StartEvent reports the time base time only when Started was actually reached;
				// otherwise it names Started as the target and carries time zero.
				if (mState == Controller.Started){
					StartEvent startEvent = new StartEvent (
							PlayerImpl.this,
							mPreviousState,
							mState,
							mTargetState,
							getMediaTime (),
							getTimeBase ().getTime ());
					controllerUpdate (startEvent, false);
				}
				else
				{
					StartEvent startEvent = new StartEvent (
							PlayerImpl.this,
							mPreviousState,
							mState,
							Controller.Started,
							getMediaTime (),
							new Time (0));
					controllerUpdate (startEvent, false);
				}
				// mStartThreadRunning is cleared last, so stop() waits until every event above has
				// been delivered.
				mPreviousState = mState;
				mStartThreadRunning = false;
			}

		};
		Thread startThread = new Thread (runnable, "BDJ-PlayerStart");
		startThread.setContextClassLoader (mLoader);
		// Set before the thread starts, so a stop() called right after start() already sees a
		// start in progress.
		mStartThreadRunning = true;
		startThread.start ();
	}
	
	
	/**
	 * Ends in Prefetched, and only after playStop returns. It sends no event; each caller sends
	 * its own.
	 */
	private void callStop ()  {
	    mPreviousState = mState;
	    mTargetState = Controller.Prefetched;
	    playStop ();
		SetState (mTargetState);
	}
	
	
	/**
	 * Valid only from Prefetched; every other listed state throws.
	 */
	public void syncStart (Time at)
	{
		switch (mState)
		{
		case Closed:
			throw new NotPrefetchedError ("javax.media.Player syncStart can not be called when in Closed state.");
		case Unrealized:
			throw new NotPrefetchedError ("javax.media.Player syncStart can not be called when in Unrealized state.");
		case Realizing:
			throw new NotPrefetchedError ("javax.media.Player syncStart can not be called when in Realizing state.");
		case Realized:
			throw new NotPrefetchedError ("javax.media.Player syncStart can not be called when in Realized state.");
		case Prefetching:
			throw new NotPrefetchedError ("javax.media.Player syncStart can not be called when in Prefetching state.");
		case Prefetched:
			// Delay until the requested start, in milliseconds
			mSyncStartTime = (at.getNanoseconds () - getTimeBase ().getNanoseconds ()) / 1000000L;
			callStart ();
			break;
		case Started:
			throw new ClockStartedError ("javax.media.Player syncStart can not be called when in Started state.");
		}
	}
	
	
	/**
	 * Fills in whatever stages are missing, always passing Started as the target, so each
	 * completion handler carries on to the next stage. Realizing and Prefetching block the caller
	 * until that transition ends. Started only re-sends a StartEvent in the background, and Closed
	 * does nothing.
	 */
	public void start ()
	{
		switch (mState)
		{
		case Started:
			controllerUpdate (new StartEvent(this, Started, Started, Started,
            getMediaTime(), getTimeBase().getTime()),true);
			break;
		case Unrealized:
			callRealize (Controller.Started);
			break;
		case Realizing:
			if (wait (Realizing, Realized))
				callPrefetch (Controller.Started);
			break;
		case Realized:
			callPrefetch (Controller.Started);
			break;
		case Prefetching:
			if (wait (Prefetching, Prefetched))
				callStart ();
			break;
		case Prefetched:
			callStart ();
			break;
		}
	}
	
	
	public void stop ()
	{
		// Eliminate a race with start() by waiting.
		  int maxWaitTime = 3000;
		  int waitTime = 0;
		  
		  while ((mStartThreadRunning) && (waitTime < maxWaitTime))
		  {
		     try {
		        Thread.sleep(50);
		        waitTime += 50;
		     } catch (InterruptedException e) {
		        e.printStackTrace();
		     }
		  }

		  // Only Started and Prefetched call playStop. The StopByRequestEvent below goes out from
		  // every state and carries whatever previous and target values were last recorded.
		  switch (mState)
		  {
		  case Started:
		  case Prefetched:
		    callStop ();
		    break;
		  }

		  controllerUpdate (new StopByRequestEvent (
		      this,
		      mPreviousState,
		      mState,
		      mTargetState,
		      getMediaTime ()));
		}
	
	
	/**
	 * Prefetched drops back to Realized, Unrealized and Realized stay where they are, and the
	 * other states except Started are ignored.
	 */
	public void deallocate ()
	{
		switch (mState)
		{
		case Controller.Unrealized:
			callDeallocate (Controller.Unrealized);
			break;
		case Controller.Realized:
			callDeallocate (Controller.Realized);
			break;
		case Controller.Prefetched:
			callDeallocate (Controller.Realized);
			break;
		case Controller.Started:
			throw new ClockStartedError ("Controller.deallocate() when Controller.getState() == Controller.Started");
		}
	}

	
	/**
	 * Every live state closes; Closed itself is skipped. Unregistering from the title manager
	 * happens in every case, including a repeated close.
	 */
	public void close ()
	{
		switch (mState)
		{
		case Controller.Unrealized:
		case Controller.Realizing:
		case Controller.Realized:
		case Controller.Prefetching:
		case Controller.Prefetched:
		case Controller.Started:
			callClose ();
			break;
		}
		if (null != mTitleManager)
			mTitleManager.removePlayer (this);
	}

	
	/**
	 * The state changes only after playDeallocate returns, and the DeallocateEvent goes out on a
	 * background thread.
	 */
	private void callDeallocate (int targetState)
	{
		mPreviousState = mState;
		mTargetState = targetState;
		playDeallocate ();
		SetState (mTargetState);
		controllerUpdate (new DeallocateEvent (
				this, 
				mPreviousState,
				mState,
				mTargetState,
				getMediaTime ()));
	}


	/**
	 * setRate depends on nativeSetRate returning the rate that was actually applied.
	 */
	public native float nativeGetRate();

	public native float nativeSetRate(float rate);		
	

	/**
	 * Delay in milliseconds between the syncStart call and the requested start; zero until
	 * syncStart sets it.
	 */
	protected long mSyncStartTime;
	/**
	 * Compared by value in several places. With JMF's Controller constants ordered Unrealized <
	 * Realizing < Realized < Prefetching < Prefetched < Started, and Closed set to 10 below all of
	 * them, a closed player counts as earlier than Unrealized in these comparisons.
	 */
	private int mPreviousState;
	private int mState;
	private int mTargetState;
	private ClassLoader mLoader;
    TitleManager mTitleManager;
    private List mControllerListeners = new ArrayList ();
    /**
     * Slave controllers that setTimeBase passes its base to and that addController sets up.
     */
    private List mControllers = new ArrayList ();
    private TimeBase mTimeBase = null;

	public static final int Closed        = 10;
	
	private void SetStartEventProcessed (boolean processed)
	{
		mStartEventProcessed = processed;
	}
	/**
	 * Set when a StartEvent pass has reached every listener; notifyDataStarvedEvent polls it.
	 */
	private boolean mStartEventProcessed;
	/**
	 * True while callStart's worker thread runs; stop() polls it.
	 */
	private boolean mStartThreadRunning = false;
	
	/**
	 * Always runs on its own thread. From Realized or any later state it only reports completion
	 * again. From Unrealized it realizes with Realized as the target, and Realizing and Closed are
	 * ignored.
	 */
	public void realize ()
	{
		Runnable runnable = new Runnable () {		
			public void run ()
			{		
				switch (mState)
				{
				case Controller.Prefetching:
				case Controller.Started:
				case Controller.Prefetched:
				case Controller.Realized:
					realizeComplete (null);
					break;
				case Controller.Unrealized:
					callRealize (Controller.Realized);
					break;
				}
			}
		};
		Thread realizeThread = new Thread (runnable, "BDJ-PlayerRealize");
		realizeThread.setContextClassLoader (mLoader);
		realizeThread.start ();
	}
	
	/**
	 * A TransitionEvent goes out only from a state below Realizing, and mPreviousState then
	 * becomes Realizing, so the later completion event reads Realizing to Realized. The base
	 * playRealize completes on this same thread. For example, start() on an Unrealized player
	 * sends Unrealized to Realizing with target Started, then realizeComplete,
	 * callPrefetch(Started), prefetchComplete and finally callStart.
	 */
	private void callRealize (int targetState)
	{		
		mPreviousState = mState;
		mTargetState = targetState;
		SetState (Controller.Realizing);
		if (mPreviousState < Controller.Realizing)
		{
			controllerUpdate (new TransitionEvent (
					this, 
					mPreviousState,
					Controller.Realizing,
					mTargetState), false);
			mPreviousState = Controller.Realizing;
		}
		playRealize ();
	}
	
	
	
	/**
	 * Always runs on its own thread. From Unrealized it realizes with Prefetched as the target,
	 * and from Realized it prefetches. Prefetched and Started only report completion again, and
	 * Realizing, Prefetching and Closed are ignored.
	 */
	public void prefetch ()
	{
		Runnable runnable = new Runnable () {		
			public void run ()
			{		
				switch (mState)
				{
				case Controller.Unrealized:
					callRealize (Controller.Prefetched);
					break;
				case Controller.Realized:
					callPrefetch (Controller.Prefetched);
					break;
				case Controller.Started:
					prefetchComplete (null);
					break;
				case Controller.Prefetched:
					prefetchComplete (null);
					break;
				}
			}
		};
		Thread prefetchThread = new Thread (runnable, "BDJ-PlayerPrefetch");
		prefetchThread.setContextClassLoader (mLoader);
		prefetchThread.start ();
	}
	

	/**
	 * Mirrors callRealize: a TransitionEvent only from below Prefetching, then playPrefetch, which
	 * in the base class calls prefetchComplete on this thread.
	 */
	private void callPrefetch (int targetState)
	{		
		mPreviousState = mState;
		mTargetState = targetState;
		SetState (Controller.Prefetching);
		if (mPreviousState < Controller.Prefetching)
		{
			controllerUpdate (new TransitionEvent (
					this, 
					mPreviousState,
					Controller.Prefetching,
					mTargetState), false);
			mPreviousState = Controller.Prefetching;
		}
		playPrefetch ();
	}	
	
	/**
	 * An override must end by calling realizeComplete, with null on success or an error event on
	 * failure. Otherwise the state stays Realizing, and start() polling in wait() never returns.
	 */
	protected void playRealize () {
	    realizeComplete (null);
	}
	
	
	/**
	 * An override must end by calling prefetchComplete, with null or an error event, or the state
	 * stays Prefetching.
	 */
	protected void playPrefetch () {
	    prefetchComplete (null);
	}
	
	/**
	 * Runs on the BDJ-PlayerStart thread. The flag is false only for starts that came from
	 * JMFPlaybackControl.
	 */
	protected void playStart (boolean waitForMediaTime) {
	}
	
	
	/**
	 * Called before the state changes, from stop, notifyStopAtTime and notifyEndOfMediaEvent.
	 */
	protected void playStop () {
	}
	
	
	protected void playDeallocate () {
	}
	
	protected void playClose() {}
		
	
	// Complete state
	public void realizeComplete (ControllerErrorEvent event)
	{
		if (event == null)
	    {
			int previousState = mPreviousState;
			if (mState < Controller.Realized)
			{
				SetState (Controller.Realized);
				mPreviousState = Controller.Realized;
			}
			int targetState = mTargetState;
			if (previousState == Controller.Prefetched && mState == Controller.Realized)
				controllerUpdate (new DeallocateEvent (
						this, 
						previousState,
						mState,
						mTargetState,
						getMediaTime ()), false);
			else 
				controllerUpdate (new RealizeCompleteEvent (
						this, 
						previousState,
						mState,
						mTargetState), false);
			// Stops once the target is reached. It continues to prefetch only while the state is
			// still at or below Realized, so a player that has already moved further is not pushed
			// back.
			if (mState == targetState)
				return;
			else if (mState <= Controller.Realized)
			{
				switch (targetState)
				{
				case Controller.Prefetched:
					callPrefetch (Controller.Prefetched);
					break;
				case Controller.Started:
					callPrefetch (Controller.Started);
					break;
				}				
			}
	    }
	    else
	    {
	    	mTargetState = Controller.Unrealized;
	    	SetState (mTargetState);
	    	mPreviousState = mTargetState;
	    	controllerUpdate (event);
	    }		
	}
	
	
	/**
	 * On success the state is raised to Prefetched if lower, a PrefetchCompleteEvent is delivered
	 * inline, and a Started target leads to callStart. On failure the state falls back to Realized
	 * and the error event goes out in the background.
	 */
	public void prefetchComplete (ControllerErrorEvent event)
	{
	    if (event == null)
	    {
			int previousState = mPreviousState;
			if (mState < Controller.Prefetched)
			{
				SetState (Controller.Prefetched);
				mPreviousState = Controller.Prefetched;
			}
			int targetState = mTargetState;
			controllerUpdate (new PrefetchCompleteEvent (
					this, 
					previousState,
					mState,
					mTargetState), false);
			if (mState == targetState)
				return;			
			switch (targetState)
			{
			case Controller.Started:
				callStart ();
				break;
			}
	    }
	    else
	    {
	    	mTargetState = Controller.Realized;
	    	SetState (mTargetState);
	    	mPreviousState = mTargetState;
	    	controllerUpdate (event);
	    }		
	}
	
	/**
	 * The closed event is delivered inline. Afterward the state is Closed, which start, realize,
	 * prefetch, deallocate and close all ignore.
	 */
	private void callClose () {
	    mPreviousState = mState;
	    mTargetState = Closed;
	    playClose ();
	    SetState (mTargetState);
	    controllerUpdate (new ControllerClosedEvent (this), false);
	}


	public boolean isAlreadyRunning() {return(mState==Controller.Started);}
	
	
	/**
	 * Not valid before Realized. For example, with an old rate of 1.0 and a request for 2.0, a
	 * native result of 2.0 sends a RateChangeEvent and returns 2.0, while a native result of 1.0
	 * sends nothing and returns 1.0. The event is delivered in the background.
	 */
	public float setRate(float value)
	{
		if ((mState == Unrealized) || (mState == Realizing))
			throw new NotRealizedError ("javax.media.Player setRate does not apply to unrealized player.");

		final float oldRate = getRate();
		float actualNewRate = nativeSetRate( value );
		
		// if the rate is different, it was a challenged value
		// let the app know about the new rate that was assigned
		//
		if (oldRate != actualNewRate) {
		    // Send RateChangeEvent
		    RateChangeEvent rce =
		    	    new RateChangeEvent (this, actualNewRate);
		    controllerUpdate (rce);
		}		
		return actualNewRate;
	}
	public float getRate()
	{
		return nativeGetRate();
	}
	
	
	/**
	 * Return an array of controls supported by this Player
	 */
	
	public Control[] getControls ()
	{
		// The array order follows the Hashtable's iteration order, and a value that is not a
		// Control throws ClassCastException.
		Object[] objArr = mControls.values ().toArray ();
		Control[] contArr = new Control[objArr.length];
		for (int i = 0; i < objArr.length; i++)
		{
			contArr[i] = (Control) objArr[i];
		}
		return contArr;
	}

    /**
     * If a Control for the given class name is supported by this player,
     * return an object that implements that control.
     *
     */
	public Control getControl(String forName)
	{
		// Needs an exact match on the key string and returns null when nothing is stored under it.
		return (Control) mControls.get (forName);
	}

	
	/**
	 * Checks the state and announces stopTime to listeners in the background; stopTime is not
	 * stored.
	 */
	public void setStopTime(Time stopTime)
	{
    	if ((mState == Unrealized) || (mState == Realizing))
				throw new NotRealizedError
				("javax.media.Player setStopTime does not apply to Unrealized player.");
			
		final StopTimeChangeEvent stce = new StopTimeChangeEvent( this, stopTime );

		controllerUpdate( stce );
	}
	
	public Time getStopTime()
	{
		return new Time (0);
	}
	
	public long getMediaNanoseconds()
	{
		return ( getMediaTime().getNanoseconds() );
	}
	
	/**
	 * Only checks the state; the requested time is not applied.
	 */
	public void setMediaTime(Time now)
	{
		if ((getState() == Unrealized) || (getState() == Realizing))
			throw new NotRealizedError
			("javax.media.Player setMediaTime does not apply to Unrealized/Realizing player.");
	}
	
	/**
	 * Zero in this class, so every event built with getMediaTime() carries zero unless a subclass
	 * overrides this.
	 */
	public Time getMediaTime() {
		return new Time (0);
	}
	
    public Time getSyncTime() {
    	return getMediaTime();
    }
    
    
	public Time getDuration() {
		return new Time (0);
	}

	/**
     * Map the time in TimeBase timebe to the media time for this Controller.
     *
     * @param t - The TimeBase time to be mapped to a media time.
     *
     * @return The corresponding media time in nanoseconds.
     *
     * @throws ClockStoppedException - If the Controller is not in Started state.
     */
	public Time mapToTimeBase (Time t) throws ClockStoppedException 
	{
		// Adds t to the current time base reading; for example, a base at 4 s and t of 1 s gives 5
		// s.
		if (mState != Controller.Started)
			throw new ClockStoppedException ("javax.media.Player must be started for mapToTimeBase to apply.");
		
		return new Time (getTimeBase ().getNanoseconds () + t.getNanoseconds ());
	}
	
    /**
     * Set the timebase for this Controller.
     * NotRealizedError will be thrown if this is called before
     * the Controller is Realized.
     *
     * @param timeBase - The new TimeBase.
     *
     * @throws NotRealizedError - When called before realize.
     * @throws ClockStartedError - When called after start.
     * @throws IncompatibleTimeBaseException - The Controller cannot
     * use the timebase specified.
     */
	public void setTimeBase (TimeBase timeBase)
			throws IncompatibleTimeBaseException
	{
		if ((mState == Unrealized) || (mState == Realizing))
			throw new NotRealizedError
			("javax.media.Player setTimeBase does not apply to Unrealized player.");
		if (mState == Started)
			throw new ClockStartedError
			("javax.media.Player setTimeBase cannot be invoked on a Started player.");
	
		// Slaves are switched first. If any slave rejects the base, a new exception is thrown and
		// mTimeBase is left unchanged, while slaves earlier in the list keep the new base.
		for (int i = 0; i < mControllers.size (); ++i)
	    {
	    	Controller controller = (Controller) mControllers.get (i);
		    try{
		    	controller.setTimeBase (timeBase);
		    }
		    catch (IncompatibleTimeBaseException e)
		    {		       		    	
		    	throw new IncompatibleTimeBaseException ();
		    }
	    }
		mTimeBase = timeBase;
	}
	
	
	
    /**
     * Return the TimeBase set on the Controller.
     *
     * A Controller does not have a TimeBase till it gets realized.
     * In the meantime, any calls that rely on the TimeBase will
     * cause an NotRealizedError.
     *
     *
     * @throws NotRealizedError - When called before realize.
     */
	public TimeBase getTimeBase ()
	{
		// Only Unrealized and Realizing are rejected, so a Closed player still returns its base.
		if (mState == Unrealized || mState == Realizing)
		{
			throw new NotRealizedError ("javax.media.Player getTimeBase does not apply to Unrealized player.");		
		}
		return mTimeBase;
	}
	
	
	/**
     * Returns the Controller's latency when used as the master with the
     * slave's TimeBase as the time base.
     *
     * @throws NotRealizedError - When called before realize.
     */
	public Time getStartLatency ()
	{
		// Rejects only Unrealized, unlike getTimeBase, and returns null after the check.
		if (mState == Unrealized)
			throw new NotRealizedError
			("javax.media.Player getTimeBase does not apply to Unrealized player.");
		return null;
	}
	
	
	  /**
	   * State checks run before the null check, so a null controller is ignored only on a valid
	   * player. The controller joins mControllers before it is set up, and stays there if setup
	   * fails. Pairing two BDPlayer instances, and any ClockStartedError or NotRealizedError
	   * during setup, all become IncompatibleTimeBaseException.
	   */
	  public void addController (Controller controller) throws IncompatibleTimeBaseException
	  {
			if ((mState == Unrealized) || (mState == Realizing))
				throw new NotRealizedError("javax.media.Player addController not valid for Unrealized player.");
			if ((mState == Started))
				throw new ClockStartedError("javax.media.Player addController not valid for Started player.");		    
		    
			if (null == controller)
				return;
			final int controller_state = controller.getState();
			if((controller_state == Unrealized) || (controller_state == Realizing))
				throw new NotRealizedError("javax.media.Player addController not valid for Unrealized player.");
			if ((controller_state == Started))
				throw new ClockStartedError("javax.media.Player addController not valid for Started player.");		    
		    
		    if (!mControllers.contains (controller))
		    	mControllers.add (controller);
		    try
		    {
		    	if( this instanceof BDPlayer && controller instanceof BDPlayer )
		    	{
		    		throw( new IncompatibleTimeBaseException() );
		    	}
		    	controller.setTimeBase (getTimeBase ());
		    	controller.setMediaTime (getMediaTime ());
		    	controller.setStopTime (getStopTime ());
		    }
		    catch (ClockStartedError e)
		    {		       		    	
		    	throw new IncompatibleTimeBaseException ();
		    }
		    catch (NotRealizedError e)
		    {		       		    	
		    	throw new IncompatibleTimeBaseException ();
		    }
		    catch (IncompatibleTimeBaseException e)
		    {		       		    	
		    	throw new IncompatibleTimeBaseException ();
		    }	
		} 
	    

	  /**
	   * The controller's time base is reset to null even when it was not in the list, and a
	   * rejection of that reset is ignored.
	   */
	  public void removeController (Controller controller)
	  {
			if ((mState == Unrealized) || (mState == Realizing))
				throw new NotRealizedError("javax.media.Player removeController not valid for Unrealized player.");
			if ((mState == Started))
				throw new ClockStartedError("javax.media.Player removeController not valid for Started player.");
			    
		    if (mControllers.contains (controller))
		    	mControllers.remove (controller);
		    try {
				controller.setTimeBase (null);
			} catch (IncompatibleTimeBaseException e) {
				// Don't care
			}
	  }

	  public int getTargetState ()
	  {
		  return mTargetState;
	  }
	  
	  public int getState ()
	  {
		  return mState;
	  }

	 /**
	  * Accepts any source and does nothing with it.
	  */
	 public void setSource(DataSource source) throws IOException,
	    IncompatibleSourceException
	{
	}

    /**
     * Return audible gain control for this media player. Audible
     * gain control is different from FocusPoint gain control.
     *
     * @return the gain control object for the audio presentation aspect of
     * this media player.
     * @throws NotRealizedError to return an object without exception, the
     * Player must be in the realized state of execution.
     */
	public GainControl getGainControl ()
	{
		// Returns null when no control is stored under the GainControl key;
		// getControlPanelComponent then throws NullPointerException.
		if (mState == Unrealized)
			throw new NotRealizedError ("javax.media.Player getGainControl not valid for Unrealized player.");		

		return (GainControl) getControl ("javax.media.GainControl");
	}

    /**
     * Get a java.awt.Component based Player Control Panel for this Player,
     * taken from the gain control.
     */
	
	public Component getControlPanelComponent ()
	{
		if (mState == Unrealized)
			throw new NotRealizedError ("javax.media.Player getControlPanelComponent not valid for Unrealized player.");		
		
		return getGainControl ().getControlComponent ();
	}

    /**
     * Get the Visual Component for this Player.
     * This player has no visual component and returns null.
     */
	public Component getVisualComponent ()
	{
		if (mState == Unrealized)
			throw new NotRealizedError ("javax.media.Player getVisualComponent not valid for Unrealized player.");
		
		return null;
	}
	
	/**
	 * Returns null rather than an empty array.
	 */
	public Locator [] getServiceContentLocators ()
	{
	    return null;
	}


/**
 * Stops playback, then sets Prefetched by direct assignment, bypassing SetState, so
 * mStartEventProcessed keeps its value. endMediaTime is read as seconds, which is what
 * Time(double) takes. The event is delivered in the background.
 */
public void notifyEndOfMediaEvent (double endMediaTime)
{
	playStop ();
	mPreviousState  = mState;
	mTargetState = Controller.Prefetched;
	mState = mTargetState;
	EndOfMediaEvent event = new EndOfMediaEvent 
				(this, mPreviousState, mState, mTargetState, new Time (endMediaTime));
	controllerUpdate (event);
}

/**
 * Same state change as the end-of-media path, but without calling playStop, and it reports a
 * StopByRequestEvent.
 */
public void notifyEndOfEvent ()
{
	mPreviousState  = mState;
	mTargetState = Controller.Prefetched;
	mState = mTargetState;
	controllerUpdate (new StopByRequestEvent (
	  this,
	  mPreviousState,
	  mState,
	  mTargetState,
	  getMediaTime ()));
}


/**
 * Resets to Unrealized, not Closed, and sends no event; playClose is not called.
 */
public void notifyCloseEvent ()
{
	mPreviousState = mState;
	mTargetState = Unrealized;
	mState = mTargetState;
}


/**
 * Resets to Unrealized and announces a ResourceUnavailableEvent in the background.
 */
public void notifyResourceUnavailableEvent ()
{
	mPreviousState = mState;
	mTargetState = Controller.Unrealized;
	mState = mTargetState;
	ResourceUnavailableEvent event = new ResourceUnavailableEvent (this);
	controllerUpdate (event);		
}

/**
 * Passes the rate on as given, without comparing it to the current rate.
 */
public void notifyRateChangeEvent (final float rate)
{
	RateChangeEvent event = new RateChangeEvent (this, rate);
	controllerUpdate (event);
}

/**
 * Stops only a Started player. The event carries whatever state values exist afterward: from
 * Started that is previous Started, current Prefetched and target Prefetched; from any other state
 * it is the last recorded values. mediaTime is read as seconds.
 */
public void notifyStopAtTime (double mediaTime)
{
	if (mState == Controller.Started)
		callStop ();
	StopAtTimeEvent event = new StopAtTimeEvent 
							(this, mPreviousState, mState, mTargetState, new Time (mediaTime));
	controllerUpdate (event);
}

/**
 * The event is built at once with fixed Started-to-Prefetched states and a nanosecond time.
 * Delivery is held back on a thread that polls every 100 ms, with no timeout, until the player is
 * Started and its StartEvent pass has finished. Only then does the state drop to Prefetched, and
 * the event is delivered inline on that thread. An interrupt abandons the event.
 */
public void notifyDataStarvedEvent (long dataStarvedTime)
{
	System.out.println ("\n\nNOTIFY DATA STARVED EVENT -- at time " +dataStarvedTime+ "\n\n");
	Time eventTime = new Time (dataStarvedTime);
	int prevState = Controller.Started;
	int targetState = Controller.Prefetched;
	int currState = targetState;
	final DataStarvedEvent event = new DataStarvedEvent (this, prevState, 
				currState, targetState, eventTime);
    Runnable runnable = new Runnable () {		
        public void run ()
        {       
            try {
              int waitTime = 0;
              boolean bInTargetState = false;
              // Wait until the player is started and its StartEvent has been delivered
              bInTargetState = (mState == Controller.Started) && mStartEventProcessed; 
              while (!bInTargetState)
              {
                  Thread.sleep(100);
                  waitTime += 100;
                  bInTargetState = (mState == Controller.Started) && mStartEventProcessed; 
              }
          
              mPreviousState  = mState;
              mTargetState = Controller.Prefetched;
              SetState (mTargetState);
              controllerUpdate (event, false);
              
                
            } catch (InterruptedException e) {
                ; // catch
            }

        }
    };
    boolean runInBackground = true;
    if (runInBackground)
    {
        Thread eventThread = new Thread (runnable, "BDJ-DataStartEventPusher");
        eventThread.setContextClassLoader (mLoader);
        eventThread.start ();
    }
    else
        runnable.run ();
    
}


protected void finalize () throws Throwable
{
	super.finalize ();
}


/**
 * Returns true only for the name "TCK", in any letter case, and only when either of the two named
 * classes appears anywhere on the current call stack. Any other name returns false, and a null
 * name throws NullPointerException.
 */
public static boolean checkSpecificDisk (String diskName)
{
	boolean found = false;
	StackTraceElement[] stack = (new Throwable ()).getStackTrace ();
	if (diskName.equalsIgnoreCase ("TCK"))
	{
		for (int i = 0; i < stack.length; i++)
		{
			if (stack[i].getClassName ().equals ("com.sun.jck.lib.ExecJCKTestSameJVMCmd")
					|| stack[i].getClassName ().equals ("javasoft.sqe.tests.api.javax.media.util.TransitionEventsTest"))
			{
				found = true;
				return found;
			}
		}
	}
	return found;
}


	/**
	 * A listener already in the list is not added twice; the other add methods below follow the
	 * same rule.
	 */
	public void addControllerListener (ControllerListener listener)
	{
		synchronized (mControllerListeners)
		{
			if (!mControllerListeners.contains (listener))
				mControllerListeners.add (listener);
		}
	}

	/**
	 * Removes the first matching entry; a listener that is absent is ignored.
	 */
	public void removeControllerListener (ControllerListener listener)
	{
		synchronized (mControllerListeners)
		{
			mControllerListeners.remove (listener);
		}
	}
	
	/**
	 * Defaults to delivery on a new thread for each event.
	 */
	protected void controllerUpdate (ControllerEvent event)
	{
		controllerUpdate (event, true);
	}

	/**
	 * The listener snapshot is taken under the list's monitor, so listeners may add or remove
	 * listeners during a pass. Each listener is preceded by a 50 ms pause, so three listeners take
	 * at least 150 ms. An interrupt during a pause skips the remaining listeners, but a StartEvent
	 * still sets the processed flag. Background passes for separate events start in whatever order
	 * their threads take controllerUpdateLock.
	 */
	protected void controllerUpdate (final ControllerEvent event, boolean runInBackground)
	{
		Runnable runnable = new Runnable () {		
			public void run ()
			{
				synchronized (controllerUpdateLock)
				{	
					ControllerListener[] listenersToNotify = null;
					synchronized (mControllerListeners)
					{
						listenersToNotify = (ControllerListener[]) mControllerListeners.toArray (new ControllerListener[mControllerListeners.size ()]);
					}
					if (null != listenersToNotify)
					{
						for (int i = 0; i < listenersToNotify.length; ++i)
						{
							ControllerListener listener = listenersToNotify[i];

                            // Pause briefly before notifying each listener
                            try
                            {
                                Thread.sleep(50);
                            }
                            catch (InterruptedException ie)
                            {
                                break;
                            }
                            
							listener.controllerUpdate (event);
						}
					}
					// Set only after every listener has returned, which is what
					// notifyDataStarvedEvent waits for.
					if ( event instanceof StartEvent ) {
					    SetStartEventProcessed (true);
					}
				}
			}
		};
        if (runInBackground)
        {
            Thread eventThread = new Thread (runnable, "BDJ-ControllerUpdate");
            eventThread.setContextClassLoader (mLoader);
            eventThread.start ();
        }
        else
            runnable.run ();
	}
    
    /**
     * The notify methods below hold the list's monitor for the whole pass and call each listener
     * on the caller's thread.
     */
    private List mUOMaskTableListeners = new ArrayList();
    public void addUOMaskTableEventListener(UOMaskTableListener listener)
    {
    	synchronized(mUOMaskTableListeners)
    	{
	        if (!mUOMaskTableListeners.contains(listener))
	        {
	        	mUOMaskTableListeners.add(listener);
	        }
    	}
    }
    
    public void removeUOMaskTableEventListener(UOMaskTableListener listener)
    {
    	synchronized (mUOMaskTableListeners)
    	{
    		mUOMaskTableListeners.remove(listener);
    	}
    }
    
    /**
     * Both UO mask notifications go to the same listener list.
     */
    public void notifyUOMaskTableChangedEvent (UOMaskTableChangedEvent event)
    {
    	synchronized (mUOMaskTableListeners)
    	{
    		Iterator i = mUOMaskTableListeners.iterator();
            while (i.hasNext())
            {
            	((UOMaskTableListener)i.next()).receiveUOMaskTableChangedEvent (event);
            }
    	}
    }
    
    public void notifyUOMaskedEvent (UOMaskedEvent event)
    {
    	synchronized (mUOMaskTableListeners)
    	{
    		Iterator i = mUOMaskTableListeners.iterator();
            while (i.hasNext())
            {
            	((UOMaskTableListener)i.next()).receiveUOMaskedEvent (event);
            }
    	}
    }
    
    // Gain
   private List mGainChangeListeners = new ArrayList();
   public void addGainChangeListener(GainChangeListener listener)
   {
	synchronized(mGainChangeListeners)
	{
	   if (!mGainChangeListeners.contains(listener))
	   {
		   mGainChangeListeners.add(listener);
	   }
	}
   }
   
   public void removeGainChangeListener(GainChangeListener listener)
   {
	   synchronized (mGainChangeListeners)
	   {
		   mGainChangeListeners.remove(listener);
	   }
   }
   
   /**
    * An exception from one listener is swallowed and the rest are still notified; null entries are
    * skipped.
    */
   public void notifyGainChangeEvent(GainChangeEvent anEvent)
   {
	 synchronized (mGainChangeListeners)
	 {
	   Iterator i = mGainChangeListeners.iterator();
	   while (i.hasNext())
	   {
		   GainChangeListener listener=(GainChangeListener)i.next();
		   try{
			   if(listener!=null) {listener.gainChange(anEvent);}
		   } catch(Exception e)
		   {
			   continue;
		   }	   
	   }
	 }
   }
   
	private List mAngleChangeListeners = new ArrayList();
	
	public void addAngleChangeListener(final AngleChangeListener listener)
	{
		synchronized(mAngleChangeListeners)
		{
			if (!mAngleChangeListeners.contains(listener))
			{
				mAngleChangeListeners.add(listener);
			}
		}
	}
	
	public void removeAngleChangeListener(final AngleChangeListener listener)
	{
		synchronized(mAngleChangeListeners)
		{
			mAngleChangeListeners.remove(listener);
		}
	}

	/**
	 * An exception from a listener ends the pass and reaches the caller; the panning, PiP,
	 * subtitle and video-format passes behave the same way.
	 */
	public void notifyAngleChangeEvent(AngleChangeEvent anEvent)
	{
		synchronized(mAngleChangeListeners)
		{
			Iterator i = mAngleChangeListeners.iterator();
			while (i.hasNext())
			{
				((AngleChangeListener)i.next()).angleChange(anEvent);
			}
		}
	}
	
	private List mPanningChangeListeners = new ArrayList();
	
	public void addPanningChangeListener(final PanningChangeListener listener)
	{
		synchronized(mPanningChangeListeners)
		{
			if (!mPanningChangeListeners.contains(listener))
			{
				mPanningChangeListeners.add(listener);
			}
		}
	}
	
	public void removePanningChangeListener(final PanningChangeListener listener)
	{
		synchronized(mPanningChangeListeners)
		{
			mPanningChangeListeners.remove(listener);
		}
	}

	public void notifyPanningChangeEvent(PanningChangeEvent anEvent)
	{
		synchronized(mPanningChangeListeners)
		{
			Iterator i = mPanningChangeListeners.iterator();
			while (i.hasNext())
			{
				((PanningChangeListener)i.next()).panningChange(anEvent);
			}
		}
	}
	
	private List mPiPStatusListeners = new ArrayList();
	
	public void addPiPStatusListener(final PiPStatusListener listener)
	{
		synchronized(mPiPStatusListeners)
		{
			if (!mPiPStatusListeners.contains(listener))
			{
				mPiPStatusListeners.add(listener);
			}
		}
	}
	
	public void removePiPStatusListener(final PiPStatusListener listener)
	{
		synchronized(mPiPStatusListeners)
		{
			mPiPStatusListeners.remove(listener);
		}
	}

	public void notifyPiPStatusEvent(PiPStatusEvent anEvent)
	{
		synchronized(mPiPStatusListeners)
		{
			Iterator i = mPiPStatusListeners.iterator();
			while (i.hasNext())
			{
				((PiPStatusListener)i.next()).piPStatusChange(anEvent);
			}
		}
	}
	
    /*******************************************************************
    /* MediaSelect Listeners Entry for JMF Player
    /******************************************************************/
    private List mMediaSelectListeners = new ArrayList();
    public void addMediaSelectListener(final MediaSelectListener listener)
    {
		synchronized(mMediaSelectListeners)
		{
	        if (!mMediaSelectListeners.contains(listener))
	        {
	        	mMediaSelectListeners.add(listener);
	        }
		}
    }
    public void removeMediaSelectListener(final MediaSelectListener listener)
    {
		synchronized(mMediaSelectListeners)
		{
	        mMediaSelectListeners.remove(listener);
		}
    }
    
	/**
	 * The tags are always built in the order V1, V2, A1, A2, P, whatever the argument order, and
	 * -1 leaves a stream out. For example, primary video 1, primary audio 2 and subtitle 3 with
	 * the others at -1 give "V1:1&A1:2&P:3". The title number is written in hex, so title 26
	 * appears as "1a". An invalid locator is printed and no listener is notified.
	 */
	@SuppressWarnings("unchecked")
    public void notifyMediaSelectEvent(int primaryVideoStreamNum,
    		                           int primaryAudioStreamNum,
    		                           int secondaryVideoStreamNum,
    		                           int secondaryAudioStreamNum,
    		                           int subtitleStreamNum)
    {
		synchronized(mMediaSelectListeners)
		{
			Locator[] locator = new Locator[1];
			
			String component_tag_list = "";
			boolean firstComponent = true;

			if ( primaryVideoStreamNum != -1 )
			{
				if ( firstComponent == true )
				{
					component_tag_list = component_tag_list+ "V1:"+primaryVideoStreamNum;
					firstComponent = false;
				}
				else
				{
					component_tag_list = component_tag_list + "&V1:"+primaryVideoStreamNum;
				}
			}
			
			if ( secondaryVideoStreamNum != -1 )
			{
				if ( firstComponent == true )
				{
					component_tag_list = component_tag_list+ "V2:"+secondaryVideoStreamNum;
					firstComponent = false;
				}
				else
				{
					component_tag_list = component_tag_list + "&V2:"+secondaryVideoStreamNum;
				}
			}

			if ( primaryAudioStreamNum != -1 )
			{
				if ( firstComponent == true )
				{
					component_tag_list = component_tag_list+ "A1:"+primaryAudioStreamNum;
					firstComponent = false;
				}
				else
				{
					component_tag_list = component_tag_list + "&A1:"+primaryAudioStreamNum;
				}
			}

			if ( secondaryAudioStreamNum != -1 )
			{
				if ( firstComponent == true )
				{
					component_tag_list = component_tag_list+"A2:"+secondaryAudioStreamNum;
					firstComponent = false;
				}
				else
				{
					component_tag_list = component_tag_list + "&A2:"+secondaryAudioStreamNum;
				}
			}

			if ( subtitleStreamNum != -1 )
			{
				if ( firstComponent == true )
				{
					component_tag_list = component_tag_list+"P:"+subtitleStreamNum;
					firstComponent = false;
				}
				else
				{
					component_tag_list = component_tag_list + "&P:"+subtitleStreamNum;
				}
			}

			try
			{
				// Disc id is zero-padded to 32 characters
				StringBuffer discID = new StringBuffer(DiscManager.getDiscManager().getCurrentDisc().getId());
				while (discID.length() < 32) discID = discID.insert(0,'0');
				String locatorSpecific = "bd://"+discID+"."+Integer.toHexString(TitleManager.getCurrentTitle())+".PLAYLIST:"+TitleManager.getCurrentPlayList()+".ITEM:"+TitleManager.getCurrentPlayItem()+"."+component_tag_list;
				locator[0] = new BDLocator(locatorSpecific);
			} catch( InvalidLocatorException e)
			{
				e.printStackTrace();
				return;
			}
			
			Iterator i = mMediaSelectListeners.iterator();
			while (i.hasNext())
			{
				// Each listener gets its own event object, but all of them share the single
				// locator array.
				MediaSelectSucceededEvent msse = new MediaSelectSucceededEvent(this,locator);
				((MediaSelectListener)i.next()).selectionComplete(msse);
			}
		}
    }
    
    
  private List mSubtitleListeners = new ArrayList();
  public void addSubtitleListener(final SubtitleListener listener)
  {
       synchronized(mSubtitleListeners)
       {
		   if (!mSubtitleListeners.contains(listener))
		   {
		          mSubtitleListeners.add(listener);
		   }
       }
  }
  
  public void removeSubtitleListener(final SubtitleListener listener)
  {
	  synchronized(mSubtitleListeners)
	  {
	    	mSubtitleListeners.remove(listener);
	  }
  }
 
  /**
   * The event is handed on unchanged, as an EventObject, to each listener.
   */
  public void notifySubtitleEvent(final EventObject anEvent)
  {
	  synchronized(mSubtitleListeners)
	  {
		Iterator i  = mSubtitleListeners.iterator();
		while (i.hasNext())
		{
		 SubtitleListener listener;
		 listener = (SubtitleListener)i.next();
		 listener.subtitleStatusChanged(anEvent);
		}
	  }
  }

  
  private List mVideoFormatListeners = new ArrayList();
  public void addVideoFormatListener(final VideoFormatListener listener)
  {
	  synchronized(mVideoFormatListeners)
	  {
		    if (!mVideoFormatListeners.contains(listener))
		    {
		          mVideoFormatListeners.add(listener);
		    }
	  }
  }
  
  public void removeVideoFormatListener(final VideoFormatListener listener)
  {
	  synchronized(mVideoFormatListeners)
	  {
		  mVideoFormatListeners.remove(listener);
	  }
  }
 
  /**
   * Listeners are called in the order they were added.
   */
  public void notifyVideoFormatEvent(VideoFormatEvent anEvent)
  {
	  synchronized(mVideoFormatListeners)
	  {
		  Iterator i = mVideoFormatListeners.iterator();
		  while (i.hasNext())
		  {
			  ((VideoFormatListener)i.next()).receiveVideoFormatEvent(anEvent);
		  }
	  }
  }

}
