/*
 * Filter whose accept decision is native. AppsDatabase passes instances of it straight to its
 * native queries.
 */
package org.dvb.application;

public class CurrentServiceFilter extends AppsDatabaseFilter
{
	public native boolean accept(AppID appID);
}
