/*
 * Tests the persistent-storage stream, random-access and file-system classes against a temporary
 * root, and the vfs classes against a playlist file on a booted test disc. The setup creates that
 * root and sets dvb.persistent.root before booting, so all three tests share the root and the one
 * playlist file.
 */
package com.syrafen.java.io.nvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bdjhost.TestDisc;

import com.syrafen.bluray.storage.DataAreaInfoADAImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class StorageClassesTest
{
	private static File mRoot, mPlayList;

	@BeforeClass
	public static void boot() throws Exception
	{
		mRoot = Files.createTempDirectory("nvs").toFile();
		// The property is set before TestDisc.boot runs, and FileSystem.resolve is expected below
		// to map relative paths under this directory.
		System.setProperty("dvb.persistent.root", mRoot.getPath());
		File disc = TestDisc.create("");
		mPlayList = new File(disc, "BDMV/PLAYLIST/00001.mpls");
		mPlayList.getParentFile().mkdirs();
		// Eight bytes "playlist", so the vfs test reads "list" at offset 4 and 'p' as the first
		// byte.
		Files.write(mPlayList.toPath(), "playlist".getBytes());
		TestDisc.boot(disc);
	}

	@Test
	public void nvsStreamsAndRandomAccessFilesReadAndWrite() throws Exception
	{
		File f = new File(mRoot, "s.txt");
		FileOutputStream out = new FileOutputStream(null, f, false);
		out.write("hello nvs".getBytes());
		out.close();
		RandomAccessFile raf = new RandomAccessFile(null, f, "rw");
		// Overwrites bytes 6 to 8 of "hello nvs", so reading all nine bytes back from offset 0
		// gives "hello NVS".
		raf.seek(6);
		raf.write("NVS".getBytes());
		raf.seek(0);
		byte[] b = new byte[9];
		assertEquals(9, raf.read(b));
		raf.close();
		assertEquals("hello NVS", new String(b));
		FileInputStream in = new FileInputStream(null, f);
		assertEquals('h', in.read());
		in.close();
	}

	@Test
	public void theNvsFileSystemWorksUnderTheRoot() throws Exception
	{
		FileSystem fs = new FileSystem(null);
		File dir = new File(mRoot, "d");
		assertTrue(fs.createDirectory(dir));
		assertTrue(fs.createFileExclusively(new File(dir, "e").getPath()));
		// The file now exists, so the exclusive create reports false.
		assertFalse(fs.createFileExclusively(new File(dir, "e").getPath()));
		assertTrue(fs.rename(new File(dir, "e"), new File(dir, "g")));
		assertEquals("g", fs.list(dir)[0]);
		// A relative path resolves under the persistent root: "x/y" becomes root/x/y.
		assertEquals(new File(mRoot, "x/y").getPath(), fs.resolve(new File("x/y")));
		assertEquals(new File(mRoot, "a").getPath(), fs.resolve(new File("a")));
		assertTrue(fs.delete(new File(dir, "g")));
	}

	@Test
	public void theVfsIsReadOnlyAndTheDataAreaHasSpace() throws Exception
	{
		com.syrafen.java.io.vfs.RandomAccessFile raf = new com.syrafen.java.io.vfs.RandomAccessFile(null, mPlayList, "r");
		raf.seek(4);
		byte[] b = new byte[4];
		raf.readFully(b);
		assertEquals("list", new String(b));
		try {
			// A vfs file opened "r" refuses writes with an IOException.
			raf.write(b);
			fail();
		} catch (IOException e) {
		}
		raf.close();
		try {
			// Opening a disc file for writing fails at construction with FileNotFoundException.
			new com.syrafen.java.io.vfs.RandomAccessFile(null, mPlayList, "rw");
			fail();
		} catch (FileNotFoundException e) {
		}
		assertEquals('p', new com.syrafen.java.io.vfs.FileInputStream(null, mPlayList).read());
		DataAreaInfoADAImpl ada = new DataAreaInfoADAImpl();
		assertTrue(ada.getTotalSpace() >= ada.getFreeSpace() && ada.getFreeSpace() > 0);
	}
}
