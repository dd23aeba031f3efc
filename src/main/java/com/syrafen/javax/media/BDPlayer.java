package com.syrafen.javax.media;

import com.syrafen.bluray.media.AngleControlImpl;
import com.syrafen.bluray.media.AsynchronousPiPControlImpl;
import com.syrafen.bluray.media.AudioMetadataControlImpl;
import com.syrafen.bluray.media.OverallGainControlImpl;
import com.syrafen.bluray.media.PanningControlImpl;
import com.syrafen.bluray.media.PiPControlImpl;
import com.syrafen.bluray.media.PlayListChangeControlImpl;
import com.syrafen.bluray.media.PlaybackControlImpl;
import com.syrafen.bluray.media.PrimaryAudioControlImpl;
import com.syrafen.bluray.media.PrimaryGainControlImpl;
import com.syrafen.bluray.media.SecondaryAudioControlImpl;
import com.syrafen.bluray.media.SecondaryGainControlImpl;
import com.syrafen.bluray.media.SubtitlingControlImpl;
import com.syrafen.bluray.media.UOMaskTableControlImpl;
import com.syrafen.davic.media.BDPlayerMediaTimePositionControlImpl;
import com.syrafen.davic.media.MediaTimeEventControlImpl;
import com.syrafen.dvb.media.BackgroundVideoPresentationControlImpl;
import com.syrafen.dvb.media.DVBMediaSelectControlImpl;
import com.syrafen.dvb.media.VideoFormatControlImpl;
import com.sun.tv.media.AWTVideoSizeControlImpl;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.media.Clock;
import javax.media.Control;
import javax.media.Duration;
import javax.media.IncompatibleSourceException;
import javax.media.MediaTimeSetEvent;
import javax.media.NotRealizedError;
import javax.media.Player;
import javax.media.RateChangeEvent;
import javax.media.RestartingEvent;
import javax.media.StopTimeChangeEvent;
import javax.media.StopTimeSetError;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.tv.locator.Locator;

import org.bluray.net.BDLocator;
import org.davic.media.ResourceReturnedEvent;
import org.davic.media.ResourceWithdrawnEvent;
import org.davic.net.InvalidLocatorException;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.havi.ui.HScreen;
import org.havi.ui.HVideoDevice;

/**
 * BD-J Player is the implementation object behind the individual Controls
 * associated with playing a BD content to a Monitor. The Controls are to be
 * retrieved from the Player and they are to be invoked appropriately by the
 * User. When invoked, the Control instructs the implementation what to do
 * with the content. For example, the content can be seeked to a new
 * presentation position or it can be scaled to a new screen size. The User
 * can also retrieve certain status information, such as the duration of the
 * content, or the current presentation position. Refer to the realized()
 * method in the Player interface for an explanation on why the Player is
 * designed the way it is.
 */
public class BDPlayer extends PlayerImpl
{
  // Set these here to debug instead of using System.out.println statements
  // they are used to print output from the BDPlayer
  private static final boolean DEBUG       = false;
  private static final boolean DEBUG_STACK = false;

  // Value used to identify mBDPlayerStartTime has not been set
  private static final double NO_MEDIA_TIME_SET = -1.0;

  // This Locator points to the item that the BDPlayer is linked to
  // and playing.
  // It contains all down stream requests presentation informaton
  // prior to realize
  public BDLocator          mBDLocator                  = null;

  // This is the media time that was set before realize/start is
  // called. We need to remember this and reset the playing
  // media time after realize is called because we don't have
  // access to the media time of the media player until after
  // the realize is called.
  private double mBDPlayerStartTime = NO_MEDIA_TIME_SET;

  // The time the BDSoundPlayer is started to play
  private long mBDSoundPlayerStartMediaTime = 0;

  // Position value to save values while in closed state (after
  //   calling close, but before deallocate
  private long mBDLastMediaTime = 0;

  // This is the Id for a sound buffer the item was created with
  // It will be 0xFFFF for items created with BDLocators
  // or accessing a movie file directly
  private int mSoundBufferId = 0xFFFF;

  // javax.media.BDPlayer variables
  private Time mStopTime = Clock.RESET;

  // This is the current playback rate
  private double mBDPlaybackRate = 1.0;

  // the display has one video handle. This is the holder to request it
  private InnerResourceClient mHvideoDeviceHolder = null;

