package org.bluray.ui;

import com.syrafen.awt.SonicGraphics;
import com.syrafen.bluray.ti.selection.TitleManager;
import com.sun.tv.ServiceContextFactoryImpl;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.media.Time;
import javax.tv.service.selection.ServiceContextFactory;

/**
 * <P><span class="strong">Synchronized Frame Accurate Animation</span>
 */
public class SyncFrameAccurateAnimation extends FrameAccurateAnimation {

  // Data members
  private int mNativeFAA; 
  private long mLastStartedFrame = 0;
  private long mLastFinishedFrame = -1;
  private SonicGraphics mLastFrameGraphics = null;

  // For debugging:
  private static boolean DEBUG=false;

  /**
   * Create an animation instance with the specified number of animation
   * frames, frame size, and starting/ending times.
   * @param size the size of each frame of the animation, in number of
   * pixels.
   * @param numFrames the number of animation frames, where each frame
   * can be accessed by number from 0 to (numFrame - 1).
   * @param params frame rate, threading, and timing parameters.
   * @throws NullPointerException if size or params is null
   * @throws IllegalArgumentException if numFrames < 1, params.scaleFactor
   * is 0, params.repeatCount length is not equal to numFrames or contains
   * a value < 1, threadPriority is not in the range 1 to 10, or if
   * params.lockedToVideo is true.
   */ 
  public static SyncFrameAccurateAnimation 
    getInstance(Dimension size, int numFrames, 
    AnimationParameters params) 
    throws NullPointerException, IllegalArgumentException {
    // Input Check
    if (size ==null) {
      throw new NullPointerException("Input Size in " +
        "SyncFrameAccurateAnimation is null");
    }
    if (params ==null) {
      throw new NullPointerException("Input Animation Parameter in " +
        "SyncFrameAccurateAnimation is null");
    }
    if (numFrames<1) {
      throw new IllegalArgumentException("The number of frames in " +
        "SyncFrameAccurateAnimation is below 1");
    }
    if (params.scaleFactor==0) {
      throw new IllegalArgumentException("Can't scale animation to 0%!");
    }
    if (params.repeatCount!=null) {
      if (params.repeatCount.length != numFrames) {
        throw new IllegalArgumentException("The number of frames and " +
          "the array length differs");
      }
      for (int i=0; i<params.repeatCount.length; i++) {
        if (params.repeatCount[i]<1) {
          throw new IllegalArgumentException("FAA can't have a " +
            "repeat count less than 1");
        }
      }
    }
    if (params.threadPriority<Thread.MIN_PRIORITY
        || params.threadPriority>Thread.MAX_PRIORITY) {
      throw new IllegalArgumentException("Illegal Thread priority");
    }
    if (params.lockedToVideo) {
      throw new IllegalArgumentException ("SFAA cannot be locked to vidoe");
    }
    // Create an instance of this class
    return new SyncFrameAccurateAnimation(size, numFrames, params);
  }
  
  /*
   *  Create a native FAA with the given parameters
   *  @return A handle to the native object
   */
  public native int createNativeFAA(
    int height, int width, int numBuffers, long startTime, long endTime, 
    int[] repeatCount, int scaleFactor, int threadPriority);
  

  /**
   * Constructor.
   * See {@link #getInstance(java.awt.Dimension, int,
   * FrameAccurateAnimation.AnimationParameters)}
   */
  private SyncFrameAccurateAnimation(Dimension size, int numBuffers,
    AnimationParameters params) {
    super(params);
    setSize(size.width, size.height);  // Size must be set here to do
                                       //  comparison against FAA buffers
    long lStartTime=0;
    long lEndTime=0;
    if (DEBUG) System.out.println("SyncFrameAccurateAnimation.<init> " +
      "Debug:  Entering. Passed args are: Size is " +
      size.width + ", " + size.height + "; Num buffers are " +
      numBuffers + "; Animation params are " +
      (mAniParams.toString()) + "\n");
    if (null != mAniParams.faaTimer) {
      lStartTime=  mAniParams.faaTimer.getStartTime().getNanoseconds();
      lEndTime = mAniParams.faaTimer.getStopTime().getNanoseconds();
    }
    mNativeFAA = createNativeFAA(size.height, size.width, numBuffers,
      lStartTime, lEndTime, mAniParams.repeatCount,
      mAniParams.scaleFactor, 
      mAniParams.threadPriority);
    if (DEBUG) System.out.println("SyncFrameAccurateAnimation.<init> " +
      "Debug:  Returning after calling createNativeAA.");
  }

