/*
 * Declares adding and removing ResourceStatusListener objects.
 */
package org.davic.resources;

public interface ResourceServer
{
    public void addResourceStatusEventListener(ResourceStatusListener listener);

    public void removeResourceStatusEventListener(ResourceStatusListener listener);
}
