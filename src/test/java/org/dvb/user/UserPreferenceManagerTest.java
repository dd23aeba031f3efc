/*
 * Boots a disc whose unsigned xlet reads and writes preferences through UserPreferenceManager and
 * records each outcome in the shared mLog. The test thread then writes and reads preferences
 * directly, checking the values it reads back, the player status register behind the subtitle
 * language, the change events and the facility filtering on read.
 */
package org.dvb.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import bdjhost.TestDisc;

import java.io.File;
import java.util.Vector;

import org.bluray.system.RegisterAccess;
import org.junit.BeforeClass;
import org.junit.Test;

public class UserPreferenceManagerTest
{
	/**
	 * Public and static so that the xlet's compiled code can append to it, and the boot wait can
	 * count its entries.
	 */
	public static Vector mLog = new Vector();

	// An unsigned xlet reads the user language, then tries a preference it may not read and a write.
	private static final String XLET = "package t;\n"
		+ "import org.dvb.user.*;\n"
		+ "public class X implements javax.tv.xlet.Xlet {\n"
		+ "  public void initXlet(javax.tv.xlet.XletContext c) {}\n"
		+ "  public void pauseXlet() {}\n"
		+ "  public void destroyXlet(boolean u) {}\n"
		+ "  public void startXlet() {\n"
		+ "    String[] names = { \"User Language\", \"User Language Audio\" };\n"
		+ "    for (int i = 0; i < 2; i++) try { GeneralPreference p = new GeneralPreference(names[i]);\n"
		+ "      UserPreferenceManager.getInstance().read(p); UserPreferenceManagerTest.mLog.add(p.getMostFavourite());\n"
		+ "    } catch (Exception e) { UserPreferenceManagerTest.mLog.add(e.getClass().getName()); }\n"
		+ "    try { GeneralPreference p = new GeneralPreference(\"User Language\"); p.add(\"fra\");\n"
		+ "      UserPreferenceManager.getInstance().write(p); UserPreferenceManagerTest.mLog.add(\"written\");\n"
		+ "    } catch (Exception e) { UserPreferenceManagerTest.mLog.add(e.getClass().getName()); }\n"
		+ "  }\n"
		+ "}\n";

	@BeforeClass
	public static void boot() throws Exception
	{
		File disc = TestDisc.create("title 1 jar 00001 xlet t.X org 5 app 1\n");
		TestDisc.addJar(disc, "00001", new String[] { "t.X", XLET });
		TestDisc.boot(disc);
		// Polls every 20 ms for up to 10 seconds until the xlet has logged all three outcomes.
		for (int i = 0; i < 500 && mLog.size() < 3; i++)
			Thread.sleep(20);
	}

	@Test
	public void anUnsignedXletReadsTheLanguageButNotTheRestAndWritesNothing() throws Exception
	{
		// The first read gives the default user language. Both the second read and the write come
		// back as the class name of the exception they raised.
		assertEquals("[eng, java.lang.SecurityException, java.lang.SecurityException]", mLog.toString());
	}

	@Test
	public void aPreferenceWrittenIsReadBackFromItsRegister() throws Exception
	{
		final Vector changed = new Vector();
		UserPreferenceManager manager = UserPreferenceManager.getInstance();
		manager.addUserPreferenceChangeListener(new UserPreferenceChangeListener() {
			public void receiveUserPreferenceChangeEvent(UserPreferenceChangeEvent e) {
				changed.add(e.getName());
			}
		});
		// Each pair is a preference name and the value written to it, then read back through a
		// fresh GeneralPreference.
		String[][] values = { { "User Language Subtitles", "deu" }, { "Parental Rating", "13" }, { "Country Code", "fr" } };
		for (int i = 0; i < values.length; i++) {
			GeneralPreference p = new GeneralPreference(values[i][0]);
			p.add(values[i][1]);
			manager.write(p);
			GeneralPreference q = new GeneralPreference(values[i][0]);
			manager.read(q);
			assertEquals(values[i][1], q.getMostFavourite());
		}
		// The subtitle language written above must show up in PSR 17, not only in the preference
		// read back.
		assertEquals(0x646575, RegisterAccess.getInstance().getPSR(17));
		assertEquals("[User Language Subtitles, Parental Rating, Country Code]", changed.toString());
	}

	@Test
	public void aPreferenceWrittenAgainKeepsItsNewValuesWithinAFacility() throws Exception
	{
		UserPreferenceManager manager = UserPreferenceManager.getInstance();
		GeneralPreference p = new GeneralPreference("User Name");
		p.add("a");
		// Adds b at position 5, past the end of the list; the expected read shows it after a.
		p.add(5, "b");
		manager.write(p);
		p = new GeneralPreference("User Name");
		p.add("c");
		manager.write(p);
		GeneralPreference q = new GeneralPreference("User Name");
		// The facility allows a, b and c. After the second write, which held only c, the read
		// returns c first and then a and b.
		manager.read(q, new Facility("User Name", new String[] { "a", "b", "c" }));
		assertEquals("User Name: [c, a, b]", q.toString());
		// An empty facility allows no value, so q ends up holding none.
		manager.read(q, new Facility("User Name", new String[0]));
		assertFalse(q.hasValue());
	}
}
