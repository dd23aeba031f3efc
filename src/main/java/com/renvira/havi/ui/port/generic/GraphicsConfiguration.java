package com.renvira.havi.ui.port.generic;

import java.awt.Dimension;

import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HScreenRectangle;

/**
 * One mode of the graphics plane: a pixel resolution with its pixel aspect ratio, covering the
 * whole screen. The template from getConfigTemplate requires these properties.
 */
public class GraphicsConfiguration extends HGraphicsConfiguration
{
	private GraphicsDevice		mDevice;
	private Dimension		mPixelAspectRatio;
	private Dimension		mPixelResolution;

	GraphicsConfiguration(GraphicsDevice device, Dimension pixelAspectRatio, Dimension resolution)
	{
		super();

		mDevice = device;
		mPixelAspectRatio = new Dimension(pixelAspectRatio);
		mPixelResolution = new Dimension(resolution);
	}

	public HGraphicsDevice getDevice()
	{
		return mDevice;
	}

	public Dimension getPixelAspectRatio()
	{
		return new Dimension(mPixelAspectRatio);
	}

	public Dimension getPixelResolution()
	{
		return new Dimension(mPixelResolution);
	}

	public HScreenRectangle getScreenArea()
	{
		return new HScreenRectangle(0, 0, 1, 1);
	}
}
