package org.havi.ui;

/**
 * Thrown when an application attempts an operation on a resource it has not reserved.
 */
public class HPermissionDeniedException extends Exception {

    public HPermissionDeniedException() {
        super();
    }
}
