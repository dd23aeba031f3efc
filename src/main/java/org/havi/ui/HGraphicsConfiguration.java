package org.havi.ui;

/**
 * A configuration of an HGraphicsDevice. Subclasses in the port supply the device and the
 * properties; the template from getConfigTemplate requires exactly the properties this
 * configuration has.
 */
public class HGraphicsConfiguration extends HScreenConfiguration {

    protected HGraphicsConfiguration() {
        super();
    }

    public HGraphicsDevice getDevice() {
        return null;
    }

    public HGraphicsConfigTemplate getConfigTemplate() {
        HGraphicsConfigTemplate hsct = new HGraphicsConfigTemplate();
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
