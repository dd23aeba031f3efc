/*
 * Declares a single String identifier query.
 */
package org.bluray.ti;

public interface Disc {
    public String getId();
}
