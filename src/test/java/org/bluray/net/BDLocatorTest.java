package org.bluray.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bdjhost.TestDisc;

import javax.tv.locator.Locator;
import javax.tv.locator.LocatorFactory;
import javax.tv.locator.MalformedLocatorException;

import org.davic.net.InvalidLocatorException;
import org.junit.BeforeClass;
import org.junit.Test;

public class BDLocatorTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		TestDisc.boot(TestDisc.create("title 1 playlists 1\nplaylist 1 items 60000\n"));
	}

	/**
	 * Round trip: the locator must print as form, and parsing form must give an equal locator, so
	 * toExternalForm and equals are both checked against one string.
	 */
	private static void same(String form, BDLocator locator) throws Exception
	{
		assertEquals(form, locator.toExternalForm());
		assertEquals(locator, new BDLocator(form));
	}

	@Test
	public void locatorsGoToAndFromStrings() throws Exception
	{
		// Leading zeros of the item number are dropped on output, so ITEM:02 reads as 2 and prints
		// as ITEM:2, while the playlist keeps its five digits.
		BDLocator l = new BDLocator("bd://1.PLAYLIST:00001.ITEM:02.A1:2&P:3");
		assertEquals(1, l.getTitleNumber());
		assertEquals(1, l.getPlayListId());
		assertEquals(2, l.getPlayItemId());
		assertEquals("P:3", l.getComponentTags()[1]);
		assertEquals("bd://1.PLAYLIST:00001.ITEM:2.A1:2&P:3", l.toExternalForm());
		assertEquals(3, new BDLocator("bd://PLAYLIST:00001.MARK:00003").getMarkId());
		l = new BDLocator("bd://JAR:00004/a/b.txt");
		assertEquals(4, l.getJarFileId());
		assertEquals("a/b.txt", l.getPathSegments());
		// The sound id is read in hexadecimal, so SOUND:1f gives 0x1f, that is 31.
		assertEquals(0x1f, new BDLocator("bd://SOUND:1f").getSoundId());
		// In the constructors a -1 leaves that field out of the form. For example, (null, 2, 5)
		// prints only title 2 and playlist 5, and (null, -1, 3, -1) prints only JAR 3.
		same("bd://2.PLAYLIST:00005", new BDLocator(null, 2, 5));
		same("bd://2.PLAYLIST:00005.MARK:1", new BDLocator(null, 2, 5, -1, 1, null));
		String disc = "0123456789abcdef0123456789abcdef";
		same("bd://" + disc + ".PLAYLIST:00005", new BDLocator(disc, -1, 5, -1, -1, null));
		same("bd://JAR:00003", new BDLocator(null, -1, 3, -1));
		same("bd://SOUND:1f", new BDLocator(null, -1, -1, 0x1f));
	}

	@Test
	public void malformedLocatorsAreRefused() throws Exception
	{
		// Each string must be refused with InvalidLocatorException; among them are a JAR after a
		// title, trailing text after a playlist number, a bd scheme with one slash and a non-bd
		// scheme.
		String[] bad = { "bd://1.JAR:00001", "bd://PLAYLIST:00001x", "bd://1.PLAYLIST:00001.ITEM:0.X9",
			"bd://1.PLAYLIST:00001.ITEM:0.A", "bd://1.PLAYLIST:00001.ITEM:0.V3:1", "bd://3e8", "bd://PLAYLIST:2000",
			"bd://SOUND:80", "bd:/1", "http://x" };
		for (int i = 0; i < bad.length; i++) {
			try {
				new BDLocator(bad[i]);
				fail(bad[i]);
			} catch (InvalidLocatorException e) {
			}
		}
		try {
			// A locator may name an item or a mark of a playlist, but not both.
			new BDLocator(null, 1, 1, 1, 1, null);
			fail("item and mark");
		} catch (InvalidLocatorException e) {
		}
	}

	@Test
	public void theFactoryTriesABDLocatorThenAnyLocator() throws Exception
	{
		LocatorFactory factory = LocatorFactory.getInstance();
		assertTrue(factory.createLocator("bd://1.PLAYLIST:00001") instanceof BDLocator);
		Locator other = factory.createLocator("dvb://1.2.3");
		// A string that is not a BD locator comes back as the generic locator class, and
		// transformLocator keeps its external form.
		assertTrue(other instanceof com.sun.tv.LocatorImpl);
		assertEquals("dvb://1.2.3", factory.transformLocator(other)[0].toExternalForm());
		assertTrue(factory.transformLocator(new BDLocator("bd://JAR:00001"))[0] instanceof BDLocator);
		try {
			// Text with no scheme is refused by the factory with MalformedLocatorException rather
			// than InvalidLocatorException.
			factory.createLocator("nonsense");
			fail();
		} catch (MalformedLocatorException e) {
		}
	}
}
