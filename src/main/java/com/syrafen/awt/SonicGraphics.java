package com.syrafen.awt;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.dvb.ui.DVBGraphics;

/**
 * The graphics context handed out for a host drawing surface, and the holder of the user's
 * default font size.
 */
public class SonicGraphics extends DVBGraphics
{
	// The "Default Font Size" user preference (MHP default)
	private static int		mDefaultFontSize	= 26;

	private int			mSurface;

	// The buffer drawn into, which the host takes over and shows when the frame is finished
	private BufferedImage		mImage;

	// Drawing goes to a cleared buffer of the surface's size
	public SonicGraphics(int surface, boolean owner)
	{
		this(surface, new BufferedImage(getSurfaceWidth(surface), getSurfaceHeight(surface), BufferedImage.TYPE_INT_ARGB));
	}

	private SonicGraphics(int surface, BufferedImage image)
	{
		super(image.createGraphics());
		mSurface = surface;
		mImage = image;
		setClip(0, 0, image.getWidth(), image.getHeight());
	}

	// The size of the host's drawing surface
	private static native int getSurfaceWidth(int surface);

	private static native int getSurfaceHeight(int surface);

	public String toString()
	{
		return getClass().getName() + "[surface=" + mSurface + "]";
	}

	public static synchronized int getDefaultFontSize()
	{
		return mDefaultFontSize;
	}

	public static synchronized void setDefaultFontSize(int size)
	{
		if (size > 0)
		{
			mDefaultFontSize = size;
		}
	}
}
