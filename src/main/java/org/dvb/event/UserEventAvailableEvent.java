/*
 * Resource status event reporting that a repository of user events is no longer exclusively held;
 * EventManager sends one per changed repository per listener.
 */
package org.dvb.event;

import org.davic.resources.ResourceStatusEvent;

public class UserEventAvailableEvent extends ResourceStatusEvent {

    public UserEventAvailableEvent(Object source) {
        super(source);
    }
}
