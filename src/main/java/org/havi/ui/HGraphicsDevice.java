package org.havi.ui;

/**
 * A screen device for graphics. The port's subclass supplies the configurations; the searches for
 * the best configuration score them against templates with getMatchStrength.
 */
public class HGraphicsDevice extends HScreenDevice {

    protected HGraphicsDevice() {
        super();
    }

    // The base device supports no configuration.
    public HGraphicsConfiguration[] getConfigurations() {
        return new HGraphicsConfiguration[0];
    }

    public HGraphicsConfiguration getDefaultConfiguration() {
        return null;
    }

    public HGraphicsConfiguration getCurrentConfiguration() {
        return null;
    }

    public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate hgct) {
        return (HGraphicsConfiguration) getBestConfig(getConfigurations(), hgct);
    }

    public boolean setGraphicsConfiguration(HGraphicsConfiguration hgc)
            throws SecurityException, HPermissionDeniedException, HConfigurationException {
        if (getClient() == null) {
            throw new HPermissionDeniedException();
        }
        throw new HConfigurationException();
    }
}
