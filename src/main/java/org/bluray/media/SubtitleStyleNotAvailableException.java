/*
 * Checked exception declared, alongside TextSubtitleNotAvailableException, by SubtitlingControl's
 * style getter and setter.
 */
package org.bluray.media;

public class SubtitleStyleNotAvailableException extends Exception {
    public SubtitleStyleNotAvailableException() {
        super();
    }

    public SubtitleStyleNotAvailableException(String reason) {
        super(reason);
    }
}
