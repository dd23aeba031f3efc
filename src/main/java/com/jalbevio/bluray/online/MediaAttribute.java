/*
 * Declares two native getters that return byte arrays; nothing is held on the Java side.
 */
package com.jalbevio.bluray.online;

public class MediaAttribute
{
    public native byte[] getVolumeID();

    public native byte[] getPMSN();
}
