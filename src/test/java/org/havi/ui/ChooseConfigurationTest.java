/*
 * Boots a disc whose xlet picks graphics and video configurations from templates and sets them,
 * logging each step into the shared mLog. The graphics device is reserved around its change, while
 * the video change goes through without a reservation. The test then checks the logged order, the
 * configurations now current on both devices, and the size of the frame's root container.
 */
package org.havi.ui;

import static org.junit.Assert.assertEquals;

import bdjhost.TestDisc;

import com.renvira.havi.ui.port.generic.Screen;

import java.awt.Container;
import java.awt.Dimension;
import java.io.File;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** An xlet chooses configurations from templates and sets them, as the platform runs it. */
public class ChooseConfigurationTest
{
	/** What the xlet saw, in order; it is loaded through the xlet's parent loader, so both share it. */
	public static Vector mLog = new Vector();

	/**
	 * statusChanged logs the event class name with its 18-character package prefix
	 * "org.havi.ui.event." cut off, and report logs the pixel width of the configuration that
	 * changed.
	 */
	private static final String XLET =
		"package t;\n"
		+ "import java.awt.Dimension;\n"
		+ "import org.davic.resources.*;\n"
		+ "import org.havi.ui.*;\n"
		+ "import org.havi.ui.event.*;\n"
		+ "public class ChooseXlet implements javax.tv.xlet.Xlet, ResourceClient, ResourceStatusListener, HScreenConfigurationListener {\n"
		+ "  static void log(Object o) { org.havi.ui.ChooseConfigurationTest.mLog.addElement(String.valueOf(o)); }\n"
		+ "  public void initXlet(javax.tv.xlet.XletContext c) {}\n"
		+ "  public void startXlet() {\n"
		+ "    try {\n"
		+ "      HScreen s = HScreen.getDefaultHScreen();\n"
		+ "      HGraphicsDevice g = s.getDefaultHGraphicsDevice();\n"
		+ "      HVideoDevice v = s.getDefaultHVideoDevice();\n"
		+ "      g.addScreenConfigurationListener(this);\n"
		+ "      v.addScreenConfigurationListener(this);\n"
		+ "      g.addResourceStatusEventListener(this);\n"
		+ "      HGraphicsConfigTemplate gt = new HGraphicsConfigTemplate();\n"
		+ "      gt.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(1280, 720), HScreenConfigTemplate.REQUIRED);\n"
		+ "      HGraphicsConfiguration gc = s.getBestConfiguration(new HGraphicsConfigTemplate[] { gt });\n"
		+ "      log(\"reserve \" + g.reserveDevice(this));\n"
		+ "      log(\"set \" + g.setGraphicsConfiguration(gc));\n"
		+ "      g.releaseDevice();\n"
		+ "      HVideoConfigTemplate vt = new HVideoConfigTemplate();\n"
		+ "      vt.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(960, 540), HScreenConfigTemplate.REQUIRED);\n"
		+ "      log(\"set \" + v.setVideoConfiguration(v.getBestConfiguration(vt)));\n"
		+ "    } catch (Exception e) { log(e); }\n"
		+ "  }\n"
		+ "  public void pauseXlet() {}\n"
		+ "  public void destroyXlet(boolean u) {}\n"
		+ "  public boolean requestRelease(ResourceProxy p, Object o) { return true; }\n"
		+ "  public void release(ResourceProxy p) {}\n"
		+ "  public void notifyRelease(ResourceProxy p) {}\n"
		+ "  public void statusChanged(ResourceStatusEvent e) { log(e.getClass().getName().substring(18)); }\n"
		+ "  public void report(HScreenConfigurationEvent e) { log(((HScreenConfiguration)e.getSource()).getPixelResolution().width); }\n"
		+ "}\n";

	@BeforeClass
	public static void boot() throws Exception
	{
		File disc = TestDisc.create("title 1 jar 00001 xlet t.ChooseXlet org 1 app 1\n");
		TestDisc.addJar(disc, "00001", new String[] { "t.ChooseXlet", XLET });
		TestDisc.boot(disc);
		// Polls every 100 ms for up to 10 seconds until all nine entries have arrived.
		for (int i = 0; i < 100 && mLog.size() < 9; i++)
			Thread.sleep(100);
	}

	@Test
	public void theXletChoosesAndSetsGraphicsAndVideoConfigurations() throws Exception
	{
		// The graphics device is reserved and set; the video switch then brings the graphics along.
		assertEquals("[HScreenDeviceReservedEvent, reserve true, 1280, set true, HScreenDeviceReleasedEvent, "
			+ "HScreenDeviceReservedEvent, 960, 960, set true]", mLog.toString());
		HScreen s = HScreen.getDefaultHScreen();
		// After the video switch, both devices report 960 by 540.
		assertEquals(new Dimension(960, 540), s.getDefaultHVideoDevice().getCurrentConfiguration().getPixelResolution());
		assertEquals(new Dimension(960, 540), s.getDefaultHGraphicsDevice().getCurrentConfiguration().getPixelResolution());
		// The frame's first child is the root container, whose size follows the new resolution.
		Container root = (Container)Screen.getFrame().getComponent(0);
		assertEquals(960, root.getWidth());
		assertEquals(540, root.getComponent(0).getHeight());
	}
}
