/*
 * Declares a listener with one callback that receives a ResourceStatusEvent.
 */
package org.davic.resources;

import java.util.EventListener;

public interface ResourceStatusListener extends EventListener
{
    public void statusChanged(ResourceStatusEvent event);
}