  private Timer mBDSoundTimer = null;
  private BDSoundPlayerTimerTask mTimerTask = null;

  // flag for telling BD-J App that HVideoDevice is *NOT*
  // available anymore after stopResource.
  private boolean mResourceWithdrawEventSent = false;

  private boolean mHVideoDeviceReserved = false;

  // Stops the sound player once its stop time is reached
  public class BDSoundPlayerTimerTask extends TimerTask
  {
    private BDPlayer mBDSoundPlayer = null;
    private double   mStopTime      = 0.0;

    public BDSoundPlayerTimerTask(BDPlayer bdSoundPlayer, double stopTime)
    {
      mBDSoundPlayer = bdSoundPlayer;
      mStopTime      = stopTime;
    }

    public void run()
    {
      mBDSoundPlayer.stop();
      mBDSoundPlayer.notifyStopAtTime(mStopTime);
    }
  }

  class InnerResourceClient implements ResourceClient
  {
    private BDPlayer mPlayer = null;

    InnerResourceClient(BDPlayer p)
    {
      mPlayer = p;
    }

    public boolean requestRelease(final ResourceProxy proxy, final Object requestData)
    {
      if(DEBUG) System.out.println("BDPlayer: InnerResourceClient.requestRelease");
      return true;
    }

    public void notifyRelease(final ResourceProxy proxy)
    {
      if(DEBUG) System.out.println("BDPlayer: InnerResourceClient.notifyRelease - sendEvent ResourceWithdrawnEvent");
      // After returning true for requestRelease the player object sends a
      // ResourceWithdrawnEvent so that listeners learn the device has been
      // withdrawn from the player object.

      // Regardless of Player of status, flag main Player as withdrawn and forward
      // notification to all listeners.
      mResourceWithdrawEventSent = true;
      ResourceWithdrawnEvent evt = new ResourceWithdrawnEvent(mPlayer);
      controllerUpdate(evt, false);
    }

    public void release(final ResourceProxy proxy)
    {
      if(DEBUG) System.out.println("BDPlayer: InnerResourceClient.release");

      // Stop a started player
      if (getState() == Player.Started)
      {
        stop();
      }

      // and deallocate
      if(mHVideoDeviceReserved && getState() == Player.Prefetched)
      {
        deallocate();
      }
    }
  }

  public BDPlayer()
  {
    if(DEBUG) System.out.println("BDPlayer.BDPlayer");

    mHvideoDeviceHolder = new InnerResourceClient(this);

    Control thePrimaryAudioControl      = new PrimaryAudioControlImpl();

    DVBMediaSelectControlImpl theDVBMediaSelectControl = new DVBMediaSelectControlImpl(this);
    Control theSubtitlingControl        = new SubtitlingControlImpl(this);
    Control theBackgroundVideoPresentationControl = new BackgroundVideoPresentationControlImpl();

    mControls.put("javax.tv.media.AWTVideoSizeControl",      new AWTVideoSizeControlImpl());
    mControls.put("javax.tv.media.MediaSelectControl",       theDVBMediaSelectControl);
    mControls.put("org.davic.media.AudioLanguageControl",   thePrimaryAudioControl);
    mControls.put("org.davic.media.LanguageControl",        thePrimaryAudioControl);
    mControls.put("org.davic.media.MediaTimeEventControl",   new MediaTimeEventControlImpl(this));
    mControls.put("org.davic.media.MediaTimePositionControl",new BDPlayerMediaTimePositionControlImpl(this));
    mControls.put("org.davic.media.SubtitlingLanguageControl",theSubtitlingControl);
    mControls.put("org.dvb.media.BackgroundVideoPresentationControl", theBackgroundVideoPresentationControl);
    mControls.put("org.dvb.media.DVBMediaSelectControl",     theDVBMediaSelectControl);
    mControls.put("org.dvb.media.SubtitlingEventControl",    theSubtitlingControl);
    mControls.put("org.dvb.media.VideoFormatControl",        new VideoFormatControlImpl(this));
    mControls.put("org.dvb.media.VideoPresentationControl",  theBackgroundVideoPresentationControl);
    mControls.put("org.bluray.media.AngleControl",           new AngleControlImpl(this));
    mControls.put("org.bluray.media.AudioControl",           thePrimaryAudioControl);
    mControls.put("org.bluray.media.PrimaryAudioControl",    thePrimaryAudioControl);
    mControls.put("org.bluray.media.SecondaryAudioControl",  new SecondaryAudioControlImpl());
    mControls.put("org.bluray.media.AudioMetadataControl",   new AudioMetadataControlImpl());
    mControls.put("org.bluray.media.PanningControl",         new PanningControlImpl(this));
    mControls.put("org.bluray.media.SecondaryPanningControl",new PanningControlImpl(this));
    mControls.put("org.bluray.media.PlaybackControl",        new PlaybackControlImpl(this));
    mControls.put("org.bluray.media.PlayListChangeControl",  new PlayListChangeControlImpl(this));
    mControls.put("org.bluray.media.SubtitlingControl",      theSubtitlingControl);
    mControls.put("org.bluray.media.UOMaskTableControl",     new UOMaskTableControlImpl(this));
    mControls.put("org.bluray.media.PiPControl",             new PiPControlImpl(this));
    mControls.put("org.bluray.media.AsynchronousPiPControl", new AsynchronousPiPControlImpl(this));
  }

