/*
 * Declares one native method that returns a byte array; nothing is held on the Java side.
 */
package com.jalbevio.bluray.online;

public class ContentAttribute
{
    public native byte[] getContentCertID();
}
