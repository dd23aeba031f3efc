/*
 * Boots a test disc whose title 1 runs two probe xlets, a and b, from one JAR, and checks how
 * xlets bind, list, look up and unbind objects through IxcRegistry. Both tests wait on messages
 * the probes log, and they read the probes' contexts and xlet objects from XletProbe's shared
 * maps.
 */
package com.syrafen.xlet.ixc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import bdjhost.TestDisc;
import bdjhost.XletProbe;

import java.io.File;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.util.Arrays;

import javax.tv.xlet.XletContext;

import org.dvb.application.AppID;
import org.dvb.application.AppsDatabase;
import org.dvb.io.ixc.IxcRegistry;
import org.junit.BeforeClass;
import org.junit.Test;

public class IxcRegistryImplTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		// Both entries run t.P from JAR 00001 under organisation 1, as applications 1 and 2 with
		// args a and b; b also gets /1/1/p, which in the /org/app/name scheme is name p bound by
		// application 1.
		File disc = TestDisc.create("title 1 jar 00001 xlet t.P org 1 app 1 args a\n"
			+ "title 1 jar 00001 xlet t.P org 1 app 2 args b /1/1/p\n");
		TestDisc.addJar(disc, "00001", XletProbe.XLET);
		TestDisc.boot(disc);
	}

	/** b looks up what a bound and calls it through its own interface t.R; remote objects in results and arguments cross too. */
	@Test
	public void objectBoundByOneXletIsLookedUpByAnother() throws Exception
	{
		XletProbe.waitFor("b got a a b");
	}

	/** Names are /org/app/name; only the binder unbinds; an ended xlet's names go. */
	@Test
	public void namesAndUnbindAll() throws Exception
	{
		XletProbe.waitFor("b start");
		XletContext a = (XletContext)XletProbe.mContexts.get("a");
		XletContext b = (XletContext)XletProbe.mContexts.get("b");
		String[] names = IxcRegistry.list(b);
		Arrays.sort(names);
		// Each probe has bound its own xlet under p, so the sorted list holds /1/1/p for a and
		// /1/2/p for b.
		assertEquals("[/1/1/p, /1/2/p]", Arrays.asList(names).toString());
		assertEquals(XletProbe.mXlets.get("a"), IxcRegistry.lookup(b, "/1/1/p"));
		try {
			// a already bound p, so binding the same name again is refused even with a different
			// object.
			IxcRegistry.bind(a, "p", (Remote)XletProbe.mXlets.get("b"));
			fail("bound a name twice");
		} catch (AlreadyBoundException e) {
		}
		try {
			IxcRegistryImpl.getIxcRegistryImpl(b).unbind("/1/1/p");
			fail("unbound another xlet's name");
		} catch (AccessException e) {
		}
		// Stopping application 1/1 ends a, and its binding goes with it: b's list keeps only
		// /1/2/p.
		AppsDatabase.getAppsDatabase().getAppProxy(new AppID(1, 1)).stop(true);
		assertEquals("[/1/2/p]", Arrays.asList(IxcRegistry.list(b)).toString());
		try {
			IxcRegistry.lookup(b, "/1/1/p");
			fail("an ended xlet's name is bound");
		} catch (NotBoundException e) {
		}
	}
}
