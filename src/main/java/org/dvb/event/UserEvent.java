/*
 * A user input event (a remote key) as delivered through the EventManager: it keeps the family,
 * type (a KeyEvent id), key code and modifiers it was built with.
 */
package org.dvb.event;

import java.util.EventObject;

public class UserEvent extends EventObject {

    private int mFamily;
    private int mType;
    private int mCode;
    private int mModifiers;

    public UserEvent(Object source, int family, int type, int code, int modifiers, long when) {
        super(source);
        mFamily = family;
        mType = type;
        mCode = code;
        mModifiers = modifiers;
    }

    public int getFamily() {
        return mFamily;
    }

    public int getType() {
        return mType;
    }

    public int getCode() {
        return mCode;
    }

    public int getModifiers() {
        return mModifiers;
    }
}