  /**
   * Gets the Time object for the requested animation frame, computed from
   * the timer's start time and the frame rate.
   * @param animationFrame an animation frame number.
   * @return a Time object representing the time-point on the timeline
   * at which the screen refresh occurs following a call to
   * <code>finishDrawing()</code> for the frame whose number is
   * <code>animationFrame</code>.  Returns null if no service context
   * factory or title manager is available, or if the play list player
   * has not started.
   * @throws IllegalArgumentException if animationFrame < 0.
   * @throws IllegalStateException if this animation is not running.
   */
  public Time getAnimationFrameTime(long animationFrame) 
      throws IllegalStateException { 
    if (isAnimated() && null != mAniParams.faaTimer) {
      if (animationFrame <0) {
        throw new IllegalArgumentException("getAnimationFrameTime should " +
          "be must with a number >= 0");
      }
      ServiceContextFactoryImpl scf = (ServiceContextFactoryImpl)
          ServiceContextFactory.getInstance();
      if (scf == null) {
        if (DEBUG)
          System.out.println("SyncFrameAccurateAnimation.getAnimation" +
            "FrameTime: ServiceContextFactory instance is null!");
        return null;
      }
      TitleManager titleManager = scf.getTitleManager();
      if (titleManager == null) {
        if (DEBUG)
          System.out.println("SyncFrameAccurateAnimation.getAnimation" +
            "FrameTime: titleContext instance is null!");
        return null;
      }
      if (!titleManager.isPlayListPlayerStarted()) {
        if (DEBUG)
          System.out.println("SyncFrameAccurateAnimation.getAnimation" +
            "FrameTime: Play List Player didn't start. Video is not playing!");
        return null;
      }
      double d= (double) animationFrame/getFrameRate();
      return new Time(mAniParams.faaTimer.getStartTime().getSeconds()+d);
    } //end if
    else {
      throw new IllegalStateException("FAA must be running before calling " +
        "getAnimationFrameTime");
    }
  } //end method
  
  public int getNativeFAA () { return mNativeFAA; };
  
  /**
   * Given a frameNumber, return the corresponding buffer number used
   * by this FAA.
   * @param frameNumber the animation frame number to retrieve
   * @return the number of the underlying buffer number used by the animation
   * frame number passed in.
   * @throws IllegalArgumentException if frameNumber < 0.
   */
  public native int getBufferNumber(long frameNumber);


  /**
   * Locks a video plane buffer for access in order to render the animation
   * frame identified by <code>animationFrameNumber</code> using a
   * paint-like call.  When this method returns, the video plane buffer must be
   * completely erased in order that the programmer may draw a previous
   * animation frame to it for the purpose of building animations incrementally.
   * The completeness of the erasing operation is not important, although it
   * must appear completely erased at the end of any call to
   * <code>finishDrawing()</code>.
   * @param animationFrameNumber an animation frame number.
   * @return the Graphics2D drawing surface.  The clipping region of the
   * Graphics2D surface returned will be for the entire size of the
   * animation frame.
   * @throws IllegalArgumentException if animationFrame < 0, or if
   * <code>animationFrameNumber</code> was previously called with this method
   * and <code>finishDrawing()</code> was not called (repeatedly) for that
   * animation frame.
   */
  public Graphics2D startDrawing(long animationFrameNumber)
      throws IllegalArgumentException {
      
    if (DEBUG)
      System.out.println("SyncFrameAccurateAnimation.startDrawing " +
        "Debug: Entering. FrameNumber = " +
        animationFrameNumber + " mLastStartedFrame = " + 
        mLastStartedFrame);
      
    if (DEBUG && (animationFrameNumber==0))
	    Thread.dumpStack();
    
    if (animationFrameNumber < 0) {
      throw new IllegalArgumentException();
    }
    if ( (animationFrameNumber < mLastStartedFrame)
           ||
         ((animationFrameNumber == mLastFinishedFrame)
           && (mLastFinishedFrame >= 0))
       ) {
      throw new IllegalArgumentException();
    }
    if (null != mLastFrameGraphics) {
      if (DEBUG)
        System.out.println("SyncFrameAccurateAnimation.startDrawing " +
          "Debug: Entering. frameNumber = " + animationFrameNumber + 
          " - Graphics is already allocated, throwing IllegalArgEx");
      throw new IllegalArgumentException("SFAA invalid Graphics object!");
    }
    if (DEBUG) System.out.println("SyncFrameAccurateAnimation." +
      "startDrawing Debug: About to call startDrawingNative.");
    int psd = startDrawingNative(animationFrameNumber);
    if (DEBUG) System.out.println("SyncFrameAccurateAnimation." +
      "startDrawing Debug: Back from startDrawingNative with psd " +
      psd + ".");
    if (0 == psd) { // Wasn't able to get a graphics context -- do
        // garbage collection and try again
      System.gc();
      psd = startDrawingNative(animationFrameNumber);
    }
    mLastFrameGraphics = new SonicGraphics(psd,false);
    mLastStartedFrame = animationFrameNumber;
    
    if (DEBUG) System.out.println("SyncFrameAccurateAnimation." +
      "startDrawing Debug: Returning SonicGraphics " +
      mLastFrameGraphics + ".");
    
    return mLastFrameGraphics;
  }
  
