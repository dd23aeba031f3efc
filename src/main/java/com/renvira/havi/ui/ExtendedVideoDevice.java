package com.renvira.havi.ui;

/**
 * A video device of this port.
 */
public interface ExtendedVideoDevice extends ExtendedScreenDevice
{
}
