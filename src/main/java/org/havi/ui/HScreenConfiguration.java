/*
 * Describes one setting a screen device can take, and maps pixel coordinates between two such
 * settings. The property getters return false or null in this class, and convertTo, getOffset and
 * the scoring code all read those properties. convertTo passes a point through the normalized
 * screen area that both configurations share, and getOffset is built on convertTo. getScreenDevice
 * links a configuration back to its device, which HScreenDevice.getMatchStrength uses to reach the
 * owning screen.
 */
package org.havi.ui;

import com.renvira.havi.ui.ExtendedScreenDevice;

import java.awt.Dimension;
import java.awt.Point;

/**
 * An <code>HScreenConfiguration</code> defines the characteristics of a 
 * configurable <code>HScreenDevice</code>. The presence of an 
 * <code>HScreenConfiguration</code> object in a device's 
 * <code>HScreenConfiguration</code> array indicates that the 
 * <code>HScreenDevice</code> it corresponds to can be configured to those 
 * capabilities. The <code>HScreenConfiguration</code> class is abstract. 
 * Implementations of the various <code>HScreenDevice</code> subclasses 
 * provide concrete implementations of <code>HScreenConfiguration</code> to 
 * represent the predefined capabilities of the device. Examples include 
 * <code>HGraphicsConfiguration</code> and <code>HVideoConfiguration</code>. 
 * Other parts of the HAVi UI also provide implementations. A screen 
 * configuration cannot be modified after it has been instantiated.
 *
 */
public abstract class HScreenConfiguration {

    /**
     * Package-private, so only classes in this package can extend this class directly.
     */
    HScreenConfiguration() {
    }

    /**
     * Converts a <code>Point</code> defined in the current screen 
     * configuration into a <code>point</code> defined in the target screen 
     * configuration.
     * @param destination The target configuration
     * @param source The point
     * @return The converted <code>Point</code>. <code>null</code> if a
     * 	zero value is detected or if an exception has been generated
     * 	from the calculation.
     */
    public Point convertTo(HScreenConfiguration destination, Point source) {
        // The source pixel is first turned into a normalized screen position using this
        // configuration's pixels per screen unit. That position is then turned into a destination
        // pixel using the destination's ratio, rounding to the nearest pixel.
        Point p = null;
        try {
            Dimension pr = destination.getPixelResolution();
            Dimension rez = getPixelResolution();
            // A missing or 0x0 resolution on either side returns null before any division is
            // attempted.
            if ((pr == null) || (rez == null) || pr.equals(new Dimension(0, 0)) || rez.equals(new Dimension(0, 0))) {
                return null;
            }

            HScreenRectangle sr = destination.getScreenArea();
            // Example: 720 pixels across a screen area of width 1 gives a ratio of 720, so source
            // x = 360 maps to area.x + 360 / 720 = area.x + 0.5.
            HScreenPoint vr = new HScreenPoint(getPixelResolution().width / getScreenArea().width, getPixelResolution().height / getScreenArea().height);

            HScreenPoint vp = new HScreenPoint(getScreenArea().x + source.x / vr.x, getScreenArea().y + source.y / vr.y);


            vr = new HScreenPoint(pr.width / sr.width, pr.height / sr.height);

            // Example: a normalized x of 0.5, with a destination area starting at 0 and 1920
            // pixels per unit, gives floor(0.5 * 1920 + 0.5) = 960; adding 0.5 before floor rounds
            // halves upward.
            p = new Point((int) Math.floor((vp.x - sr.x) * vr.x + 0.5),
                            (int) Math.floor((vp.y - sr.y) * vr.y + 0.5));
        } catch (NullPointerException e) {
            // Either exception during the computation, including one from a null destination or
            // screen area, gives null rather than propagating to the caller.
            p = null;
        } catch (ArithmeticException e) {
            p = null;
        }
        return p;
    }

    /**
     * Indicates whether the <code>HScreenDevice</code> to which this 
     * configuration refers has enabled the flicker-reducing filters 
     * that may be available on this screen to ameliorate the appearance of 
     * flicker on interlaced displays.
     * @return <code>false</code> always
     */
    public boolean getFlickerFilter() {
        return false;
    }

    /**
     * Returns whether the <code>HScreenDevice</code> on which this 
     * configuration appears is configured for an interlaced display.
     * @return Returns <code>false</code> always
     */
    public boolean getInterlaced() {
        return false;
    }

