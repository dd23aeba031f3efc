package org.havi.ui;

/**
 * A screen device for video. The port's subclass supplies the configurations; the searches for
 * the best configuration score them against templates with getMatchStrength.
 */
public class HVideoDevice extends HScreenDevice {

    /**
     * Passed to setVideoConfiguration to make the device contribute no video to the screen.
     */
    public static final HVideoConfiguration NOT_CONTRIBUTING = new HVideoConfiguration();

    protected HVideoDevice() {
        super();
    }

    // The base device supports no configuration.
    public HVideoConfiguration[] getConfigurations() {
        return new HVideoConfiguration[0];
    }

    public HVideoConfiguration getDefaultConfiguration() {
        return null;
    }

    public HVideoConfiguration getCurrentConfiguration() {
        return null;
    }

    public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate hvct) {
        return (HVideoConfiguration) getBestConfig(getConfigurations(), hvct);
    }

    public boolean setVideoConfiguration(HVideoConfiguration hvc)
            throws SecurityException, HPermissionDeniedException, HConfigurationException {
        if (getClient() == null) {
            throw new HPermissionDeniedException();
        }
        throw new HConfigurationException();
    }

    /**
     * Returns the object representing the video source, or null if there is none.
     */
    public Object getVideoSource() throws SecurityException, HPermissionDeniedException {
        return null;
    }

    /**
     * Returns the object controlling the video (such as a JMF player), or null if there is none.
     */
    public Object getVideoController() throws SecurityException, HPermissionDeniedException {
        return null;
    }
}
