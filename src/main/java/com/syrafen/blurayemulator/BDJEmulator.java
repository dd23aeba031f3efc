package com.syrafen.blurayemulator;

import com.syrafen.java.lang.SonicSecurityManagerProxy;
import com.syrafen.java.lang.XletClassLoader;
import com.syrafen.util.NativeOutputStream;
import com.sun.net.www.protocol.StreamHandlerFactory;
import com.renvira.havi.ui.HaviToolkit;
import com.renvira.havi.ui.port.generic.GraphicsDevice;
import com.renvira.havi.ui.port.generic.Screen;
import com.renvira.havi.ui.port.generic.VideoDevice;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

import javax.media.PackageManager;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.havi.ui.HConfigurationException;
import org.havi.ui.HGraphicsConfigTemplate;
import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HPermissionDeniedException;
import org.havi.ui.HScreen;
import org.havi.ui.HScreenRectangle;
import org.havi.ui.HVideoConfigTemplate;
import org.havi.ui.HVideoConfiguration;
import org.havi.ui.HVideoDevice;


public class BDJEmulator {

	private static final boolean DEBUG = false;
	
	private static final boolean ADJUST_JAVA_THREAD_PRIORITIES = false;
	
	private BDJEventManager mEventManager;
	private static Dimension initialGraphicsResolution = new Dimension();

	// Number of join/interrupt cycles tried on user threads at shutdown.
	static final int TOTAL_SHUTDOWN_INTERRUPT_CYCLES = 2; 
	// Number of stop/interrupt cycles tried when interrupting was not enough.
	static final int TOTAL_SHUTDOWN_STOP_CYCLES = 2;	
	static final int SHUTDOWN_USER_THREAD_JOIN_MILLI = 200;

	
	
	public BDJEmulator() {
	
		System.out.println("<S> -- Obfuscation is: true");
				
		try {
			// Send System.err and System.out to native code. NativeOutputStream hands on each byte
			// as the character of that code, so text is encoded in ISO-8859-1 to match.
			NativeOutputStream nos = new NativeOutputStream();
			System.setErr(new PrintStream(nos, false, "ISO-8859-1"));
			System.setOut(new PrintStream(nos, false, "ISO-8859-1"));
		} catch (Exception e) {}

		try {
			mEventManager = new BDJEventManager();
		} catch (Exception e) {
			System.out.println("BDJEmulator.<init> Warning: "
				+ "Could not create BDJEventManager.");
			e.printStackTrace();
		}
    
		// Force support for network interfaces.
		System.setProperty("bluray.profile.network", "YES");
		
		System.setSecurityManager(new SonicSecurityManagerProxy());

		URL.setURLStreamHandlerFactory(new StreamHandlerFactory());

		// JMF's Manager finds the platform's data sources and players first (com.syrafen.media.*)
		Vector prefixes = PackageManager.getProtocolPrefixList();
		prefixes.insertElementAt("com.syrafen", 0);
		PackageManager.setProtocolPrefixList(prefixes);
		prefixes = PackageManager.getContentPrefixList();
		prefixes.insertElementAt("com.syrafen", 0);
		PackageManager.setContentPrefixList(prefixes);
	}


	public void remoteKeyPressed(int keyCode) {
		BDJEventManager.processKey(Screen.getFrame(), keyCode, true);
	}

	public void remoteKeyReleased(int keyCode) {
		BDJEventManager.processKey(Screen.getFrame(), keyCode, false);
	}

	public boolean IsClickable(int x, int y) {
		return BDJEventManager.IsClickable(x,y);
	}
	
	public void MouseMove(int x, int y) {
		BDJEventManager.processMouseMove(Screen.getFrame(), x,y);
	}

	public void MouseClicked(int x, int y) {
		BDJEventManager.processMouseClick(Screen.getFrame(), x,y);
	}

	public void dispose() {
		
		mEventManager = null;
		HaviToolkit.getToolkit().shutdownAnimationManager();
		
		// Don't finish shutdown until all content threads have exited, but
		// not daemon threads internal to the Java VM.
		try{
			boolean userThreadsExited = waitAllUserThreadsExit();
			if(!userThreadsExited) {
				System.out.println("BDJEmulator.dispose Warning: "
					+ "waitAllUserThreads did not end all user threads.");
				System.out.println("BDJEmulator.dispose Warning: "
					+ "Java VM may not shut down fully.");
				System.out.flush();
			}
		} catch(InterruptedException ie) {
			System.out.println("BDJEmulator.dispose Warning: "
				+ "Interrupt received during waitAllUserThreadsExit.");
			System.out.println("BDJEmulator.dispose Warning: "
				+ "Java VM may not shut down fully.");
			System.out.flush();
			ie.printStackTrace();
		}
		System.gc();
	}
	
