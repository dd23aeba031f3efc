/*
 * Holds a set of screen preferences, each paired with one of five priority levels, that device
 * searches use to reject or rank candidate configurations. Preferences 1 to 5 carry only a
 * priority, while 6 to 9 also carry an object to compare against. Both are stored in parallel
 * arrays indexed by preference minus one. The constructor resets every preference to DONT_CARE,
 * the setters check the preference kind and the priority range, and isConfigSupported applies the
 * REQUIRED and REQUIRED_NOT rules to one configuration.
 */
package org.havi.ui;

import com.renvira.havi.ui.HaviToolkit;

/**
 * <code>HScreenConfigTemplate</code> is used to query the attached screen 
 * devices for screen configurations that best satisfy some requirements. The 
 * abstract class <code>HScreenConfigTemplate</code> contains set methods for 
 * characteristics which are common to all screen configuration templates. 
 * Subclasses include specific configuration details. Note that standard 
 * priority constants - <code>REQUIRED, PREFERRED, DONT_CARE, PREFERRED_NOT, 
 * REQUIRED_NOT</code> are used to indicate the priority of each parameter. 
 *
 */
public abstract class HScreenConfigTemplate {

    /**
     * Priorities must stay the contiguous values 1 to 5, because the setters reject anything
     * outside 1..NUM_PRIORITIES.
     */
    public static final int REQUIRED = 1;
    public static final int PREFERRED = 2;
    public static final int DONT_CARE = 3;
    public static final int PREFERRED_NOT = 4;
    public static final int REQUIRED_NOT = 5;
    /**
     * Preference identifiers double as one-based array positions: preference n is stored at index
     * n - 1, so these must stay 1 to 9 with no gaps, and the range checks in isBooleanPreference
     * and isObjectPreference depend on them.
     */
    public static final int ZERO_BACKGROUND_IMPACT = 1;
    public static final int ZERO_GRAPHICS_IMPACT = 2;
    public static final int ZERO_VIDEO_IMPACT = 3;
    public static final int INTERLACED_DISPLAY = 4;
    public static final int FLICKER_FILTERING = 5;
    public static final int VIDEO_GRAPHICS_PIXEL_ALIGNED = 6;
    public static final int PIXEL_ASPECT_RATIO = 7;
    public static final int PIXEL_RESOLUTION = 8;
    public static final int SCREEN_RECTANGLE = 9;
    /**
     * Sizes both arrays, so it has to cover the largest identifier; SCREEN_RECTANGLE = 9 is stored
     * at index 8.
     */
    private static int NUM_PREFERENCES = 9;
    private static int NUM_PRIORITIES = 5;
    private int[] preferencePriority;
    /**
     * Only indexes 5 to 8, the object preferences, are ever written; the slots of the boolean
     * preferences stay null.
     */
    private Object[] preferenceObject;

    /**
     * Constructs an <code>HScreenConfigTemplate</code> object for the 
     * characteristics known to subclasses of this class. All the 
     * preferences will be set to a priority of 
     * {@link HScreenConfigTemplate#DONT_CARE DONT_CARE}.
     */
    public HScreenConfigTemplate() {
        // The arrays have to exist before the setPreference calls below, which write into them.
        int numPreferences = getPreferenceCount();
        preferencePriority = new int[numPreferences];
        preferenceObject = new Object[numPreferences];

        // Each boolean preference goes through the two-argument setter and each object preference
        // through the three-argument one, because each setter throws for the other kind; object
        // preferences start with a null object.
        setPreference(ZERO_BACKGROUND_IMPACT, DONT_CARE);
        setPreference(ZERO_GRAPHICS_IMPACT, DONT_CARE);
        setPreference(ZERO_VIDEO_IMPACT, DONT_CARE);
        setPreference(INTERLACED_DISPLAY, DONT_CARE);
        setPreference(FLICKER_FILTERING, DONT_CARE);
        setPreference(VIDEO_GRAPHICS_PIXEL_ALIGNED, null, DONT_CARE);
        setPreference(PIXEL_ASPECT_RATIO, null, DONT_CARE);
        setPreference(PIXEL_RESOLUTION, null, DONT_CARE);
        setPreference(SCREEN_RECTANGLE, null, DONT_CARE);
    }

    /**
     * Sets a particular preference for use in configuration selection to the
     * specified priority. <code>HScreenConfigTemplate</code> subclasses provide
     * specific preferences as enables for <code>preference</code>.
     *
     * @param preference An enable that works out the parameter to be set if
     *	the value of the parameter is of type <code>boolean</code>.
     * @param priority The intended priority for the parameter.
     */
    public void setPreference(int preference, int priority) {
        // Rejects both a preference outside 1..5 and a priority outside 1..5. For example,
        // setPreference(PIXEL_RESOLUTION, REQUIRED) throws because 8 is an object preference.
        if (isBooleanPreference(preference) == false
                || priority < 1 || priority > NUM_PRIORITIES) {
            throw new IllegalArgumentException();
        }

        preferencePriority[preference - 1] = priority;
    }

