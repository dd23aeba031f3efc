/*
 * Builds a UserEventRepository, with an empty or a given name, preloaded with key code 10 plus the
 * numeric, arrow and colour key groups.
 */
package org.dvb.event;

import java.awt.event.KeyEvent;

/**
 * A subclass of RepositoryDescriptor that specifies numeric keys
 * (KEY_NUMERIC0, KEY_NUMERIC1, ..., KEY_NUMERIC9), colour keys
 * (KEY_YELLOW, KEY_BLUE, KEY_RED, KEY_GREEN) and arrow keys
 * (KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT).
 *
 */
public class OverallRepository extends UserEventRepository {

    /**
     * This constructor creates a new OverallRepository instance with name "".
    */
    public OverallRepository() {
        super(""); // name = ""
        addAllKeys();
    }

    /**
     * This constructor creates a new OverallRepository instance with the
     * specified name.
     * <!--NOTES: A repository name is useful when an
	 * application registers with multiple event managers. -->
     * @param name Name for this OverallRespository.
     */
    public OverallRepository(String name) {
        super(name);
        addAllKeys();
    }

    /**
     * addUserEvent keeps the first event registered for a code, so with this order no later group
     * can replace an earlier event with the same code.
     */
    private void addAllKeys() {
        addKey(KeyEvent.VK_ENTER);
        addAllNumericKeys(); // done in UserEventRepository.java
        addAllArrowKeys(); // done in UserEventRepository.java
        addAllColourKeys(); // done in UserEventRepository.java
    }
}
