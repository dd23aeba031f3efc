/*
 * Event that carries only its source and is passed to UOMaskTableListener's table-changed
 * callback.
 */
package org.bluray.media;

import java.util.EventObject;

public class UOMaskTableChangedEvent extends EventObject {
    public UOMaskTableChangedEvent(Object source) {
        super(source);
    }
}
