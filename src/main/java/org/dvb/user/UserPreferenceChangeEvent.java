/*
 * Event naming a changed preference; the name string also serves as the event source.
 */
package org.dvb.user;

import java.util.EventObject;

public class UserPreferenceChangeEvent extends EventObject
{
	private String mPreferenceName;

	public UserPreferenceChangeEvent(String name)
	{
		super(name);
		mPreferenceName	=	name;
	}
	public String getName()
	{
		return mPreferenceName;
	}	
}
