package org.havi.ui;

/**
 * Describes the preferences for choosing an HVideoConfiguration. GRAPHICS_MIXING takes an
 * HGraphicsConfiguration as its object. Preference 16 is the BD-J keep-resolution preference
 * (BDVideoConfigTemplate.KEEP_RESOLUTION); it is stored here because the preference arrays and
 * checks can only be widened inside this package, and it is accepted through either setter.
 */
public class HVideoConfigTemplate extends HScreenConfigTemplate {

    public static final int GRAPHICS_MIXING = 0x0A;

    private static final int KEEP_RESOLUTION = 0x10;

    public HVideoConfigTemplate() {
        super();
        setPreference(GRAPHICS_MIXING, null, DONT_CARE);
        setPreference(KEEP_RESOLUTION, null, DONT_CARE);
    }

    // Called from the base constructor, so it may read only constants.
    int getPreferenceCount() {
        return KEEP_RESOLUTION;
    }

    boolean isBooleanPreference(int preference) {
        return super.isBooleanPreference(preference) || preference == KEEP_RESOLUTION;
    }

    boolean isObjectPreference(int preference) {
        return super.isObjectPreference(preference)
                || preference == GRAPHICS_MIXING || preference == KEEP_RESOLUTION;
    }
}
