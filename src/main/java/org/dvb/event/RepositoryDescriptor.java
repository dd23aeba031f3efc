/*
 * Base of the user event repositories; as a ResourceProxy it reports the ResourceClient that
 * currently holds it exclusively, which EventManager records while the repository is held.
 */
package org.dvb.event;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

public class RepositoryDescriptor implements ResourceProxy {

    private ResourceClient mClient = null;

    public ResourceClient getClient() {
        return mClient;
    }

    void setClient(ResourceClient client) {
        mClient = client;
    }
}
