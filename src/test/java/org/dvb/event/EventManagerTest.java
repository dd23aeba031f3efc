/*
 * Exercises EventManager through App objects that each act as key listener, resource client and
 * resource status listener, all logging into one shared vector. boot starts an emulator on an
 * empty disc. Keys come through the launcher's key command, and the keys helper returns what the
 * resulting presses and releases logged. Every App adds itself to mApps when built, and removeAll,
 * run after each test, removes all three registrations for each of them so that no exclusive grab
 * carries into the next test. Codes 401 and 402 in the log are the AWT key-pressed and
 * key-released event types.
 */
package org.dvb.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bdjhost.Main;
import bdjhost.TestDisc;

import com.syrafen.blurayemulator.BDJEmulator;

import java.util.Vector;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of shared and exclusive key access, with keys from the launcher's key command. */
public class EventManagerTest
{
	private static BDJEmulator mEmulator;
	/**
	 * Shared by all App instances; tests clear it just before the step whose output they check.
	 */
	private static Vector mLog = new Vector();
	private static Vector mApps = new Vector();

	/** An application's listener and resource client; it logs what it is told. */
	private static class App implements UserEventListener, ResourceClient, ResourceStatusListener
	{
		String mName;
		/**
		 * The answer given to requestRelease: true lets another client take the keys from this
		 * one, false keeps them.
		 */
		boolean mAgree;

		App(String name, boolean agree)
		{
			mName = name;
			mAgree = agree;
			mApps.addElement(this);
		}

		public void userEventReceived(UserEvent e)
		{
			mLog.addElement(mName + " " + e.getCode() + " " + e.getType());
		}

		public boolean requestRelease(ResourceProxy proxy, Object requestData)
		{
			// " held" is appended when the proxy's client is this App, that is, when it is asked
			// to give up a repository it holds.
			mLog.addElement(mName + " requestRelease " + ((UserEventRepository)proxy).getName()
				+ (proxy.getClient() == this ? " held" : ""));
			return mAgree;
		}

		public void release(ResourceProxy proxy)
		{
			mLog.addElement(mName + " release");
		}

		public void notifyRelease(ResourceProxy proxy)
		{
			mLog.addElement(mName + " notifyRelease " + ((UserEventRepository)proxy).getName());
		}

		public void statusChanged(ResourceStatusEvent e)
		{
			// Any status event that is not a UserEventAvailableEvent is logged as unavailable.
			String type = e instanceof UserEventAvailableEvent ? "available " : "unavailable ";
			mLog.addElement(type + ((UserEventRepository)e.getSource()).getName());
		}
	}

	@BeforeClass
	public static void boot() throws Exception
	{
		// An empty disc description, so no xlet runs and none takes the focus.
		mEmulator = TestDisc.boot(TestDisc.create(""));
	}

	@After
	public void removeAll()
	{
		EventManager em = EventManager.getInstance();
		for (int i = 0; i < mApps.size(); i++) {
			App app = (App)mApps.elementAt(i);
			em.removeUserEventListener(app);
			em.removeExclusiveAccessToAWTEvent(app);
			em.removeResourceStatusEventListener(app);
		}
		mApps.clear();
	}

	private static UserEventRepository repository(String name, int[] keys)
	{
		// Builds a repository holding exactly the given key codes.
		UserEventRepository r = new UserEventRepository(name);
		for (int i = 0; i < keys.length; i++)
			r.addKey(keys[i]);
		return r;
	}

	/** Presses and releases the keys as the launcher's key command does; returns what was logged. */
	private static String keys(int[] codes) throws Exception
	{
		// Each key command gives a press and a release, so one code logs up to two entries for
		// each listener that receives it.
		mLog.clear();
		for (int i = 0; i < codes.length; i++)
			Main.command("key " + codes[i]);
		return mLog.toString();
	}

	@Test
	public void inputBeforeAnythingHasFocusDoesNotThrow() throws Exception
	{
		// on this disc no xlet takes the focus
		Main.command("key 38");
		// Mouse and click input with no component under the point must not throw, and nothing at
		// that point is clickable.
		Main.command("mouse 10 10");
		Main.command("click 10 10");
		assertFalse(mEmulator.IsClickable(10, 10));
	}

	@Test
	public void exclusiveAccessRefusedByTheHoldersClient() throws Exception
	{
		EventManager em = EventManager.getInstance();
		App shared = new App("shared", true);
		App holder = new App("holder", false);
		App taker = new App("taker", true);
		em.addUserEventListener(shared, repository("s", new int[] { 38 }));
		assertTrue(em.addUserEventListener(holder, holder, repository("h", new int[] { 38 })));
		mLog.clear();
		// The holder's client answers false to requestRelease, so the second exclusive request
		// fails and only the holder was asked.
		assertFalse(em.addUserEventListener(taker, taker, repository("t", new int[] { 38 })));
		assertEquals("[holder requestRelease h held]", mLog.toString());
		// only the exclusive owner gets the key, its press and its release
		assertEquals("[holder 38 401, holder 38 402]", keys(new int[] { 38 }));
	}

