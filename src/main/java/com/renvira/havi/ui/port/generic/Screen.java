/*
 * Builds and holds the one emulated HAVi screen. On first request it creates an AWT frame whose
 * client area equals the desktop screen size, a root container inside it, and one graphics, one
 * video and one background device, all drawing into that root. The screen registers itself as a
 * configuration listener on the graphics device, so that when a new mode is set, report resizes
 * the frame and the root to the new pixel resolution. Static fields hold the frame, the screen
 * array and the current size, and getHScreens, getFrame and report share them.
 */
package com.renvira.havi.ui.port.generic;

import com.renvira.havi.ui.DefaultFrame;
import com.renvira.havi.ui.ExtendedScreen;
import com.renvira.havi.ui.HaviToolkit;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.havi.ui.HBackgroundDevice;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenConfiguration;
import org.havi.ui.HVideoConfiguration;
import org.havi.ui.HVideoDevice;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;

public class Screen extends HScreen
implements ExtendedScreen, HScreenConfigurationListener
{
	private static Frame frame = null;

	private static HScreen[] hScreens = null;

	private static Dimension screenSize = null;

	/**
	 * Device arrays, each with the index of its default; getHScreens passes single-element arrays
	 * and index 0.
	 */
	private GraphicsDevice[] graphicsDevices;
	private int defaultGraphicsDevice;
	private VideoDevice[] videoDevices;
	private int defaultVideoDevice;
	private BackgroundDevice[] backgroundDevices;
	private int defaultBackgroundDevice;

	private Screen(
		GraphicsDevice[] graphicsDevices, int defaultGraphicsDevice,
		VideoDevice[] videoDevices, int defaultVideoDevice,
		BackgroundDevice[] backgroundDevices, int defaultBackgroundDevice)
	{
		this.graphicsDevices = graphicsDevices;
		this.defaultGraphicsDevice = defaultGraphicsDevice;
		this.videoDevices = videoDevices;
		this.defaultVideoDevice = defaultVideoDevice;
		this.backgroundDevices = backgroundDevices;
		this.defaultBackgroundDevice = defaultBackgroundDevice;
		// Only the first graphics device is watched; report reads the default device, which is the
		// same one while the default index is 0.
		graphicsDevices[0].addScreenConfigurationListener(this);
	}


	public HGraphicsDevice[] getHGraphicsDevices()
	{
		return graphicsDevices;
	}
	public HGraphicsDevice getDefaultHGraphicsDevice()
	{
		return graphicsDevices[defaultGraphicsDevice];
	}

	public HVideoDevice[] getHVideoDevices()
	{
		return videoDevices;
	}
	public HVideoDevice getDefaultHVideoDevice()
	{
		return videoDevices[defaultVideoDevice];
	}



	public HBackgroundDevice[] getHBackgroundDevices()
	{
		return backgroundDevices;
	}
	public HBackgroundDevice getDefaultHBackgroundDevice()
	{
		return backgroundDevices[defaultBackgroundDevice];
	}


	/**
	 * Synchronized lazy creation, so concurrent first callers build a single frame and screen, and
	 * later calls return the same array.
	 */
	public static synchronized HScreen[] getHScreens()
	{
		if(null != hScreens)
		{
			return hScreens;
		}
		else
		{
			screenSize = getDefaultSize();
			frame = new DefaultFrame("Acme Media BD-J HAVi");
			// Creates the native peer so that getInsets below returns the real border sizes;
			// before that, AWT reports zero insets.
			frame.addNotify();
			frame.setLayout(null);
			frame.addWindowListener(new WindowAdapter()
						{
							public void windowClosing(WindowEvent e)
							{
								// Closing the window ends the whole JVM.
								System.exit(0);
							}
						}
					);

			Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
			Insets insets = frame.getInsets();
			int width = screenSize.width + insets.left + insets.right;
			int height = screenSize.height + insets.top + insets.bottom;
			// Centres the frame on the desktop; with a 1920x1080 desktop and a 1936x1119 frame it
			// lands at (-8, -19), since integer division truncates toward zero.
			frame.setBounds((d.width - width)/2, (d.height - height)/2, width, height);


			final HaviToolkit toolkit = HaviToolkit.getToolkit();
			// Repaints the children, then flushes the HAVi toolkit, so every AWT paint of the
			// screen area is followed by a flush.
			Container root = new Container()
					{
						public void paint(Graphics g)
						{
							super.paint(g);
							toolkit.flush();
						}
					};
			root.setLayout(null);
			root.setBounds(insets.left, insets.top, screenSize.width, screenSize.height);
			frame.add(root);

			// All three devices share the same root and size, so they overlay one another in the
			// same area.
			GraphicsDevice[] gDevices = new GraphicsDevice[] { new GraphicsDevice(screenSize, frame, root) };

			VideoDevice[] vDevices = new VideoDevice[] { new VideoDevice(screenSize, root) };

			BackgroundDevice[] bDevices = new BackgroundDevice[] { new BackgroundDevice(screenSize, root) };

			hScreens = new HScreen[] { new Screen(gDevices, 0, vDevices, 0, bDevices, 0) };

			// Shown only after every device has been attached to the root.
			frame.show();

			return hScreens;
		}
	}



	/**
	 * Not synchronized itself, but the null case goes through the synchronized getHScreens.
	 */
	public static HScreen getDefaultHScreen()
	{
		if (hScreens == null)
		{
			getHScreens();
		}
		return hScreens[0];
	}


	/**
	 * Every impact query answers 0 and every pair counts as pixel aligned, whatever configurations
	 * are passed.
	 */
	public byte getGraphicsImpact(HScreenConfiguration hsc)
	{
		return 0;
	}
	public byte getVideoImpact(HScreenConfiguration hsc)
	{
		return 0;
	}
	public byte getBackgroundImpact(HScreenConfiguration hsc)
	{
		return 0;
	}
	public boolean isPixelAligned(HScreenConfiguration hsc1, HScreenConfiguration hsc2)
	{
		return true;
	}

	public boolean supportsVideoMixing(
		HGraphicsConfiguration hgc,
		HVideoConfiguration hvc)
	{
		return false;
	}

	public boolean supportsGraphicsMixing(
		HVideoConfiguration hvc,
		HGraphicsConfiguration hgc)
	{
		return false;
	}

	public HGraphicsConfiguration createEmulatedConfiguration(HGraphicsConfigTemplate[] hgcta)
	{
		return null;
	}





	private static Dimension getDefaultSize()
	{
		// Desktop resolution, so GraphicsDevice starts in a matching mode only when the desktop
		// size equals one of its fixed resolutions.
		return java.awt.Toolkit.getDefaultToolkit().getScreenSize();

	}


	public static Frame getFrame()
	{
		return frame;
	}


	public void report(HScreenConfigurationEvent gce)
	{
		screenSize = getDefaultHGraphicsDevice().getCurrentConfiguration().getPixelResolution();
		Insets insets = frame.getInsets();
		int width = screenSize.width + insets.left + insets.right;
		int height = screenSize.height + insets.top + insets.bottom;
		// Negative offsets push the borders off screen so the client area begins at the desktop
		// origin; for example, insets of 8 left and 31 top put the frame at (-8, -31).
		frame.setBounds(-insets.left, -insets.top, width, height);
		// Relies on root being the first component added to the frame in getHScreens.
		Container root = (Container)frame.getComponent(0);
		root.setBounds(insets.left, insets.top, screenSize.width, screenSize.height);
	}
}
