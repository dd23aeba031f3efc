/*
 * Declares a listener with one callback that receives a DiscStatusEvent.
 */
package org.bluray.ti;

import java.util.EventListener;

public interface DiscStatusListener extends EventListener {
    public void receiveDiscStatusEvent(DiscStatusEvent event);
}
