package org.havi.ui;

/**
 * Describes the preferences for choosing an HBackgroundConfiguration. CHANGEABLE_SINGLE_COLOR
 * and STILL_IMAGE are boolean preferences.
 */
public class HBackgroundConfigTemplate extends HScreenConfigTemplate {

    public static final int CHANGEABLE_SINGLE_COLOR = 0x0A;
    public static final int STILL_IMAGE = 0x0B;

    public HBackgroundConfigTemplate() {
        super();
        setPreference(CHANGEABLE_SINGLE_COLOR, DONT_CARE);
        setPreference(STILL_IMAGE, DONT_CARE);
    }

    // Called from the base constructor, so it may read only constants.
    int getPreferenceCount() {
        return STILL_IMAGE;
    }

    boolean isBooleanPreference(int preference) {
        return super.isBooleanPreference(preference)
                || preference == CHANGEABLE_SINGLE_COLOR || preference == STILL_IMAGE;
    }
}
