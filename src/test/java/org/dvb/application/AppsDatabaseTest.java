/*
 * Checks AppsDatabase against a disc whose title 1 lists probe applications 1/1 and 1/2, with args
 * a and b, and whose title 2 lists 1/3; all three run t.P from the same JAR. boot waits for b to
 * log a NormalContentEvent before any test reads the database. The tests share the probes' log,
 * contexts and xlet objects through XletProbe's static fields. Some tests change application
 * states that other tests also read.
 */
package org.dvb.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import bdjhost.TestDisc;
import bdjhost.XletProbe;

import com.syrafen.java.lang.XletClassLoader;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;

import javax.tv.xlet.XletContext;

import org.dvb.io.ixc.IxcRegistry;
import org.junit.BeforeClass;
import org.junit.Test;

public class AppsDatabaseTest
{
	private static AppsDatabase mDatabase;

	@BeforeClass
	public static void boot() throws Exception
	{
		File disc = TestDisc.create("title 1 jar 00001 xlet t.P org 1 app 1 args a\n"
			+ "title 1 jar 00001 xlet t.P org 1 app 2 args b\n"
			+ "title 2 jar 00001 xlet t.P org 1 app 3 args c\n");
		TestDisc.addJar(disc, "00001", XletProbe.XLET);
		TestDisc.boot(disc);
		XletProbe.waitFor("b NormalContentEvent bd://1");
		mDatabase = AppsDatabase.getAppsDatabase();
	}

	/**
	 * Formats an enumeration of AppIDs or AppAttributes as org/app pairs, each followed by a
	 * space, as in "1/1 1/2 ". An element of any other type makes the cast throw.
	 */
	private static String ids(Enumeration e)
	{
		String ids = "";
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			AppID id = o instanceof AppID ? (AppID)o : ((AppAttributes)o).getIdentifier();
			ids += id.getOID() + "/" + id.getAID() + " ";
		}
		return ids;
	}

	/** The database holds the current title's applications, from the title table. */
	@Test
	public void databaseListsTheCurrentTitlesApplications() throws Exception
	{
		// Only title 1's two applications count; 1/3 belongs to title 2 and is left out, though a
		// proxy for it is still returned below.
		assertEquals(2, mDatabase.size());
		assertEquals("1/1 1/2 ", ids(mDatabase.getAppIDs(new CurrentServiceFilter())));
		assertEquals("1/1 1/2 ", ids(mDatabase.getAppAttributes(new RunningApplicationsFilter())));
		assertEquals("", ids(mDatabase.getAppIDs(new AppsDatabaseFilter() {
			public boolean accept(AppID id) {
				return true;
			}
		})));
		AppAttributes b = mDatabase.getAppAttributes(new AppID(1, 2));
		assertEquals("t.P", b.getName());
		assertEquals(2, b.getIdentifier().getAID());
		// Two AppIDs with the same org and app ids hash alike, so a fresh AppID(1, 2) matches the
		// stored one.
		assertEquals(new AppID(1, 2).hashCode(), b.getIdentifier().hashCode());
		assertNull(mDatabase.getAppAttributes(new AppID(1, 9)));
		assertEquals(AppProxy.STARTED, mDatabase.getAppProxy(new AppID(1, 2)).getState());
		assertEquals(AppProxy.NOT_LOADED, mDatabase.getAppProxy(new AppID(1, 3)).getState());
	}

	/** Pause, resume, stop and start through the proxy reach the xlet and its state listeners. */
	@Test
	public void stateChangesReachTheListener() throws Exception
	{
		AppProxy b = mDatabase.getAppProxy(new AppID(1, 2));
		b.addAppStateChangeEventListener((AppStateChangeEventListener)XletProbe.mXlets.get("a"));
		// Cleared after the listener is added, so the log starts at the first proxy call.
		XletProbe.mLog.clear();
		b.pause();
		b.resume();
		b.stop(true);
		b.start(new String[] { "b" });
		// The expected log interleaves each call made on xlet b with the state change a's listener
		// sees for it. stop(true) followed by start produces destroy, then init, then start, with
		// listener events for each step in between.
		XletProbe.waitFor("a state 2 2>0");
		assertEquals("[b pause, a state 2 0>2, b start, a state 2 2>0, b destroy, a state 2 0>3, b init, "
			+ "a state 2 3>5, a state 2 5>2, b start, a state 2 2>0]", XletProbe.mLog.toString());
		b.removeAppStateChangeEventListener((AppStateChangeEventListener)XletProbe.mXlets.get("a"));
	}

	/** getXletProperty, and notifyPaused, resumeRequest and notifyDestroyed answered by the player. */
	@Test
	public void xletContextPropertiesAndNotifications() throws Exception
	{
		XletContext a = (XletContext)XletProbe.mContexts.get("a");
		// The args entry is a String array, while the app and org ids come back as strings.
		assertEquals("[a]", Arrays.asList((String[])a.getXletProperty("javax.tv.xlet.args")).toString());
		assertEquals("1", a.getXletProperty("dvb.app.id"));
		assertEquals("1", a.getXletProperty("dvb.org.id"));
		AppProxy proxy = mDatabase.getAppProxy(new AppID(1, 1));
		XletProbe.mLog.clear();
		// The notifications change the proxy's state without calling the xlet; the only logged
		// call is the start that follows resumeRequest.
		a.notifyPaused();
		assertEquals(AppProxy.PAUSED, proxy.getState());
		a.resumeRequest();
		assertEquals(AppProxy.STARTED, proxy.getState());
		a.notifyDestroyed();
		assertEquals(AppProxy.DESTROYED, proxy.getState());
		assertEquals("[a start]", XletProbe.mLog.toString());
		// Once a is destroyed its name /1/1/p is gone, while b's name stays.
		assertEquals("[/1/2/p]", Arrays.asList(IxcRegistry.list(a)).toString());
		proxy.start();
		assertEquals(AppProxy.STARTED, proxy.getState());
	}

	/** load needs the caller and the application in the title's table, or AppsControlPermission;
	 *  the other controls of another application need AppsControlPermission. */
	@Test
	public void loadInTheTableOrWithAppsControlPermission() throws Exception
	{
		// Makes the following calls run as xlet a. The finally block puts the saved loader back
		// even when an assertion fails.
		ClassLoader saved = XletProbe.as("a");
		try {
			((DVBJProxy)mDatabase.getAppProxy(new AppID(1, 2))).load();
			try {
				((DVBJProxy)mDatabase.getAppProxy(new AppID(1, 3))).load();
				fail("loaded an application of another title");
			} catch (SecurityException e) {
			}
			try {
				mDatabase.getAppProxy(new AppID(1, 2)).pause();
				fail("paused another application");
			} catch (SecurityException e) {
			}
		} finally {
			XletClassLoader.restoreLoader(saved);
		}
		// The refused pause left b running.
		assertEquals(AppProxy.STARTED, mDatabase.getAppProxy(new AppID(1, 2)).getState());
	}
}
