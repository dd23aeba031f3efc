/*
 * Holds a preference name and the values an application can handle for it;
 * UserPreferenceManager.read(Preference, Facility) keeps only read values that match one of these,
 * ignoring case.
 */
package org.dvb.user;

import java.util.Vector;

import org.bluray.system.RegisterAccess;

public class Facility
{
	private String mPreference;
	private Vector mValues = new Vector();

	private RegisterAccess mRegisterAccess=RegisterAccess.getInstance();

	public Facility(String preference, String value)
	{
		mPreference	=	preference;
		mValues.addElement( value );
	}

	public Facility(String preference, String[] values)
	{
		int i;
		mPreference	=	preference;
		if( values.length>0 )
		{
			for(i=0;i<values.length;i++)
			{
				mValues.addElement( values[i] );
			}
		}
	}

	public String getFacilityPreference()
	{
		return mPreference;
	}
	public String[] getFacilityValues()
	{
		int i;
		String[] retValues= new String[mValues.size()];
		Object [ ] objArray = mValues.toArray();
		// An empty list yields null rather than an empty array, so callers must check for null
		// before using the length.
		if( mValues.size()>0 )
		{
			for(i=0;i<mValues.size();i++)
			{
				retValues[i]=(String)objArray[i];
			}
		}
		else return null;

		return retValues;
	}


}
