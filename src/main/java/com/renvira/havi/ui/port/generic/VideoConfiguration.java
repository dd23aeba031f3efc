/*
 * Describes one fixed video mode for a video device: its pixel resolution, pixel aspect ratio,
 * screen area, and whether it is a keep-resolution mode. Both constructors fill the same fields,
 * and only the four-argument one can set the keep-resolution flag. Getters hand out copies of the
 * stored dimensions and rectangle. getConfigTemplate turns the current state into a template whose
 * preferences are all REQUIRED or REQUIRED_NOT.
 */
package com.renvira.havi.ui.port.generic;

import com.renvira.havi.ui.ExtendedVideoConfiguration;

import java.awt.Dimension;

import org.bluray.ui.BDVideoConfigTemplate;
import org.havi.ui.HScreenRectangle;
import org.havi.ui.HVideoConfigTemplate;
import org.havi.ui.HVideoConfiguration;
import org.havi.ui.HVideoDevice;

public class VideoConfiguration extends HVideoConfiguration implements
		ExtendedVideoConfiguration
{

	private HVideoDevice	device;
	private int				width;
	private int				height;
	private boolean			flickerFilter;
	private boolean			interlacedDisplay;
	private Dimension		pixelAspectRatio;
	private Dimension		pixelResolution;
	private HScreenRectangle screenLocation;
	/**
	 * Stays false when the three-argument constructor is used.
	 */
	private boolean			keepResolution;

	/**
	 * The resolution comes from size and the aspect ratio is copied from pixelCorrectionFactor;
	 * for example, (8,9) with 720x480 gives an 8:9 ratio at 720x480.
	 */
	VideoConfiguration(HVideoDevice device, Dimension pixelCorrectionFactor,
			Dimension size)
	{
		super();

		this.device = device;
		width = size.width;
		height = size.height;

		flickerFilter = false;
		interlacedDisplay = false;

		pixelAspectRatio = new Dimension(pixelCorrectionFactor);
		pixelResolution = new Dimension(width, height);

		// The screen location initially covers the entire screen.
		screenLocation = new HScreenRectangle(0, 0, 1, 1);

		keepResolution = false;
	}
	
	VideoConfiguration(HVideoDevice device, Dimension pixelCorrectionFactor,
			Dimension size, boolean keepRes)
	{
		super();

		this.device = device;
		width = size.width;
		height = size.height;

		flickerFilter = false;
		interlacedDisplay = false;

		pixelAspectRatio = new Dimension(pixelCorrectionFactor);
		pixelResolution = new Dimension(width, height);

		// The screen location initially covers the entire screen.
		screenLocation = new HScreenRectangle(0, 0, 1, 1);

		// Only this constructor can make the mode a keep-resolution mode.
		keepResolution = keepRes;
	}

	public boolean getFlickerFilter()
	{
		return flickerFilter;
	}

	public boolean getInterlaced()
	{
		return interlacedDisplay;
	}

	public boolean getKeepResolution()
	{
		return keepResolution;
	}

	public Dimension getPixelAspectRatio()
	{
		return new Dimension(pixelAspectRatio);
	}

	public Dimension getPixelResolution()
	{
		return new Dimension(pixelResolution);
	}

	public HScreenRectangle getScreenArea()
	{
		return new HScreenRectangle(screenLocation.x, screenLocation.y,
				screenLocation.width, screenLocation.height);
	}

	/**
	 * Stores the given rectangle itself, so later changes the caller makes to it show up in
	 * getScreenArea and getConfigTemplate.
	 */
	public void setScreenArea(HScreenRectangle screenArea)
	{
		screenLocation = screenArea;
	}

	public HVideoDevice getDevice()
	{
		return device;
	}

	/**
	 * Each call builds a new BDVideoConfigTemplate, so changing the returned template does not
	 * alter this configuration.
	 */
	public HVideoConfigTemplate getConfigTemplate()
	{
		int priority;

		HVideoConfigTemplate configTemplate = new BDVideoConfigTemplate();

		// Both flags are set false in the constructors and never changed here, so these priorities
		// come out as REQUIRED_NOT.
		priority = (flickerFilter ? HVideoConfigTemplate.REQUIRED
				: HVideoConfigTemplate.REQUIRED_NOT);
		configTemplate
				.setPreference(HVideoConfigTemplate.FLICKER_FILTERING, priority);

		priority = (interlacedDisplay ? HVideoConfigTemplate.REQUIRED
				: HVideoConfigTemplate.REQUIRED_NOT);
		configTemplate.setPreference(HVideoConfigTemplate.INTERLACED_DISPLAY, priority);

		configTemplate.setPreference(HVideoConfigTemplate.PIXEL_ASPECT_RATIO,
				new Dimension(pixelAspectRatio), HVideoConfigTemplate.REQUIRED);

		configTemplate.setPreference(HVideoConfigTemplate.PIXEL_RESOLUTION,
				new Dimension(pixelResolution), HVideoConfigTemplate.REQUIRED);

		configTemplate.setPreference(HVideoConfigTemplate.SCREEN_RECTANGLE,
				new HScreenRectangle(screenLocation.x, screenLocation.y,
						screenLocation.width, screenLocation.height),
				HVideoConfigTemplate.REQUIRED);

		// 16 is the keep resolution preference
		configTemplate.setPreference(16,
				new Object(), keepResolution ? HVideoConfigTemplate.REQUIRED : HVideoConfigTemplate.REQUIRED_NOT	);

		return configTemplate;
	}
}
