/*
 * Declares the single callback that delivers a user preference change event.
 */
package org.dvb.user;

import java.util.EventListener;

public interface UserPreferenceChangeListener extends EventListener
{
	public void receiveUserPreferenceChangeEvent(UserPreferenceChangeEvent e);
}
