/*
 * Declares the per-configuration queries that the configuration search puts to a screen: an impact
 * byte for each of the graphics, video and background planes, pixel alignment between two
 * configurations, and emulated graphics configurations built from templates.
 */
package com.renvira.havi.ui;

import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HScreenConfiguration;

/**
 * Screen queries the HAVi configuration search needs beyond HScreen.
 */
public interface ExtendedScreen
{
	byte getGraphicsImpact(HScreenConfiguration hsc);

	byte getVideoImpact(HScreenConfiguration hsc);

	byte getBackgroundImpact(HScreenConfiguration hsc);

	boolean isPixelAligned(HScreenConfiguration hsc1, HScreenConfiguration hsc2);

	HGraphicsConfiguration createEmulatedConfiguration(HGraphicsConfigTemplate[] hgcta);
}
