/*
 * Proxy interface for DVB-J applications that adds the state LOADED (5), with explicit load and
 * init steps.
 */
package org.dvb.application;

public interface DVBJProxy extends AppProxy
{

	public static final int LOADED = 5;

	public void load() throws SecurityException;

	public void init() throws SecurityException;
}
