package org.bluray.media;

public class InvalidPlayListException extends Exception {
    public InvalidPlayListException() {
        super();
    }

    public InvalidPlayListException(String reason) {
        super(reason);
    }
}
