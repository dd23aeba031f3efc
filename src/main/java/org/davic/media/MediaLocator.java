/*
 * Builds a JMF MediaLocator from a DAVIC Locator's external form; a null locator throws
 * NullPointerException.
 */
package org.davic.media;

import org.davic.net.Locator;

public class MediaLocator extends javax.media.MediaLocator
{
    public MediaLocator(Locator locator)
    {
        super(locator.toExternalForm());
    }
}
