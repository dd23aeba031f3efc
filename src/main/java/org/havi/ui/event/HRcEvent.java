package org.havi.ui.event;

import java.awt.Component;

/**
 * A key event from a remote control.
 */
public class HRcEvent extends HKeyEvent {

    public HRcEvent(Component source, int id, long when, int modifiers, int keyCode,
            char keyChar) {
        super(source, id, when, modifiers, keyCode, keyChar);
    }
}
