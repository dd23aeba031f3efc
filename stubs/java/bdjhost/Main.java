/*
 * Stand-in for the native Blu-ray player: the launcher. It does the player's part and no more:
 * loads the stand-in's natives (libbdjhost), sets the platform's properties, creates BDJEmulator,
 * sets the initial graphics resolution, selects the disc's first title, then reads the player's
 * commands from standard input, one a line:
 *   key CODE, mouse X Y, click X Y, title N, mark ID, end, quit
 * Usage: java ... bdjhost.Main DISC_DIRECTORY
 */
package bdjhost;

import com.sun.tv.ServiceContextFactoryImpl;
import com.syrafen.bluray.ti.selection.TitleManager;
import com.syrafen.blurayemulator.BDJEmulator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.tv.service.selection.ServiceContextFactory;

public class Main
{
	private static BDJEmulator mEmulator;

	public static void main(String[] args) throws Exception
	{
		File disc = new File(args.length > 0 ? args[0] : "target/disc").getAbsoluteFile();
		boot(disc);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			try {
				if (!command(line))
					break;
			} catch (Throwable e) {
				// a call into the platform that throws does not end the player
				e.printStackTrace();
			}
		}
		// the player ends the disc's applications once the title being selected has started
		if (Host.mTitleThread != null)
			Host.mTitleThread.join();
		Host.endXlets();
		mEmulator.dispose();
		System.exit(0);
	}

	/** Boots the platform as the player does, on the disc in the given directory. */
	public static BDJEmulator boot(File disc) throws Exception
	{
		setDefault("bluray.vfs.root", disc.getPath());
		setDefault("dvb.persistent.root", new File(disc.getParentFile(), "NVS").getPath());
		setDefault("bluray.bindingunit.root", new File(disc.getParentFile(), "BUDA").getPath());
		// the player's binding unit data area exists from its start, as its persistent storage does
		new File(System.getProperty("bluray.bindingunit.root")).mkdirs();
		setDefault("bluray.profile.1", "YES");
		setDefault("bluray.profile.2", "YES");
		setDefault("bluray.event.extension", "YES");
		Disc.load(disc);
		System.loadLibrary("bdjhost");
		// initialised before the frame exists: its pointer events would otherwise race the first
		// mouse command for the AWT lock while this class initialises (a JDK lock-order deadlock)
		Class.forName("java.awt.event.MouseEvent");
		// JDK 17: the first socket initialises sun.net.NetHooks, which reads the system properties; within an
		// xlet's call its security manager refuses that, so the player has the class ready before any xlet runs
		Class.forName("sun.net.NetHooks");
		mEmulator = new BDJEmulator();
		Method m = BDJEmulator.class.getDeclaredMethod("SwitchInitialGraphicsResolution",
			new Class[] { int.class, int.class, int.class, int.class });
		m.setAccessible(true);
		m.invoke(mEmulator, new Object[] { new Integer(1920), new Integer(1080), new Integer(1), new Integer(1) });
		Host.init();
		if (Disc.mTitles.size() > 0)
			Host.selectTitle(((Disc.Title)Disc.mTitles.elementAt(0)).mNumber, false);
		return mEmulator;
	}

	private static void setDefault(String key, String value)
	{
		if (System.getProperty(key) == null)
			System.setProperty(key, value);
	}

	public static TitleManager getTitleManager()
	{
		return ((ServiceContextFactoryImpl)ServiceContextFactory.getInstance()).getTitleManager();
	}

	/** Carries out one command line; false for quit. */
	public static boolean command(String line) throws Exception
	{
		StringTokenizer st = new StringTokenizer(line);
		if (!st.hasMoreTokens())
			return true;
		String name = st.nextToken();
		if (name.equals("quit"))
			return false;
		if (name.equals("key")) {
			int code = Integer.parseInt(st.nextToken());
			mEmulator.remoteKeyPressed(code);
			mEmulator.remoteKeyReleased(code);
		} else if (name.equals("mouse")) {
			mEmulator.MouseMove(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
		} else if (name.equals("click")) {
			mEmulator.MouseClicked(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
		} else if (name.equals("title")) {
			int title = Integer.parseInt(st.nextToken());
			if (Disc.getTitle(title) == null)
				System.out.println("bdjhost: the disc has no title " + title);
			else
				Host.selectTitle(title, false);
		} else if (name.equals("mark")) {
			getTitleManager().sendPlaylistMarkEvent(Integer.parseInt(st.nextToken()));
		} else if (name.equals("end")) {
			Method m = TitleManager.class.getDeclaredMethod("notifyEndOfMediaEvent", new Class[0]);
			m.setAccessible(true);
			m.invoke(getTitleManager(), new Object[0]);
		} else {
			System.out.println("bdjhost: unknown command " + line);
		}
		return true;
	}
}
