/*
 * Holds a set of UserEvent objects keyed by key code, so a repository has at most one event per
 * code and the first one added for a code wins. EventManager reads the set through getUserEvent,
 * both when matching key events and when detecting exclusive conflicts. The addKey, removeKey and
 * group helpers add or drop simple key-press events by code.
 */
package org.dvb.event;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class specifies a repository of keys. A UserEventRepository
 * instance can have multiple UserEvent instances
 * (where a UserEvent instance specifies a key).
 *
 * <P> UserEventRepository instances can be specified without the
 * organisation of multiple instances of the UserEvent class instances.
 *
 *
 */
public class UserEventRepository extends RepositoryDescriptor {

    /**
     * Maps an Integer key code to its UserEvent; events with the same code but different modifiers
     * cannot both be stored.
     */
    private HashMap keyEvents;
    private String name;

    /**
     * This constructor creates a new UserEventRepository instance
     * with the specified name.
     * <!-- NOTES: A reference to the created UserEventRepository instance
     * is passed to the EventManager, which uses this information for its
     * event filtering operation. -->
     * @param name Name for this UserEventRespository.
     */
    public UserEventRepository(
        String name) {

        this.name = name;
        keyEvents = new HashMap();
    }

    /**
     * This call adds a UserEvent instance into the keys of interest.
     * <!-- NOTES: If an event with the same key code is already in
     * the repository, the older event is kept and the call has no effect. -->
     * @param key UserEvent instance to add
     */
    public void addUserEvent(UserEvent key) {
        Integer k = new Integer(key.getCode());

        // A duplicate code is ignored, so re-adding a key with other modifiers or another type
        // keeps the original event.
        if (!keyEvents.containsKey(k)) {
            keyEvents.put(k, key);
        }
    }

    /**
     * This call gets the array of UserEvent instances.
     * @return UserEvent array with instances of UserEvent
     */
    public UserEvent[] getUserEvent() {
        // The array is filled in HashMap iteration order, not the order the events were added; an
        // empty repository yields a zero-length array.
        UserEvent[] ue = new UserEvent[keyEvents.size()];
        int i = 0;

        final Iterator iter = keyEvents.entrySet().iterator();

        while (iter.hasNext()) {
            final Map.Entry entry = (Map.Entry) iter.next();
            ue[i++] = (UserEvent) entry.getValue();
        }

        return ue;
    }

    /**
     * This call removes a UserEvent instance from the keys of interest.
     * @param key UserEvent instance to remove
     */
    public void removeUserEvent(UserEvent key) {
        // Removal goes by code only, so any stored event with this code is removed, even one that
        // differs from key in modifiers or type.
        int code = key.getCode();
        this.removeKey(code);
    }

    /*
     Following methods are beyond the spec, they just help in the key
     management. => additional methods to the addUserEvent() and
     removeUserEvent()
    */
    public void addKey(int keycode) {
        // Builds a KEY_PRESSED event with this repository as source, family value 1, no modifiers
        // and a when of -1. EventManager does not compare type, so presses and releases both match.
        addUserEvent(new UserEvent(this, 1,
                KeyEvent.KEY_PRESSED, keycode, 0, -1l));
    }

    public void removeKey(int keycode) {
        Integer k = new Integer(keycode);

        // Removing a code that is not present has no effect.
        if (keyEvents.containsKey(k)) {
            keyEvents.remove(k);
        }
    }

    /**
     * Adds to the set of keys of interest the following keys:
     * KEY_NUMERIC0, KEY_NUMERIC1, ..., KEY_NUMERIC9.
     */
    public void addAllNumericKeys() {
        addKey(KeyEvent.VK_0);
        addKey(KeyEvent.VK_1);
        addKey(KeyEvent.VK_2);
        addKey(KeyEvent.VK_3);
        addKey(KeyEvent.VK_4);
        addKey(KeyEvent.VK_5);
        addKey(KeyEvent.VK_6);
        addKey(KeyEvent.VK_7);
        addKey(KeyEvent.VK_8);
        addKey(KeyEvent.VK_9);
    }

    /**
     * Adds to the set of keys of interest the following keys:
     * KEY_YELLOW, KEY_BLUE, KEY_RED, KEY_GREEN.
     */
    public void addAllColourKeys() {
        addKey(403);
        addKey(404);
        addKey(405);
        addKey(406);
    }

    /**
     * Adds to the set of keys of interest the following keys:
     * KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT.
     */
    public void addAllArrowKeys() {
        addKey(KeyEvent.VK_UP);
        addKey(KeyEvent.VK_DOWN);
        addKey(KeyEvent.VK_LEFT);
        addKey(KeyEvent.VK_RIGHT);
    }

    /**
     * Removes from the set of keys of interest the following keys:
     * KEY_NUMERIC0, KEY_NUMERIC1, ..., KEY_NUMERIC9.
     */
    public void removeAllNumericKeys() {
        removeKey(KeyEvent.VK_0);
        removeKey(KeyEvent.VK_1);
        removeKey(KeyEvent.VK_2);
        removeKey(KeyEvent.VK_3);
        removeKey(KeyEvent.VK_4);
        removeKey(KeyEvent.VK_5);
        removeKey(KeyEvent.VK_6);
        removeKey(KeyEvent.VK_7);
        removeKey(KeyEvent.VK_8);
        removeKey(KeyEvent.VK_9);
    }

    /**
     * Removes from the set of keys of interest the following keys:
     * KEY_YELLOW, KEY_BLUE, KEY_RED, KEY_GREEN.
     */
    public void removeAllColourKeys() {
        removeKey(403);
        removeKey(404);
        removeKey(405);
        removeKey(406);
    }

    /**
     * Removes from the set of keys of interest the following keys:
     * KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT.
     */
    public void removeAllArrowKeys() {
        removeKey(KeyEvent.VK_UP);
        removeKey(KeyEvent.VK_DOWN);
        removeKey(KeyEvent.VK_LEFT);
        removeKey(KeyEvent.VK_RIGHT);
    }

    /**
     * This call gets the repository name.
     * @return String that contains the name of this repository.
     */
    public String getName() {
        return name;
    }
}
