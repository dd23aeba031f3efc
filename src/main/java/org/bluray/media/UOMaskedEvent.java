/*
 * Event that holds an int position, fixed at construction, and is passed to
 * UOMaskTableListener.receiveUOMaskedEvent.
 */
package org.bluray.media;

import java.util.EventObject;

public class UOMaskedEvent extends EventObject {
    private int mPosition;

    public UOMaskedEvent(Object source, int position) {
        super(source);
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }
}
