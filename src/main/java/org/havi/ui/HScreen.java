/*
 * Represents one display screen and picks screen-device configurations for it from caller
 * templates. The static accessors hand back whatever the HaviToolkit singleton holds. Each
 * getBestConfiguration overload passes its own device array and the caller's template list to the
 * shared getBestConfig search. That search asks each device for its configurations and scores them
 * with the device's getMatchStrength. getCoherentScreenConfigurations and
 * setCoherentScreenConfigurations walk a mixed array in order and pair the nth item of a kind with
 * the nth device of that kind. In this class the device getters return null, and the searches
 * measure and index the arrays they receive, so those arrays have to come from an overriding
 * class.
 */
package org.havi.ui;

import com.renvira.havi.ui.ExtendedScreen;
import com.renvira.havi.ui.HaviToolkit;

/**
 * A <code>HScreen</code> is defined as a quadrilateral that may be 
 * composited within a users TV display. It is comprised of a number of 
 * screen devices of various types and capabilities.
 *
 */
public class HScreen {

    /**
     * Protected, so only subclasses and classes in this package can construct a screen; other
     * callers obtain screens through getHScreens or getDefaultHScreen.
     */
    protected HScreen() {
    }

    /**
     * Returns an array of <code>HScreen</code>s for this environment.
     * @return the supported <code>HScreen</code>s
     */
    public static HScreen[] getHScreens() {
        // The contents and order of the array are exactly what the toolkit returns; nothing is
        // copied or filtered here.
        return HaviToolkit.getToolkit().getHScreens();
    }

    /**
     * Returns the default <code>HScreen</code>. This does not have to be the 
     * first screen in the <code>HScreen</code> array.
     * @return The default <code>HScreen</code>
     */
    public static HScreen getDefaultHScreen() {
        return HaviToolkit.getToolkit().getDefaultHScreen();
    }

    /**
     * Returns an array of the available <code>HVideoDevice</code>s.
     * @return <code>null</code> always
     */
    public HVideoDevice[] getHVideoDevices() {
        // The null returned here reaches getBestConfiguration and the coherent-configuration
        // methods, which read its length or index into it; the graphics and background getters
        // below behave the same way.
        return null;
    }

    /**
     * Get the screen's default <code>HVideoDevice</code>
     * @return Always <code>null</code>
     */
    public HVideoDevice getDefaultHVideoDevice() {
        return null;
    }

