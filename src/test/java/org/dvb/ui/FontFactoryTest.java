/*
 * Boots a two-title disc whose xlets call FontFactory and then hand their results back through the
 * static put method. Title 1's JAR carries its own font index and font files. Title 2's JAR has
 * none, so its xlet falls back to the index and font in BDMV/AUXDATA. Each result is a Font or the
 * Throwable the call raised, stored in mResults under a key. The boot method waits for the last
 * key of each title before it switches titles, and the test methods read the stored results
 * through get.
 */
package org.dvb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bdjhost.Main;
import bdjhost.TestDisc;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fonts from a font index: title 1's xlet has dvb.fontindex and the font in its JAR, title 2's
 * JAR has none and the disc has them in BDMV/AUXDATA. Each xlet reports what it got.
 */
public class FontFactoryTest
{
	// The font file: a TrueType font of this machine (the JDK's fontconfig brings fonts-dejavu-core)
	private static File mFontFile;

	/**
	 * Shared between the xlet threads, which write to it, and the test thread, which reads it. It
	 * is guarded by the class monitor.
	 */
	private static Hashtable mResults = new Hashtable();

	/**
	 * The index lists a single font, Test Sans in the BOLD style, stored in test.ttf.
	 */
	private static final String INDEX = "<?xml version=\"1.0\"?>\n"
		+ "<!DOCTYPE fontdirectory PUBLIC \"-//DVB//DTD Font Directory 1.0//EN\" \"http://www.dvb.org/mhp/dtd/fontdirectory-1-0.dtd\">\n"
		+ "<fontdirectory><font><name>Test Sans</name><fontformat>OTF</fontformat><filename>test.ttf</filename>"
		+ "<style>BOLD</style></font></fontdirectory>\n";

	/**
	 * create returns whatever the call produced, so a failure is stored as a result instead of
	 * stopping startXlet.
	 */
	private static final String JAR_XLET = "package fonts;\n"
		+ "import java.awt.Font; import org.dvb.ui.*;\n"
		+ "public class JarXlet implements javax.tv.xlet.Xlet {\n"
		+ "  public void initXlet(javax.tv.xlet.XletContext c) {}\n"
		+ "  public void pauseXlet() {}\n"
		+ "  public void destroyXlet(boolean u) {}\n"
		+ "  public void startXlet() {\n"
		+ "    FontFactoryTest.put(\"index\", create(null, Font.BOLD));\n"
		+ "    FontFactoryTest.put(\"style\", create(null, Font.PLAIN));\n"
		+ "    FontFactoryTest.put(\"otf\", create(\"/jar.otf\", Font.PLAIN));\n"
		+ "    FontFactoryTest.put(\"ttf\", create(\"/jar.ttf\", Font.PLAIN));\n"
		+ "    FontFactoryTest.put(\"notfont\", create(\"/notfont.otf\", Font.PLAIN));\n"
		+ "  }\n"
		+ "  static Object create(String file, int style) {\n"
		+ "    try {\n"
		+ "      FontFactory f = file == null ? new FontFactory() : new FontFactory(JarXlet.class.getResource(file));\n"
		+ "      return f.createFont(\"Test Sans\", style, 30);\n"
		+ "    } catch (Throwable t) { return t; }\n"
		+ "  }\n"
		+ "}\n";

	/**
	 * It reuses JarXlet.create, which is why both JARs are given both sources.
	 */
	private static final String DISC_XLET = "package fonts;\n"
		+ "import java.awt.Font; import org.dvb.ui.*;\n"
		+ "public class DiscXlet implements javax.tv.xlet.Xlet {\n"
		+ "  public void initXlet(javax.tv.xlet.XletContext c) {}\n"
		+ "  public void pauseXlet() {}\n"
		+ "  public void destroyXlet(boolean u) {}\n"
		+ "  public void startXlet() {\n"
		+ "    FontFactoryTest.put(\"auxdata\", JarXlet.create(null, Font.BOLD));\n"
		+ "    try {\n"
		+ "      new java.io.FileInputStream(System.getProperty(\"bluray.vfs.root\") + \"/BDMV/AUXDATA/test.ttf\").close();\n"
		+ "      FontFactoryTest.put(\"read\", \"read\");\n"
		+ "    } catch (Throwable t) { FontFactoryTest.put(\"read\", t); }\n"
		+ "  }\n"
		+ "}\n";

