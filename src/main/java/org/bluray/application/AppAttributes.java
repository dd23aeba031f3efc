/*
 * Extends the DVB application attributes with a single disc-bound flag query.
 */
package org.bluray.application;

public interface AppAttributes extends org.dvb.application.AppAttributes {
    public boolean isDiscBound();
}
