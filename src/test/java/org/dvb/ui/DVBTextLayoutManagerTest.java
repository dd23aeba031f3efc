/*
 * Renders text through DVBTextLayoutManager into a DVBBufferedImage and infers the layout from
 * where the ink lands. The render helper scans every row and records the top of each run of inked
 * rows as a line, along with the leftmost and rightmost inked columns. The tests compare those
 * numbers with the insets, the LINE pitch and mW10, the measured width of ten W characters.
 */
package org.dvb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bdjhost.TestDisc;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Vector;

import org.havi.ui.HVisible;
import org.junit.BeforeClass;
import org.junit.Test;

/** Text rendered into a component's graphics; the ink in the pixels shows where the lines went. */
public class DVBTextLayoutManagerTest
{
	private static final Font FONT = new Font("SansSerif", Font.PLAIN, 20);

	// Pitch of the lines: the default line spacing is the font size + 7
	private static final int LINE = 27;

	private static final String W10 = "WWWWWWWWWW";

	/**
	 * Set in boot, because measuring the string needs the booted platform.
	 */
	private static int mW10;

	@BeforeClass
	public static void boot() throws Exception
	{
		TestDisc.boot(TestDisc.create(""));
		mW10 = new HVisible().getFontMetrics(FONT).stringWidth(W10);
	}

	/**
	 * The text is drawn in white, so every drawn pixel reads as nonzero.
	 */
	private static HVisible visible(int width, int height)
	{
		HVisible v = new HVisible();
		v.setFont(FONT);
		v.setForeground(Color.white);
		v.setSize(width, height);
		return v;
	}

	// The component's pixels after rendering into a new DVB image's graphics (no clip set): {top row of each line of ink..., leftmost, rightmost ink}
	private static int[] render(DVBTextLayoutManager manager, String text, HVisible v, Insets insets)
	{
		DVBBufferedImage image = new DVBBufferedImage(v.getWidth(), v.getHeight());
		Graphics g = image.createGraphics();
		manager.render(text, g, v, insets);
		Vector tops = new Vector();
		int left = v.getWidth(), right = -1;
		// Tracks whether the previous row had ink, so a line counts once at its first inked row.
		boolean above = false;
		for (int y = 0; y < image.getHeight(); y++) {
			boolean ink = false;
			for (int x = 0; x < image.getWidth(); x++) {
				if (image.getRGB(x, y) != 0) {
					ink = true;
					left = Math.min(left, x);
					right = Math.max(right, x);
				}
			}
			if (ink && !above)
				tops.addElement(new Integer(y));
			above = ink;
		}
		// The array holds the line tops followed by the left and right ink bounds, so its length
		// is the line count + 2, and an empty render gives 2.
		int[] result = new int[tops.size() + 2];
		for (int i = 0; i < tops.size(); i++)
			result[i] = ((Integer)tops.elementAt(i)).intValue();
		result[tops.size()] = left;
		result[tops.size() + 1] = right;
		return result;
	}

	@Test
	public void aLongLineIsWrappedInsideTheInsetsAndTheNextLineFollowsIt()
	{
		Insets insets = new Insets(10, 10, 10, 10);
		HVisible v = visible(mW10 + 20, 200);
		int[] ink = render(new DVBTextLayoutManager(), W10 + W10 + "WWWWW\nWWW", v, insets);
		assertEquals(6, ink.length);
		assertTrue("first line at the top: " + ink[0], ink[0] >= 10 && ink[0] < 10 + LINE);
		for (int i = 1; i < 4; i++)
			assertEquals(ink[0] + i * LINE, ink[i]);
		assertTrue("left " + ink[4], ink[4] >= 10);
		// The right ink edge stays inside the left inset plus ten W's.
		assertTrue("right " + ink[5], ink[5] < 10 + mW10);
	}

	@Test(timeout = 20000)
	public void aComponentNarrowerThanACharacterTakesACharacterALine()
	{
		// With 5 pixels of width each W goes on a line of its own, giving 2 tops + 2 bounds = 4.
		int[] ink = render(new DVBTextLayoutManager(), "WW", visible(5, 100), null);
		assertEquals(4, ink.length);
		assertEquals(ink[0] + LINE, ink[1]);
		// insets wider than the component leave nothing to draw in
		assertEquals(2, render(new DVBTextLayoutManager(), "WW", visible(15, 100), new Insets(0, 10, 0, 10)).length);
	}

	@Test
	public void endAlignedTextEndsAtTheRightInset()
	{
		DVBTextLayoutManager manager = new DVBTextLayoutManager();
		manager.setHorizontalAlign(DVBTextLayoutManager.HORIZONTAL_END_ALIGN);
		// The right inset edge lies at 300 - 10 = 290, so the last inked column must fall just
		// left of it.
		int[] ink = render(manager, "WWW", visible(300, 60), new Insets(0, 50, 0, 10));
		assertTrue("right " + ink[2], ink[2] > 285 && ink[2] < 290);
	}

	@Test
	public void listenersAreToldOnlyOfOverflow()
	{
		final Vector told = new Vector();
		DVBTextLayoutManager manager = new DVBTextLayoutManager();
		manager.addTextOverflowListener(new TextOverflowListener() {
			public void notifyTextOverflow(String text, HVisible v, boolean horizontal, boolean vertical)
			{
				told.addElement(text + (horizontal ? " h" : "") + (vertical ? " v" : ""));
			}
		});
		Insets insets = new Insets(10, 10, 10, 10);
		render(manager, W10, visible(mW10 + 20, 60), insets);
		assertEquals(0, told.size());
		// Inside the insets the height is 60 - 20 = 40, which fits one line of 27 but not a second
		// one, so the lines after the first report vertical overflow.
		render(manager, W10 + "W\nWW", visible(mW10 + 20, 60), insets);
		assertEquals("[WWWWWWWWWWW h, W v, WW v]", told.toString());
		told.clear();
		// With wrapping off, the 11-W line stays on one line and is reported only as overflowing
		// horizontally.
		manager.setTextWrapping(false);
		render(manager, W10 + "W", visible(mW10 + 20, 60), insets);
		assertEquals("[WWWWWWWWWWW h]", told.toString());
	}
}
