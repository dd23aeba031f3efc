/*
 * Control that reports input and output video sizes and the active and total video areas as
 * HScreenRectangle values, on screen or not. It also tests for, sets and reads a clip region, and
 * reports horizontal and vertical scaling factors as float arrays along with a positioning
 * capability byte.
 */
package org.dvb.media;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.media.Control;

import org.havi.ui.HScreenRectangle;

public interface VideoPresentationControl extends Control {

    public Dimension getInputVideoSize();

    public Dimension getVideoSize();

    public HScreenRectangle getActiveVideoArea();

    public HScreenRectangle getActiveVideoAreaOnScreen();

    public HScreenRectangle getTotalVideoArea();

    public HScreenRectangle getTotalVideoAreaOnScreen();

    public boolean supportsClipping();

    public Rectangle setClipRegion(Rectangle clipRect);

    public Rectangle getClipRegion();

    public float[] supportsArbitraryHorizontalScaling();

    public float[] supportsArbitraryVerticalScaling();

    public float[] getHorizontalScalingFactors();

    public float[] getVerticalScalingFactors();

    public byte getPositioningCapability();

}
