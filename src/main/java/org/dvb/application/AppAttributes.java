/*
 * Declares read-only application attributes: type; names by default, by ISO 639 code or all as a
 * String[][]; profiles and their versions; service binding; startability; identifier; icon;
 * priority; service locator; keyed properties; and visibility.
 */
package org.dvb.application;

import org.davic.net.Locator;

public interface AppAttributes
{
	public int getType();

	public String getName();

	public String getName(String iso639code) throws LanguageNotAvailableException;

	public String[][] getNames();

	public String[] getProfiles();

	public int[] getVersions(String profile) throws IllegalProfileParameterException;

	public boolean getIsServiceBound();

	public boolean isStartable();

	public AppID getIdentifier();

	public AppIcon getAppIcon();

	public int getPriority();

	public Locator getServiceLocator();

	public Object getProperty(String index);

	public boolean isVisible();
}