  private native int startDrawingNative(long animationFrameNumber);

  /**
   * Inform the implementation that rendering into the buffer used
   * for animation frame <code>animationFrameNumber</code> is complete.
   * @param animationFrameNumber an animation frame number.
   * @return <code>true</code> if the request can be fulfilled in time
   * (late) for the next vsync event;
   * <code>false</code> if it can not be completed in time for the next
   * vsync event.
   * @throws IllegalArgumentException if <code>animationFrameNumber</code>
   * was not previously passed to <code>startDrawing()</code>
   */
  public boolean finishDrawing(long animationFrameNumber)
      throws IllegalArgumentException {
      
    if (null == mLastFrameGraphics) {
      if (DEBUG) System.out.println("finishDrawing " + 
        "frameNumber = " + animationFrameNumber + " - Graphics is invalid");
      throw new IllegalArgumentException("SFAA invalid Graphics object!");
    }
    if (mLastStartedFrame != animationFrameNumber) {
      if (DEBUG) System.out.println("finishDrawing " +
        "frameNumber = " + animationFrameNumber + " mLastStartedFrame = " +
        mLastStartedFrame);
      throw new IllegalArgumentException("SFAA finish before start!");
    }
    if (animationFrameNumber == mLastFinishedFrame) {
      if (DEBUG) System.out.println("finishDrawing frameNumber = " + 
        animationFrameNumber + " mLastFinishedFrame = " +
        mLastFinishedFrame);
      throw new IllegalArgumentException("SFAA finishDrawing() already " +
        "called for this frame");
    }
    mLastFinishedFrame = animationFrameNumber;
    boolean retval = finishDrawingNative(animationFrameNumber);
    if (DEBUG) System.out.println("finishDrawing frameNumber = " +
      animationFrameNumber + ", result = " + retval +
      ", mLastStartedFrame = " + mLastStartedFrame);
    mLastFrameGraphics.dispose();
    mLastFrameGraphics = null;
    return retval;
  }

  public native boolean finishDrawingNative(long animationFrameNumber)
    throws IllegalArgumentException;

  /**
   * Inform the implementation that rendering into the buffer used
   * for animation frame <code>animationFrameNumber</code> is complete,
   * but provide updateArea as a hint of which portion of the animation
   * have changed.
   * @param animationFrameNumber an animation frame number.
   * @param updateArea an array of rectangles for which update is needed.
   * The array list the union of which should
   * completely encompass the non-alpha area that has changed since the
   * previous animation frame number was returned with this method or with
   * <code>finishDraw()</code>, or startDrawing.
   * @return <code>true</code> if the request can be fulfilled in time
   * (late) for the next vsync event;
   * <code>false</code> if it can not be completed in time for the next
   * vsync event.
   * @throws IllegalArgumentException if <code>animationFrameNumber</code>
   * was not previously passed to <code>startDrawing()</code>, or if the
   * regions in updateArea lie outside the valid frame area in the
   * Graphics2D object passed to <code>startDraw()</code>.
   */
  public boolean finishDrawing(long animationFrameNumber, Rectangle[] updateArea)
      throws IllegalArgumentException {
    if (null == updateArea || 0 == updateArea.length) // no hint: the whole frame
      return finishDrawing(animationFrameNumber);
    if (null == mLastFrameGraphics) {
      if (DEBUG) System.out.print("finishDrawing " + 
          "frameNumber = " + animationFrameNumber + " - Graphics is invalid" +
          "\n");
      throw new IllegalArgumentException("SFAA invalid Graphics object!");
    }
    if (mLastStartedFrame != animationFrameNumber) {
      if (DEBUG) System.out.print("finishDrawing " +
        "frameNumber = " + animationFrameNumber + " mLastStartedFrame = " +
        mLastStartedFrame + "\n");
      throw new IllegalArgumentException("SFAA finsih before start!");
    }
    if (animationFrameNumber == mLastFinishedFrame) {
      if (DEBUG) System.out.print("finishDrawing frameNumber = " +
        animationFrameNumber + " mLastFinishedFrame = " +
	      mLastFinishedFrame + "\n");
      throw new IllegalArgumentException("SFAA finishDrawing() already " +
                "called for this frame");
    }
    // Only the first rectangle of updateArea is passed to the native side
    boolean retval = finishDrawingRectNative(animationFrameNumber,
          updateArea[0].x, updateArea[0].y, updateArea[0].height,
          updateArea[0].width);
    mLastFinishedFrame = animationFrameNumber;
    mLastFrameGraphics.dispose();
    mLastFrameGraphics = null;
    return retval;
  }

  public native boolean finishDrawingRectNative(long animationFrameNumber,
          int x, int y, int height, int width)
          throws IllegalArgumentException;

