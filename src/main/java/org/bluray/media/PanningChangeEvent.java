/*
 * Event that holds the two float panning values given at construction. The constructor's parameter
 * type requires the source to be a PanningControl, and the values are stored without any range
 * check.
 */
package org.bluray.media;

import java.util.EventObject;

public class PanningChangeEvent extends EventObject {
    private float mLeftRight;
    private float mFrontRear;

    public PanningChangeEvent(PanningControl source, float leftRight, float frontRear) {
        super(source);
        mLeftRight = leftRight;
        mFrontRear = frontRear;
    }

    public float getLeftRight() {
        return mLeftRight;
    }

    public float getFrontRear() {
        return mFrontRear;
    }
}
