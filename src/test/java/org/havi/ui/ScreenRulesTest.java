/*
 * Boots an empty disc and exercises the default screen's graphics device: best-configuration
 * choice by template priority, coherent configurations, and reservation between two clients.
 * Client records the calls it receives and answers requestRelease from its mGive flag, so the
 * tests can read back when it was asked to give up the device. The device objects are fetched once
 * in boot and shared by every test.
 */
package org.havi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bdjhost.TestDisc;

import java.awt.Dimension;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the screen API rests on: template matching and priorities, and device reservation. */
public class ScreenRulesTest
{
	private static HScreen mScreen;
	private static HGraphicsDevice mGraphics;

	@BeforeClass
	public static void boot() throws Exception
	{
		TestDisc.boot(TestDisc.create(""));
		mScreen = HScreen.getDefaultHScreen();
		mGraphics = mScreen.getDefaultHGraphicsDevice();
	}

	/**
	 * Sets one preference with its object and priority, then returns the same template so calls
	 * can be chained.
	 */
	private static HScreenConfigTemplate with(HScreenConfigTemplate t, int preference, int w, int h, int priority)
	{
		t.setPreference(preference, new Dimension(w, h), priority);
		return t;
	}

	/**
	 * A graphics template that requires an exact pixel resolution.
	 */
	private static HGraphicsConfigTemplate graphics(int w, int h)
	{
		return (HGraphicsConfigTemplate)with(new HGraphicsConfigTemplate(), HScreenConfigTemplate.PIXEL_RESOLUTION, w, h,
			HScreenConfigTemplate.REQUIRED);
	}

	@Test
	public void templatesMatchByPriorityAndInOrder()
	{
		// REQUIRED_NOT rejects; of equal scores the first configuration wins
		HScreenConfigTemplate t = with(graphics(1920, 1080), HScreenConfigTemplate.PIXEL_RESOLUTION, 1920, 1080,
			HScreenConfigTemplate.REQUIRED_NOT);
		// The same preference is set again as REQUIRED_NOT, and the best match comes out as 1280
		// by 720, not 1920 by 1080.
		assertEquals(new Dimension(1280, 720), mGraphics.getBestConfiguration((HGraphicsConfigTemplate)t).getPixelResolution());
		// PREFERRED and PREFERRED_NOT outrank an earlier configuration
		t = with(graphics(720, 480), HScreenConfigTemplate.PIXEL_ASPECT_RATIO, 32, 27, HScreenConfigTemplate.PREFERRED);
		// Two configurations fit 720 by 480, and the PREFERRED aspect ratio picks the 32:27 one.
		assertEquals(new Dimension(32, 27), mGraphics.getBestConfiguration((HGraphicsConfigTemplate)t).getPixelAspectRatio());
		t = with(graphics(720, 576), HScreenConfigTemplate.PIXEL_ASPECT_RATIO, 16, 15, HScreenConfigTemplate.PREFERRED_NOT);
		// PREFERRED_NOT on 16:15 steers the choice to the 64:45 configuration.
		assertEquals(new Dimension(64, 45), mGraphics.getBestConfiguration((HGraphicsConfigTemplate)t).getPixelAspectRatio());
		// a later template is only a fallback
		assertNull(mGraphics.getBestConfiguration(graphics(1234, 567)));
		// The first template matches nothing, so the second one supplies the result.
		HGraphicsConfiguration hd = mScreen.getBestConfiguration(new HGraphicsConfigTemplate[] { graphics(1234, 567), graphics(1280, 720) });
		assertEquals(new Dimension(1280, 720), hd.getPixelResolution());
		// the video device scores a plain HAVi template
		HVideoConfigTemplate video = (HVideoConfigTemplate)with(new HVideoConfigTemplate(), HScreenConfigTemplate.PIXEL_RESOLUTION,
			960, 540, HScreenConfigTemplate.REQUIRED);
		assertEquals(new Dimension(960, 540), mScreen.getBestConfiguration(new HVideoConfigTemplate[] { video }).getPixelResolution());
	}

