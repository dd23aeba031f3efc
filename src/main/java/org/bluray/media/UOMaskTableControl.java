/*
 * Control that exposes the masked UO table as a boolean array and registers UOMaskTableListener
 * objects.
 */
package org.bluray.media;

import javax.media.Control;

public interface UOMaskTableControl extends Control {
    public void addUOMaskTableEventListener(UOMaskTableListener listener);

    public void removeUOMaskTableEventListener(UOMaskTableListener listener);

    public boolean[] getMaskedUOTable();
}
