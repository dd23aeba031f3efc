/*
 * Forwards start, select, stop and the service queries to a TitleManager, and keeps its own list
 * of event listeners. Every forwarding call first checks for a null argument and then for the
 * destroyed flag. If no manager is set, the calls do nothing, the getters return null, and start
 * prints a warning. destroy stops the manager, destroys it, marks this context destroyed and
 * empties the listener list. After that, nearly every public method throws IllegalStateException.
 * notifyListeners delivers an event to a snapshot of the listeners, either on the caller's thread
 * or on a new thread.
 */
package com.syrafen.bluray.ti.selection;

import com.sun.tv.ServiceContextImpl;
import com.syrafen.java.lang.XletClassLoader;

import java.util.Vector;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.Service;
import javax.tv.service.selection.InvalidServiceComponentException;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextListener;

import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;

public class TitleContextImpl 
	extends ServiceContextImpl 
		implements TitleContext {

	/**
	 * Stays null when the private constructor is used, which turns every forwarding call into a
	 * no-op.
	 */
	private TitleManager mTitleManager = null;
	private static final boolean DEBUG = false;
	private static final boolean DEBUG_STACK = false;
	private Vector mListeners = new Vector();
	/**
	 * destroy checks this flag itself, so calling destroy a second time does nothing instead of
	 * throwing.
	 */
	private boolean destroyed = false;
	private static final String TitleContextDestroyed = "This TitleContext has been destroyed";
	private static final String NullArgument = "The argument cannot be null";

	private TitleContextImpl() 
		throws Exception {
	}

	public TitleContextImpl(TitleManager titleManager) 
		throws Exception {
		mTitleManager = titleManager;
	}
	
	public void start(Title title, boolean app_restart) 
		throws SecurityException {
		// The null check runs before the destroyed check, so a null title on a destroyed context
		// raises NullPointerException.
		if (title == null) throw new NullPointerException(NullArgument);
		if (destroyed) throw new IllegalStateException(TitleContextDestroyed);
		if (mTitleManager != null) {
			mTitleManager.start(title, app_restart);
		} else {
			System.out.println("TitleContextImpl.start Warning: "
				+ "mTitleManager was NULL. Could not start for this " + this);
		}
	}

	public void destroy() 
		throws SecurityException {
		if (!destroyed) {
			// stop has to run before destroyed is set to true, because stop throws
			// IllegalStateException once the flag is set.
			stop();

			if (mTitleManager != null) {
				mTitleManager.destroy();
			}
			// Mark as destroyed so that all future calls to this context
			// are invalid.
			destroyed = true;
			// With the list empty, any later notifyListeners call copies zero listeners and
			// returns at once.
			mListeners.clear();
		}
	}
	
	public void select(Service service) 
		throws SecurityException {
		if (service == null) {
			throw new NullPointerException(NullArgument);
		}
		if (destroyed) {
			throw new IllegalStateException(TitleContextDestroyed);
		}
		if (mTitleManager != null) {
			mTitleManager.select(service);
		}
	}
	
	public void select(Locator[] components) 
		throws InvalidLocatorException, InvalidServiceComponentException, 
			SecurityException {
		if (components == null) {
			throw new NullPointerException(NullArgument);
		}
		if (destroyed) {
			throw new IllegalStateException(TitleContextDestroyed);
		}
		if (mTitleManager != null) {
			mTitleManager.select(components);
		}
	}

	public void stop() throws SecurityException {
		if (destroyed) {
			throw new IllegalStateException(TitleContextDestroyed);
		}
		if (mTitleManager != null) {
			mTitleManager.stop();
		}
	}
	
	public Service getService() {
		if (destroyed) {
			throw new IllegalStateException(TitleContextDestroyed);
		}
		if (mTitleManager != null) {
			return mTitleManager.getService();
		} else {
			return null;
		}
	}

	public ServiceContentHandler[] getServiceContentHandlers() 
		throws SecurityException {
		if (destroyed) {
			throw new IllegalStateException(TitleContextDestroyed);
		}
		if (mTitleManager != null) {
			return mTitleManager.getServiceContentHandlers();
		} else {
			return null;
		}
	}

	/**
	 * Returns the live Vector and not a copy, so callers see and can change the same list.
	 */
	Vector getListeners() {
		return mListeners;
	}

	public void addListener(ServiceContextListener listener) {
		if (listener == null) {
			throw new NullPointerException(NullArgument);
		}
		if (destroyed) {
			throw new IllegalStateException(TitleContextDestroyed);
		}
		// Vector.add does not reject duplicates, so a listener added twice receives every event
		// twice. remove takes away only one of the copies.
		mListeners.add(listener);
	}
	
	public void removeListener(ServiceContextListener listener) {
		if (listener == null) {
			throw new NullPointerException(NullArgument);
		}
		if (destroyed) {
			throw new IllegalStateException(TitleContextDestroyed);
		}
		mListeners.remove(listener);
	}

	void notifyListeners(final ServiceContextEvent event) {
		notifyListeners(event, false);
	}
	
	void notifyListeners(final ServiceContextEvent event, boolean runInBackground) {
		// The snapshot keeps this delivery pass fixed even if listeners are added or removed
		// meanwhile, including while the background thread runs.
		final Vector listenersCopy = new Vector(mListeners);

		if(listenersCopy.size() > 0){
			Runnable runnable = new Runnable() {
				public void run() {
					// If the sleep is interrupted, the outer catch swallows the exception and no
					// listener is called.
					try {
						// Short delay before the listeners are notified.
						Thread.sleep(50);
						for (int i = 0; i < listenersCopy.size(); i++) {
							ServiceContextListener listener =
								(ServiceContextListener)listenersCopy.elementAt(i);
							// each listener is called under its own xlet's class loader
							ClassLoader saved = XletClassLoader.setLoader(listener);
							try {
								listener.receiveServiceContextEvent(event);
							} catch (RuntimeException e) {
								e.printStackTrace();
							} finally {
								XletClassLoader.restoreLoader(saved);
							}
						}
					} catch (Exception e) {
					}
				}
			};

			if (!runInBackground) {
				// On this path the caller blocks for the 50 ms sleep plus the time every listener
				// takes.
				runnable.run();
			} else { // run in background thread
				Thread notifyThread = new Thread(
					runnable, "BDJ-TitleContextImpl.notifyListeners Thread");
				notifyThread.setContextClassLoader(
					Thread.currentThread().getContextClassLoader());
				notifyThread.start();
			}
		}
	}
}
