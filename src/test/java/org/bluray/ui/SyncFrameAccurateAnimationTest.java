/*
 * Drives SyncFrameAccurateAnimation components placed in the graphics plane of the emulator's HAVi
 * frame, and checks the result by sampling screen pixels with an AWT Robot. boot creates a disc
 * with playlist 1 and a minimal 00001.mpls, finds the plane as the first child of the frame's
 * first child, and keeps the plane and the Robot in static fields that every test uses. Each test
 * places its animation at a different x, so the 100 by 100 areas do not overlap on the shared
 * plane. The last test starts a player on playlist 1 to give frame times a clock.
 */
package org.bluray.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bdjhost.TestDisc;

import com.renvira.havi.ui.port.generic.Screen;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;
import java.nio.file.Files;

import javax.media.Controller;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Time;

import org.dvb.ui.DVBGraphics;
import org.junit.BeforeClass;
import org.junit.Test;

/** Animations in the graphics plane of the HAVi frame; what shows is read from the screen. */
public class SyncFrameAccurateAnimationTest
{
	private static Container mPlane;

	private static Robot mRobot;

	@BeforeClass
	public static void boot() throws Exception
	{
		File disc = TestDisc.create("playlist 1 items 60000\n");
		new File(disc, "BDMV/PLAYLIST").mkdirs();
		Files.write(new File(disc, "BDMV/PLAYLIST/00001.mpls").toPath(), "MPLS0200".getBytes());
		TestDisc.boot(disc);
		mPlane = (Container)((Container)Screen.getFrame().getComponent(0)).getComponent(0);
		mRobot = new Robot();
	}

	private static SyncFrameAccurateAnimation show(int x, int y)
	{
		// Every animation is 100 by 100, so one placed at (x, y) has its centre at plane point (x
		// + 50, y + 50).
		SyncFrameAccurateAnimation animation = SyncFrameAccurateAnimation.getInstance(new Dimension(100, 100), 2, new AnimationParameters());
		animation.setLocation(x, y);
		mPlane.add(animation);
		return animation;
	}

	// The screen's colour at a point of the graphics plane, once it is the expected one (or after 5 s)
	private static int pixel(int x, int y, Color expected) throws InterruptedException
	{
		// Plane coordinates become screen coordinates by adding the plane's on-screen origin. If
		// the expected colour never shows, the last colour read is returned, so the caller's
		// assertion fails with the actual value.
		Point p = mPlane.getLocationOnScreen();
		// getRGB of an opaque colour carries alpha 0xff and is never 0, so the loop always reads
		// the screen at least once.
		int rgb = 0;
		for (int i = 0; i < 50 && rgb != expected.getRGB(); i++) {
			Thread.sleep(100);
			rgb = mRobot.getPixelColor(p.x + x, p.y + y).getRGB();
		}
		return rgb;
	}

	@Test
	public void aFinishedFrameShowsInTheFrame() throws Exception
	{
		SyncFrameAccurateAnimation animation = show(100, 100);
		Graphics2D g = animation.startDrawing(0);
		assertTrue(g instanceof DVBGraphics);
		// The graphics of a started frame is clipped to the animation's own area, in the
		// animation's own coordinates.
		assertEquals(new Rectangle(0, 0, 100, 100), g.getClipBounds());
		g.setColor(Color.red);
		g.fillRect(0, 0, 100, 100);
		assertTrue(animation.finishDrawing(0));
		// Plane point (150, 150) is the centre of the animation placed at (100, 100).
		assertEquals(Color.red.getRGB(), pixel(150, 150, Color.red));
	}

