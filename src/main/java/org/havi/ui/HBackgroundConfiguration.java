package org.havi.ui;

/**
 * A configuration of an HBackgroundDevice. Subclasses in the port supply the device and the
 * properties; the template from getConfigTemplate requires exactly the properties this
 * configuration has.
 */
public class HBackgroundConfiguration extends HScreenConfiguration {

    protected HBackgroundConfiguration() {
        super();
    }

    public HBackgroundDevice getDevice() {
        return null;
    }

    public HBackgroundConfigTemplate getConfigTemplate() {
        return (HBackgroundConfigTemplate)describe(new HBackgroundConfigTemplate());
    }
}
