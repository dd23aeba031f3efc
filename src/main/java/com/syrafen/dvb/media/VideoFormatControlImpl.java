/*
 * The video format control of one player.
 */
package com.syrafen.dvb.media;

import com.syrafen.javax.media.PlayerImpl;

public class VideoFormatControlImpl implements
        org.dvb.media.VideoFormatControl
{
    public VideoFormatControlImpl(PlayerImpl playerImpl)
    {
    }

    public java.awt.Component getControlComponent()
    {
        return null;
    }
}
