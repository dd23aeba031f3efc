package org.havi.ui.event;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * A key event from an input device of the platform.
 */
public class HKeyEvent extends KeyEvent {

    public HKeyEvent(Component source, int id, long when, int modifiers, int keyCode,
            char keyChar) {
        super(source, id, when, modifiers, keyCode, keyChar);
    }
}
