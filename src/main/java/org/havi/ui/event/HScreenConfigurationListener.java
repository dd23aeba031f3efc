package org.havi.ui.event;

import java.util.EventListener;

/**
 * Receives the configuration changes of a screen device.
 */
public interface HScreenConfigurationListener extends EventListener {

    public void report(HScreenConfigurationEvent gce);
}