  // Not part of javax.media.Player API, implemented as a function to be
  //  called directly, ala javax.media.Player.setSource
  public void setSource(final DataSource source)
  throws IOException, IncompatibleSourceException
  {
    if(DEBUG) System.out.println("+BDPlayer.setSource(DataSource) - saving locator for proxy setup");
    try
    {
      // copy the locator for possible use after realize is called
      String url = source.getLocator().toExternalForm();
      mBDLocator = new BDLocator(url);

      // If this is a soundItem then setup a sound timer and gain control,
      // otherwise setup the gain controls for the media file
      if(mBDLocator.isSoundItem())
      {
        mSoundBufferId = mBDLocator.getSoundId();
        if(DEBUG) System.out.println("BDPlayer.setSource(DataSource): AudioDecoder Thread starting");
        mBDSoundTimer = new Timer();
        mControls.put("javax.media.GainControl",      new GainControlImpl(this));
      }
      else
      {

        OverallGainControlImpl overallgain = new OverallGainControlImpl(this);
        mControls.put("javax.media.GainControl",                      overallgain);
        mControls.put("org.bluray.media.OverallGainControl",          overallgain);
        mControls.put("org.bluray.media.PrimaryGainControl",          new PrimaryGainControlImpl(this));
        mControls.put("org.bluray.media.SecondaryGainControl",        new SecondaryGainControlImpl(this));
      } 
      if(DEBUG) System.out.println("-BDPlayer.setSource(DataSource)");
    }
    catch(Exception e)
    {
      System.out.println("BDPlayer.setSource Warning: Exception "+e.getClass().toString()+" thrown.");
      e.printStackTrace();
      throw new IncompatibleSourceException();
    }
  }

  // ---------------------------------------------------------
  // javax.media.Player Methods To Override
  // These throw a NotRealizedError while Unrealized or Realizing
  // ---------------------------------------------------------

  private native void setStopTime(final double seconds);
  public void setStopTime(final Time stoptime)
  {
    if(DEBUG) System.out.println("+BDPlayer.setStopTime("+stoptime+")");
    if(getState() == Player.Unrealized ||
       getState() == Player.Realizing)
    {
      if(DEBUG) System.out.println("-BDPlayer.setStopTime- Throw NotRealizedError");
      throw new NotRealizedError("javax.media.Player setStopTime does not apply to Unrealized player.");
    }
    else if(getState() == Player.Started && mStopTime != Clock.RESET)
    {
      if(DEBUG) System.out.println("-BDPlayer.setStopTime- Throw StopTimeSetError");
      throw new StopTimeSetError("Stop time has been already set for 'Started' Player.");
    }
    else
    {
      if (stoptime == Clock.RESET)
      {
        if(mBDLocator.isSoundItem())
        {
          if(mTimerTask != null)
          {
            mTimerTask.cancel();
            mTimerTask = null;
          }
          if(mBDSoundTimer != null)
          {
            mBDSoundTimer.cancel();
            mBDSoundTimer = null;
          }
        }
        mStopTime = Clock.RESET;
        setStopTime(0.0);
      }
      else
      {
        mStopTime = stoptime;
        setStopTime(stoptime.getSeconds());
        if(mBDLocator.isSoundItem())
        {
          if(mTimerTask != null)
          {
            mTimerTask.cancel();
            mTimerTask = null;
          }
          mTimerTask = new BDSoundPlayerTimerTask(this, stoptime.getSeconds());

          // Schedule the timer if the component is started
          int state = getState();
          if(state == Player.Started)
          {
             if(stoptime.getSeconds() < (System.currentTimeMillis() - mBDSoundPlayerStartMediaTime) / 1000.0)
             {  
               if(mTimerTask != null)
               {
                 mTimerTask.cancel();
                 mTimerTask = null;
               }
               if(mBDSoundTimer != null)
               {
                 mBDSoundTimer.cancel();
                 mBDSoundTimer = null;
               }
               stop();
               notifyStopAtTime(stoptime.getSeconds());
             }
             else
             {  
               long timeToStop = (long)(stoptime.getSeconds()*1000
                   - (System.currentTimeMillis() - mBDSoundPlayerStartMediaTime));
               if(mBDSoundTimer == null)
                 mBDSoundTimer = new Timer();
               mBDSoundTimer.schedule(mTimerTask, timeToStop);
             }  
          }  

        }
      }

      // Tell the listeners we are changing
      StopTimeChangeEvent stce = new StopTimeChangeEvent(this, stoptime);
      controllerUpdate(stce);
      if(DEBUG) System.out.println("-BDPlayer.setStopTime- (end)");
    }
  }

