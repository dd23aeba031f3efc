/*
 * Mutable holder for how video is rendered: a clip rectangle, horizontal and vertical scaling, a
 * screen position and a pan-and-scan flag. By default there is no clip, both scales are 1.0 and
 * the position is (0, 0). Getters and setters pass values straight through, with no range checks.
 */
package org.dvb.media;

import java.awt.Rectangle;

import org.havi.ui.HScreenPoint;

/**
 *  Defines various transformations supported for rendering of a video.
 */
public class VideoTransformation {

    //
    // Attributes
    //
    private Rectangle mClipRect;
    private float mHorizontalScalingFactor;
    private float mVerticalScalingFactor;
    private HScreenPoint mLocation;
    /**
     * Set to false in both constructors and assigned nowhere else, so isPanAndScan always returns
     * false.
     */
    private boolean mIsPanAndScan;

    //
    // Constructors
    //
    public VideoTransformation() {
        // Initialize attributes
        mClipRect = null;
        mHorizontalScalingFactor = 1.0f;
        mVerticalScalingFactor = 1.0f;
        mLocation = new HScreenPoint(0, 0);
        mIsPanAndScan = false;
    }

    /**
     * Stores the given rectangle and point references as they are, so later changes to them show
     * through the getters.
     */
    public VideoTransformation(Rectangle clipRect, float horizontalScalingFactor,
                               float verticalScalingFactor, HScreenPoint location) {
        // Initialize attributes
        mClipRect = clipRect;
        mHorizontalScalingFactor = horizontalScalingFactor;
        mVerticalScalingFactor = verticalScalingFactor;
        mLocation = location;
        mIsPanAndScan = false;
    }

    //
    // Getters/Setters
    //
    public Rectangle getClipRegion() {
        return mClipRect;
    }


    /**
     * Builds a new two-element array on each call, horizontal first and vertical second, so
     * changing it leaves the stored factors untouched.
     */
    public float[] getScalingFactors() {
        float[] result = new float[2];

        result[0] = mHorizontalScalingFactor;
        result[1] = mVerticalScalingFactor;

        return result;
    }


    public HScreenPoint getVideoPosition() {
        return mLocation;
    }


    public boolean isPanAndScan() {
        return mIsPanAndScan;
    }

    public void setClipRegion(Rectangle clipRect) {
        mClipRect = clipRect;
    }

    public void setScalingFactors(float horizontalScalingFactor, float verticalScalingFactor) {
        mHorizontalScalingFactor = horizontalScalingFactor;
        mVerticalScalingFactor = verticalScalingFactor;
    }

    public void setVideoPosition(HScreenPoint location) {
        mLocation = location;
    }

}