	@Test
	public void exclusiveAccessReleasedThroughTheClient() throws Exception
	{
		EventManager em = EventManager.getInstance();
		App shared = new App("shared", true);
		App holder = new App("holder", true);
		App taker = new App("taker", true);
		em.addUserEventListener(shared, repository("s", new int[] { 37, 39 }));
		em.addResourceStatusEventListener(shared);
		assertTrue(em.addUserEventListener(holder, holder, repository("h", new int[] { 37, 39 })));
		mLog.clear();
		// The holder agrees, so AWT access to 37 is granted. The log shows the order of events:
		// the holder is asked, h becomes available, the holder is told of the release, and t
		// becomes unavailable to status listeners.
		assertTrue(em.addExclusiveAccessToAWTEvent(taker, repository("t", new int[] { 37 })));
		assertEquals("[holder requestRelease h held, available h, holder notifyRelease h, unavailable t]",
			mLog.toString());
		// 37 is now the AWT's alone; 39, released with the holder's repository, is shared again
		assertEquals("[shared 39 401, shared 39 402]", keys(new int[] { 37, 39 }));
		mLog.clear();
		em.removeExclusiveAccessToAWTEvent(taker);
		// Ending the AWT access reports t available again.
		assertEquals("[available t]", mLog.toString());
	}

	@Test
	public void keysOutsideTheRepositoryAreNotDelivered() throws Exception
	{
		App shared = new App("shared", true);
		// A fresh OverallRepository delivers 10, 53, 403 and 40 but not 65.
		UserEventRepository overall = new OverallRepository("all");
		EventManager.getInstance().addUserEventListener(shared, overall);
		assertEquals("[shared 10 401, shared 10 402, shared 53 401, shared 53 402, shared 403 401, "
			+ "shared 403 402, shared 40 401, shared 40 402]", keys(new int[] { 10, 53, 403, 65, 40 }));
		// After the numeric, colour and arrow groups are removed, only 10 is still delivered, so
		// it belongs to none of those groups.
		overall.removeAllNumericKeys();
		overall.removeAllColourKeys();
		overall.removeAllArrowKeys();
		assertEquals("[shared 10 401, shared 10 402]", keys(new int[] { 53, 403, 40, 10 }));
	}

	@Test
	public void removedListenersGetNothingAndExclusiveKeysReturnToTheShared() throws Exception
	{
		EventManager em = EventManager.getInstance();
		App shared = new App("shared", true);
		App other = new App("other", true);
		App holder = new App("holder", true);
		UserEventRepository arrows = new UserEventRepository("arrows");
		arrows.addAllArrowKeys();
		em.addUserEventListener(shared, arrows);
		em.addUserEventListener(other, arrows);
		em.addResourceStatusEventListener(shared);
		em.addUserEventListener(holder, holder, repository("h", new int[] { 38 }));
		// other was registered with the same repository object as shared; removing other must
		// leave shared receiving keys.
		em.removeUserEventListener(other);
		mLog.clear();
		// Removing the exclusive holder frees h, which is reported available, and key 38 goes back
		// to the shared listener.
		em.removeUserEventListener(holder);
		assertEquals("[available h]", mLog.toString());
		assertEquals("[shared 38 401, shared 38 402]", keys(new int[] { 38 }));
		em.removeUserEventListener(shared);
		// With no listener left for 38, nothing is logged.
		assertEquals("[]", keys(new int[] { 38 }));
	}

	@Test
	public void listenersThatRemoveThemselvesEachGetTheKeyOnce() throws Exception
	{
		EventManager em = EventManager.getInstance();
		// a and b remove themselves inside their own callback, so each must log only the first
		// press of 39. c stays registered and logs both presses and both releases, 4 entries in
		// all.
		App[] once = { new App("a", true) { public void userEventReceived(UserEvent e) {
			super.userEventReceived(e); EventManager.getInstance().removeUserEventListener(this); } },
			new App("b", true) { public void userEventReceived(UserEvent e) {
			super.userEventReceived(e); EventManager.getInstance().removeUserEventListener(this); } } };
		em.addUserEventListener(once[0], repository("a", new int[] { 39 }));
		em.addUserEventListener(once[1], repository("b", new int[] { 39 }));
		em.addUserEventListener(new App("c", true), repository("c", new int[] { 39 }));
		String got = keys(new int[] { 39, 39 });
		// split with limit -1 counts occurrences: the number of pieces minus one. For example, a
		// log holding "a 39" once splits into 2 pieces, giving 1.
		assertEquals(got, 1, got.split("a 39", -1).length - 1);
		assertEquals(got, 1, got.split("b 39", -1).length - 1);
		assertEquals(got, 4, got.split("c 39", -1).length - 1);
	}
}
