/*
 * Proxy interface for DVB-HTML applications that adds the states LOADING (6) and KILLED (7), plus
 * prefetch and timed trigger requests.
 */
package org.dvb.application;

import java.util.Date;

public interface DVBHTMLProxy extends AppProxy
{

	public static final int LOADING = 6;

	public static final int KILLED = 7;

	public void prefetch() throws SecurityException;

	public void startTrigger(Date expire) throws SecurityException;

	public void trigger(Date expire, Object start) throws SecurityException;
}
