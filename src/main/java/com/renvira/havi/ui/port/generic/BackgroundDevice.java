/*
 * Keeps a fixed table of background modes and a current mode, which the constructor chooses from
 * the screen size. A client that has reserved the device can switch only among the table's own
 * objects, and each switch notifies the screen configuration listeners. Each mode takes its
 * resolution, pixel aspect ratio and full-screen area from a GraphicsConfiguration that has no
 * device.
 */
package com.renvira.havi.ui.port.generic;

import com.renvira.havi.ui.ExtendedScreen;
import com.renvira.havi.ui.ExtendedScreenDevice;

import java.awt.Container;
import java.awt.Dimension;

import org.havi.ui.HBackgroundConfiguration;
import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenRectangle;

/**
 * The background plane, below the video plane. The host composes the background itself; the
 * device only keeps the background configuration in step with the other planes.
 */
public class BackgroundDevice extends HBackgroundDevice implements ExtendedScreenDevice
{
	/**
	 * Wraps a GraphicsConfiguration built with a null device to reuse its size, aspect ratio and
	 * screen area; getDevice answers with the background device instead.
	 */
	private static class Configuration extends HBackgroundConfiguration
	{
		private BackgroundDevice	mDevice;
		private GraphicsConfiguration	mMode;

		Configuration(BackgroundDevice device, Dimension pixelAspectRatio, Dimension resolution)
		{
			mDevice = device;
			mMode = new GraphicsConfiguration(null, pixelAspectRatio, resolution);
		}

		public HBackgroundDevice getDevice()
		{
			return mDevice;
		}

		public Dimension getPixelAspectRatio()
		{
			return mMode.getPixelAspectRatio();
		}

		public Dimension getPixelResolution()
		{
			return mMode.getPixelResolution();
		}

		public HScreenRectangle getScreenArea()
		{
			return mMode.getScreenArea();
		}
	}

	private HBackgroundConfiguration[]	mConfigurations;
	private HBackgroundConfiguration	mCurrentConfiguration;

	BackgroundDevice(Dimension screenSize, Container root)
	{
		super();

		// The same modes as the graphics and video planes
		mConfigurations = new HBackgroundConfiguration[]
		{
			new Configuration(this, new Dimension(1, 1), new Dimension(1920, 1080)),
			new Configuration(this, new Dimension(1, 1), new Dimension(1280, 720)),
			new Configuration(this, new Dimension(1, 1), new Dimension(960, 540)),
			new Configuration(this, new Dimension(8, 9), new Dimension(720, 480)),
			new Configuration(this, new Dimension(32, 27), new Dimension(720, 480)),
			new Configuration(this, new Dimension(16, 15), new Dimension(720, 576)),
			new Configuration(this, new Dimension(64, 45), new Dimension(720, 576))
		};

		// Falls back to the first mode, 1920x1080, when no resolution matches screenSize; for a
		// 720x480 screen the first match is the 8:9 entry, so the 32:27 entry is never chosen
		// here.
		mCurrentConfiguration = mConfigurations[0];
		for (int i = 0; i < mConfigurations.length; i++)
		{
			if (mConfigurations[i].getPixelResolution().equals(screenSize))
			{
				mCurrentConfiguration = mConfigurations[i];
				break;
			}
		}
	}

	public String getIDstring()
	{
		return "Generic Background Device";
	}

	public Dimension getScreenAspectRatio()
	{
		// Derived from the current mode, so it changes after a successful
		// setBackgroundConfiguration.
		return GraphicsDevice.screenAspectRatio(mCurrentConfiguration);
	}

	public ExtendedScreen getScreen()
	{
		// Assumes that the default HScreen implements ExtendedScreen; otherwise the cast throws
		// ClassCastException.
		return (ExtendedScreen) HScreen.getDefaultHScreen();
	}

	public HBackgroundConfiguration[] getConfigurations()
	{
		// Returns the internal array itself, not a copy.
		return mConfigurations;
	}

	public HBackgroundConfiguration getCurrentConfiguration()
	{
		return mCurrentConfiguration;
	}

	public boolean setBackgroundConfiguration(HBackgroundConfiguration hbc)
	throws SecurityException, HPermissionDeniedException, HConfigurationException
	{
		// Only a device that a client has reserved may change its mode.
		if (getClient() == null)
		{
			throw new HPermissionDeniedException();
		}

		// Setting the current mode again succeeds without notifying listeners.
		if (hbc == mCurrentConfiguration)
		{
			return true;
		}

		// Compares by identity, so an equal-looking configuration that is not one of this device's
		// objects is rejected.
		for (int i = 0; i < mConfigurations.length; i++)
		{
			if (mConfigurations[i] == hbc)
			{
				mCurrentConfiguration = hbc;
				notifyScreenConfigListeners();
				return true;
			}
		}

		// Also reached for null, because no table entry is null.
		throw new HConfigurationException();
	}
}
