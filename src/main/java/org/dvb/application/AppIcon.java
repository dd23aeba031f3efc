/*
 * Holds an application icon's flag bits and its locator, both returned exactly as stored, with no
 * copy made.
 */
package org.dvb.application;

import java.util.BitSet;

import org.bluray.net.BDLocator;
import org.davic.net.Locator;

public class AppIcon
{
    private BitSet  mFlags;
    private Locator mAppIconLocator;

    protected AppIcon()
    {
    }

    /**
     * The cast means any locator that is not a BDLocator throws ClassCastException. A null locator
     * passes the cast.
     */
    protected AppIcon(BitSet Flags, Locator locator)
    {
        mFlags = Flags;
        mAppIconLocator = (BDLocator)locator;
    }

    public BitSet getIconFlags()
    {
        return mFlags;
    }

    public Locator getLocator()
    {
        return mAppIconLocator;
    }
}
