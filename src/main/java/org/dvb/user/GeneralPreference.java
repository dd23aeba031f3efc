/*
 * Accepts only a fixed list of preference names, matched regardless of case, and keeps the name
 * exactly as the caller spelled it.
 */
package org.dvb.user;

public final class GeneralPreference extends Preference
{
	// The preferences UserPreferenceManager knows how to read and write
	private static final String[] mSupportedNames = { "User Language", "Parental Rating",
		"User Name", "User Address", "User @", "Country Code", "Default Font Size",
		"User Language Audio", "User Language Subtitles" };

	public GeneralPreference(String name) throws IllegalArgumentException
	{
		super();
		int i;

		for(i=0;i<mSupportedNames.length;i++)
		{
			if( mSupportedNames[i].equalsIgnoreCase(name) )
				break;
		}
		// No entry matched, so the name is rejected; "user language" would match and be kept in
		// that spelling.
		if( i==mSupportedNames.length )
			throw new IllegalArgumentException("Unsupported preference: "+name);

		mName=name;
	}
}
