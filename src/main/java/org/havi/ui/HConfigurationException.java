package org.havi.ui;

/**
 * Thrown when a requested screen device configuration cannot be applied.
 */
public class HConfigurationException extends Exception {

    public HConfigurationException() {
        super();
    }
}
