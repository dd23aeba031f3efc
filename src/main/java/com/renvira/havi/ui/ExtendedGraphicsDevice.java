/*
 * Declares what the port needs from a graphics device beyond ExtendedScreenDevice: its display
 * mediator, and emulated configurations built from one template or from several.
 */
package com.renvira.havi.ui;

import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;

/**
 * A graphics device of this port.
 */
public interface ExtendedGraphicsDevice extends ExtendedScreenDevice
{
	DisplayMediator getDisplayMediator();

	HGraphicsConfiguration createEmulatedConfiguration(HGraphicsConfigTemplate hgct);

	HGraphicsConfiguration createEmulatedConfiguration(HGraphicsConfigTemplate[] hgcta);
}
