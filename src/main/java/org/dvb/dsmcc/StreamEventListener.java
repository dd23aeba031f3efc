/*
 * Declares a listener with one callback that receives a StreamEvent.
 */
package org.dvb.dsmcc;

import java.util.EventListener;

public interface StreamEventListener extends EventListener
{
    public void receiveStreamEvent(StreamEvent e);
}
