/*
 * Checked exception that ConnectionRCInterface declares when getting or setting its target.
 */
package org.dvb.net.rc;

public class IncompleteTargetException extends Exception
{
	public IncompleteTargetException()
	{
		super();
	}
	
	public IncompleteTargetException(String reason)
	{
		super(reason);
	}
	
}
