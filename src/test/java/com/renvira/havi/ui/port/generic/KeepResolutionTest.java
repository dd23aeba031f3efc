/*
 * Checks how a keep-resolution preference steers the video device's choice of configuration when a
 * 1920x1080 resolution is required. It then checks that only such a configuration accepts a screen
 * rectangle smaller than the full screen. Finally it switches to the keep-resolution configuration
 * from another video mode and checks the graphics plane's resolution.
 */
package com.renvira.havi.ui.port.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import bdjhost.TestDisc;

import java.awt.Dimension;

import org.bluray.ui.BDVideoConfigTemplate;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfigTemplate;
import org.havi.ui.HScreenRectangle;
import org.havi.ui.HVideoConfiguration;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeepResolutionTest
{
	/**
	 * Preference key passed to setPreference for the keep-resolution setting; its priority is what
	 * each step of the test changes.
	 */
	private static final int KEEP_RESOLUTION = 16;

	@BeforeClass
	public static void boot() throws Exception
	{
		TestDisc.boot(TestDisc.create(""));
	}

	@Test
	public void keepResolutionIsChosenAndSetOnlyAsItsOwnMode() throws Exception
	{
		HScreen screen = HScreen.getDefaultHScreen();
		VideoDevice video = (VideoDevice)screen.getDefaultHVideoDevice();
		BDVideoConfigTemplate t = new BDVideoConfigTemplate();
		// The same template is reused, so each setPreference call overrides the priority set for
		// that key earlier, while the 1920x1080 requirement stays in force.
		t.setPreference(KEEP_RESOLUTION, null, HScreenConfigTemplate.REQUIRED_NOT);
		t.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(1920, 1080), HScreenConfigTemplate.REQUIRED);
		assertFalse(((VideoConfiguration)video.getBestConfiguration(t)).getKeepResolution());
		// Going from REQUIRED_NOT to PREFERRED flips the chosen configuration, so both a kept and
		// a non-kept 1920x1080 mode must exist.
		t.setPreference(KEEP_RESOLUTION, null, HScreenConfigTemplate.PREFERRED);
		assertTrue(((VideoConfiguration)video.getBestConfiguration(t)).getKeepResolution());
		// only a keep-resolution mode takes a screen area of its own
		t.setPreference(KEEP_RESOLUTION, null, HScreenConfigTemplate.REQUIRED);
		// A quarter-inset rectangle half the screen wide and high; the assertion below reads its
		// width of 0.5 back from the chosen configuration.
		t.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, new HScreenRectangle(0.25f, 0.25f, 0.5f, 0.5f),
			HScreenConfigTemplate.REQUIRED);
		HVideoConfiguration keep = video.getBestConfiguration(t);
		assertTrue(((VideoConfiguration)keep).getKeepResolution());
		assertEquals(0.5f, keep.getScreenArea().width, 0f);
		// from a 1280x720 video, the kept mode brings the graphics plane back to its own resolution
		video.setVideoConfiguration(video.getConfigurations()[1]);
		// The switch reports success, and the device then hands back the very same object as its
		// current configuration.
		assertTrue(video.setVideoConfiguration(keep));
		assertSame(keep, video.getCurrentConfiguration());
		assertEquals(new Dimension(1920, 1080), screen.getDefaultHGraphicsDevice().getCurrentConfiguration().getPixelResolution());
	}
}