  private native double getPlaybackStopTime();
  public Time getStopTime()
  {
    if(DEBUG) System.out.println("+BDPlayer.getStopTime: "+mStopTime);
    return mStopTime;
  }

  private native double getMediaPlaybackTime();
  public Time getMediaTime()
  {
    // Return the media time. If this is a sound item use the
    // time elapsed since play started, otherwise call down to
    // native to get the seek position from the decoder

    Time mediaTime;

    if(DEBUG) System.out.println("+BDPlayer.getMediaTime()");
    if(isAlreadyRunning())
    {
      if(mBDLocator.isSoundItem())
      {
        long mediaNanoTime = System.currentTimeMillis() - mBDSoundPlayerStartMediaTime;
        mediaNanoTime *= 1000000;
        mediaTime = new Time(mediaNanoTime);
      }
      else
      {
        mediaTime = new Time(getMediaPlaybackTime());
      }
    }
    else
    {
      //if we have been stopped, return the last saved media time
      if(mBDLastMediaTime != 0)
      {
        mediaTime = new Time(mBDLastMediaTime);
      }
      else
      {
        mediaTime = new Time(0L);
      }
    }
    if(DEBUG) System.out.println("+BDPlayer.getMediaTime: "+mediaTime);
    return mediaTime;
  }

  private native void setMediaTime(final double seconds);
  public void setMediaTime(final Time now)
  {
    if(DEBUG) System.out.println("+BDPlayer.setMediaTime("+now+")");
    if(getState() == Player.Unrealized ||
       getState() == Player.Realizing)
    {
      if(DEBUG) System.out.println("BDPlayer.setMediaTime- Throw NotRealizedError");
      throw new NotRealizedError("javax.media.Player setMediaTime does not apply to Unrealized player.");
    }
    else
    {
      if (getState() == Player.Started)
      {
        // Notify the restarting event
        RestartingEvent re = new RestartingEvent(this, Player.Started, Player.Prefetching,
                                          Player.Started, getMediaTime());
        controllerUpdate(re);
      }
      if(isAlreadyRunning())
      {
        setMediaTime(now.getSeconds());
        mBDPlayerStartTime = NO_MEDIA_TIME_SET;
      }
      else
      {
        // save the value to reset the player after realize is finished;
        // until then it is the media time reported.
        mBDPlayerStartTime = now.getSeconds();
        mBDLastMediaTime = now.getNanoseconds();
      }

      // Notify the media time set event
      MediaTimeSetEvent mtse = new MediaTimeSetEvent(this, now);
      controllerUpdate(mtse);
      if(DEBUG) System.out.println("-BDPlayer.setMediaTime (end)");
    }
  }

  public long getMediaNanoseconds()
  {
    long mediaTime = 0;
    if(DEBUG) System.out.println("+BDPlayer.getMediaNanoseconds()");
    if(isAlreadyRunning())
    {
      if(mBDLocator.isSoundItem())
      {
        mediaTime = System.currentTimeMillis() - mBDSoundPlayerStartMediaTime;
        mediaTime *= 1000000;
      }
      else
      {
        if(mBDPlayerStartTime != NO_MEDIA_TIME_SET && getMediaPlaybackTime() == 0.0)
        {
          mediaTime = (new Time(mBDPlayerStartTime)).getNanoseconds();
        }
        else
        {
          mediaTime = (new Time(getMediaPlaybackTime())).getNanoseconds();
        }
      }
      if(DEBUG) System.out.println("+BDPlayer.getMediaNanoseconds: "+mediaTime);
    }
    return mediaTime;
  }