	@Test
	public void eachFrameIsDrawnOnAnErasedBuffer() throws Exception
	{
		SyncFrameAccurateAnimation animation = show(300, 100);
		Graphics2D g = animation.startDrawing(0);
		g.setColor(Color.red);
		g.fillRect(0, 0, 100, 100);
		animation.finishDrawing(0);
		g = animation.startDrawing(1);
		g.setColor(Color.blue);
		g.fillRect(0, 0, 50, 100);
		// Frame 1 fills only the left half and names only that rectangle as updated. The right
		// half must then be black, not frame 0's red, which shows that each frame starts from an
		// erased buffer.
		animation.finishDrawing(1, new Rectangle[] { new Rectangle(0, 0, 50, 100) });
		// Plane x 310 lies in the left half of the animation at x 300, and x 390 lies in its right
		// half.
		assertEquals(Color.blue.getRGB(), pixel(310, 150, Color.blue));
		assertEquals(Color.black.getRGB(), pixel(390, 150, Color.black));
	}

	@Test
	public void framesAreDrawnAndFinishedInOrder()
	{
		SyncFrameAccurateAnimation animation = show(500, 100);
		// Only one frame may be open at a time. finishDrawing must name the open frame, update
		// rectangles must lie inside the frame, and frame numbers must rise; each breach throws
		// IllegalArgumentException.
		animation.startDrawing(3);
		try {
			animation.startDrawing(4);
			fail("second frame started before the first is finished");
		} catch (IllegalArgumentException e) {
		}
		try {
			animation.finishDrawing(2);
			fail("finished a frame not started");
		} catch (IllegalArgumentException e) {
		}
		try {
			// A rectangle from (50, 50) to (150, 150) passes the 100 by 100 bounds of the frame.
			animation.finishDrawing(3, new Rectangle[] { new Rectangle(50, 50, 100, 100) });
			fail("update area outside the frame");
		} catch (IllegalArgumentException e) {
		}
		// The refused calls left frame 3 open, so it can still be finished.
		animation.finishDrawing(3);
		try {
			animation.startDrawing(2);
			fail("started an earlier frame");
		} catch (IllegalArgumentException e) {
		}
		// an update area with no rectangle finishes the whole frame
		animation.startDrawing(4);
		animation.finishDrawing(4, new Rectangle[0]);
		animation.startDrawing(5);
		animation.finishDrawing(5, null);
		// Frame 6 is left open, so destroy is called while a frame is still being drawn.
		animation.startDrawing(6);
		animation.destroy();
	}

	@Test
	public void frameTimesNeedARunningAnimationWithATimerAndAPlayingPlaylist() throws Exception
	{
		SyncFrameAccurateAnimation animation = show(700, 100);
		// start alone is not enough: without a timer, getAnimationFrameTime throws
		// IllegalStateException.
		animation.start();
		try {
			animation.getAnimationFrameTime(0);
			fail("frame time without a timer");
		} catch (IllegalStateException e) {
		}
		// A fixed timer from 1.0 s to 2.0 s makes the animation animated, but frame times stay
		// null until a playlist plays.
		animation.resetStartStopTime(FrameAccurateAnimationTimer.getFixedInstance(new Time(1.0), new Time(2.0)));
		assertTrue(animation.isAnimated());
		assertNull("no playlist plays", animation.getAnimationFrameTime(24));
		Player player = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001"));
		player.start();
		// Waits up to 5 s, in 50 ms steps, for the player to reach Started.
		for (int i = 0; i < 100 && player.getState() != Controller.Started; i++)
			Thread.sleep(50);
		assertEquals(1.0, animation.getAnimationFrameTime(0).getSeconds(), 1e-6);
		// Frame n falls at start + n * 1001/24000 s, so frame 0 is at 1.0 s and frame 24 at 1.0 +
		// 1.001 = 2.001 s.
		assertEquals(1.0 + 24 * 1001 / 24000.0, animation.getAnimationFrameTime(24).getSeconds(), 1e-6);
		player.close();
		// Resetting with no timer stops the animation, and frame times are refused again.
		animation.resetStartStopTime(null);
		assertFalse(animation.isAnimated());
		try {
			animation.getAnimationFrameTime(0);
			fail("frame time of a stopped animation");
		} catch (IllegalStateException e) {
		}
	}
}
