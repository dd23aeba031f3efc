/*
 * Checks ServiceDomain mounting of disc JARs and DSMCCStreamEvent delivery from a stream
 * description file. boot builds a disc whose title 1 runs xlet t.X, and writes JAR 00002 with
 * hello.txt and se.bin and JAR 00003 with x.txt. It then boots the disc and waits for the xlet to
 * log done. The xlet passes its stream event object, mount path and URL to the tests through
 * static fields, so every test relies on boot having finished. Stream events are fired by mark
 * commands sent to the launcher, and each Listener's own vector records what reached it.
 */
package org.dvb.dsmcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import bdjhost.Main;
import bdjhost.TestDisc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceDomainTest
{
	/**
	 * Written by the xlet and read by the tests; it ends with done whether or not the xlet's steps
	 * threw.
	 */
	public static Vector mLog = new Vector();
	public static DSMCCStreamEvent mEvents;
	public static URL mURL;
	public static String mMount;

	// The xlet mounts JAR 2, loads its stream description and takes a URL; a second domain on JAR 2
	// detaches and leaves the mount; mounts JAR 3 by carousel id and detaches it.
	private static final String XLET = "package t;\n"
		+ "import java.io.File; import org.dvb.dsmcc.*; import org.bluray.net.BDLocator;\n"
		+ "public class X implements javax.tv.xlet.Xlet, AsynchronousLoadingEventListener {\n"
		+ "  public void initXlet(javax.tv.xlet.XletContext c) {}\n"
		+ "  public void pauseXlet() {}\n"
		+ "  public void destroyXlet(boolean u) {}\n"
		+ "  public void receiveEvent(AsynchronousLoadingEvent e) { ServiceDomainTest.mLog.add(e.getClass().getName()); }\n"
		+ "  public void startXlet() {\n"
		+ "    try { ServiceDomain sd = new ServiceDomain(); sd.attach(new BDLocator(\"bd://JAR:00002\"));\n"
		+ "      DSMCCObject o = new DSMCCObject(sd.getMountPoint(), \"se.bin\"); o.asynchronousLoad(this);\n"
		+ "      ServiceDomainTest.mMount = sd.getMountPoint().getPath();\n"
		+ "      ServiceDomainTest.mEvents = new DSMCCStreamEvent(o);\n"
		+ "      ServiceDomainTest.mURL = ServiceDomain.getURL(new BDLocator(\"bd://JAR:00002/hello.txt\"));\n"
		+ "      ServiceDomain sd2 = new ServiceDomain(); sd2.attach(new BDLocator(\"bd://JAR:00002\")); sd2.detach();\n"
		+ "      ServiceDomainTest.mLog.add(\"kept \" + new File(ServiceDomainTest.mMount, \"hello.txt\").exists());\n"
		+ "      ServiceDomain sd3 = new ServiceDomain(); sd3.attach(new BDLocator(\"bd://1\"), 3);\n"
		+ "      File mount = sd3.getMountPoint(); sd3.detach();\n"
		+ "      ServiceDomainTest.mLog.add(\"detached \" + (sd3.getMountPoint() == null) + \" \" + mount.exists());\n"
		+ "    } catch (Exception e) { ServiceDomainTest.mLog.add(e.toString()); }\n"
		+ "    ServiceDomainTest.mLog.add(\"done\");\n"
		+ "  }\n"
		+ "}\n";

	@BeforeClass
	public static void boot() throws Exception
	{
		File disc = TestDisc.create("title 1 jar 00001 xlet t.X org 5 app 1 playlists 1\nplaylist 1 items 60000 marks 0 20000\n");
		TestDisc.addJar(disc, "00001", new String[] { "t.X", XLET });
		// a stream description: title 1, data; trigger "ev_01", event id 7, mark 1 of playlist 1, payload "abc",
		// and mark 0 of playlist 2, payload "xyz"
		byte[] events = { '0', '0', '0', '1', 0x20, 0, 0, 1, 5, 'e', 'v', '_', '0', '1', 0, 0x1c, 0, 2,
			'0', '0', '0', '0', '1', 0, 0, 1, 3, 0, 'a', 'b', 'c', 0, '0', '0', '0', '0', '2', 0, 0, 0, 3, 0, 'x', 'y', 'z', 0 };
		// hello.txt gives the URL test its five bytes, and se.bin is the stream description the
		// xlet loads from the mount.
		jar(disc, "00002", new String[] { "hello.txt", "se.bin" }, new byte[][] { "hello".getBytes(), events });
		jar(disc, "00003", new String[] { "x.txt" }, new byte[][] { "x".getBytes() });
		TestDisc.boot(disc);
		// Waits up to 10 s for the xlet to finish, so the static fields are set before any test
		// runs.
		for (int i = 0; i < 500 && !mLog.contains("done"); i++)
			Thread.sleep(20);
	}

	/**
	 * Entries and contents are paired by index, so bytes must have at least as many elements as
	 * entries.
	 */
	private static void jar(File disc, String name, String[] entries, byte[][] bytes) throws Exception
	{
		JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(disc, "BDMV/JAR/" + name + ".jar")));
		for (int i = 0; i < entries.length; i++) {
			out.putNextEntry(new JarEntry(entries[i]));
			out.write(bytes[i]);
		}
		out.close();
	}

	static class Listener implements StreamEventListener
	{
		/**
		 * Each received event is logged as name, id and payload, for example "ev_01 7 abc".
		 */
		Vector mEvents = new Vector();

		public void receiveStreamEvent(StreamEvent e)
		{
			mEvents.add(e.getEventName() + " " + e.getEventId() + " " + new String(e.getEventData()));
		}
	}

	@Test
	public void anXletMountsADiscJarLoadsFromItAndDetachesIt() throws Exception
	{
		// The expected log shows three things: the load succeeded, detaching the second domain on
		// JAR 2 left its files in place, and detaching the third domain cleared its mount point
		// and removed the mounted directory.
		assertEquals("[org.dvb.dsmcc.SuccessEvent, kept true, detached true false, done]", mLog.toString());
		assertEquals("[ev_01]", java.util.Arrays.asList(mEvents.getEventList()).toString());
		InputStream in = mURL.openStream();
		byte[] b = new byte[5];
		// A single read is expected to fill all five bytes of "hello".
		in.read(b);
		in.close();
		assertEquals("hello", new String(b));
	}

	@Test
	public void aMarkFromThePlayerReachesEachSubscriptionOnce() throws Exception
	{
		Listener first = new Listener(), second = new Listener();
		// subscribe returns the event's id from the description, which is 7 for ev_01.
		assertEquals(7, mEvents.subscribe("ev_01", first));
		mEvents.subscribe("ev_01", second);
		// Only mark 1 matches the entry for playlist 1, so each subscription logs exactly one
		// event. Mark 0 matches only the entry for playlist 2 and adds nothing.
		Main.command("mark 1");
		Main.command("mark 0");
		assertEquals("[ev_01 7 abc]", first.mEvents.toString());
		assertEquals("[ev_01 7 abc]", second.mEvents.toString());
	}

	@Test
	public void subscriptionsStayPairedWithTheirListeners() throws Exception
	{
		// Opens the same description by its path inside the mount the xlet left attached.
		DSMCCStreamEvent events = new DSMCCStreamEvent(mMount + "/se.bin");
		Listener unknown = new Listener(), a = new Listener(), b = new Listener(), c = new Listener();
		try {
			events.subscribe("none", unknown);
			fail();
		} catch (UnknownEventException e) {
		}
		events.subscribe("ev_01", a);
		events.subscribe("ev_01", b);
		events.subscribe("ev_01", c);
		// Unsubscribing by id 7 removes only a's subscription. Removing a again by name then
		// throws, while b and c stay subscribed and each get mark 1 once.
		events.unsubscribe(7, a);
		try {
			events.unsubscribe("ev_01", a);
			fail();
		} catch (UnknownEventException e) {
		}
		Main.command("mark 1");
		assertEquals(0, unknown.mEvents.size() + a.mEvents.size());
		assertEquals(1, b.mEvents.size());
		assertEquals(1, c.mEvents.size());
	}
}
