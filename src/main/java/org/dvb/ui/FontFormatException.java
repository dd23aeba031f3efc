package org.dvb.ui;

/**
 * Thrown when a font file or the font index file is not in a valid format.
 */
public class FontFormatException extends Exception
{
	public FontFormatException(String s)
	{
		super(s);
	}
}
