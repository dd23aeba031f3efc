/*
 * Checked exception with no-argument and message constructors.
 */
package org.bluray.vfs;

public class PreparingFailedException extends Exception {
    public PreparingFailedException() {
        super();
    }

    public PreparingFailedException(String reason) {
        super(reason);
    }
}
