/*
 * Singleton that maps named preferences onto player status registers through RegisterAccess and
 * onto the graphics default font size, and caches written Preference objects in memory. read fills
 * a Preference from a register or the font size; the two-argument read then merges cached values
 * and filters them against a Facility. write checks permission, pushes the first value to its
 * register, notifies listeners and merges the preference into the cache. Any read other than the
 * four open preferences, and every write, needs an installed SecurityManager that grants
 * UserPreferencePermission.
 */
package org.dvb.user;

import com.syrafen.awt.SonicGraphics;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.bluray.system.RegisterAccess;

public class UserPreferenceManager
{
	private static final boolean DEBUG				= false;
	/**
	 * Stays null until the first listener is added.
	 */
	private Vector mListeners						= null;

	private static UserPreferenceManager mUserPreferenceManager;

	private RegisterAccess mRegisterAccess			= RegisterAccess.getInstance();

	/**
	 * Cache of written preferences, created on the first write; before that, read(Preference,
	 * Facility) merges nothing.
	 */
	private Vector mPreference						= null;

	private UserPreferenceManager()
	{
		super();
	}
	public static UserPreferenceManager getInstance()
	{
		if( mUserPreferenceManager == null )
			mUserPreferenceManager	= new UserPreferenceManager();

		return mUserPreferenceManager;
	}
	/**
	 * Appends the current value to p's list without clearing it or checking for duplicates, so
	 * reading twice into the same object adds it twice; names match ignoring case, and unknown
	 * names add nothing.
	 */
	public void read(Preference p) throws SecurityException
	{
		int nPSR	= 0;

		if( p == null )
			throw new NullPointerException("Preference is null");

		String name	= p.getName();

		// These preferences may be read without a UserPreferencePermission
		if( !name.equalsIgnoreCase("User Language") && !name.equalsIgnoreCase("Parental Rating")
				&& !name.equalsIgnoreCase("Country Code") && !name.equalsIgnoreCase("Default Font Size") )
			checkReadAccess();

		if( name.equalsIgnoreCase("User Language") )
		{
			// The language register packs three characters one per byte; see PSRToLanguageString.
			nPSR	= mRegisterAccess.getPSR( 18 );
			p.mValues.addElement( PSRToLanguageString( nPSR ) );
		}

		else if( name.equalsIgnoreCase("Parental Rating") )
		{
			// The rating is reported as its decimal text, e.g. register value 12 becomes "12".
			nPSR	= mRegisterAccess.getPSR( 13 );
			p.mValues.addElement( Integer.toString( nPSR ) );
		}

		else if( name.equalsIgnoreCase("Country Code") )
		{
			nPSR	= mRegisterAccess.getPSR( 19 );
			p.mValues.addElement( PSRToCountryCode( nPSR ) );
		}

		else if( name.equalsIgnoreCase("Default Font Size") )
		{
			nPSR	= SonicGraphics.getDefaultFontSize();
			p.mValues.addElement( Integer.toString( nPSR ) );
		}

		else if( name.equalsIgnoreCase("User Language Audio") )
		{
			nPSR	= mRegisterAccess.getPSR( 16 );
			p.mValues.addElement( PSRToLanguageString( nPSR ) );
		}

		else if( name.equalsIgnoreCase("User Language Subtitles") )
		{
			nPSR	= mRegisterAccess.getPSR( 17 );
			p.mValues.addElement( PSRToLanguageString( nPSR ) );
		}

		// No values are stored for these preferences
		else if( name.equalsIgnoreCase("User Name") || name.equalsIgnoreCase("User Address")
				|| name.equalsIgnoreCase("User @") )
		{
			return;
		}
	}

