/*
 * Boots the emulator on a disc built from an empty description and checks what the screen looks
 * like afterwards. It checks that the frame is shown at 1920x1080 and that its root container
 * holds two components, the first a HAVi container as wide as the frame. It also checks that the
 * graphics, video and background devices all report a 16:9 aspect ratio.
 */
package com.renvira.havi.ui.port.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bdjhost.TestDisc;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;

import org.havi.ui.HContainer;
import org.havi.ui.HScreen;
import org.junit.Test;

public class BootTest
{
	@Test
	public void bootShowsTheFrameWithItsGraphicsAndVideoPlanes() throws Exception
	{
		TestDisc.boot(TestDisc.create(""));
		Frame frame = Screen.getFrame();
		assertTrue(frame.isShowing());
		assertEquals(1920, frame.getWidth());
		assertEquals(1080, frame.getHeight());
		// The frame's only child checked here is its first one, which holds the planes. Index 0
		// being the HContainer means the graphics plane comes first among the two.
		Container root = (Container)frame.getComponent(0);
		assertEquals(2, root.getComponentCount());
		assertTrue(root.getComponent(0) instanceof HContainer);
		assertEquals(1920, root.getComponent(0).getWidth());
		// the 1920x1080 square-pixel modes show a 16:9 picture
		HScreen screen = HScreen.getDefaultHScreen();
		assertEquals(new Dimension(16, 9), screen.getDefaultHGraphicsDevice().getScreenAspectRatio());
		assertEquals(new Dimension(16, 9), screen.getDefaultHVideoDevice().getScreenAspectRatio());
		assertEquals(new Dimension(16, 9), screen.getDefaultHBackgroundDevice().getScreenAspectRatio());
	}
}
