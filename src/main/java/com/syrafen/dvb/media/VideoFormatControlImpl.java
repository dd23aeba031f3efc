/*
 * Reports the video format of one player: the aspect ratio, active format description and
 * decoder format conversion of the decoded video and the display aspect ratio come from native
 * code. Video format listeners are kept by the owning PlayerImpl, which delivers the
 * VideoFormatEvents (AspectRatioChanged, ActiveFormatDescriptionChanged, DFCChanged).
 */
package com.syrafen.dvb.media;

import com.syrafen.javax.media.PlayerImpl;

import org.dvb.media.VideoFormatListener;
import org.dvb.media.VideoTransformation;

public class VideoFormatControlImpl implements
        org.dvb.media.VideoFormatControl
{
    private PlayerImpl mPlayerImpl;

    public VideoFormatControlImpl(PlayerImpl playerImpl)
    {
        mPlayerImpl = playerImpl;
    }

    public java.awt.Component getControlComponent()
    {
        return null;
    }

    public native int getAspectRatio();

    public native int getActiveFormatDefinition();

    public native int getDecoderFormatConversion();

    public native VideoTransformation getVideoTransformation(int dfc);

    public native int getDisplayAspectRatio();

    public native boolean isPlatform();

    public void addVideoFormatListener(VideoFormatListener l)
    {
        mPlayerImpl.addVideoFormatListener(l);
    }

    public void removeVideoFormatListener(VideoFormatListener l)
    {
        mPlayerImpl.removeVideoFormatListener(l);
    }
}
