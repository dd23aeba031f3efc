/*
 * Checked exception declared by the stream-selection methods of the PiP, audio and subtitling
 * controls.
 */
package org.bluray.media;

public class StreamNotAvailableException extends Exception {
    public StreamNotAvailableException() {
        super();
    }

    public StreamNotAvailableException(String reason) {
        super(reason);
    }
}
