package org.dvb.net.rc;

/**
 * Listener for changes in the connection status of a ConnectionRCInterface.
 */
public interface ConnectionListener
{
}