	/**
	 * Throws SecurityException both when permission is refused and when no SecurityManager is
	 * installed, so without one only the four open preferences can be read.
	 */
	public void checkReadAccess()
	{
		SecurityManager sm	= System.getSecurityManager();

		if( sm!= null )
		{
			java.security.Permission perm =	new UserPreferencePermission("read");
			if(perm!=null)
				sm.checkPermission(perm);
			else
				throw new SecurityException("Could not create UserPreferencePermission");

		}
		else
			throw new SecurityException("Could not getSecurityManager()");
	}

	/**
	 * Example: the register gives "eng" and the cache holds [fra, eng, deu], so merging gives
	 * [eng, fra, deu]; with facility values [ENG, deu], fra is dropped, leaving [eng, deu].
	 */
	public void read(Preference p, Facility facility)
	{
		if(p==null)
			throw new NullPointerException("Preference object is null");
		if(facility==null)
			throw new NullPointerException("Facility object is null.");

		read(p);

		Vector	storedPreferences		= mPreference;
		// Only the first cached entry with a matching name is merged, and its values go after p's
		// own.
		for(int i=0; storedPreferences!=null && i<storedPreferences.size(); i++)
		{
			Preference	tempPreference	= (Preference)storedPreferences.elementAt(i);

			if( tempPreference.mName.equalsIgnoreCase(p.mName) )
			{
				for(int j=0; j<tempPreference.mValues.size(); j++)
				{
					if( !p.mValues.contains( tempPreference.mValues.elementAt(j) ) )
						p.mValues.addElement( tempPreference.mValues.elementAt(j) );
				}
				break;
			}
		}

		// A facility with no values gives null here, so every value is then dropped from p.
		String[]	facValues	= facility.getFacilityValues();
		Vector valuesNotInFacility			= new Vector();

		// Values are collected first and removed in a second pass, because removing while walking
		// index j would skip the element after each removal.
		for(int j=0; j<p.mValues.size();j++)
		{
			boolean bcontains=false;
			for(int i=0; facValues!=null && i<facValues.length; i++)
			{
				if( (p.mValues.get(j) instanceof String) && (((String)(p.mValues.get(j))).equalsIgnoreCase(facValues[i])))
				{
					bcontains=true;
				}
			}
			if(!bcontains)
			{
				valuesNotInFacility.add(p.mValues.get(j));
			}
		}

		for(int i=0; i<valuesNotInFacility.size();i++)
		{
			if(p.mValues.contains(valuesNotInFacility.get(i)))
				p.mValues.removeElement(valuesNotInFacility.get(i));
		}


	}

