/*
 * Listens for disc status events and keeps the most recent non-null event in mEvent; a null event
 * leaves the previously stored one in place.
 */
package com.syrafen.bluray.ti;

import org.bluray.ti.DiscStatusEvent;
import org.bluray.ti.DiscStatusListener;

public class DiscStatusListenerImpl implements DiscStatusListener
{
    private DiscStatusEvent mEvent;
    public DiscStatusListenerImpl()
    {
    }

    public void receiveDiscStatusEvent(org.bluray.ti.DiscStatusEvent evt) {
        if ( evt != null) {
            mEvent = evt;
        }
    }
}
