/*
 * Writes a "Default Font Size" user preference and checks that the toolkit's default font takes
 * that size. The helper writes a single value, then reads the preference back into a fresh object
 * and returns its most favoured value.
 */
package com.syrafen.awt;

import static org.junit.Assert.assertEquals;

import bdjhost.TestDisc;

import com.renvira.havi.ui.HaviToolkit;

import org.dvb.user.GeneralPreference;
import org.dvb.user.UserPreferenceManager;
import org.junit.BeforeClass;
import org.junit.Test;

public class SonicGraphicsTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		TestDisc.boot(TestDisc.create(""));
	}

	private static String write(String size) throws Exception
	{
		GeneralPreference p = new GeneralPreference("Default Font Size");
		p.add(size);
		UserPreferenceManager.getInstance().write(p);
		// A fresh object is used so that the value returned comes from the preference manager and
		// not from what was just added.
		p = new GeneralPreference("Default Font Size");
		UserPreferenceManager.getInstance().read(p);
		return p.getMostFavourite();
	}

	@Test
	public void theDefaultFontHasTheSizeTheUserPrefers() throws Exception
	{
		assertEquals("32", write("32"));
		assertEquals(32, HaviToolkit.getToolkit().getDefaultFont().getSize());
		// Writing "0" leaves the stored value at "32", so that value is refused.
		assertEquals("32", write("0"));
	}
}
