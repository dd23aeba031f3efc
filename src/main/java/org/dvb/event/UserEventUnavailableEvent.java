/*
 * Resource status event reporting that a repository of user events has become exclusively held;
 * EventManager sends one per changed repository per listener.
 */
package org.dvb.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * The <CODE>UserEventUnavailableEvent</CODE> notifies a
 * <CODE>UserEventListener</CODE> that some event(s) cannot be delivered to it.
 * If a <CODE>ResourceServer</CODE> generates it, it means that a previously granted exclusive access is no longer possible.
 */
public class UserEventUnavailableEvent extends ResourceStatusEvent {

    /**
     * Constructor for UserEventUnavailableEvent
     * @param source the source of the event
     */
    public UserEventUnavailableEvent(Object source) {
        super(source);
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
    /**
     * getSource returns this field, set to the same object passed to the superclass constructor.
     */
    private Object source;
}