	@BeforeClass
	public static void boot() throws Exception
	{
		// Takes the first .ttf found in a depth-first walk of the system font directory.
		mFontFile = findFont(new File("/usr/share/fonts"));
		byte[] font = Files.readAllBytes(mFontFile.toPath());
		File disc = TestDisc.create("title 1 jar 00001 xlet fonts.JarXlet org 1 app 1\n"
			+ "title 2 jar 00002 xlet fonts.DiscXlet org 1 app 2\n");
		String[] sources = new String[] { "fonts.JarXlet", JAR_XLET, "fonts.DiscXlet", DISC_XLET };
		TestDisc.addJar(disc, "00001", sources);
		// The copied index has "test" replaced by "jar" so that it names jar.ttf. The replacement
		// is case-sensitive, so "Test Sans" keeps its name. jar.ttf and jar.otf hold the same
		// TrueType bytes, while notfont.otf holds index XML instead of font data.
		addToJar(new File(disc, "BDMV/JAR/00001.jar"), new String[] { "dvb.fontindex", "jar.ttf", "jar.otf", "notfont.otf" },
			new byte[][] { INDEX.replaceAll("test", "jar").getBytes("UTF-8"), font, font, INDEX.getBytes("UTF-8") });
		// Title 2's JAR gets no index, so its xlet's factory has to fall back to AUXDATA.
		TestDisc.addJar(disc, "00002", sources);
		new File(disc, "BDMV/AUXDATA").mkdirs();
		Files.write(new File(disc, "BDMV/AUXDATA/dvb.fontindex").toPath(), INDEX.getBytes("UTF-8"));
		Files.write(new File(disc, "BDMV/AUXDATA/test.ttf").toPath(), font);
		TestDisc.boot(disc);
		get("notfont");
		// The wait on notfont, title 1's last put, comes first, so title 1 has finished before
		// title 2 starts. The wait on read then waits for title 2's last result.
		Main.command("title 2");
		get("read");
	}

	public static synchronized void put(String key, Object value)
	{
		mResults.put(key, value);
		// Wakes any thread waiting in get so that it rechecks for its key.
		FontFactoryTest.class.notifyAll();
	}

	private static synchronized Object get(String key) throws InterruptedException
	{
		// Waits at most 20 seconds, in steps of 500 ms. wait releases the monitor, so put can
		// enter meanwhile. On timeout the result is null, and the assertions then fail on it.
		long end = System.currentTimeMillis() + 20000;
		while (!mResults.containsKey(key) && System.currentTimeMillis() < end)
			FontFactoryTest.class.wait(500);
		return mResults.get(key);
	}

	private static File findFont(File dir)
	{
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File found = files[i].isDirectory() ? findFont(files[i]) : files[i].getName().endsWith(".ttf") ? files[i] : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static void addToJar(File jar, String[] names, byte[][] contents) throws IOException
	{
		// The whole new archive is built in memory before the file is written, so the JAR is never
		// overwritten while it is still being read.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		JarOutputStream out = new JarOutputStream(bytes);
		JarFile in = new JarFile(jar);
		for (Enumeration e = in.entries(); e.hasMoreElements();) {
			JarEntry entry = (JarEntry)e.nextElement();
			// Each entry is copied by name and bytes only.
			out.putNextEntry(new JarEntry(entry.getName()));
			out.write(in.getInputStream(entry).readAllBytes());
		}
		in.close();
		for (int i = 0; i < names.length; i++) {
			out.putNextEntry(new JarEntry(names[i]));
			out.write(contents[i]);
		}
		out.close();
		FileOutputStream file = new FileOutputStream(jar);
		file.write(bytes.toByteArray());
		file.close();
	}

	private static void assertFont(Object result, int style) throws Exception
	{
		assertTrue(String.valueOf(result), result instanceof Font);
		Font font = (Font)result;
		// The family is compared with the one read from the same file, so the test holds whichever
		// .ttf findFont picked.
		assertEquals(Font.createFont(Font.TRUETYPE_FONT, mFontFile).getFamily(), font.getFamily());
		assertEquals(style, font.getStyle());
		assertEquals(30, font.getSize());
	}

	@Test
	public void theFontListedByTheIndexInTheXletsJarIsCreated() throws Exception
	{
		assertFont(get("index"), Font.BOLD);
	}

	@Test
	public void aStyleTheIndexDoesNotListIsNotAvailable() throws Exception
	{
		// The index lists only BOLD, so a request for PLAIN is refused.
		assertTrue(String.valueOf(get("style")), get("style") instanceof FontNotAvailableException);
	}

	@Test
	public void withoutAnIndexInItsJarTheXletGetsTheDiscsFontsThoughItMayNotReadThem() throws Exception
	{
		assertFont(get("auxdata"), Font.BOLD);
		// The factory builds the disc's font for the xlet, yet the xlet's own direct read of that
		// same file is refused.
		assertTrue(String.valueOf(get("read")), get("read") instanceof SecurityException);
	}

	@Test
	public void aFontFileUrlMustNameAnOpenTypeFile() throws Exception
	{
		assertFont(get("otf"), Font.PLAIN);
		// jar.ttf has the same bytes as jar.otf, which loads, so the .ttf name alone is rejected.
		// notfont.otf has the right name but no font data.
		assertTrue(String.valueOf(get("ttf")), get("ttf") instanceof FontFormatException);
		assertTrue(String.valueOf(get("notfont")), get("notfont") instanceof FontFormatException);
	}
}
