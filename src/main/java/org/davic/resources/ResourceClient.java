/*
 * Declares three callbacks that take a ResourceProxy; requestRelease also takes request data and
 * answers with a boolean.
 */
package org.davic.resources;

public interface ResourceClient
{
    public boolean requestRelease(ResourceProxy proxy, Object requestData);

    public void release(ResourceProxy proxy);

    public void notifyRelease(ResourceProxy proxy);
}
