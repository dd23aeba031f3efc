/*
 * Declares a listener with two callbacks, one for a masked operation and one for a table change.
 */
package org.bluray.media;

import java.util.EventListener;

public interface UOMaskTableListener extends EventListener {
    public void receiveUOMaskedEvent(UOMaskedEvent event);

    public void receiveUOMaskTableChangedEvent(UOMaskTableChangedEvent event);
}
