/*
 * Sends each written byte to native debug output as a one-character string built from its low
 * eight bits, so multi-byte encodings arrive as separate characters.
 */
package com.syrafen.util;

import java.io.IOException;
import java.io.OutputStream;

public class NativeOutputStream extends OutputStream {
    private NativeUtils mNu = new NativeUtils();

    public NativeOutputStream() {
        mNu.outputDebugString("NativeOutputStream constructor");
    }

    public void write(int b) throws IOException {
        Character ch = new Character((char)(b&0xff));
        mNu.outputDebugString(ch.toString());
    }
}
