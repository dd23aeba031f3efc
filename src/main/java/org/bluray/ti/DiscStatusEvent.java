/*
 * Event that carries only its source and is passed to DiscStatusListener.
 */
package org.bluray.ti;

import java.util.EventObject;

public class DiscStatusEvent extends EventObject {
    public DiscStatusEvent(Object source) {
        super(source);
    }
}
