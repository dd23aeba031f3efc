/*
 * Concrete MediaPresentationEvent that only forwards its source Controller.
 */
package org.davic.media;

import javax.media.Controller;

public class MediaPresentedEvent extends MediaPresentationEvent
{
    public MediaPresentedEvent(Controller source)
    {
        super(source);
    }
}
