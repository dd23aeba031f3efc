package org.dvb.ui;

/**
 * Thrown when a requested font is not in the font index or font file.
 */
public class FontNotAvailableException extends Exception
{
	public FontNotAvailableException(String s)
	{
		super(s);
	}
}
