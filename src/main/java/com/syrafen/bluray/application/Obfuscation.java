/*
 * A single public boolean constant, fixed at true, for other code to read.
 */
package com.syrafen.bluray.application;

public class Obfuscation {
    public final static boolean obfuscation = true;

}
