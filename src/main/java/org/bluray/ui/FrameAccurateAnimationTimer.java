package org.bluray.ui;

import javax.media.Time;

/**
 * The times on the media timeline at which a frame-accurate animation starts and stops.
 */
public class FrameAccurateAnimationTimer
{
	private Time	mStartTime;
	private Time	mStopTime;

	private FrameAccurateAnimationTimer(Time startTime, Time stopTime)
	{
		mStartTime = startTime;
		mStopTime = stopTime;
	}

	public static FrameAccurateAnimationTimer getFixedInstance(Time startTime, Time stopTime)
	{
		if (startTime == null || stopTime == null)
		{
			throw new NullPointerException();
		}
		return new FrameAccurateAnimationTimer(startTime, stopTime);
	}

	public Time getStartTime()
	{
		return mStartTime;
	}

	public Time getStopTime()
	{
		return mStopTime;
	}
}
