/*
 * Keeps subtitle on/off state in native code and forwards subtitle listener registration to the
 * owning PlayerImpl. The language methods offer nothing: listing and querying return null, and
 * selectLanguage does nothing.
 */
package com.syrafen.dvb.media;

import com.syrafen.javax.media.PlayerImpl;

public class SubtitlingEventControlImpl implements
        org.dvb.media.SubtitlingEventControl
{
    private PlayerImpl mPlayerImpl;

    public SubtitlingEventControlImpl(PlayerImpl playerImpl)
    {
        mPlayerImpl = playerImpl;
    }

    public java.awt.Component getControlComponent()
    {
        return null;
    }

    public native boolean isSubtitlingOn();

    public native boolean setSubtitling(boolean bfOn);

    public void addSubtitleListener(org.dvb.media.SubtitleListener l)
    {
        mPlayerImpl.addSubtitleListener(l);
    }

    public void removeSubtitleListener(org.dvb.media.SubtitleListener l)
    {
        mPlayerImpl.removeSubtitleListener(l);
    }

    /**
     * Returns null rather than an empty array, so callers must check for null before iterating.
     */
    public String[] listAvailableLanguages()
    {
        return null;
    }

    public void selectLanguage(String lang)
            throws org.davic.media.LanguageNotAvailableException,
            org.davic.media.NotAuthorizedException
    {}

    public String getCurrentLanguage()
    {
        return null;
    }

    public String selectDefaultLanguage()
            throws org.davic.media.NotAuthorizedException
    {
        return null;
    }
}
