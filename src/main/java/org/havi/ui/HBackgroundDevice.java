package org.havi.ui;

/**
 * A screen device for backgrounds. The port's subclass supplies the configurations; the searches for
 * the best configuration score them against templates with getMatchStrength.
 */
public class HBackgroundDevice extends HScreenDevice {

    protected HBackgroundDevice() {
        super();
    }

    // The base device supports no configuration.
    public HBackgroundConfiguration[] getConfigurations() {
        return new HBackgroundConfiguration[0];
    }

    public HBackgroundConfiguration getCurrentConfiguration() {
        return null;
    }

    public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate hbct) {
        return (HBackgroundConfiguration) getBestConfig(getConfigurations(), hbct);
    }

    public boolean setBackgroundConfiguration(HBackgroundConfiguration hbc)
            throws SecurityException, HPermissionDeniedException, HConfigurationException {
        if (getClient() == null) {
            throw new HPermissionDeniedException();
        }
        throw new HConfigurationException();
    }
}
