/*
 * Declares a listener with one callback that receives an AsynchronousLoadingEvent.
 */
package org.dvb.dsmcc;

import java.util.EventListener;

public interface AsynchronousLoadingEventListener extends EventListener
{
    public void receiveEvent(AsynchronousLoadingEvent e);
}
