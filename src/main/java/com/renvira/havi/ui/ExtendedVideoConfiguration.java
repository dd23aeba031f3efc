package com.renvira.havi.ui;

import org.havi.ui.HScreenRectangle;

/**
 * A video configuration with the BD-J keep-resolution mode and a changeable screen area.
 */
public interface ExtendedVideoConfiguration
{
	boolean getKeepResolution();

	void setScreenArea(HScreenRectangle screenArea);
}