	/**
	 * The caller's Preference object itself goes into the cache, not a copy, and only its first
	 * value reaches a register.
	 */
	public void write(Preference p)	throws UnsupportedPreferenceException,IOException
	{
		if( mPreference == null )
			mPreference	= new Vector();
		boolean bContainsName	= false;
		String name	= p.getName();


		SecurityManager sm	= System.getSecurityManager();

		if( sm!= null )
		{
			java.security.Permission perm =	new UserPreferencePermission("write");
			if(perm!=null)
				sm.checkPermission(perm);
			else
				throw new SecurityException("Could not create UserPreferencePermission");
		}
		else
			throw new SecurityException("Could not getSecurityManager()");

		if( p.hasValue() )
		{

			String value	= p.getFavourites()[0];
			p.setMostFavourite( value );

			if( name.equalsIgnoreCase("User Language") )
			{
				// Packs the first three characters one per byte, highest first; e.g. "eng" gives
				// 0x65*0x10000 + 0x6E*0x100 + 0x67 = 0x656E67. A value shorter than three
				// characters throws StringIndexOutOfBoundsException.
				mRegisterAccess.setPSR( 18, value.charAt(0) * 0x10000 + value.charAt(1) * 0x0100 + value.charAt(2) );
			}
			else if( name.equalsIgnoreCase("Parental Rating") )
			{
				// Non-numeric text throws NumberFormatException before any listener is told.
				mRegisterAccess.setPSR( 13, Integer.parseInt(value) );
			}
			else if( name.equalsIgnoreCase("Country Code") )
			{
				// E.g. "us" gives 0x75*0x100 + 0x73 = 0x7573.
				mRegisterAccess.setPSR( 19, value.charAt(0) * 0x0100 + value.charAt(1) );
			}
			else if( name.equalsIgnoreCase("Default Font Size") )
			{
				SonicGraphics.setDefaultFontSize( Integer.parseInt(value) );
			}
			else if( name.equalsIgnoreCase("User Language Audio") )
			{
				mRegisterAccess.setPSR( 16, value.charAt(0) *	0x10000 + value.charAt(1) * 0x0100 +value.charAt(2));
			}
			else if( name.equalsIgnoreCase("User Language Subtitles") )
			{
				mRegisterAccess.setPSR( 17, value.charAt(0)*0x10000 + value.charAt(1) * 0x0100 + value.charAt(2) );
			}

		}

		// Listeners run on the writer's thread before the cache is updated, even when p has no
		// values; an exception from one stops the rest and skips caching.
		if (mListeners != null)
		{
			UserPreferenceChangeEvent userPreferenceChangeEvent	= new UserPreferenceChangeEvent(name);
			Enumeration enumeration	= mListeners.elements();

			while(enumeration.hasMoreElements())
			{
				UserPreferenceChangeListener	listener	= (UserPreferenceChangeListener)enumeration.nextElement();
				listener.receiveUserPreferenceChangeEvent(userPreferenceChangeEvent);
			}
		}

		// A cached entry with the same name, ignoring case, is replaced by p, which gains the old
		// values after its own; every matching entry is replaced, since the loop does not stop.
		if(	mPreference.size()<=0 )
			mPreference.addElement( p );
		else
		{
			bContainsName	= false;
			for(int i=0; i<mPreference.size(); i++)
			{
				Preference	tempPreference	= (Preference)mPreference.elementAt(i);
				if( tempPreference.mName.equalsIgnoreCase(p.mName) )
				{
					bContainsName	= true;
					for(int j=0; j<tempPreference.mValues.size(); j++)
					{
						if( !p.mValues.contains( tempPreference.mValues.elementAt(j) ) )
							p.mValues.addElement( tempPreference.mValues.elementAt(j) );
					}
					mPreference.setElementAt( p, i );
				}
			}

			if( !bContainsName )
				mPreference.addElement( p );
		}
	}

	public void addUserPreferenceChangeListener(UserPreferenceChangeListener	l)
	{
		if(l==null)
			throw new NullPointerException("UserPreferenceChangeListener is null");

		if( mListeners==null )
			mListeners	= new Vector();
		// Removing before adding keeps one registration per listener and moves it to the end of
		// the notification order.
		mListeners.remove( l );
		mListeners.addElement( l );
	}

	public void removeUserPreferenceChangeListener(UserPreferenceChangeListener	l)
	{
		if(l==null)
			throw new NullPointerException("UserPreferenceChangeListener is null");

		// Removing a listener that was never added does nothing.
		if( l!=null && mListeners!=null )
			mListeners.remove( l );
	}


	/**
	 * Reverses the packing in write using the low three bytes, highest first; e.g. 0x656E67 gives
	 * "eng". Bytes of 0x80 or more sign-extend through the byte cast into chars from 0xFF80
	 * upward.
	 */
	private String PSRToLanguageString(int PSRValue)
	{
		return new String( new StringBuffer()
					.append( (char)(byte)(PSRValue/0x10000) )
					.append( (char)(byte)(PSRValue/0x0100) )
					.append( (char)(byte)PSRValue )
				);
	}

	/**
	 * Decodes the low two bytes, high first, with the platform default charset; e.g. 0x7573 gives
	 * "us".
	 */
	private String PSRToCountryCode(int PSRValue)
	{
		byte _ch[]	= new byte[2];

		_ch[1]		= (byte)(PSRValue&0x00FF);
		_ch[0]	= (byte)((PSRValue&0xFF00)>>8);

		return new String(_ch);
	}

}
