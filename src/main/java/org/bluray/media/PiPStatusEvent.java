/*
 * Event that holds a boolean availability. Its constructor takes the availability first and the
 * source second, the reverse of the other events in this package.
 */
package org.bluray.media;

import java.util.EventObject;

public class PiPStatusEvent extends EventObject {
    private boolean mAvailable;

    public PiPStatusEvent(boolean available, Object source) {
        super(source);
        mAvailable = available;
    }

    public boolean getAvailability() {
        return mAvailable;
    }
}
