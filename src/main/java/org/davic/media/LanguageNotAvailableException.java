/*
 * Media exception signalling that a requested language is unavailable, with an optional reason
 * text.
 */
package org.davic.media;

import javax.media.MediaException;

public class LanguageNotAvailableException extends MediaException
{
    public LanguageNotAvailableException()
    {
        super();
    }

    public LanguageNotAvailableException(String reason)
    {
        super(reason);
    }
}
