/*
 * Builds a disc holding a jar with one entry, a playlist file and a sound file, then opens bd:
 * URLs for each one and reads their contents back. It also checks that a missing jar entry fails
 * to open and that a bd: URL keeps its full locator text, including the mark number, in its
 * external form and in equality.
 */
package com.sun.net.www.protocol.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import bdjhost.TestDisc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class HandlerTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		// The description gives title 1 a single playlist with one play item, which the ITEM:0
		// locator below refers to.
		File disc = TestDisc.create("title 1 playlists 1\nplaylist 1 items 60000\n");
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(disc, "BDMV/JAR/00001.jar")));
		jar.putNextEntry(new JarEntry("a/b.txt"));
		jar.write("entry".getBytes());
		jar.close();
		// Each file holds a distinct short text, so a read shows which file a URL was routed to.
		write(new File(disc, "BDMV/PLAYLIST/00001.mpls"), "playlist");
		write(new File(disc, "BDMV/AUXDATA/sound.bdmv"), "sounds");
		TestDisc.boot(disc);
	}

	private static void write(File file, String text) throws Exception
	{
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes());
		out.close();
	}

	/**
	 * A single read into a 64-byte buffer is enough for the short texts written in boot. An empty
	 * stream would return -1, and new String would then throw.
	 */
	private static String read(String url) throws Exception
	{
		InputStream in = new URL(url).openStream();
		byte[] b = new byte[64];
		int n = in.read(b);
		in.close();
		return new String(b, 0, n);
	}

	@Test
	public void openStreamGivesAJarEntryAPlaylistOrTheSounds() throws Exception
	{
		// In order: the JAR locator opens entry a/b.txt inside 00001.jar, the PLAYLIST locator
		// opens 00001.mpls, and the SOUND locator opens sound.bdmv.
		assertEquals("entry", read("bd://JAR:00001/a/b.txt"));
		assertEquals("playlist", read("bd://1.PLAYLIST:00001.ITEM:0"));
		assertEquals("sounds", read("bd://SOUND:1f"));
	}

	@Test(expected = IOException.class)
	public void aMissingJarEntryDoesNotOpen() throws Exception
	{
		new URL("bd://JAR:00001/none.txt").openStream();
	}

	@Test
	public void aBDURLKeepsItsWholeLocator() throws Exception
	{
		URL url = new URL("bd://1.PLAYLIST:00001.MARK:2");
		assertEquals("bd://1.PLAYLIST:00001.MARK:2", url.toExternalForm());
		// The two URLs differ only in the mark number, so equality must compare the whole locator.
		assertFalse(url.equals(new URL("bd://1.PLAYLIST:00001.MARK:3")));
	}
}
