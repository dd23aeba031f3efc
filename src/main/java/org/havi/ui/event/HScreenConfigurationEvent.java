package org.havi.ui.event;

import java.util.EventObject;

/**
 * Reports a change of the configuration of a screen device.
 */
public class HScreenConfigurationEvent extends EventObject {

    public HScreenConfigurationEvent(Object source) {
        super(source);
    }
}
