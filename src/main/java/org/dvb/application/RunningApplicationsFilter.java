/*
 * Filter whose accept decision is native. AppsDatabase forwards it directly to its native queries.
 */
package org.dvb.application;

public class RunningApplicationsFilter extends AppsDatabaseFilter
{
	public native boolean accept(AppID appID);
}
