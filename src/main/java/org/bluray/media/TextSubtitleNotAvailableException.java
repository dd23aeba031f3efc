/*
 * Checked exception declared, alongside SubtitleStyleNotAvailableException, by SubtitlingControl's
 * style getter and setter.
 */
package org.bluray.media;

public class TextSubtitleNotAvailableException extends Exception {
    public TextSubtitleNotAvailableException() {
        super();
    }

    public TextSubtitleNotAvailableException(String reason) {
        super(reason);
    }
}