  public float getRate()
  {
    if(DEBUG) System.out.println("+BDPlayer.getRate");
    float rate;
    if(mBDLocator.isSoundItem())
      rate = 1.0f;
    else
      rate = nativeGetRate();
    if(DEBUG) System.out.println("-BDPlayer.getRate: rate = "+rate);
    return rate;
  }

  public void resetRate()
  {
    if(DEBUG) System.out.println("+BDPlayer.resetRate");
    mBDPlaybackRate = 1.0;
    if(DEBUG) System.out.println("-BDPlayer.resetRate (end)");
  }

  public float setRate(final float newFactor)
  {
    if(DEBUG) System.out.println("+BDPlayer.setRate: "+newFactor);
    if(getState() == Player.Unrealized ||
       getState() == Player.Realizing)
    {
      if(DEBUG) System.out.println("BDPlayer.setRate- Throw NotRealizedError");
      throw new NotRealizedError("javax.media.BDPlayer setRate does not apply to unrealized player.");
    }
    else
    {
      float oldRate    = 1.0f;
      float actualRate = 0.0f;
      if(mBDLocator.isSoundItem())
      {
        actualRate = 1.0f;
      }
      else
      {
        oldRate    = getRate();
        actualRate = nativeSetRate(newFactor);

        if(DEBUG) System.out.println("BDPlayer.setRate: nativeRate: "+actualRate);

        if( oldRate != actualRate )
        {
          RateChangeEvent rce = new RateChangeEvent(this, actualRate);
          if(DEBUG) System.out.println("BDPlayer.setRate: controllerUpdate RateChangeEvent: "+actualRate);
          controllerUpdate(rce);

          if (getState() == Player.Started)
          {
            // Notify the restarting event
            RestartingEvent re = new RestartingEvent(this, Player.Started, Player.Prefetching,
                                            Player.Started, getMediaTime());
            controllerUpdate(re);
          }
        }
      }
      mBDPlaybackRate = actualRate;
      if(DEBUG) System.out.println("-BDPlayer.setRate:"+actualRate);
      return actualRate;
    }
  }

  public Time getSyncTime()
  {
    if(DEBUG) System.out.println("BDPlayer.getSyncTime:");
    return new Time(getMediaPlaybackTime());
  }

  private native double getPlaybackDuration();
  public Time getDuration()
  {
    if(DEBUG) System.out.print("+BDPlayer.getDuration: "+getPlaybackDuration());
    Time duration = Duration.DURATION_UNKNOWN;
    if(getPlaybackDuration() != 0.0)  // same as playback duration
    {
      if (getState() == Player.Started)
         duration = new Time(getPlaybackDuration());
    }
    if(DEBUG) System.out.print(" translated to "+getPlaybackDuration()+"\n");
    return duration;
  }