    /**
     * Returns the pixel aspect ratio (e.g. 1.0) of the screen to which this 
     * configuration refers.  For non-square pixels the aspect ratio is 
     * expressed as <code>a/b</code> where <code>1/1</code> corresponds to 
     * 1.0. Using this format, an aspect ratio of 16:9 would be expressed 
     * as <code>4/3</code> (1.33). Thus, ideally a 16:9 aspect ratio would 
     * have a resolution that was an exact multiple of 16 by 9. However, as 
     * there is no constraint on a receiver, a given resolution may not 
     * conform to an exact multiple of the aspect ratio. For example, a pixel 
     * resolution of <code>704 x 576</code> with a 4:3 aspect ratio (thus 
     * producing non-square pixels), does not equal  <code>4 x k x H</code> by 
     * <code>3 x k x H</code>, as it does not conform to an exact multiple of 
     * 16 by 9. The resolution <code>704 x 576</code> would be scaled to 
     * 768 x 576 when output on a 16:9 6MHz PAL display.
     * @return <code>null</code> always
     */
    public Dimension getPixelAspectRatio() {
        return null;
    }

    /**
     * Returns the number of pixels for the full screen in the X and Y 
     * axis (this includes all pixels not just center cut-out or safe area)
     * @return Always <code>null</code>
     */
    public Dimension getPixelResolution() {
        return null;
    }

    /**
     * Returns the area of the screen that the configuration occupies.
     * @return Always <code>null</code>
     */
    public HScreenRectangle getScreenArea() {
        return null;
    }

    /**
     * Returns the X and Y offset between the origin of the pixel coordinate
     * space of a specified target configuration and the origin of this
     * configuration's. The offset is calculated in pixels of this
     * configuration. If the offset cannot be calculated(for
     * example because the conversion ratio cannot be easily calculated), the 
     * <code>Dimension</code> equals <code>null</code>.
     * @param hsc The target configuration
     * @return The offset, or <code>null</code> if it cannot be calculated
     */
    public Dimension getOffset(HScreenConfiguration hsc) {
        // this results in a NullPointerException if hsc is null
        Point p = hsc.convertTo(this, new Point(0, 0));
        // Maps pixel (0, 0) of hsc into this configuration's pixel grid, so the offset is measured
        // in this configuration's pixels; a null from convertTo gives a null offset.
        return null == p
	    ? null
	    : new Dimension(p.x, p.y);
    }

    // Returns the screen device this configuration belongs to

    ExtendedScreenDevice getScreenDevice() {
	ExtendedScreenDevice ret;

	// Each configuration kind reaches its device through its own getDevice, and the result is cast
	// to ExtendedScreenDevice, so that device must be one; any other configuration kind throws a
	// RuntimeException.
	if(this instanceof HGraphicsConfiguration) {
	    ret = (ExtendedScreenDevice)
		((HGraphicsConfiguration)this).getDevice()
		;
	} else if(this instanceof HVideoConfiguration) {
	    ret = (ExtendedScreenDevice)
		((HVideoConfiguration)this).getDevice()
		;
	} else if(this instanceof HBackgroundConfiguration) {
	    ret = (ExtendedScreenDevice)
		((HBackgroundConfiguration)this).getDevice()
		;
	} else {
	    throw new RuntimeException(
		"Unknown screen configuration class type")
		;
	}

	return ret;
    }

    /**
     * Fills a template that requires exactly the properties this configuration has; the
     * configuration subclasses' getConfigTemplate.
     */
    HScreenConfigTemplate describe(HScreenConfigTemplate hsct) {
        hsct.setPreference(HScreenConfigTemplate.FLICKER_FILTERING,
                getFlickerFilter() ? HScreenConfigTemplate.REQUIRED : HScreenConfigTemplate.REQUIRED_NOT);
        hsct.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY,
                getInterlaced() ? HScreenConfigTemplate.REQUIRED : HScreenConfigTemplate.REQUIRED_NOT);
        // Properties this configuration does not know (null) stay DONT_CARE.
        if (getPixelAspectRatio() != null) {
            hsct.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, getPixelAspectRatio(),
                    HScreenConfigTemplate.REQUIRED);
        }
        if (getPixelResolution() != null) {
            hsct.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, getPixelResolution(),
                    HScreenConfigTemplate.REQUIRED);
        }
        HScreenRectangle area = getScreenArea();
        if (area != null) {
            hsct.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE,
                    new HScreenRectangle(area.x, area.y, area.width, area.height),
                    HScreenConfigTemplate.REQUIRED);
        }
        return hsct;
    }
}
