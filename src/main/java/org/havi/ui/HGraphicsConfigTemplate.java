package org.havi.ui;

/**
 * Describes the preferences for choosing an HGraphicsConfiguration. VIDEO_MIXING takes an
 * HVideoConfiguration as its object; MATTE_SUPPORT and IMAGE_SCALING_SUPPORT are boolean.
 */
public class HGraphicsConfigTemplate extends HScreenConfigTemplate {

    public static final int VIDEO_MIXING = 0x0A;
    public static final int MATTE_SUPPORT = 0x0B;
    public static final int IMAGE_SCALING_SUPPORT = 0x0C;

    public HGraphicsConfigTemplate() {
        super();
        setPreference(VIDEO_MIXING, null, DONT_CARE);
        setPreference(MATTE_SUPPORT, DONT_CARE);
        setPreference(IMAGE_SCALING_SUPPORT, DONT_CARE);
    }

    // Called from the base constructor, so it may read only constants.
    int getPreferenceCount() {
        return IMAGE_SCALING_SUPPORT;
    }

    boolean isBooleanPreference(int preference) {
        return super.isBooleanPreference(preference)
                || preference == MATTE_SUPPORT || preference == IMAGE_SCALING_SUPPORT;
    }

    boolean isObjectPreference(int preference) {
        return super.isObjectPreference(preference) || preference == VIDEO_MIXING;
    }
}
