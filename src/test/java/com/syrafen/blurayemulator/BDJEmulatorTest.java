/*
 * Boots a disc whose xlet starts a thread named "spin" and checks that disposing of the emulator
 * ends that thread. The helper finds the thread by name among all live threads.
 */
package com.syrafen.blurayemulator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bdjhost.TestDisc;
import bdjhost.XletProbe;

import java.io.File;
import java.util.Iterator;

import org.junit.Test;

public class BDJEmulatorTest
{
	private static Thread spin()
	{
		// Searches every live thread for the one named "spin" and returns null if none exists.
		for (Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext();) {
			Thread thread = (Thread)i.next();
			if (thread.getName().equals("spin"))
				return thread;
		}
		return null;
	}

	/** dispose ends an xlet's thread, even one that ignores interrupts. */
	@Test
	public void disposeEndsTheXletsThreads() throws Exception
	{
		File disc = TestDisc.create("title 1 jar 00001 xlet t.P org 1 app 1 args spin\n");
		TestDisc.addJar(disc, "00001", XletProbe.XLET);
		BDJEmulator emulator = TestDisc.boot(disc);
		XletProbe.waitFor("spin start");
		Thread spin = spin();
		assertTrue(spin.isAlive());
		// The thread must be dead as soon as dispose returns, so dispose waits for it to end.
		emulator.dispose();
		assertFalse(spin.isAlive());
	}
}
