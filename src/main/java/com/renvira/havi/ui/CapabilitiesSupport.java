/*
 * Declares, with no implementation here, the queries a platform answers about available mouse,
 * keyboard and remote-control input, key representations and default key groups, and which fonts
 * and characters it can render or download.
 */
package com.renvira.havi.ui;

import java.awt.Font;
import java.io.IOException;

import org.havi.ui.event.HEventGroup;
import org.havi.ui.event.HEventRepresentation;

/**
 * Platform support for input and font capability queries.
 */
public abstract class CapabilitiesSupport
{
    public abstract boolean isMouseSupported();
    public abstract boolean isKeyboardSupported();
    public abstract boolean isKeySupported(int keyIndex);
    public abstract boolean isRemoteSupported();
    /**
     * Takes a remote-control key code, whereas isKeySupported takes a key index.
     */
    public abstract boolean isRcKeySupported(int rcKeyCode);
    public abstract HEventRepresentation getRepresentation(int rcKeyCode);
    public abstract HEventGroup getDefaultKeys();
    public abstract int[] getCharRanges(Font font);
    public abstract boolean isCharAvailable(Font font, char character);
    public abstract boolean fontAccessible(Font font);
    public abstract void downloadFont(Font font) throws IOException;
}
