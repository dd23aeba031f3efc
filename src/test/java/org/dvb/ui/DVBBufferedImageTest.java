/*
 * Checks that DVBBufferedImage keeps ARGB pixels, including alpha, whether they are drawn through
 * its graphics or set directly. It also checks that a subimage shares its parent's pixels and that
 * a disposed image gives nothing back.
 */
package org.dvb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import bdjhost.TestDisc;

import java.awt.Color;

import org.junit.BeforeClass;
import org.junit.Test;

public class DVBBufferedImageTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		TestDisc.boot(TestDisc.create(""));
	}

	@Test
	public void pixelsDrawnThroughItsDVBGraphicsAreReadBackWithTheirAlpha()
	{
		DVBBufferedImage image = new DVBBufferedImage(100, 50);
		DVBGraphics g = image.createGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 50, 50);
		g.dispose();
		// The alpha of 0x80 has to survive the round trip untouched.
		image.setRGB(60, 10, 0x800000ff);
		assertEquals(0xffff0000, image.getRGB(49, 49));
		assertEquals(0x800000ff, image.getRGB(60, 10));
		// A pixel nobody drew reads as 0, meaning fully transparent.
		assertEquals(0, image.getRGB(99, 49));
		// Reads x 48 to 51 of row 0 into a new array, so row[1] is x 49, the last red column, and
		// row[2] is x 50, the first column left untouched.
		int[] row = image.getRGB(48, 0, 4, 1, null, 0, 4);
		assertEquals(0xffff0000, row[1]);
		assertEquals(0, row[2]);
	}

	@Test
	public void aSubimageSharesThePixelsAndMustLieWithin() throws Exception
	{
		DVBBufferedImage image = new DVBBufferedImage(100, 50, DVBBufferedImage.TYPE_ADVANCED);
		DVBBufferedImage sub = image.getSubimage(50, 10, 50, 40);
		sub.setRGB(0, 0, 0xff00ff00);
		assertEquals(0xff00ff00, image.getRGB(50, 10));
		try {
			// 60 + 50 = 110 exceeds the width of 100, so the subimage would reach outside the
			// image.
			image.getSubimage(60, 0, 50, 50);
			fail("subimage outside the image");
		} catch (DVBRasterFormatException e) {
		}
	}

	@Test
	public void aDVBGraphicsDrawsADVBBufferedImage()
	{
		DVBBufferedImage source = new DVBBufferedImage(10, 10);
		source.setRGB(5, 5, 0xff00ff00);
		DVBBufferedImage target = new DVBBufferedImage(20, 20);
		DVBGraphics g = target.createGraphics();
		g.drawImage(source, 10, 10, null);
		assertEquals(0xff00ff00, target.getRGB(15, 15));
	}

	@Test
	public void aDisposedImageHasNoGraphicsAndNoPixels()
	{
		DVBBufferedImage image = new DVBBufferedImage(10, 10);
		image.dispose();
		assertNull(image.getGraphics());
		// Once the image is disposed, its width reads -1.
		assertEquals(-1, image.getWidth());
		try {
			image.getRGB(0, 0);
			fail("pixel of a disposed image");
		} catch (IllegalStateException e) {
		}
	}
}