	@Test
	public void coherentConfigurationsNeedEveryTemplateMatched()
	{
		HVideoConfigTemplate video = (HVideoConfigTemplate)with(new HVideoConfigTemplate(), HScreenConfigTemplate.PIXEL_RESOLUTION,
			960, 540, HScreenConfigTemplate.REQUIRED);
		// Results come back in template order: the video configuration first, then the graphics
		// one.
		HScreenConfiguration[] c = mScreen.getCoherentScreenConfigurations(new HScreenConfigTemplate[] { video, graphics(1280, 720) });
		assertEquals(new Dimension(960, 540), c[0].getPixelResolution());
		assertEquals(new Dimension(1280, 720), c[1].getPixelResolution());
		// If any one template has no match, the whole result is null.
		assertNull(mScreen.getCoherentScreenConfigurations(new HScreenConfigTemplate[] { video, graphics(1234, 567) }));
		// two graphics templates, one graphics device
		assertNull(mScreen.getCoherentScreenConfigurations(new HScreenConfigTemplate[] { graphics(1280, 720), graphics(1280, 720) }));
		try {
			// A resolution preference needs its Dimension, so the form without an object throws.
			graphics(1280, 720).setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, HScreenConfigTemplate.REQUIRED);
			fail("an object preference set without its object");
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Records the calls it receives. mGive decides whether it gives the device up when asked.
	 */
	static class Client implements ResourceClient
	{
		boolean mGive;
		Vector mLog = new Vector();

		public boolean requestRelease(ResourceProxy proxy, Object data)
		{
			mLog.addElement("asked");
			return mGive;
		}

		public void release(ResourceProxy proxy)
		{
			mLog.addElement("release");
		}

		public void notifyRelease(ResourceProxy proxy)
		{
			mLog.addElement("notifyRelease");
		}
	}

	@Test
	public void reservationIsRefusedToANonOwner() throws Exception
	{
		final Vector events = new Vector();
		mGraphics.addResourceStatusEventListener(new ResourceStatusListener() {
			public void statusChanged(ResourceStatusEvent e) {
				events.addElement(e.getClass().getName().substring(18));
			}
		});
		try {
			// The configuration can't be changed before the device is reserved.
			mGraphics.setGraphicsConfiguration(mGraphics.getConfigurations()[1]);
			fail("set without reserving");
		} catch (HPermissionDeniedException e) {
		}
		Client a = new Client();
		Client b = new Client();
		assertTrue(mGraphics.reserveDevice(a));
		// a holds the device and its requestRelease returns false, so b is refused.
		assertFalse(mGraphics.reserveDevice(b));
		// another application's thread can't release it either
		Thread other = new Thread() {
			public void run() {
				mGraphics.releaseDevice();
			}
		};
		// A fresh, empty class loader as context loader is what makes this thread belong to
		// another application, so its releaseDevice leaves a as the client.
		other.setContextClassLoader(new URLClassLoader(new URL[0]));
		other.start();
		other.join();
		assertSame(a, mGraphics.getClient());
		a.mGive = true;
		// Once a agrees, the device passes to b.
		assertTrue(mGraphics.reserveDevice(b));
		assertSame(b, mGraphics.getClient());
		// a was asked before giving the device up, then told release and notifyRelease, in that
		// order.
		assertEquals("[asked, asked, asked, release, notifyRelease]", a.mLog.toString());
		// Only the two successful reservations raise events; the refused attempt and the failed
		// release from the other thread raise none.
		assertEquals("[HScreenDeviceReservedEvent, HScreenDeviceReservedEvent]", events.toString());
		// Releasing from the thread that reserved it for b leaves the device with no client.
		mGraphics.releaseDevice();
		assertNull(mGraphics.getClient());
	}
}
