/*
 * Subclass of the HAVi remote-control event that adds five Blu-ray key codes, 0x1CD through 0x1D1
 * with no gaps. The constructor passes every argument unchanged to the HAVi parent.
 */
package org.bluray.ui.event;

import java.awt.Component;

public abstract class HRcEvent extends org.havi.ui.event.HRcEvent
{
    public static final int VK_POPUP_MENU = 0x1CD;
    public static final int VK_STILL_OFF = 0x1CE;
    public static final int VK_PG_TEXTST_ENABLE_DISABLE = 0x1D1;
    
    /**
     * These two codes fall between VK_STILL_OFF (0x1CE) and VK_PG_TEXTST_ENABLE_DISABLE (0x1D1),
     * which closes the numeric gap.
     */
    public static final int VK_SECONDARY_AUDIO_ENABLE_DISABLE = 0x1CF;
    public static final int VK_SECONDARY_VIDEO_ENABLE_DISABLE = 0x1D0;
    
    public HRcEvent(Component source,
		    int               id,
		    long              when,
		    int               modifier,
		    int               keyCode,
		    char              keyChar)
    {
        super(source, id, when, modifier, keyCode, keyChar);
    }
}
