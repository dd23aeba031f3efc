/*
 * Checks FileAttributes and FileAccessPermissions on a persistent storage root in a temporary
 * directory, and what an unsigned xlet of organisation 5 may do there. The xlet first tries to
 * create a file under 5/1 of the root. It then waits until a test publishes attributes in mShared,
 * tries to apply them to shared.txt, and logs each outcome. mShared is volatile because the xlet's
 * thread polls it while a test thread sets it.
 */
package org.dvb.io.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import bdjhost.TestDisc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class FileAttributesTest
{
	public static String mRoot;
	public static Vector mLog = new Vector();
	public static volatile FileAttributes mShared;

	// An unsigned xlet of organisation 5 writes under the persistent root, then sets the attributes
	// of a file the platform owns.
	private static final String XLET = "package t;\n"
		+ "import java.io.*; import org.dvb.io.persistent.*;\n"
		+ "public class X implements javax.tv.xlet.Xlet {\n"
		+ "  public void initXlet(javax.tv.xlet.XletContext c) {}\n"
		+ "  public void pauseXlet() {}\n"
		+ "  public void destroyXlet(boolean u) {}\n"
		+ "  public void startXlet() {\n"
		+ "    try { new FileOutputStream(FileAttributesTest.mRoot + \"/5/1/x.txt\").close(); FileAttributesTest.mLog.add(\"written\");\n"
		+ "    } catch (Exception e) { FileAttributesTest.mLog.add(e.getClass().getName()); }\n"
		+ "    try { while (FileAttributesTest.mShared == null) Thread.sleep(20);\n"
		+ "      FileAttributes.setFileAttributes(FileAttributesTest.mShared, new File(FileAttributesTest.mRoot, \"shared.txt\"));\n"
		+ "      FileAttributesTest.mLog.add(\"set\");\n"
		+ "    } catch (Exception e) { FileAttributesTest.mLog.add(e.getClass().getName()); }\n"
		+ "  }\n"
		+ "}\n";

	@BeforeClass
	public static void boot() throws Exception
	{
		mRoot = Files.createTempDirectory("nvs").toFile().getPath();
		// Set before boot, so the persistent root the xlet writes under is the temporary
		// directory.
		System.setProperty("dvb.persistent.root", mRoot);
		File disc = TestDisc.create("title 1 jar 00001 xlet t.X org 5 app 1\n");
		TestDisc.addJar(disc, "00001", new String[] { "t.X", XLET });
		TestDisc.boot(disc);
	}

	private static FileAttributes attributes(boolean worldRead, boolean orgRead, boolean appWrite) throws Exception
	{
		// Starts from the root's attributes and replaces only the permissions. The six flags are
		// read and write pairs for world, organisation and application, so application read is
		// always true here and world and organisation write are always false.
		FileAttributes a = FileAttributes.getFileAttributes(new File(mRoot));
		a.setPermissions(new FileAccessPermissions(worldRead, false, orgRead, false, true, appWrite));
		return a;
	}

	@Test
	public void theAttributesSetAreThoseGivenBack() throws Exception
	{
		File file = new File(mRoot, "a.txt");
		// The expected array shows the bits read back exactly as they were set: world read,
		// organisation read, and application read and write.
		FileAttributes.setFileAttributes(attributes(true, true, true), file);
		FileAccessPermissions p = FileAttributes.getFileAttributes(file).getPermissions();
		boolean[] bits = { p.hasReadWorldAccessRight(), p.hasWriteWorldAccessRight(), p.hasReadOrganisationAccessRight(),
			p.hasWriteOrganisationAccessRight(), p.hasReadApplicationAccessRight(), p.hasWriteApplicationAccessRight() };
		assertEquals("[true, false, true, false, true, true]", java.util.Arrays.toString(bits));
	}

	@Test
	public void attributesWithoutAReadBitOrOfNoFileAreRefused() throws Exception
	{
		File file = new File(mRoot, "readonly.txt");
		FileAttributes a = attributes(false, false, false);
		// With application read alone, the file's attributes report no application write right.
		FileAttributes.setFileAttributes(a, file);
		assertFalse(FileAttributes.getFileAttributes(file).getPermissions().hasWriteApplicationAccessRight());
		// Application write with no read bit can still be set, but reading the file's attributes
		// afterwards throws SecurityException.
		a.getPermissions().setPermissions(false, false, false, false, false, true);
		FileAttributes.setFileAttributes(a, file);
		try {
			FileAttributes.getFileAttributes(file);
			fail();
		} catch (SecurityException e) {
		}
		try {
			// A file that does not exist gives IOException rather than SecurityException.
			FileAttributes.getFileAttributes(new File(mRoot, "none.txt"));
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void anUnsignedXletGetsNoStorageAndCannotChangeAnotherOwnersAttributes() throws Exception
	{
		// shared.txt gets application write only, before the xlet tries to change its attributes.
		FileAttributes.setFileAttributes(attributes(false, false, true), new File(mRoot, "shared.txt"));
		mShared = attributes(true, true, true);
		// Waits up to 10 s for both of the xlet's outcomes: the write under 5/1 and the attribute
		// change must each end in SecurityException.
		for (int i = 0; i < 500 && mLog.size() < 2; i++)
			Thread.sleep(20);
		assertEquals("[java.lang.SecurityException, java.lang.SecurityException]", mLog.toString());
	}
}
