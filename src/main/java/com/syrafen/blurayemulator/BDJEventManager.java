package com.syrafen.blurayemulator;

import com.syrafen.util.logging.Logger;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.dvb.event.EventManager;

public class BDJEventManager {

	private static final boolean DEBUG = false;

	private static final int KEY_EVENTS_PER_GC = 10;
	private static int numberOfKeyEventsSinceGC = 0;
	
	private static Logger mLogger = Logger.getLogger();
	
	/**
	 * Creates a Java key-event from the given keycode, and queues
	 * it on the event loop.  It then returns immediately.
	 */
	public static void processKey(Component screen, int keycode, boolean keyPressed) {
		
		// Use the current focus owner as the source of the event,
		// or the screen if nothing has focus.
		Component eventSource = null;
		KeyboardFocusManager keyboardFocusManager =
    		KeyboardFocusManager.getCurrentKeyboardFocusManager();
    	if(keyboardFocusManager != null) {
        	eventSource = keyboardFocusManager.getFocusOwner();
      	}
		if (eventSource == null) {
			eventSource = screen;
		}

		long when = System.currentTimeMillis();
		
		processKeyEvent(new KeyEvent(eventSource, 
									 keyPressed ? 
									 KeyEvent.KEY_PRESSED : 
									 KeyEvent.KEY_RELEASED, 
									 when,
									 0, keycode, (char)keycode));
	}
	
	/**
	 * Don't use this, unless you know what you're doing,
	 * it can muck up the regular flow of Xlet exclusive
	 * access.  It doesn't do any Java exclusive access
	 * management.
	 */
	public static void processKeyEvent(KeyEvent event) {

		if(event == null) {
			throw new IllegalArgumentException("Key event must be non-null.");
		}

		EventManager eventManager = EventManager.getInstance();

		//
		// Are we exclusive?
		//
		if (eventManager.isKeyEventExclusive(event)) {
			if(eventManager.isExclusiveAccessToAWTEvent(event)) {
	        	Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
			} else {
				//
				// User events go only to the application with exclusive access
				//
				eventManager.fireExclusiveUserEvent(event.getSource(), event);
			}
		} else {
			// 
			// Send to anyone who registered
			//
			if (eventManager.isKeyEventRegistered(event)) {
				eventManager.fireUserEvent(event.getSource(), event);
			}

			//
			// Send to default AWT event queue as well
			//
			boolean awtEventExpected = event.getSource() instanceof Component;
			if (awtEventExpected) {
	        	Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
			}
		}
		
		// Periodic GC hint
		numberOfKeyEventsSinceGC++;
		if(numberOfKeyEventsSinceGC >= KEY_EVENTS_PER_GC) {
			System.gc();
			numberOfKeyEventsSinceGC = 0;
		}
	}

	public static boolean IsClickable(int x, int y) {
		// The point is clickable if the focused component is enabled,
		// visible, displayable, not a container, and the point lies
		// inside its bounds.

		KeyboardFocusManager keyboardFocusManager =
    		KeyboardFocusManager.getCurrentKeyboardFocusManager();

    	if(keyboardFocusManager == null) {
			return false;
    	}

		Component focusedComponent = keyboardFocusManager.getFocusOwner();

		if(focusedComponent == null) {
			return false;
		}

		if(focusedComponent.isEnabled() && focusedComponent.isVisible() && focusedComponent.isDisplayable()) {
			// Containers are not handled
			if(focusedComponent instanceof Container) {
				return false;
			}
		} else {
				return false;
		}

		// Is point inside bounding box, in the frame's coordinates as the host's are
		int componentX 		= 0;
		int componentY 		= 0;
		for (Component c = focusedComponent; !(c instanceof Window); c = c.getParent()) {
			componentX += c.getX();
			componentY += c.getY();
		}
		int componentWidth 	= focusedComponent.getWidth();
		int componentHeight = focusedComponent.getHeight();

		// Points on the border do not count.
	    if (x <= componentX 							|| 
			x >= componentX + componentWidth 			|| 
			y <= componentY					 			|| 
			y >= componentY + componentHeight) {
			return false;
		}
		
		return true;
	}

	/**
	 * Creates a Java mouse-event from the given screen coordinate
	 * and queues it on the event loop.  It then returns immediately.
	 *<br><br>
	 * X, Y in screen coordinates
	 */
	public static void processMouseMove(Component screen, int x, int y) {

		Component eventSource = screen;
		int id;
		long when;
		int modifiers;
		int clickCount;
		boolean popupTrigger;

		eventSource = screen;
		id = MouseEvent.MOUSE_MOVED;
    	when = System.currentTimeMillis();
		modifiers = 0;
		clickCount = 0;
		popupTrigger = false;

		processMouseEvent(new MouseEvent(eventSource, id, when,
										 modifiers, x, y, clickCount, popupTrigger));
	}

	/**
	 * Creates Java mouse press, release and click events from the given
	 * screen coordinate and queues them on the event loop.  It then
	 * returns immediately.
	 *<br><br>
	 * X, Y in screen coordinates
	 */
	public static void processMouseClick(Component screen, int x, int y) {

		Component eventSource = screen;
		int id;
		long when;
		int modifiers;
		int clickCount;
		boolean popupTrigger;

		eventSource = screen;
		id = MouseEvent.MOUSE_PRESSED;
    	when = System.currentTimeMillis();
		modifiers = MouseEvent.BUTTON1_MASK;
		clickCount = 1;
		popupTrigger = false;

		processMouseEvent(new MouseEvent(eventSource, id, when,
	    								 modifiers, x, y, clickCount, popupTrigger));

		id = MouseEvent.MOUSE_RELEASED;
    	when += 1;

		processMouseEvent(new MouseEvent(eventSource, id, when,
	    								 modifiers, x, y, clickCount, popupTrigger));

		// Generate the click event as well.

		id = MouseEvent.MOUSE_CLICKED;
		
		processMouseEvent(new MouseEvent(eventSource, id, when,
	    								 modifiers, x, y, clickCount, popupTrigger));
	}

	/**
	 * Don't use this, unless you know what you're doing.
	 * It doesn't do any Java exclusive access management.
	 */
	public static void processMouseEvent(MouseEvent event) {

		if(event == null) {
			throw new IllegalArgumentException("Mouse event must be non-null.");
		}

	    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
	}
}