  public Locator[] getServiceContentLocators()
  {
    Locator[] locators = null;

    if(mBDLocator == null)
    {
      locators = new Locator[0];
    }
    else
    {
      // generate the array of locators to access this movie
      String mediaLocatorPreamble = mBDLocator.toExternalForm();
      // Make sure there are no embedded ampersands
      mediaLocatorPreamble = mediaLocatorPreamble.replace('&','.');
      String subtitleMarker       = "";

      // if a subtitle marker is present, it gets its own locator
      int subTemp = mediaLocatorPreamble.indexOf(".P:");
      int locatorCount = 2; // always have A and V
      if(subTemp >= 0)  // P: is found
      {
        int temp = mediaLocatorPreamble.indexOf('.', subTemp+1);
        if (temp == -1)  // 'P:' is the end of the locator
        {
          subtitleMarker = mediaLocatorPreamble.substring(subTemp);
        }
        else
        {
          subtitleMarker = mediaLocatorPreamble.substring(subTemp,temp);
        }
        mediaLocatorPreamble = mediaLocatorPreamble.substring(0,subTemp);
        ++locatorCount;
      }
      locators = new Locator[locatorCount];

      // get or make the audio portion
      String audioMarker = ".A1:1"; // assume A1:1 until otherwise discovered
      subTemp = mediaLocatorPreamble.indexOf(".A1:");
      if(subTemp >= 0)  // there is something after A1:
      {
        int temp = mediaLocatorPreamble.indexOf('.', subTemp+1);
        if (temp == -1)  // be paranoid - 'A1:' is the end of the locator
        {
          audioMarker = mediaLocatorPreamble.substring(subTemp);
        }
        else
        {
          audioMarker = mediaLocatorPreamble.substring(subTemp,temp);
        }
        mediaLocatorPreamble = mediaLocatorPreamble.substring(0,subTemp) + mediaLocatorPreamble.substring(subTemp + audioMarker.length());
      }  // else we'll use the default on the line above

      // get or make the video portion
      String videoMarker = ".V1:1"; // assume V1:1 until otherwise discovered
      subTemp = mediaLocatorPreamble.indexOf(".V1:");
      if(subTemp >= 0)  // there is something after V1:
      {
        int temp = mediaLocatorPreamble.indexOf('.', subTemp+1);
        if (temp == -1)  // be paranoid - 'V1:' is the end of the locator
        {
          videoMarker = mediaLocatorPreamble.substring(subTemp);
        }
        else
        {
          videoMarker = mediaLocatorPreamble.substring(subTemp,temp);
        }
        mediaLocatorPreamble = mediaLocatorPreamble.substring(0,subTemp);
      }  // else we'll use the default on the line above

      // get or make the item/mark portion
      String itemMarker = ".ITEM:0";  // assume ITEM:0 until otherwise discovered
      subTemp = mediaLocatorPreamble.indexOf(".ITEM");
      if(subTemp >= 0)  // there is an ITEM
      {
        int temp = mediaLocatorPreamble.indexOf('.', subTemp+1);
        if (temp == -1)  // be paranoid - 'ITEM' is the end of the locator
        {
          itemMarker = mediaLocatorPreamble.substring(subTemp);
        }
        else
        {
          itemMarker = mediaLocatorPreamble.substring(subTemp,temp);
        }
        mediaLocatorPreamble = mediaLocatorPreamble.substring(0,subTemp);
      }
      else  // check for MARK - if so, then just use it
      {
        subTemp = mediaLocatorPreamble.indexOf(".MARK:");
        if(subTemp >= 0)  // there is a MARK
        {
          itemMarker = "";
        }
      }


      try
      {
        locators[0] = new BDLocator(mediaLocatorPreamble+itemMarker+videoMarker);
        locators[1] = new BDLocator(mediaLocatorPreamble+itemMarker+audioMarker);
        if(subtitleMarker.length() > 0)
        {
          locators[2] = new BDLocator(mediaLocatorPreamble+itemMarker+subtitleMarker);
        }
      }
      catch (InvalidLocatorException ile)
      {
        ile.printStackTrace();
      }
    }

    return locators;
  }

  // ---------------------------------------------------------
  // Below is the JNI declared native mappings from the
  // BDPlayer Class C++ object
  // ---------------------------------------------------------

  // Bluray Player's non-privileged and restricted native calls
  protected native void playRealizing();
  protected native void playStart0(final boolean waitForMediaTime);
  protected native void playStop0();
  protected native void close0(final boolean isSound);
  protected native void nativeCloseVideo();

  protected void playStop()
  {
    if(DEBUG) System.out.println("+BDPlayer.playStop");
    if(mBDLocator.isSoundItem())
    {
      if(mTimerTask != null)
      {
        mTimerTask.cancel();
        mTimerTask = null;
      }
      if(mBDSoundTimer != null)
      {
        mBDSoundTimer.cancel();
        mBDSoundTimer = null;
      }
    }
    mBDLastMediaTime = getMediaNanoseconds();   // save the current position for media time query
    playStop0();
    if(DEBUG) System.out.println("-BDPlayer.playStop");
  }

