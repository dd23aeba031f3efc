package org.dvb.net.rc;

/**
 * A network interface for the return channel.
 */
public class RCInterface
{
	protected RCInterface()
	{
	}
}
