/*
 * Exposes background video presentation, mostly through native queries and setters.
 * getVideoTransformation builds a VideoTransformation from three pieces: the native clip region,
 * the first listed scaling factor for each axis (1.0 when none is listed), and the top-left of the
 * active video area. setVideoTransformation goes the other way. It refuses when PiP is available,
 * applies any clip region natively, then passes the position and scale factors to native code. A
 * static count of live instances lets finalize reset native video settings once the last instance
 * is finalized.
 */
package com.syrafen.dvb.media;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.dvb.media.BackgroundVideoPresentationControl;
import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreenPoint;
import org.havi.ui.HScreenRectangle;

public class BackgroundVideoPresentationControlImpl implements
        BackgroundVideoPresentationControl
{
    private static final boolean DEBUG = false;
    private static final Rectangle DEFAULT_CLIP_REGION = null;
    private static final double DEFAULT_X_SCALE_FACTOR = 1;
    private static final double DEFAULT_Y_SCALE_FACTOR = 1;

    private static final int DEFAULT_X_OFFSET = 0;
    private static final int DEFAULT_Y_OFFSET = 0;

    /**
     * Shared by all instances. It is incremented by the constructor and decremented by finalize.
     */
    private static int mAllocatedCount = 0;

    public BackgroundVideoPresentationControlImpl()
    {
        synchronized (BackgroundVideoPresentationControlImpl.class)
        {
            ++mAllocatedCount;
        }
    }

    public java.awt.Component getControlComponent()
    {
        return null;
    }

    public native VideoTransformation getClosestMatch(VideoTransformation vt);

    public VideoTransformation getVideoTransformation()
    {
        float horizontalScalingFactor = (float) DEFAULT_X_SCALE_FACTOR;
        float verticalScalingFactor = (float) DEFAULT_Y_SCALE_FACTOR;

        Rectangle clipRegion = getClipRegion();

        float[] horizontalScalingFactors = getHorizontalScalingFactors();
        float[] verticalScalingFactors = getVerticalScalingFactors();

        getActiveVideoArea();

        // Each axis uses the first entry of its native factor list, or 1.0 if the list is empty.
        // For example, horizontal {0.5, 1.0} with an empty vertical list gives scale factors 0.5
        // and 1.0.
        if (horizontalScalingFactors.length == 0
                && verticalScalingFactors.length == 0)
        {
            horizontalScalingFactor = (float) DEFAULT_X_SCALE_FACTOR;
            verticalScalingFactor = (float) DEFAULT_Y_SCALE_FACTOR;
        }
        else if (horizontalScalingFactors.length == 0
                && verticalScalingFactors.length > 0)
        {
            horizontalScalingFactor = (float) DEFAULT_X_SCALE_FACTOR;
            verticalScalingFactor = verticalScalingFactors[0];
        }
        else if (horizontalScalingFactors.length > 0
                && verticalScalingFactors.length == 0)
        {
            horizontalScalingFactor = horizontalScalingFactors[0];
            verticalScalingFactor = (float) DEFAULT_Y_SCALE_FACTOR;
        }
        else
        {
            horizontalScalingFactor = horizontalScalingFactors[0];
            verticalScalingFactor = verticalScalingFactors[0];
        }

        // Position is the top left of the active video area
        HScreenRectangle videoArea = getActiveVideoArea();
        HScreenPoint screenPoint = null;
        // With no active video area, the position defaults to the screen origin.
        if (videoArea == null)
        {
            screenPoint = new HScreenPoint(DEFAULT_X_OFFSET, DEFAULT_Y_OFFSET);
        }
        else
        {
            screenPoint = new HScreenPoint(videoArea.x, videoArea.y);
        }

        return new VideoTransformation(clipRegion,
                horizontalScalingFactor, verticalScalingFactor,
                screenPoint);
    }

    public boolean setVideoTransformation(VideoTransformation vt)
    {
        // While PiP is available, nothing is applied and the call reports failure.
        if (getPiPAvailable() == true)
            return false;

        // Set the clipping of the video; a null region means no clipping
        Rectangle clipRegion = vt.getClipRegion();

        // A null clip region skips clipping. If native clipping fails, the method returns before
        // position and scaling are touched.
        if (clipRegion != null)
        {
            if (!setClippingRegion(clipRegion))
            {
                return false;
            }
        }

        // Horizontal and vertical scaling factors
        float[] scalingFactors = vt.getScalingFactors();
        // Index 0 is the horizontal factor and index 1 the vertical. Only these two entries are
        // read.
        float horizontalScalingFactor = scalingFactors[0];
        float verticalScalingFactor = scalingFactors[1];

        HScreenPoint screenPoint = vt.getVideoPosition();

        // Pass the values and check errors through a native interface
        return n_setVideoTransformation(screenPoint.x, screenPoint.y,
                        horizontalScalingFactor, verticalScalingFactor);

    }

    private native boolean n_setVideoTransformation(float x, float y,
            float scaleX, float scaleY);

    public native void resetVideoSettings();

    public void finalize()
    {
        synchronized (BackgroundVideoPresentationControlImpl.class)
        {
            --mAllocatedCount;

            // Native settings are reset only when the count drops to zero, so settings stay in
            // place while any instance is still alive.
            if (0 == mAllocatedCount)
            {
                // called only after all instances have been destroyed
                resetVideoSettings();
            }
        }

        // Any Throwable from the superclass finalizer is discarded.
        try
        {
            super.finalize();
        }
        catch (Throwable t)
        {

        }

    }

    public native Dimension getInputVideoSize();

    public native Dimension getVideoSize();

    public native HScreenRectangle getActiveVideoArea();

    public native HScreenRectangle getActiveVideoAreaOnScreen();

    public native HScreenRectangle getTotalVideoArea();

    public native HScreenRectangle getTotalVideoAreaOnScreen();

    public native boolean supportsClipping();

    public native Rectangle setClipRegion(Rectangle clip);

    public native Rectangle getClipRegion();

    public native float[] supportsArbitraryHorizontalScaling();

    public native float[] supportsArbitraryVerticalScaling();

    public native float[] getHorizontalScalingFactors();

    public native float[] getVerticalScalingFactors();

    public native byte getPositioningCapability();

    private native boolean setClippingRegion(Rectangle clip);

    public native boolean getPiPAvailable();
}
