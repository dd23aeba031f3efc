/*
 * Control that holds float left-right and front-rear panning values, which can be set one at a
 * time or together through setPosition, and registers PanningChangeListener objects.
 */
package org.bluray.media;

import javax.media.Control;

public interface PanningControl extends Control {
    public void addPanningChangeListener(PanningChangeListener listener);

    public void removePanningChangeListener(PanningChangeListener listener);

    public void setLeftRight(float leftRight);

    public void setFrontRear(float frontRear);

    public void setPosition(float leftRight, float frontRear);

    public float getLeftRight();

    public float getFrontRear();
}
