/*
 * Enumerates AppAttributesImpl objects copied into a private Vector at construction, so later
 * changes to the source array do not show through. Elements come out in array order. Once the
 * elements are exhausted, nextElement returns null rather than throwing NoSuchElementException.
 */
package com.syrafen.dvb.application;

import com.syrafen.bluray.application.AppAttributesImpl;

import java.util.Enumeration;
import java.util.Vector;

public class AppAttributesEnumeration implements Enumeration
{
    Vector mAppAttributes;
    private int mIndexOfCurrentAppAttribute;

    public AppAttributesEnumeration()
    {
        // The field is still null when the constructor body starts, so a new Vector is always
        // created.
        if(mAppAttributes == null)
            mAppAttributes = new Vector();
        mIndexOfCurrentAppAttribute = 0;
    }

    public AppAttributesEnumeration(AppAttributesImpl[] appattributes)
    {
        if(mAppAttributes == null)
            mAppAttributes = new Vector();

        // A null array yields an empty enumeration.
        if(appattributes != null)
        {
            for(int i = 0; i < appattributes.length; i++)
                mAppAttributes.addElement(appattributes[i]);
        }
        mIndexOfCurrentAppAttribute = 0;
    }

    public boolean hasMoreElements()
    {
         // Equivalent to index < size. For example, with 3 elements it is true for indexes 0, 1
         // and 2.
         return (((mIndexOfCurrentAppAttribute+1) <= mAppAttributes.size()) ? true : false);
    }

    public Object nextElement()
    {
        if(!hasMoreElements())
            return null;

        int index = mIndexOfCurrentAppAttribute;
        mIndexOfCurrentAppAttribute ++;

        return mAppAttributes.elementAt(index);
    }
}
