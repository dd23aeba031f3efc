/*
 * IOException subtype signalling that access was not authorized, with an optional reason message.
 */
package org.davic.media;

import java.io.IOException;

public class NotAuthorizedException extends IOException
{

    public NotAuthorizedException()
    {
        super();
    }

    public NotAuthorizedException(String reason)
    {
        super(reason);
    }

}
