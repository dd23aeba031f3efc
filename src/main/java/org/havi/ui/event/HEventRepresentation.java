package org.havi.ui.event;

/**
 * Describes how an input event (such as a remote key) is represented to the user.
 */
public class HEventRepresentation {
}
