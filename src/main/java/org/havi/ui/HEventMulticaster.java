/*
 * Builds listener chains as immutable binary trees: add wraps two non-null listeners in a new
 * node, and remove rebuilds only the nodes that lead to the removed listener and returns the new
 * head. Callers keep the returned head in place of their stored listener. A node forwards each
 * event to its first half and then its second, so listeners hear events in the order they were
 * added. A listener added with a template is wrapped, and remove finds the wrapper through the
 * listener it wraps.
 */
package org.havi.ui;

import java.util.EventListener;

import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;

/**
 * Chains listeners immutably: add and remove return the new head of a chain, which is a single
 * listener or a multicaster that forwards each event to its two halves in order.
 */
public class HEventMulticaster implements HScreenConfigurationListener, ResourceStatusListener {

    private final EventListener mA;
    private final EventListener mB;

    protected HEventMulticaster(EventListener a, EventListener b) {
        mA = a;
        mB = b;
    }

    public static HScreenConfigurationListener add(HScreenConfigurationListener a,
            HScreenConfigurationListener b) {
        return (HScreenConfigurationListener) addInternal(a, b);
    }

    /**
     * Adds b so that it hears only of changes to configurations that do not satisfy tb.
     */
    public static HScreenConfigurationListener add(HScreenConfigurationListener a,
            HScreenConfigurationListener b, HScreenConfigTemplate tb) {
        // Without a template b hears every change, and a null b leaves a unchanged.
        if (b == null || tb == null) {
            return add(a, b);
        }
        return (HScreenConfigurationListener) addInternal(a, new TemplateListener(b, tb));
    }

    public static HScreenConfigurationListener remove(HScreenConfigurationListener l,
            HScreenConfigurationListener oldl) {
        return (HScreenConfigurationListener) removeInternal(l, oldl);
    }

    public static ResourceStatusListener add(ResourceStatusListener a, ResourceStatusListener b) {
        return (ResourceStatusListener) addInternal(a, b);
    }

    public static ResourceStatusListener remove(ResourceStatusListener l,
            ResourceStatusListener oldl) {
        return (ResourceStatusListener) removeInternal(l, oldl);
    }

    /**
     * Both halves must be screen configuration listeners, which holds when the chain was built
     * only through the matching add methods.
     */
    public void report(HScreenConfigurationEvent e) {
        ((HScreenConfigurationListener) mA).report(e);
        ((HScreenConfigurationListener) mB).report(e);
    }

    public void statusChanged(ResourceStatusEvent e) {
        ((ResourceStatusListener) mA).statusChanged(e);
        ((ResourceStatusListener) mB).statusChanged(e);
    }

    /**
     * Null stands for an empty chain, so adding to or adding null returns the other side with no
     * new node; add(null, null) gives null.
     */
    private static EventListener addInternal(EventListener a, EventListener b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return new HEventMulticaster(a, b);
    }

    private static EventListener removeInternal(EventListener l, EventListener oldl) {
        // Removing the whole head, or removing from an empty chain, leaves an empty chain.
        if (l == oldl || l == null) {
            return null;
        }
        if (l instanceof HEventMulticaster) {
            return ((HEventMulticaster) l).remove(oldl);
        }
        // A wrapped listener is removed by passing the listener it wraps, since callers never hold
        // the wrapper.
        if (l instanceof TemplateListener && ((TemplateListener) l).mListener == oldl) {
            return null;
        }
        return l;
    }

    /**
     * If oldl is a direct half, the other half replaces this node; for example, removing b from
     * the node (a, b) yields a.
     */
    private EventListener remove(EventListener oldl) {
        if (oldl == mA) {
            return mB;
        }
        if (oldl == mB) {
            return mA;
        }
        EventListener a = removeInternal(mA, oldl);
        EventListener b = removeInternal(mB, oldl);
        // If neither half changed, this node is returned as it is, so removing an absent listener
        // builds nothing new.
        if (a == mA && b == mB) {
            return this;
        }
        return addInternal(a, b);
    }

    /**
     * Forwards an event only when its source, the new configuration, fails the template's
     * REQUIRED and REQUIRED_NOT preferences (or is not a configuration).
     */
    private static class TemplateListener implements HScreenConfigurationListener {

        private final HScreenConfigurationListener mListener;
        private final HScreenConfigTemplate mTemplate;

        TemplateListener(HScreenConfigurationListener listener, HScreenConfigTemplate template) {
            mListener = listener;
            mTemplate = template;
        }

        public void report(HScreenConfigurationEvent e) {
            Object source = e.getSource();
            if (!(source instanceof HScreenConfiguration)
                    || !mTemplate.isConfigSupported((HScreenConfiguration) source)) {
                mListener.report(e);
            }
        }
    }
}
