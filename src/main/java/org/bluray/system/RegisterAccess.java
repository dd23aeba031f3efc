/*
 * Provides a single eagerly built instance whose getPSR and setPSR are native methods, so reads
 * and writes touch no Java-side state.
 */
package org.bluray.system;

public class RegisterAccess {
    private static RegisterAccess mInstance = new RegisterAccess();

    protected RegisterAccess() {
    }

    public static RegisterAccess getInstance() {
        return mInstance;
    }

    // the registers live in the player
    public native int getPSR(int num);

    public native void setPSR(int num, int value);
}
