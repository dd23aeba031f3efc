package com.sun.tv.media;

import java.awt.Component;
import java.awt.Dimension;

import javax.tv.media.AWTVideoSize;
import javax.tv.media.AWTVideoSizeControl;

/** Sun TV Library specific implementation of {@link AWTVideoSizeControl} */
public class AWTVideoSizeControlImpl implements AWTVideoSizeControl
{
    private static final boolean DEBUG = false;

    protected void finalize() throws Throwable {
        super.finalize();
    }

    /** Returns the display size. */
    public native AWTVideoSize getSize();

    /** Returns the default video size. */
    public native AWTVideoSize getDefaultSize();

    /** Returns the size of the source video.
     * @return A <code>Dimension</code> instance representing the
     * current source video. */ 
    public native Dimension getSourceVideoSize();

    /** Sets the video size.
     * @return True if a resize occurred, false if no resize
     * occurred. */
    public native boolean setSize(AWTVideoSize size);

    /** Checks the validity of a size and returns the {@link
     * AWTVideoSize} that would be used if it were passed to setSize().
     * @param size the requested size */
    public native AWTVideoSize checkSize(AWTVideoSize size);

    /** Returns the graphical component of this control.
     * @return <code>null</code> since this control does
     * not have an associated <code>Component</code>.*/
    public Component getControlComponent() { return null; }
}
