/*
 * Event sent to database listeners, carrying one of four ids (0 to 3) and the affected application
 * id. AppsDatabase turns each id into a call to one listener method.
 */
package org.dvb.application;

import java.util.EventObject;

public class AppsDatabaseEvent extends EventObject
{

	public static final int NEW_DATABASE = 0;

	public static final int APP_CHANGED = 1;

	public static final int APP_ADDED = 2;

	public static final int APP_DELETED = 3;

	private AppID mAppID;
	private int mId;

	public AppsDatabaseEvent(int id, AppID appid, Object source)
	{
		super(source);
		mAppID = appid;
		mId = id;
	}

	public AppID getAppID()
	{
		return mAppID;
	}

	public int getEventId()
	{
		return mId;
	}
}
