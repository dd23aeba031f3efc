package com.renvira.havi.ui;

/**
 * A screen device of this port; it knows the screen it belongs to.
 */
public interface ExtendedScreenDevice
{
	ExtendedScreen getScreen();
}