	private static void setAllThreadPriorites(int priority) {
	
		Thread currentThread = Thread.currentThread();
		ThreadGroup threadGroup = currentThread.getThreadGroup();
		while (threadGroup.getParent() != null)
		threadGroup = threadGroup.getParent();
		Thread[] allThreads = new Thread[256];
		
		// Enumerate on the root thread group to get a count of all threads.
		int numberOfThreads = threadGroup.enumerate(allThreads);		
		
		for (int i = 0; i < numberOfThreads; i++) {
		    allThreads[i].setPriority(priority);  // 1 is the lowest
		}
		
		// The priority of a thread cannot be raised above the maximum
		// priority of its thread group.
		ThreadGroup currentThreadGroup = currentThread.getThreadGroup();
		ThreadGroup parentThreadGroup = currentThreadGroup.getParent();
		currentThreadGroup.setMaxPriority(Thread.MIN_PRIORITY);
		if(parentThreadGroup != null)
			parentThreadGroup.setMaxPriority(Thread.MIN_PRIORITY);
	}	

	/**
	 * Waits for all user threads other than the current one to end.
	 * First each thread is joined and interrupted; if threads remain,
	 * they are stopped and interrupted.
	 * @return true if all user threads have exited
	 */
	public final boolean waitAllUserThreadsExit() throws InterruptedException {
		
		Thread currentThread = Thread.currentThread();
		boolean allExited = false;
		int numberofInterruptCycles = 1;

		while(allExited == false && numberofInterruptCycles <= TOTAL_SHUTDOWN_INTERRUPT_CYCLES) {
			Thread[] userThreads = getAllUserThreads();
			if (userThreads.length == 0 || (userThreads.length == 1 && userThreads[0] == currentThread)) {
				allExited = true;				
			} else {
				for(int i = 0; i < userThreads.length; i++) {
					if(userThreads[i] == currentThread) {
						continue;					
					}					
						
					userThreads[i].join(SHUTDOWN_USER_THREAD_JOIN_MILLI);
		
					if(userThreads[i].isAlive()) {	
						userThreads[i].interrupt();
					}
				}
				numberofInterruptCycles++;
			}
		}
		
		if(allExited == false) {
			// Sleep so any threads can actually make progress.
			Thread.sleep(100);

			int numberofStopCycles = 1;
			
			while(allExited == false && numberofStopCycles <= TOTAL_SHUTDOWN_STOP_CYCLES) {
				
				Thread[] userThreads = getAllUserThreads();
				if (userThreads.length == 0 || (userThreads.length == 1 && userThreads[0] == currentThread)) {
					allExited = true;				
				} else {
					for(int i = 0; i < userThreads.length; i++) {
						if(userThreads[i].isAlive() && userThreads[i] != currentThread) {
							userThreads[i].stop();
							Thread.sleep(100);
							if(userThreads[i].isAlive()) {
								userThreads[i].interrupt();
								Thread.sleep(100);
								if(userThreads[i].isAlive()) {
									System.out.println("BDJEmulator.waitAllUserThreadsExit Warning: "
										+ "Thread " + userThreads[i].getName() + " is still alive after stop and interrupt," 
										+ " may hang shutdown.");
								}
							}
						}
					}
					numberofStopCycles++;
				}
			}
			// the last stop cycle may have ended the remaining threads
			Thread[] userThreads = getAllUserThreads();
			allExited = userThreads.length == 0 || (userThreads.length == 1 && userThreads[0] == currentThread);
		}
		return allExited;
	}

	/**
	 * Returns the live threads that are either non-daemon threads or
	 * threads whose context class loader is an XletClassLoader.
	 */
	final Thread[] getAllUserThreads() {
		Thread[] threads = getAllThreads();
		Vector userThreadsVector = new Vector();
		
		for(int i = 0; i < threads.length; i++) {
			if(threads[i].isAlive()) {				
				if(!threads[i].isDaemon() || threads[i].getContextClassLoader() instanceof XletClassLoader) {
					userThreadsVector.add(threads[i]);
				}								
			}
		}
		return (Thread[]) userThreadsVector.toArray(new Thread[userThreadsVector.size()]);
	}
	
	
	public static Dimension getInitialGraphicsResolution() {
		return initialGraphicsResolution;
	}

	/**
	 * Records the initial graphics resolution and switches the video
	 * and graphics devices to it.
	 * 	 
	 * @param width
	 * @param height
	 * @param xPixelAR
	 * @param yPixelAR
	 */
	void SwitchInitialGraphicsResolution(final int width, final int height, final int xPixelAR, final int yPixelAR) {

		initialGraphicsResolution = new Dimension(width, height);
		
		SwitchResolution(width, height, xPixelAR, yPixelAR);
		
		SwitchGraphicsResolution(width, height, xPixelAR, yPixelAR);
	}
	
