/*
 * Wraps the current disc's identifier, which a native call reads once when the object is
 * constructed.
 */
package com.syrafen.bluray.ti;

import org.bluray.ti.Disc;

public class DiscImpl implements org.bluray.ti.Disc {
    private String mId = null;

    public DiscImpl() {
        super();
        mId = readCurrentDiscId();
    }

    private static native String readCurrentDiscId();
    public String getId() {
        return mId;
    }
}
