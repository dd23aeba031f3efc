package org.dvb.ui;

/**
 * Thrown when a requested area lies outside the raster of a DVBBufferedImage.
 */
public class DVBRasterFormatException extends Exception
{
	public DVBRasterFormatException(String s)
	{
		super(s);
	}
}
