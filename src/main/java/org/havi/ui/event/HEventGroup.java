package org.havi.ui.event;

/**
 * A group of input events (keys) an application is interested in.
 */
public class HEventGroup {
}