    /**
     * Query the screen's <code>HVideoDevice</code>s to find the best possible 
     * configuration given the supplied configuration template. It will search 
     * through all configurations on all video devices and return the best that 
     * matches the preference list passed in.
     * @param hvcta Configuration template specifying the user's preferences
     * @return The best configuration, or <code>null</code> if none matches
     */
    public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate[] hvcta) {
        // A null from getBestConfig, meaning no template matched any configuration on any video
        // device, passes through the cast unchanged to the caller.
        return (HVideoConfiguration) getBestConfig(getHVideoDevices(), hvcta);
    }

    /**
     * Returns an array of the available <code>HGraphicsDevice</code>s.
     * @return Always <code>null</code>
     */
    public HGraphicsDevice[] getHGraphicsDevices() {
        return null;
    }

    /**
     * Get the screen's default <code>HGraphicsDevice</code>
     * @return Always <code>null</code>
     */
    public HGraphicsDevice getDefaultHGraphicsDevice() {
        return null;
    }

    /**
     * Query the screen's HGraphicsDevice's to find the best possible 
     * configuration given the suppled configuration template. It will search 
     * through all configurations on all graphics devices and return the best 
     * that matches the preference list passed in.
     * @param hgcta Configuration template specifying the user's preferences
     * @return The best configuration
     */
    public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate[] hgcta) {
        // Same search as the video overload, but over the graphics devices; a miss here does not
        // end in null.
        HGraphicsConfiguration hgc = (HGraphicsConfiguration) getBestConfig(getHGraphicsDevices(), hgcta);
	if(hgc != null) {
	    return hgc;
	}

	// there are no matching configurations, therefore create an emulated configuration
	return ((ExtendedScreen)this).createEmulatedConfiguration(hgcta);
    }

    /**
     * Returns an array of the available <code>HBackgroundDevices</code>s.
     * @return Always <code>null</code>
     */
    public HBackgroundDevice[] getHBackgroundDevices() {
        return null;
    }

    /**
     * Get the screen's default <code>HBackgroundDevice</code>
     * @return Always <code>null</code>
     */
    public HBackgroundDevice getDefaultHBackgroundDevice() {
        return null;
    }

    /**
     * Query the screen's <code>HBackgroundDevice</code>s to find the best possible 
     * configuration given the supplied configuration template. It will search 
     * through all configurations on all background devices and return the best 
     * that matches the preference list passed in.
     * @param hbcta Configuration template specifying the user's preferences
     * @return The best configuration, or <code>null</code> if none matches
     */
    public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate[] hbcta) {
        // Unlike the graphics overload, there is no emulated fallback for backgrounds, so a failed
        // search returns null.
        return (HBackgroundConfiguration) getBestConfig(getHBackgroundDevices(), hbcta);
    }

    /**
     * Find a set of configurations that is compatible with all of the template
     * objects in the template array and return an array containing one
     * configuration for each template ordered according to how the template
     * objects are ordered in the array. The returned array of configurations
     * must contain one configuration that matches each template in the method
     * parameter, and if no suitable array of configurations can be found then
     * <code>null</code> will be returned
     * @return the configurations, or <code>null</code> if none could be found
     */
    public HScreenConfiguration[] getCoherentScreenConfigurations(HScreenConfigTemplate[] hscta) {
        // Checked before the try block, so the IllegalArgumentException reaches the caller instead
        // of being turned into null by the catch-all below.
        if (hscta == null || hscta.length == 0) {
            throw new IllegalArgumentException();
        }

        try {
            // Slot i receives the configuration chosen for template i, so the result keeps the
            // caller's order; a template of none of the three kinds leaves its slot null.
            HScreenConfiguration[] coherentConfigurations = new HScreenConfiguration[hscta.length];

            // keep track of how many of each configuration type we are seeking
            int gcount = 0;
            int hgccount = 0;
            int vcount = 0;
            int hvccount = 0;
            int bcount = 0;
            int hbccount = 0;
            // For each kind, the h*ccount counter counts templates of that kind seen so far, and
            // gcount, vcount and bcount point at the next unused device of that kind. Example:
            // templates [graphics, video, graphics] on a screen with two graphics devices. The
            // first graphics template goes to graphics device 0, the video template to video
            // device 0, and the second graphics template to graphics device 1, because hgccount 2
            // is not above length 2. A third graphics template would see 2 < 3 and return null.
            for (int i = 0; i < hscta.length; i++) {

                // find the best HGraphics configuration
                if (hscta[i] instanceof HGraphicsConfigTemplate) {
                    hgccount++;
                    // if any of the graphics devices cannot support these parameters
                    // then this is not a coherent set
                    if (getHGraphicsDevices().length > 0 && getHGraphicsDevices().length >= hgccount) {
                        coherentConfigurations[i] =
                            getHGraphicsDevices()[gcount++].getBestConfiguration(
                                        (HGraphicsConfigTemplate) hscta[i]);
                    } else {
                        return null;
                    }
                }// end if hgc
                // find the best HVideo Configuration
                else if (hscta[i] instanceof HVideoConfigTemplate) {
                    hvccount++;
                    // if any of the video devices cannot support these parameters
                    // then this is not a coherent set
                    if (getHVideoDevices().length > 0 && getHVideoDevices().length >= hvccount) {
                        coherentConfigurations[i] =
                            getHVideoDevices()[vcount++].getBestConfiguration(
                                        (HVideoConfigTemplate) hscta[i]);
                    } else {
                        return null;
                    }
                }// end if hvc
                // find the best HBackground configuration
                else if (hscta[i] instanceof HBackgroundConfigTemplate) {
                    hbccount++;
                    // if any of the background devices cannot support these parameters
                    // then this is not a coherent set
                    if (getHBackgroundDevices().length > 0 && getHBackgroundDevices().length >= hbccount) {
                        coherentConfigurations[i] =
                            getHBackgroundDevices()[bcount++].getBestConfiguration(
                                        (HBackgroundConfigTemplate) hscta[i]);
                    } else {
                        return null;
                    }
                }// end if hbc
            }

            // The flag turns false as soon as any slot is null, so the array is returned only
            // when every template matched a configuration, and null otherwise.
            boolean allMatched = true;
            for (int i = 0; i < coherentConfigurations.length; i++) {
                if (coherentConfigurations[i] == null) {
                    allMatched = false;
                }
            }
            if (allMatched) {
                return coherentConfigurations;
            } else {
                return null;
            }
        } catch (Exception e) {
            // we cannot let any unchecked exceptions happen - so return null
            // signifying no configurations can be found
            return null;
        }
    }

    /**
     * This method attempts to set a list of HScreenConfigurations. Each
     * configuration will cause the associated device in this screen to set that
     * configuration. This be done as a multi-phase commit of configurations to
     * the screendevices in this screen. The number of screen configurations in
     * the array maybe less than the number of screen devices in this screen and
     * mush have a corresponding screen configuration for each type of screen
     * device in this screen.
     *
     * @return <code>true</code> if the configurations were set, otherwise
     *	<code>false</code>
     */
    public boolean setCoherentScreenConfigurations(HScreenConfiguration[] hsca) throws SecurityException, HPermissionDeniedException, HConfigurationException {
        // Checked outside the try, since the catch below would otherwise convert this exception
        // into a false return.
        if (hsca == null || hsca.length == 0) {
            throw new IllegalArgumentException();
        }

        try {
            /**
             * For each screen configuration in the array; this will cause the
             * corresponding screen device in the screen to be set to the
             * configuration that is specified.
             */
            int gcount = 0;
            int vcount = 0;
            int bcount = 0;
            // Configurations are applied in array order, each to the next device of its kind by
            // position: the first graphics configuration goes to graphics device 0, the second to
            // device 1. A configuration of any other kind is skipped. Each set call takes effect
            // as it runs, and nothing in this method reverts devices already set when a later call
            // throws.
            for (int i = 0; i < hsca.length; i++) {
                if (hsca[i] instanceof HGraphicsConfiguration) {
                    getHGraphicsDevices()[gcount++].setGraphicsConfiguration(
                            (HGraphicsConfiguration) hsca[i]);
                } else if (hsca[i] instanceof HVideoConfiguration) {
                    getHVideoDevices()[vcount++].setVideoConfiguration(
                            (HVideoConfiguration) hsca[i]);
                } else if (hsca[i] instanceof HBackgroundConfiguration) {
                    getHBackgroundDevices()[bcount++].setBackgroundConfiguration(
                            (HBackgroundConfiguration) hsca[i]);
                }
            }

            // True means only that every set call returned without throwing.
            return true;
        } catch (Exception e) {
            // rethrow the declared exceptions; any other failure means the
            // configurations could not be set
            if (e instanceof SecurityException) {
                throw (SecurityException) e;
            } else if (e instanceof HPermissionDeniedException) {
                throw (HPermissionDeniedException) e;
            } else if (e instanceof HConfigurationException) {
                throw (HConfigurationException) e;
            } else {
                // Any other failure yields false. This covers an ArrayIndexOutOfBoundsException
                // when there are more configurations of one kind than devices, and a
                // NullPointerException from a null device array.
                return false;
            }
        }
    }

    /**
     * Tries the templates in preference order. For template t, every configuration of every device
     * is scored against it, and the highest non-negative score wins; ties keep the first one seen,
     * because only a strictly greater score replaces it. If no configuration survives template t,
     * the next template is tried. Example: with templates [A, B], if one configuration scores
     * 0x10000 against A it is returned and B is never examined; if all score -1 against A, B
     * decides.
     */
    HScreenConfiguration getBestConfig(HScreenDevice[] hsda, HScreenConfigTemplate[] hscta) {
        HScreenConfiguration bestConfiguration = null;
        // Carried over between templates, but it is only compared once bestConfiguration is
        // non-null, and that case returns before the next template starts.
        int bestMatch = -1;

        for (int t = 0; t < hscta.length; t++) {
            for (int d = 0; d < hsda.length; d++) {
                // getScreenConfigurations returns null for a device that is not a graphics, video
                // or background device, which would make the length read below throw.
                HScreenConfiguration[] hsca = hsda[d].getScreenConfigurations();
                for (int c = 0; c < hsca.length; c++) {
                    int s = hsda[d].getMatchStrength(hsca[c], hscta[t]);
                    // -1 means a required preference is not met
                    if (s != -1 && (bestConfiguration == null || s > bestMatch)) {
                        bestConfiguration = hsca[c];
                        bestMatch = s;
                    }
                }
            }

            if (bestConfiguration != null) {
                return bestConfiguration;
            }
        }

        return null;
    }
}