    /**
     * Sets a particular preference for use in configuration selection to the
     * specified priority. This method is for preferences which require an
     * <code>Object</code>.
     *
     * @param preference An enable that works out the parameter to be set if
     *	the value of the parameter is of type <code>Object</code>
     * @param object An <code>Object</code> that specifies the exact preferred
     *	parameter.
     * @param priority The intended priority for the parameter compared to the
     *	parameters defined in this class
     */
    public void setPreference(int preference, Object object, int priority) {
        if (isObjectPreference(preference) == false
                || priority < 1 || priority > NUM_PRIORITIES) {
            throw new IllegalArgumentException();
        }

        // The object is stored as given, null included, with no type check. Scoring later casts it
        // to the type the preference expects, such as Dimension for PIXEL_RESOLUTION, so a wrong
        // type only fails there.
        preferenceObject[preference - 1] = object;
        preferencePriority[preference - 1] = priority;
    }

    /**
     * Gets the preference priority included in this
     * <code>HScreenConfigTemplate</code>.
     *
     * @param preference An enable that works out the parameter of the value
     *	for which preference priority is returned
     * @return This returns the priority of the parameter
     */
    public int getPreferencePriority(int preference) {
        // Accepts all nine preferences. An identifier of 0 or 10 and above throws
        // IllegalArgumentException before it can index outside the array.
        if (isBooleanPreference(preference) == false && isObjectPreference(preference) == false) {
            throw new IllegalArgumentException();
        }

        return preferencePriority[preference - 1];
    }

    /**
     * Gets the preference <code>Object</code> included in this
     * <code>HScreenConfigTemplate.</code>
     *
     * @param preference An enable that works out the parameter of the value
     *	for which an object is returned if the value of the parameter
     *	is <code>Object</code>
     * @return This returns the value of the <code>Object</code>
     */
    public Object getPreferenceObject(int preference) {
        // Only preferences 6 to 9 have objects; asking for a boolean preference throws rather than
        // returning the unused null slot.
        if (isObjectPreference(preference) == false) {
            throw new IllegalArgumentException();
        }

        return preferenceObject[preference - 1];
    }

    int getPreferenceCount() {
        return NUM_PREFERENCES;
    }

    boolean isBooleanPreference(int preference) {
        return (preference >= 1 && preference <= 5);
    }


    boolean isObjectPreference(int preference) {
        return (preference >= 6 && preference <= 9);
    }

    /**
     * An <code>HScreenConfiguration</code> must support all of the
     * <code>REQUIRED</code> and <code>REQUIRED_NOT</code> values in an
     * <code>HScreenConfigTemplate</code>, or it will be discarded from the
     * selection.
     * @param hsc the configuration to test
     * @return <code>false</code> if a <code>REQUIRED</code> or
     * 	<code>REQUIRED_NOT</code> value is violated, otherwise <code>true</code>
     */
    boolean isConfigSupported(HScreenConfiguration hsc) {

        // Only REQUIRED with the feature absent, or REQUIRED_NOT with it present, returns false.
        // PREFERRED, PREFERRED_NOT and DONT_CARE never reject a configuration here.
        int priority;

        // For values of type boolean

        priority = getPreferencePriority(INTERLACED_DISPLAY);
        // Example: INTERLACED_DISPLAY at REQUIRED with getInterlaced() false rejects the
        // configuration; at REQUIRED_NOT, the same configuration passes.
        if (hsc.getInterlaced() == true) {
            if (priority == REQUIRED_NOT) {
                return false;
            }
        } else	// interlaced == false
        {
            if (priority == REQUIRED) {
                return false;
            }
        }

        priority = getPreferencePriority(FLICKER_FILTERING);
        if (hsc.getFlickerFilter() == true) {
            if (priority == REQUIRED_NOT) {
                return false;
            }
        } else	// flickerFilter == false
        {
            if (priority == REQUIRED) {
                return false;
            }
        }

        // For values of type Object

        priority = getPreferencePriority(PIXEL_ASPECT_RATIO);
        // Object preferences are skipped at DONT_CARE, so the stored object is only compared once
        // a priority has been set. equals is called on the configuration's own value, which
        // therefore must not be null.
        if (priority != DONT_CARE) {
            if (hsc.getPixelAspectRatio().equals(getPreferenceObject(PIXEL_ASPECT_RATIO))) {
                if (priority == REQUIRED_NOT) {
                    return false;
                }
            } else	// pixel aspect ratios are not equal
            {
                if (priority == REQUIRED) {
                    return false;
                }
            }
        }

        priority = getPreferencePriority(PIXEL_RESOLUTION);
        if (priority != DONT_CARE) {
            if (hsc.getPixelResolution().equals(getPreferenceObject(PIXEL_RESOLUTION))) {
                if (priority == REQUIRED_NOT) {
                    return false;
                }
            } else	// pixel resoluations are not equal
            {
                if (priority == REQUIRED) {
                    return false;
                }
            }
        }


        // Screen rectangles are compared through the toolkit's isEqual rather than equals, and the
        // stored object is cast to HScreenRectangle, so any other type throws ClassCastException.
        priority = getPreferencePriority(SCREEN_RECTANGLE);
        if (priority != DONT_CARE) {
            if (HaviToolkit.getToolkit().isEqual(hsc.getScreenArea(),(HScreenRectangle) getPreferenceObject(SCREEN_RECTANGLE))) {
                if (priority == REQUIRED_NOT) {
                    return false;
                }
            } else	// screen areas are not equal
            {
                if (priority == REQUIRED) {
                    return false;
                }
            }
        }

        // Reaching here means none of the five checked preferences broke a required rule; the
        // three impact preferences and VIDEO_GRAPHICS_PIXEL_ALIGNED are not examined in this
        // method.
        return true;
    }
}
