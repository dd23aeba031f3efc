package org.dvb.media;

import javax.media.Control;

public interface VideoFormatControl extends Control {

    public int getAspectRatio();

    public int getActiveFormatDefinition();

    public int getDecoderFormatConversion();

    public VideoTransformation getVideoTransformation(int dfc);

    public int getDisplayAspectRatio();

    public boolean isPlatform();

    public void addVideoFormatListener(VideoFormatListener l);

    public void removeVideoFormatListener(VideoFormatListener l);

}
