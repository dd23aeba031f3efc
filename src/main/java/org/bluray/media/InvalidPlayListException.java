/*
 * Checked exception with only a message constructor, declared by both selectPlayList overloads.
 */
package org.bluray.media;

public class InvalidPlayListException extends Exception {
    public InvalidPlayListException(String reason) {
        super(reason);
    }
}
