/*
 * Checked exception that UserPreferenceManager.write declares for preferences it cannot store.
 */
package org.dvb.user;

public class UnsupportedPreferenceException extends Exception
{
	public UnsupportedPreferenceException()
	{
		super();
	}
	public UnsupportedPreferenceException(String s)
	{
		super(s);
	}
}
