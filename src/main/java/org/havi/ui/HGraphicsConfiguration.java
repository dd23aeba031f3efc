package org.havi.ui;

/**
 * A configuration of an HGraphicsDevice. Subclasses in the port supply the device and the
 * properties; the template from getConfigTemplate requires exactly the properties this
 * configuration has.
 */
public class HGraphicsConfiguration extends HScreenConfiguration {

    protected HGraphicsConfiguration() {
        super();
    }

    public HGraphicsDevice getDevice() {
        return null;
    }

    public HGraphicsConfigTemplate getConfigTemplate() {
        return (HGraphicsConfigTemplate)describe(new HGraphicsConfigTemplate());
    }
}
