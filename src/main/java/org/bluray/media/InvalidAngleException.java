/*
 * Checked exception with no-argument and message constructors, declared by
 * AngleControl.selectAngle.
 */
package org.bluray.media;

public class InvalidAngleException extends Exception {
    public InvalidAngleException() {
        super();
    }

    public InvalidAngleException(String reason) {
        super(reason);
    }
}
