package com.renvira.havi.ui;

import com.renvira.havi.ui.port.generic.Screen;
import com.syrafen.awt.SonicGraphics;

import java.awt.Font;
import java.awt.Toolkit;

import org.havi.ui.HScreen;
import org.havi.ui.HScreenRectangle;

/**
 * Entry point from the HAVi API into the port: hands out the screens and the shared defaults.
 */
public class HaviToolkit
{
	private static HaviToolkit mToolkit = null;

	// Largest difference at which two normalized coordinates count as equal
	private static final float EPSILON = 0.0001f;

	private static final String DEFAULT_FONT_NAME = "Tiresias";

	// Must not build the screens: the screen build itself calls getToolkit()
	private HaviToolkit()
	{
	}

	public static synchronized HaviToolkit getToolkit()
	{
		if (mToolkit == null)
		{
			mToolkit = new HaviToolkit();
		}
		return mToolkit;
	}

	// The port's statics, not HScreen's, which call back here
	public HScreen[] getHScreens()
	{
		return Screen.getHScreens();
	}

	public HScreen getDefaultHScreen()
	{
		return Screen.getDefaultHScreen();
	}

	public boolean isEqual(HScreenRectangle r1, HScreenRectangle r2)
	{
		if (r1 == null || r2 == null)
		{
			return r1 == r2;
		}
		return Math.abs(r1.x - r2.x) < EPSILON && Math.abs(r1.y - r2.y) < EPSILON
			&& Math.abs(r1.width - r2.width) < EPSILON && Math.abs(r1.height - r2.height) < EPSILON;
	}

	public Font getDefaultFont()
	{
		return new Font(DEFAULT_FONT_NAME, Font.PLAIN, SonicGraphics.getDefaultFontSize());
	}

	public void flush()
	{
		Toolkit.getDefaultToolkit().sync();
	}

	// No animation thread runs in this port, so there is nothing to stop
	public void shutdownAnimationManager()
	{
	}
}
