/*
 * Boots a disc with two titles and checks what the title information API reads back. Title 1 lists
 * two playlists, and title 2 is a BD-J title that lists playlist 3. The test checks the disc id,
 * the registers set once the first title is selected, the title types and playlists, and the play
 * item locators and streams. It also checks that a sound locator and an unknown title number give
 * InvalidLocatorException.
 */
package com.syrafen.bluray.ti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import bdjhost.TestDisc;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.service.SIManager;
import javax.tv.service.navigation.ServiceComponent;
import javax.tv.service.navigation.StreamType;

import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.CodingType;
import org.bluray.ti.DiscManager;
import org.bluray.ti.PlayItem;
import org.bluray.ti.PlayList;
import org.bluray.ti.Title;
import org.bluray.ti.TitleComponent;
import org.bluray.ti.TitleType;
import org.junit.BeforeClass;
import org.junit.Test;

public class TitleInfoTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		TestDisc.boot(TestDisc.create("title 1 playlists 1 2\ntitle 2 jar 00002 xlet t.X org 1 app 2 playlists 3\n"
			+ "playlist 1 items 60000 30000\nplaylist 2 items 10000\nplaylist 3 items 5000\n"));
	}

	@Test
	public void titleInformationIsReadBack() throws Exception
	{
		String disc = DiscManager.getDiscManager().getCurrentDisc().getId();
		// The disc id is 32 characters long; it appears inside every play item locator checked
		// below.
		assertEquals(32, disc.length());
		// the launcher selects the first title on a thread of its own
		for (int i = 0; i < 100 && RegisterAccess.getInstance().getPSR(4) != 1; i++)
			Thread.sleep(50);
		// The loop polls up to 100 times every 50 ms, about 5 seconds, before asserting that PSR 4
		// and PSR 6 are both 1.
		assertEquals(1, RegisterAccess.getInstance().getPSR(4));
		assertEquals(1, RegisterAccess.getInstance().getPSR(6));
		// A title with a jar and an xlet is BD-J interactive, while title 1, which has playlists
		// only, is an HDMV movie.
		Title two = (Title)SIManager.createInstance().getService(new BDLocator("bd://2"));
		assertEquals(TitleType.BDJ_INTERACTIVE, two.getServiceType());
		assertEquals(3, two.getPlayLists()[0].getId());
		// A locator naming a playlist resolves to the title that lists it, here title 1.
		Title one = (Title)SIManager.createInstance().getService(new BDLocator("bd://1.PLAYLIST:00002"));
		assertEquals(TitleType.HDMV_MOVIE, one.getServiceType());
		PlayList[] lists = new TitleImpl(1).getPlayLists();
		assertEquals(2, lists.length);
		assertEquals("00002", lists[1].getFileName());
		PlayItem[] items = lists[0].getPlayItems();
		assertEquals(2, items.length);
		// The play item locator contains the disc id, the title, the playlist file name and the
		// item index.
		assertEquals("bd://" + disc + ".1.PLAYLIST:00001.ITEM:1", items[1].getLocator().toExternalForm());
		ServiceComponent[] streams = items[1].getComponents();
		// Stream 0 of the play item is AVC video, and stream 2 is the French audio stream whose
		// number is 2. Its service is named "Title 1".
		assertEquals(CodingType.MPEG4_AVC_VIDEO, ((TitleComponent)streams[0]).getCodingType());
		assertEquals(StreamType.AUDIO, streams[2].getStreamType());
		assertEquals("fra", streams[2].getAssociatedLanguage());
		assertEquals(2, ((TitleComponent)streams[2]).getStreamNumber());
		assertEquals("Title 1", streams[2].getService().getName());
		// Play items read a second time compare equal to the first ones.
		assertEquals(items[1], lists[0].getPlayItems()[1]);
		// A component built straight from an A1 locator is an audio stream.
		assertEquals(StreamType.AUDIO, new TitleComponentImpl(new BDLocator("bd://1.PLAYLIST:00001.ITEM:1.A1:2")).getStreamType());
		try {
			SIManager.createInstance().getService(new BDLocator("bd://SOUND:01"));
			fail();
		} catch (InvalidLocatorException e) {}
		try {
			SIManager.createInstance().getService(new BDLocator("bd://7"));
			fail();
		} catch (InvalidLocatorException e) {}
	}
}
