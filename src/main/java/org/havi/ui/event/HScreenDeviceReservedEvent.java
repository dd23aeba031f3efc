package org.havi.ui.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * Reports that a screen device has been reserved; the source is the device.
 */
public class HScreenDeviceReservedEvent extends ResourceStatusEvent {

    public HScreenDeviceReservedEvent(Object source) {
        super(source);
    }
}
