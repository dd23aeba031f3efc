/*
 * Abstract base for JMF controller events whose protected constructor only forwards the source
 * Controller.
 */
package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

public abstract class MediaPresentationEvent extends ControllerEvent
{
    protected MediaPresentationEvent(Controller source)
    {
        super(source);
    }
}
