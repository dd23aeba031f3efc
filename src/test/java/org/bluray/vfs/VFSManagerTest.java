/*
 * Checks VFSManager using a binding-unit root in a temporary directory that holds an update file
 * at 5/upd/BDMV/PLAYLIST/00002.mpls. The disc's title 1 runs an unsigned xlet of organisation 5,
 * whose startXlet tries to get the VFSManager and appends the outcome to the shared log. The test
 * itself gets the manager directly and prepares the update. The update only shows over the disc
 * once title 2 starts.
 */
package org.bluray.vfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import bdjhost.Main;
import bdjhost.TestDisc;

import com.syrafen.java.io.vfs.FileSystem;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class VFSManagerTest
{
	/**
	 * Shared with the xlet, which reaches it by its static name; it receives granted or the class
	 * name of the exception thrown.
	 */
	public static Vector mLog = new Vector();
	private static File mDisc, mBuda;

	private static final String XLET = "package t;\n"
		+ "public class X implements javax.tv.xlet.Xlet {\n"
		+ "  public void initXlet(javax.tv.xlet.XletContext c) {}\n"
		+ "  public void pauseXlet() {}\n"
		+ "  public void destroyXlet(boolean u) {}\n"
		+ "  public void startXlet() {\n"
		+ "    try { org.bluray.vfs.VFSManager.getInstance(); org.bluray.vfs.VFSManagerTest.mLog.add(\"granted\");\n"
		+ "    } catch (Exception e) { org.bluray.vfs.VFSManagerTest.mLog.add(e.getClass().getName()); }\n"
		+ "  }\n"
		+ "}\n";

	@BeforeClass
	public static void boot() throws Exception
	{
		mBuda = Files.createTempDirectory("buda").toFile();
		// Set before boot. The binding-unit root it names is the directory later passed to
		// requestUpdating.
		System.setProperty("bluray.bindingunit.root", mBuda.getPath());
		File update = new File(mBuda, "5/upd/BDMV/PLAYLIST/00002.mpls");
		update.getParentFile().mkdirs();
		Files.write(update.toPath(), "update".getBytes());
		mDisc = TestDisc.create("title 1 jar 00001 xlet t.X org 5 app 1\ntitle 2\n");
		TestDisc.addJar(mDisc, "00001", new String[] { "t.X", XLET });
		TestDisc.boot(mDisc);
	}

	@Test
	public void anUnsignedXletGetsNoVFSManager() throws Exception
	{
		// Waits up to 10 s, in 20 ms steps, for the xlet to log its outcome.
		for (int i = 0; i < 500 && mLog.isEmpty(); i++)
			Thread.sleep(20);
		assertEquals("[java.lang.SecurityException]", mLog.toString());
	}

	@Test
	public void aPreparedUpdateIsLaidOverTheDiscAtTheNextTitle() throws Exception
	{
		VFSManager manager = VFSManager.getInstance();
		File playList = new File(mDisc, "BDMV/PLAYLIST/00002.mpls");
		FileSystem vfs = new FileSystem(null);
		assertEquals(VFSManager.STABLE, manager.getState());
		manager.requestUpdating(mBuda.getPath(), "5/upd", false);
		assertEquals(VFSManager.PREPARED, manager.getState());
		// While the update is only prepared, the disc has no playlist 00002, and the VFS reports 0
		// attributes for it.
		assertEquals(0, vfs.getBooleanAttributes(playList));
		Main.command("title 2");
		// Starting title 2 applies the update; this waits up to 10 s for the manager to return to
		// STABLE.
		for (int i = 0; i < 500 && manager.getState() != VFSManager.STABLE; i++)
			Thread.sleep(20);
		assertEquals(3, vfs.getBooleanAttributes(playList));
		assertEquals("update", new String(new com.syrafen.java.io.vfs.FileInputStream(null, playList).readAllBytes()));
		assertEquals("update", new String(new URL("bd://2.PLAYLIST:00002").openStream().readAllBytes()));
		try {
			// A directory that does not exist under the root fails to prepare.
			manager.requestUpdating(mBuda.getPath(), "none", true);
			fail();
		} catch (PreparingFailedException e) {
		}
	}
}
