/*
 * Declares a listener with four callbacks, each taking an AppsDatabaseEvent: new database, entry
 * added, entry removed and entry changed.
 */
package org.dvb.application;

import java.util.EventListener;

public interface AppsDatabaseEventListener extends EventListener
{
	public void newDatabase(AppsDatabaseEvent evt);

	public void entryAdded(AppsDatabaseEvent evt);

	public void entryRemoved(AppsDatabaseEvent evt);

	public void entryChanged(AppsDatabaseEvent evt);
}
