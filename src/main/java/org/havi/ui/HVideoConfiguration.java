package org.havi.ui;

/**
 * A configuration of an HVideoDevice. Subclasses in the port supply the device and the
 * properties; the template from getConfigTemplate requires exactly the properties this
 * configuration has.
 */
public class HVideoConfiguration extends HScreenConfiguration {

    protected HVideoConfiguration() {
        super();
    }

    public HVideoDevice getDevice() {
        return null;
    }

    public HVideoConfigTemplate getConfigTemplate() {
        return (HVideoConfigTemplate)describe(new HVideoConfigTemplate());
    }
}
