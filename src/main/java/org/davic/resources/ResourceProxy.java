/*
 * Declares one query that returns the ResourceClient associated with a proxy.
 */
package org.davic.resources;

public interface ResourceProxy
{
    public ResourceClient getClient();
}