  protected void playStart(final boolean waitForMediaTime)
  {
    if(DEBUG) System.out.println("-BDPlayer.playStart("+waitForMediaTime+")");
    if(mBDLocator.isSoundItem())
    {
      if(DEBUG) System.out.println("  getMediaNanoseconds(): "+waitForMediaTime);
      mBDSoundPlayerStartMediaTime = System.currentTimeMillis();
      if(DEBUG) System.out.println("  (start) mMediaTimerHadTime = "+mBDSoundPlayerStartMediaTime);
      if(DEBUG) System.out.println("  (start) mediaNanoTime      = "+getMediaNanoseconds());
      if(mStopTime != Clock.RESET)
      {
        if(mBDSoundTimer == null)
          mBDSoundTimer = new Timer();
        mTimerTask = new BDSoundPlayerTimerTask(this, mStopTime.getSeconds());
        mBDSoundTimer.schedule(mTimerTask, (long)(mStopTime.getSeconds()*1000));
      }
    }
    playStart0(waitForMediaTime);
    if(DEBUG) System.out.println("-BDPlayer.playStart(end) "+mTimerTask+", "+mBDSoundTimer+", "+mStopTime);
  }

  protected void playRealize()
  {
    if(DEBUG) System.out.println("+BDPlayer.playRealize");
    playRealizing();
    realizeComplete(null);
    if(DEBUG) System.out.println("-BDPlayer.playRealize");
    if(DEBUG_STACK) (new Exception("playRealize")).printStackTrace();
  }

  protected void playPrefetch()
  {
    if(!mBDLocator.isSoundItem())
    {
      HScreen defaultscreen = HScreen.getDefaultHScreen();
      HVideoDevice vdev = defaultscreen.getDefaultHVideoDevice();
      if (vdev.reserveDevice(mHvideoDeviceHolder))
      {
        mHVideoDeviceReserved = true;
        if(DEBUG) System.out.println("BDPlayer: playPrefetch - Reserving the video device succeeded");

        if(mResourceWithdrawEventSent)
        {
          mResourceWithdrawEventSent = false;
          ResourceReturnedEvent evt = new ResourceReturnedEvent(this);
          if(DEBUG) System.out.println("BDPlayer: playPrefetch - ResourceReturnedEvent notifyResourceAvailable ->HAcAppManager: "+mResourceWithdrawEventSent);
          controllerUpdate(evt, false);
        }
      }
    }
    prefetchComplete(null);
    if(DEBUG) System.out.println("BDPlayer.playPrefetch");
  }

  protected void playDeallocate()
  {
    if (getState() == Player.Prefetched)
    {
      if(!mBDLocator.isSoundItem())
      {
        if(mHVideoDeviceReserved)
        {
          mHVideoDeviceReserved = false;
          HScreen defaultscreen = HScreen.getDefaultHScreen();
          HVideoDevice vdev = defaultscreen.getDefaultHVideoDevice();
          vdev.releaseDevice();
          if(DEBUG) System.out.println("BDPlayer: playDeallocate - Dellocating the video device");
        }
      }
    }
  }

  protected void playClose()
  {
    if(DEBUG) System.out.println("+BDPlayer.playClose");
    if(mBDLocator.isSoundItem())
    {
      close0(false);
      if(mTimerTask != null)
      {
        mTimerTask.cancel();
        mTimerTask = null;
      }
      if(mBDSoundTimer != null)
      {
        mBDSoundTimer.cancel();
        mBDSoundTimer = null;
      }
    }
    else if(mBDLocator.isPlayListItem())
    {
      // Clear all MediaTimerEvent when Play List is closed.
      MediaTimeEventControlImpl mediaTimeEventControl = (MediaTimeEventControlImpl)getControl("org.davic.media.MediaTimeEventControl");
      if (null != mediaTimeEventControl)
         mediaTimeEventControl.doClearNotifyWhenList();
      
      nativeCloseVideo();
    }
    if(DEBUG) System.out.println("-BDPlayer.playClose (end)");
  }

  public void notifyEndOfSoundEvent()
  {
    if(mBDLocator.isSoundItem())
    {
      notifyEndOfMediaEvent(getDuration().getSeconds());
    }
  }

  public void notifyCloseSoundEvent()
  {
    if(mBDLocator.isSoundItem())
    {
      notifyCloseEvent();
      close0(true);
    }
  }

  public void dispose()
  {
    if(DEBUG) System.out.println("BDPlayer.dispose(begin): "+this);

    super.dispose();

    if(DEBUG) System.out.println("BDPlayer.dispose(end)");
  }

  protected void finalize() throws Throwable
  {
    if(DEBUG) System.out.println("BDPlayer.finalize(begin)");
    close();
    super.finalize();
    if(DEBUG) System.out.println("BDPlayer.finalize(end)");
  }
}
