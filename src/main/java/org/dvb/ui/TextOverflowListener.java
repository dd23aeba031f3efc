package org.dvb.ui;

import java.util.EventListener;

import org.havi.ui.HVisible;

/**
 * Told when text rendered by a DVBTextLayoutManager does not fit its area.
 */
public interface TextOverflowListener extends EventListener
{
	void notifyTextOverflow(String markedUpString, HVisible v, boolean overflowHorizontal, boolean overflowVertical);
}
