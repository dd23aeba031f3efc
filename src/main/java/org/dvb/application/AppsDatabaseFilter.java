/*
 * Abstract filter whose subclasses accept or reject each AppID.
 */
package org.dvb.application;

public abstract class AppsDatabaseFilter
{
	public AppsDatabaseFilter()
	{
	}

	public abstract boolean accept(AppID appid);
}
