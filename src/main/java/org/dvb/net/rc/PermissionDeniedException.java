/*
 * Checked exception declared by ConnectionRCInterface reserve, connect, disconnect and
 * target-setting calls.
 */
package org.dvb.net.rc;

public class PermissionDeniedException extends Exception
{
	public PermissionDeniedException()
	{
		super();
	}
	
	public PermissionDeniedException(String reason)
	{
		super(reason);
	}
}
