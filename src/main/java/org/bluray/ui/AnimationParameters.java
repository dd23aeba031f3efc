package org.bluray.ui;

/**
 * Frame rate, threading and timing parameters of a frame-accurate animation.
 */
public class AnimationParameters
{
	public int threadPriority = Thread.NORM_PRIORITY;

	// 1 runs at the video frame rate, n at 1/n of it
	public int scaleFactor = 1;

	// Display count of each animation frame, or null for once each
	public int[] repeatCount = null;

	public boolean lockedToVideo = false;

	// Start and stop times on the media timeline, or null
	public FrameAccurateAnimationTimer faaTimer = null;
}
