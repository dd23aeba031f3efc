/*
 * Declares four int state constants (STARTED 0, NOT_LOADED 1, PAUSED 2, DESTROYED 3) and a state
 * query. It also declares start with or without String arguments, forced or unforced stop, pause
 * and resume, each of which may throw SecurityException, plus registration of state-change
 * listeners.
 */
package org.dvb.application;

public interface AppProxy
{
	public static final int STARTED = 0;

	public static final int NOT_LOADED = 1;

	public static final int PAUSED = 2;

	public static final int DESTROYED = 3;

	public int getState();

	public void start() throws SecurityException;

	public void start(String[] args) throws SecurityException;

	public void stop(boolean forced) throws SecurityException;

	public void pause() throws SecurityException;

	public void resume() throws SecurityException;

	public void addAppStateChangeEventListener(AppStateChangeEventListener listener);

	public void removeAppStateChangeEventListener(AppStateChangeEventListener listener);
}
