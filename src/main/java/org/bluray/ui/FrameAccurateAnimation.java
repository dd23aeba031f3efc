/*
 * Abstract AWT component that keeps the AnimationParameters it is built with. Subclasses supply
 * start, stop, frame timing, frame rate, completed-frame counting, thread priority, timer reset
 * and teardown.
 */
package org.bluray.ui;

import java.awt.Component;

import javax.media.Time;

/**
 * An animation whose frames are shown in step with the video frames.
 */
public abstract class FrameAccurateAnimation extends Component
{
	protected AnimationParameters mAniParams;

	protected FrameAccurateAnimation(AnimationParameters params)
	{
		super();
		// Keeps the caller's object rather than a copy, so later writes to its public fields show
		// through mAniParams; a null params is stored as is.
		mAniParams = params;
	}

	public abstract Time getAnimationFrameTime(long animationFrame) throws IllegalStateException;

	public abstract void start();

	public abstract void stop();

	public abstract float getFrameRate();

	public abstract boolean isAnimated();

	public abstract void setThreadPriority(int threadPriority);

	public abstract int getThreadPriority();

	public abstract void resetStartStopTime(FrameAccurateAnimationTimer newTimer);

	public abstract long getCompletedFrameCount();

	public abstract void destroy();
}