	/**
	 * Switches the default graphics device to the given resolution
	 * and pixel aspect ratio.
	 * 	 
	 * @param width
	 * @param height
	 * @param xPixelAR
	 * @param yPixelAR
	 */
	void SwitchGraphicsResolution(final int width, final int height, final int xPixelAR, final int yPixelAR) {

		HScreen defaultscreen  = HScreen.getDefaultHScreen();
		HGraphicsDevice gdev = defaultscreen.getDefaultHGraphicsDevice();

		gdev.reserveDevice(
		    new ResourceClient() {
		       public boolean requestRelease(ResourceProxy proxy, 
											   Object requestData) {
			      return true;
		       }
		       public void release(ResourceProxy proxy) {
		       }
		       public void notifyRelease(ResourceProxy proxy) {
		       }
		    });
		
		if (gdev instanceof GraphicsDevice) {
			try {
			
				HGraphicsConfiguration gconfig = gdev.getCurrentConfiguration();

				HGraphicsConfigTemplate template = gconfig.getConfigTemplate();

				// preference 7: pixel aspect ratio, priority 1
				template.setPreference(HGraphicsConfigTemplate.PIXEL_ASPECT_RATIO,
					new Dimension(xPixelAR, yPixelAR),  HGraphicsConfigTemplate.REQUIRED);

				// preference 8: pixel resolution, priority 1
				template.setPreference(HGraphicsConfigTemplate.PIXEL_RESOLUTION,
									   new Dimension(width, height),
									   HGraphicsConfigTemplate.REQUIRED);
				
				gconfig = gdev.getBestConfiguration(template);
				if(gconfig != null) {
					gdev.setGraphicsConfiguration(gconfig);		
				}
			} catch (HConfigurationException hce) {		    
				// Just skip out
			} catch (HPermissionDeniedException se) {
			}
		} // else no action required
		gdev.releaseDevice();
	}

	void SwitchResolution(final int width, final int height, final int xPixelAR, final int yPixelAR) {
	
	
		HScreen defaultscreen  = HScreen.getDefaultHScreen();
		HVideoDevice vdev = defaultscreen.getDefaultHVideoDevice();
		
		if (vdev instanceof VideoDevice) {
			try {			
			
				HVideoConfiguration vconfig = vdev.getCurrentConfiguration();

				HVideoConfigTemplate template = vconfig.getConfigTemplate();

				// preference 16: keep resolution
		        boolean bKeepResolution = 
		        					  HVideoConfigTemplate.REQUIRED ==
									  template.getPreferencePriority(16);

				// preference 9: screen rectangle
				boolean bSecreenRectangleRequired = 
		        					  HVideoConfigTemplate.REQUIRED ==
									  template.getPreferencePriority(HVideoConfigTemplate.SCREEN_RECTANGLE);

				// preference 7: pixel aspect ratio, priority 1
				template.setPreference(HVideoConfigTemplate.PIXEL_ASPECT_RATIO,
					new Dimension(xPixelAR, yPixelAR),  HVideoConfigTemplate.REQUIRED);

				// preference 8: pixel resolution, priority 1
				template.setPreference(HVideoConfigTemplate.PIXEL_RESOLUTION,
									   new Dimension(width, height),
									   HVideoConfigTemplate.REQUIRED);
				
				vconfig = vdev.getBestConfiguration(template);
				
				if (bKeepResolution) {
					vconfig = vdev.getCurrentConfiguration();

					HScreenRectangle hsr = vconfig.getScreenArea();

					boolean bUseScreenRectangle =
						hsr.x != 0.0f || hsr.y != 0.0f ||
						hsr.width != 1.0f || hsr.height != 1.0f;

					configureKeepResolution(
						true,
						vconfig.getPixelResolution().width,
						vconfig.getPixelResolution().height,
						bUseScreenRectangle,
						vconfig.getScreenArea().x,
						vconfig.getScreenArea().y,
						vconfig.getScreenArea().width,
						vconfig.getScreenArea().height);
				} else if(vconfig != null) {
					vdev.setVideoConfiguration(vconfig);
				} else {
					setFullScreenMode(true);
				}
			} catch (HConfigurationException hce) {		    
				// Just skip out
			} catch (HPermissionDeniedException se) {
			}
		} // else no action required
	} // SwitchResolution

	final Thread[] getAllThreads() {
	    Thread currentThread = Thread.currentThread();

	    // Walk up to the root thread group.
	    ThreadGroup threadGroup = currentThread.getThreadGroup();
	    while (threadGroup.getParent() != null)
	        threadGroup = threadGroup.getParent();
	    Thread[] threads = new Thread[256];
		
	    // Enumerate on the root thread group to get a count of all threads.
		int numberOfThreads = threadGroup.enumerate(threads);
		
	    // Make the array the size we need it.    
	    Thread[] allThreads = new Thread[numberOfThreads];
	    System.arraycopy(threads, 0, allThreads, 0, numberOfThreads);
		
		return allThreads;
	}

	private native void configureKeepResolution(
						boolean keepResolution,
						int pixelWidth,
						int pixelHeight,
						boolean useScreenRectangle,
						float screenX,
						float screenY,
						float screenWidth,
						float screenHeight);

	private native void setFullScreenMode(boolean fullscreen);
}
