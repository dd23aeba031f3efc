/*
 * Event that carries an int angle, fixed at construction, alongside its source, and is passed to
 * AngleChangeListener.
 */
package org.bluray.media;

import java.util.EventObject;

public class AngleChangeEvent extends EventObject {
    private int mAngle;

    public AngleChangeEvent(Object source, int angle) {
        super(source);
        mAngle = angle;
    }

    public int getAngle() {
        return mAngle;
    }
}
