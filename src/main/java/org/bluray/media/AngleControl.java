/*
 * Control that counts the available angles, reports the current angle, selects an angle (which may
 * throw InvalidAngleException), restores the default angle, and registers AngleChangeListener
 * objects.
 */
package org.bluray.media;

import javax.media.Control;

public interface AngleControl extends Control {
    public int getAvailableAngles();

    public int getCurrentAngle();

    public void selectAngle(int angle) throws InvalidAngleException;

    public void selectDefaultAngle();

    public void addAngleChangeListener(AngleChangeListener listener);

    public void removeAngleChangeListener(AngleChangeListener listener);
}