  /**
   * Start the animation. The animation will wait for startTime then
   * operate at the specified frame rate and end at the specified endTime.
   */
  public void start() {
    if (DEBUG) System.out.println("SyncFrameAccurateAnimation.start() " +
      "Debug: Entering.");
    nativeStart();
    if (DEBUG) System.out.println("SyncFrameAccurateAnimation.start() " +
      "Debug: Returning after calling nativeStart.");
  }

  private native void nativeStart();

  /**
   * Stop the animation 
   */
  public void stop() {
    if (DEBUG) System.out.println("SyncFrameAccurateAnimation.stop() " +
      "Debug: Entering.");
    nativeStop();
    if (DEBUG) System.out.println("SyncFrameAccurateAnimation.stop() " +
      "Debug: Returning after calling nativeStop.");
  }

  private native void nativeStop();
  
  /**
   * Returns the animation frame rate in frames per second that was set by the
   * <code>getInstance</code> method of the derived class
   * (MultiFrameAnimation, SingleFrameAnimation, or
   * FrameAccurateAnimation) being queried.
   */
  public native float getFrameRate();

  /**
   * Gets whether this animation is running
   * @return true if the FAA animation call <code>start()</code> has been called, but
   * <code>stop()</code> has not been called since.
   * false otherwise.
   */
  public native boolean isAnimated();

  /** Sets the Java thread priority for the animation rendering thread. */
  public native void setThreadPriority(int threadPriority); 
                               // NOTE: this is a Java thread priority
  /** Gets the Java thread priority for the animation rendering thread. */
  public native int getThreadPriority();

  /**
   * When the first buffer is drawn to the screen, the timer for the next
   * frame is adjusted.  If the buffer isn't drawn within the next frame
   * time, both buffers will be skipped (one because it was skipped over,
   * and one because the native code is busy drawing that buffer to the
   * screen)
   */
  public native void paint (Graphics g);

  /**
   *  Reset this FAA's start and stop times.  Any running FAA will be
   *  stopped, then restarted with the new timer's times.  If the passed
   *  FAATimer param is null, the start/stop times are cleared and the
   *  FAA stays stopped.
   */     
  public void resetStartStopTime (FrameAccurateAnimationTimer newTimer) {
    stop();
    mAniParams.faaTimer = newTimer;
    if (null != newTimer) {
      setStartStopTimes (newTimer.getStartTime().getNanoseconds(), 
        newTimer.getStopTime().getNanoseconds());
      start();
    }
    else {
      setStartStopTimes (0, 0);
      stop(); // Won't be able to restart FAA until it's
      // locked down to 
      // a start/stop time
    }
  }
    
  /**
   *   Set the start and stop time for this FAA.
   */    
  protected native void setStartStopTimes(long startTime, long stopTime);

  /**
   * Gets the number of completed animation frames. For synchronous FAA, 
   * getCompletedFrameCount may be greater than the number of animation 
   * frames actually created if the application has skipped some animation 
   * frames because its timer loop was late or if the implementation was 
   * late in performing the animation (i.e. if the FAA starttime was in
   * the past when <code>start()</code>was called).
   */
  public native long getCompletedFrameCount();

  /**
   * Cleans up all native allocations -- should not call any FAA methods
   * after calling this
   */
  public void destroy() {
    if (null != mLastFrameGraphics) {
      mLastFrameGraphics.dispose();
      mLastFrameGraphics = null;
    }
    if (0 != mNativeFAA) {
      if (DEBUG) System.out.print("     About to call nativeDestroy\n");
      nativeDestroy();
    }
    else {
      if (DEBUG) System.out.print("     Can't destroy() -- " +
          "nativeDestroy already called for this FAA\n"); 
    }
    mNativeFAA = 0;
  }

  public native void nativeDestroy();

  public void setBounds( Rectangle r ) {
    super.setBounds( r );
    nativeSetBounds( r.x, r.y, r.width, r.height );
  }  

  public void setBounds( int x, int y, int width, int height ) {
    super.setBounds( x, y, width, height );
    nativeSetBounds( x, y, width, height );
  }

  public void setVisible( boolean b ) {
    if (DEBUG) System.out.println("SyncFrameAccurateAnimation." +
      "setVisible Debug:  Entering with visible param " + b +
      ", about to call super.");
    super.setVisible(b);
    if (DEBUG) System.out.println("SyncFrameAccurateAnimation." +
      "setVisible Debug: Back from super.setVisible, about to call nativeSetVisible");
    nativeSetVisible(b);
    if (DEBUG) System.out.println("SyncFrameAccurateAnimation." +
      "setVisible Debug: Back from nativeSetVisible, returning.");
  }

  public native void nativeSetBounds( int x, int y, int width, int height );
  public native void nativeSetVisible( boolean visible );
}
