/*
 * Drives title selection through the launcher command, through an xlet's service context and
 * through the title manager, then checks the order of lifecycle and selection events that the
 * probe xlets log. Titles 1 to 3 run the same probe xlet with the arguments a, b and quit, which
 * prefix their log entries. Title 4 runs an xlet that starts title 2 from its startXlet. Each test
 * begins in title 1 with an empty log, so assertions on the log see only that test's entries.
 * XletProbe.as makes the test act as a given xlet, and every test restores the previous class
 * loader in a finally block.
 */
package com.syrafen.bluray.ti.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import bdjhost.Main;
import bdjhost.TestDisc;
import bdjhost.XletProbe;

import com.syrafen.java.lang.XletClassLoader;

import java.io.File;
import java.security.Permission;

import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.xlet.XletContext;

import org.bluray.net.BDLocator;
import org.bluray.ti.Title;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TitleManagerTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		File disc = TestDisc.create("title 1 jar 00001 xlet t.P org 1 app 1 args a\n"
			+ "title 2 jar 00001 xlet t.P org 1 app 2 args b\n"
			+ "title 3 jar 00001 xlet t.P org 1 app 3 args quit\n"
			+ "title 4 jar 00002 xlet t.S org 1 app 4\n");
		// Titles 1 to 3 share jar 00001 with the probe xlet. The inline source in jar 00002 logs
		// any exception from its start call into the probe log.
		TestDisc.addJar(disc, "00001", XletProbe.XLET);
		TestDisc.addJar(disc, "00002", new String[] { "t.S", "package t; import javax.tv.service.selection.*;\n"
			+ "public class S implements javax.tv.xlet.Xlet { javax.tv.xlet.XletContext mContext;\n"
			+ "  public void initXlet(javax.tv.xlet.XletContext c) { mContext = c; }\n"
			+ "  public void startXlet() { try { ((org.bluray.ti.selection.TitleContext)ServiceContextFactory.getInstance().getServiceContext(mContext))\n"
			+ "    .start((org.bluray.ti.Title)javax.tv.service.SIManager.createInstance().getService(new org.bluray.net.BDLocator(\"bd://2\")), false);\n"
			+ "  } catch (Exception e) { bdjhost.XletProbe.mLog.addElement(e.toString()); } }\n"
			+ "  public void pauseXlet() {} public void destroyXlet(boolean u) {} }\n" });
		TestDisc.boot(disc);
		// Boot only returns once title 1's xlet has reported normal content.
		XletProbe.waitFor("a NormalContentEvent bd://1");
	}

	/** Each test starts in title 1, with an empty log. */
	@Before
	public void titleOne() throws Exception
	{
		// The log is cleared before the command so that the wait below finds only the new event,
		// and cleared after it so that the test starts from an empty log.
		XletProbe.mLog.clear();
		Main.command("title 1");
		XletProbe.waitFor("a NormalContentEvent bd://1");
		XletProbe.mLog.clear();
	}

	private static ServiceContext context(String xlet) throws Exception
	{
		// Each probe xlet's context is stored under its argument text, so "a" gives title 1's
		// service context.
		return ServiceContextFactory.getInstance().getServiceContext((XletContext)XletProbe.mContexts.get(xlet));
	}

	private static Title title(int number) throws Exception
	{
		return (Title)SIManager.createInstance().getService(new BDLocator("bd://" + number));
	}

	/** The launcher's "title N" and an xlet's start, select(Service) and select(Locator[]) switch titles. */
	@Test
	public void selectionStartsTheTitlesXletAndReportsNormalContent() throws Exception
	{
		Main.command("title 2");
		XletProbe.waitFor("b NormalContentEvent bd://2");
		// The old title's xlet is destroyed before the new one is initialised and started. The
		// NormalContentEvent comes last.
		assertEquals("[a destroy, b init, b start, b newDatabase, b NormalContentEvent bd://2]", XletProbe.mLog.toString());
		// Acting as xlet b makes the service context calls below come from b. The loader returned
		// here is put back in finally.
		ClassLoader saved = XletProbe.as("b");
		try {
			assertEquals("bd://2", context("b").getService().getLocator().toExternalForm());
			assertEquals(0, context("b").getServiceContentHandlers().length);
			XletProbe.mLog.clear();
			// Three ways of switching titles are tried in turn, and each is waited on before the
			// next: select(Service), select(Locator[]) and start.
			context("b").select(title(1));
			XletProbe.waitFor("a NormalContentEvent bd://1");
			XletProbe.as("a");
			XletProbe.mLog.clear();
			context("a").select(new Locator[] { new BDLocator("bd://2") });
			XletProbe.waitFor("b NormalContentEvent bd://2");
			XletProbe.mLog.clear();
			XletProbe.as("b");
			((TitleContextImpl)context("b")).start(title(1), false);
			XletProbe.waitFor("a NormalContentEvent bd://1");
		} finally {
			XletClassLoader.restoreLoader(saved);
		}
		// Only the entries after the last clear remain, which are those of the switch made through
		// start.
		assertEquals("[b destroy, a init, a start, a newDatabase, a NormalContentEvent bd://1]", XletProbe.mLog.toString());
		assertEquals(1, TitleManager.getCurrentTitle());
	}

	/** The current title again: start without restart does nothing, select only reports, a restart restarts. */
	@Test
	public void sameTitleWithoutRestart() throws Exception
	{
		ClassLoader saved = XletProbe.as("a");
		try {
			((TitleContextImpl)context("a")).start(title(1), false);
			// With nothing to wait for, a fixed pause gives a wrongly started selection time to
			// show up in the log.
			Thread.sleep(300);
			assertEquals("[]", XletProbe.mLog.toString());
			context("a").select(title(1));
			XletProbe.waitFor("a NormalContentEvent bd://1");
			// Selecting the current title logs exactly one entry, its NormalContentEvent, with no
			// destroy or init.
			assertEquals(1, XletProbe.mLog.size());
			XletProbe.mLog.clear();
			((TitleContextImpl)context("a")).start(title(1), true);
			XletProbe.waitFor("a NormalContentEvent bd://1");
			assertEquals("a destroy", XletProbe.mLog.firstElement());
		} finally {
			XletClassLoader.restoreLoader(saved);
		}
	}

	/** An xlet selecting in its own title context needs SelectPermission "own"; any other caller "*". */
	@Test
	public void selectPermissionOwnAndAll() throws Exception
	{
		final StringBuffer checked = new StringBuffer();
		// This security manager refuses every SelectPermission and records its name and actions,
		// so the checks made show up in the buffer.
		SecurityManager refuse = new SecurityManager() {
			public void checkPermission(Permission p) {
				if (p instanceof SelectPermission) {
					checked.append(p.getName() + " " + p.getActions() + ";");
					throw new SecurityException();
				}
			}
		};
		XletClassLoader a = (XletClassLoader)XletProbe.mXlets.get("a").getClass().getClassLoader();
		// A loader that is not the xlet's own, used in the second round to act as a caller other
		// than the title's xlet.
		XletClassLoader other = new XletClassLoader("none.jar", null);
		// Xlet a's own security manager is saved and set back in finally. The extra loader is
		// simply dropped.
		SecurityManager ssm = a.getSecurityManager();
		a.setSecurityManager(refuse);
		other.setSecurityManager(refuse);
		ClassLoader saved = XletProbe.as("a");
		try {
			// The first round runs as xlet a and needs "own". The second runs with the other
			// loader as context class loader and needs "*".
			for (int i = 0; i < 2; i++) {
				try {
					((TitleContextImpl)context("a")).start(title(2), false);
					fail("selected without SelectPermission");
				} catch (SecurityException e) {
				}
				Thread.currentThread().setContextClassLoader(other);
			}
		} finally {
			XletClassLoader.restoreLoader(saved);
			a.setSecurityManager(ssm);
		}
		assertEquals("bd://2 own;bd://2 *;", checked.toString());
		// Both starts were refused, so title 1 is still current.
		assertEquals(1, TitleManager.getCurrentTitle());
	}

	/** An xlet's own TitleContext.start of another title starts that title's xlet. */
	@Test
	public void xletStartsAnotherTitle() throws Exception
	{
		Main.command("title 4");
		// Title 4's xlet starts title 2 itself, so the test only waits for b's normal content.
		XletProbe.waitFor("b NormalContentEvent bd://2");
	}

	/** An xlet that ends itself while its title starts does not hold up the selection. */
	@Test
	public void xletEndingItselfAsItStarts() throws Exception
	{
		Main.command("title 3");
		XletProbe.waitFor("quit start");
		// The wait returns once the quitting xlet has started, and its application 1/3 is then
		// already destroyed.
		assertEquals(AppProxy.DESTROYED, AppsDatabase.getAppsDatabase().getAppProxy(new AppID(1, 3)).getState());
	}

	/** stop reports PresentationTerminatedEvent; destroy reports ServiceContextDestroyedEvent and ends the context. */
	@Test
	public void stopAndDestroy() throws Exception
	{
		ServiceContext context = context("a");
		context.stop();
		XletProbe.waitFor("a PresentationTerminatedEvent");
		context.destroy();
		XletProbe.waitFor("a ServiceContextDestroyedEvent");
		try {
			// A destroyed context throws IllegalStateException instead of answering.
			context.getService();
			fail("a destroyed context answered");
		} catch (IllegalStateException e) {
		}
		// Looking the context up again gives a new object, not the destroyed one.
		assertFalse(context == context("a"));
		XletProbe.mLog.clear();
		// The title manager restarts title 1 so that the next test's setup finds xlet a running
		// again.
		Main.getTitleManager().start(title(1), true);
		XletProbe.waitFor("a NormalContentEvent bd://1");
	}
}
