package org.havi.ui.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * Reports that a screen device has been released; the source is the device.
 */
public class HScreenDeviceReleasedEvent extends ResourceStatusEvent {

    public HScreenDeviceReleasedEvent(Object source) {
        super(source);
    }
}
