/*
 * Keeps a named preference as an ordered list of distinct string values, where index 0 is the most
 * favoured and later entries rank lower. Each add method first removes an equal existing value and
 * then places the new one, so adding again moves a value instead of duplicating it.
 * UserPreferenceManager reads and changes the protected name and value list directly.
 */
package org.dvb.user;

import java.util.Vector;

public abstract class Preference
{
	protected String mName;
	protected Vector mValues=new Vector();

	protected Preference()
	{
		super();
	}
	public Preference(String name , String value )
	{
		super();
		mName=name;
		mValues.addElement( value );
	}
	/**
	 * Repeated entries in the array are kept once, at their first position; e.g. {a, b, a} gives
	 * [a, b].
	 */
	public Preference(String name , String[] value)
	{
		super();
		int i;

		mName=name;
		for(i=0;i<value.length;i++)
		{
			if( !mValues.contains(value[i]) )
				mValues.addElement( value[i] );
		}
	}
	/**
	 * Appends at the end, so re-adding an existing value drops it to the lowest rank.
	 */
	public void add(String value)
	{
		if(mValues.contains(value))
			mValues.removeElement(value);
		mValues.addElement(value);
	}
	public void add(String[] values)
	{
		int i;
		for(i=0;i<values.length;i++)
		{
			if(mValues.contains(values[i]))
				mValues.removeElement(values[i]);
			mValues.addElement(values[i]);
		}
	}

	/**
	 * Negative positions go to the front and positions past the end are clamped; e.g. with [a, b,
	 * c], add(5, "b") first removes b, leaving size 2, so b lands at index 2: [a, c, b].
	 */
	public void add(int position , String value)
	{
		if(mValues.contains(value))
			mValues.removeElement(value);
		if(position<0)
			mValues.insertElementAt(value, 0);
		else
			mValues.insertElementAt(value, Math.min(position, mValues.size()));
	}

	public String[] getFavourites()
	{
		int i;
		// Null entries in the list stay null in the returned array.
		String[] strArray=new String[mValues.size()];
		for(i=0;i<mValues.size();i++)
		{
			Object objValue=mValues.elementAt(i);
			if(objValue!=null)
				strArray[i]=(String)objValue;
		}
		return strArray;
	}

	public String getMostFavourite()
	{
		if( mValues.size()==0)
			return null;
		else
			return (mValues.firstElement()).toString();
	}

	public String getName()
	{
		return mName;
	}
	public int getPosition(String value)
	{
		return mValues.indexOf(value);
	}

	public boolean hasValue()
	{
		if( mValues.isEmpty() )
			return false;
		else
			return true;
	}
	public void remove(String value)
	{
		if(mValues.contains(value))
			mValues.removeElement(value);
	}

	public void removeAll()
	{
		mValues.removeAllElements();
	}
	/**
	 * Moves an existing value to the front, or inserts a new one there.
	 */
	public void setMostFavourite(String value)
	{
		if(mValues.contains(value))
			mValues.removeElement(value);
		mValues.insertElementAt(value, 0);
	}

	public String toString()
	{
		return (mName+": "+mValues.toString());
	}

};
