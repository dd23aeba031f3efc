/*
 * Stand-in for the native Blu-ray player: its application manager, the host logic that needs Java
 * objects. The stand-in's C natives (stubs/native/apps.c) call these methods where the real player
 * would act: switching titles, running a title's xlet (what XletContextImpl.runXlet0 does), ending
 * it, the application database and the application proxies' lifecycle.
 */
package bdjhost;

import com.syrafen.bluray.application.AppAttributesImpl;
import com.syrafen.bluray.application.profile;
import com.syrafen.bluray.ti.selection.TitleManager;
import com.syrafen.dvb.application.AppAttributesEnumeration;
import com.syrafen.dvb.application.AppIDEnumeration;
import com.syrafen.dvb.application.AppProxyImpl;
import com.syrafen.java.lang.SonicSecurityManager;
import com.syrafen.java.lang.XletClassLoader;
import com.syrafen.javax.tv.xlet.XletContextImpl;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.security.cert.X509Certificate;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Vector;

import javax.tv.xlet.Xlet;

import org.bluray.net.BDLocator;
import org.dvb.application.AppIcon;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsControlPermission;
import org.dvb.application.AppsDatabase;
import org.dvb.application.AppsDatabaseEvent;
import org.dvb.application.AppsDatabaseFilter;
import org.dvb.application.CurrentServiceFilter;
import org.dvb.application.DVBJProxy;

public class Host
{
	/** One application of the disc: a title's initial xlet. */
	static class App
	{
		Disc.Title mTitle;
		AppID mID;
		AppProxyImpl mProxy;
		int mState = AppProxy.NOT_LOADED;
		Vector mListeners = new Vector();
		String[] mArgs;
		XletClassLoader mLoader;
		XletContextImpl mContext;
		Xlet mXlet;
		Thread mThread;
		ThreadGroup mGroup;
		boolean mStart;
	}

	private static Vector mApps = new Vector();
	private static int mCurrentTitle = -1;
	static Thread mTitleThread;
	private static Method mRunXlet, mSetContextClassLoader, mUnbindAll, mShutdown, mSetXletContext,
		mRemoveXletContext, mSelectTitleComplete;
	private static Field mAppProxyField, mTitleManagerField, mXletThreadField, mXletGroupField;

	// The private members the player reaches over JNI, made accessible once while the launcher runs.
	static void init() throws Exception
	{
		mRunXlet = method(XletContextImpl.class, "runXlet", new Class[] { long.class });
		mSetContextClassLoader = method(XletContextImpl.class, "setContextClassLoader", new Class[] { ClassLoader.class });
		mUnbindAll = method(XletContextImpl.class, "unbindAllIxcRegistryEntries", new Class[] { XletContextImpl.class });
		mShutdown = method(XletContextImpl.class, "shutdown", new Class[0]);
		mSetXletContext = method(TitleManager.class, "setXletContext", new Class[] { XletContextImpl.class });
		mRemoveXletContext = method(TitleManager.class, "removeXletContext", new Class[] { XletContextImpl.class });
		mSelectTitleComplete = method(TitleManager.class, "selectTitleComplete", new Class[0]);
		mAppProxyField = field(XletContextImpl.class, "mAppProxy");
		mTitleManagerField = field(XletContextImpl.class, "mTitleManager");
		mXletThreadField = field(XletContextImpl.class, "thread");
		mXletGroupField = field(XletContextImpl.class, "threadGroup");
		for (int i = 0; i < Disc.mTitles.size(); i++) {
			Disc.Title title = (Disc.Title)Disc.mTitles.elementAt(i);
			if (title.mXlet == null)
				continue;
			App app = new App();
			app.mTitle = title;
			app.mID = new AppID(title.mOID, title.mAID);
			app.mProxy = new AppProxyImpl(app.mID);
			mApps.addElement(app);
		}
	}

	private static Method method(Class c, String name, Class[] types) throws Exception
	{
		Method m = c.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m;
	}

	private static Field field(Class c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static native void setTitle(int title);

	private static native void setShutdown(boolean shutdown);

	private static native void setWorkingDirectory(String dir);

	// ---- titles

	/** The player switches to the title: ends the running xlets, starts the title's own, reports completion. */
	public static void selectTitle(final int title, final boolean restart)
	{
		Thread t = new Thread("bdjhost title " + title) {
			public void run() {
				try {
					if (title != mCurrentTitle || restart) {
						endXlets();
						mCurrentTitle = title;
						setTitle(title);
						for (int i = 0; i < mApps.size(); i++) {
							App app = (App)mApps.elementAt(i);
							if (app.mTitle.mNumber == title)
								startXlet(app, app.mTitle.mArgs, true);
						}
						method(AppsDatabase.class, "notifyAppsDatabaseEvent", new Class[] { int.class, AppID.class })
							.invoke(AppsDatabase.getAppsDatabase(), new Object[] { new Integer(AppsDatabaseEvent.NEW_DATABASE), null });
					}
					mSelectTitleComplete.invoke(Main.getTitleManager(), new Object[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.setDaemon(true);
		mTitleThread = t;
		t.start();
	}

	// ---- xlets

	// Waits for initXlet (and startXlet) without holding the lock, which the xlet may need meanwhile.
	private static void startXlet(App app, String[] args, boolean start) throws Exception
	{
		synchronized (Host.class) {
			if (app.mState != AppProxy.NOT_LOADED && app.mState != AppProxy.DESTROYED
				|| app.mThread != null && app.mThread.isAlive())
				return;
			app.mArgs = args;
			app.mStart = start;
			mRunXlet.invoke(null, new Object[] { new Long(mApps.indexOf(app)) });
			app.mThread = (Thread)mXletThreadField.get(null);
			app.mGroup = (ThreadGroup)mXletGroupField.get(null);
		}
		app.mThread.join();
	}

	/** XletContextImpl.runXlet0: runs on the xlet's thread, in its "Xlet" thread group. */
	public static void runXlet(long index) throws Exception
	{
		App app = (App)mApps.elementAt((int)index);
		File jar = new File(Disc.getRoot(), "BDMV/JAR/" + app.mTitle.mJar + ".jar");
		// the application's persistent storage, <root>/<oid hex>/<aid hex>, as the player keeps it
		new File(System.getProperty("dvb.persistent.root"), Integer.toHexString(app.mTitle.mOID) + "/"
			+ Integer.toHexString(app.mTitle.mAID)).mkdirs();
		XletClassLoader loader = new XletClassLoader(jar.getPath(), Host.class.getClassLoader());
		File crt = new File(Disc.getRoot(), "CERTIFICATE/app.discroot.crt");
		X509Certificate root = null;
		if (crt.isFile()) {
			FileInputStream in = new FileInputStream(crt);
			root = (X509Certificate)method(SonicSecurityManager.class, "generateCertificate",
				new Class[] { byte[].class }).invoke(null, new Object[] { XletClassLoader.readFully(in, (int)crt.length()) });
			in.close();
		}
		final SonicSecurityManager ssm = new SonicSecurityManager(app.mTitle.mOID, app.mTitle.mAID, root);
		final String xlet = app.mTitle.mXlet;
		// the player presents the xlet's JAR (mounted as a ServiceDomain mounts one) as the working
		// directory, where initialize finds the permission request file; it does so on the player's behalf,
		// not with the rights of an xlet whose call led here (a title or an AppProxy it started)
		int jarId = Integer.parseInt(app.mTitle.mJar);
		setWorkingDirectory(loader.attachJar(jarId));
		AccessController.doPrivileged(new PrivilegedExceptionAction() {
			public Object run() throws Exception {
				ssm.initialize(xlet, "");
				return null;
			}
		});
		setWorkingDirectory(System.getProperty("user.dir"));
		loader.detachJar(jarId);
		loader.setSecurityManager(ssm);
		mSetContextClassLoader.invoke(null, new Object[] { loader });
		XletContextImpl context = new XletContextImpl(app.mArgs);
		mAppProxyField.set(context, app.mProxy);
		mTitleManagerField.set(context, Main.getTitleManager());
		mSetXletContext.invoke(Main.getTitleManager(), new Object[] { context });
		app.mLoader = loader;
		app.mContext = context;
		try {
			app.mXlet = (Xlet)loader.loadClass(app.mTitle.mXlet).newInstance();
			app.mXlet.initXlet(context);
			// an xlet may end itself (notifyDestroyed) in initXlet or startXlet
			if (app.mContext == context) {
				setState(app, DVBJProxy.LOADED, false);
				setState(app, AppProxy.PAUSED, false);
			}
			if (app.mStart && app.mContext == context) {
				app.mXlet.startXlet();
				if (app.mContext == context)
					setState(app, AppProxy.STARTED, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			setState(app, AppProxy.STARTED, true);
			endXletQuietly(app);
		}
	}

	/** Ends the running xlets, as the player does on a title switch and when it ends the disc. */
	static void endXlets() throws Exception
	{
		for (int i = 0; i < mApps.size(); i++)
			endXlet((App)mApps.elementAt(i));
	}

	/** Ends an xlet as the player does: destroyXlet, IXC entries, its context and threads. */
	static synchronized void endXlet(App app) throws Exception
	{
		if (app.mContext == null)
			return;
		XletContextImpl context = app.mContext;
		app.mContext = null;
		setShutdown(true);
		try {
			mSetContextClassLoader.invoke(null, new Object[] { app.mLoader });
			try {
				app.mXlet.destroyXlet(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mSetContextClassLoader.invoke(null, new Object[] { null });
			mUnbindAll.invoke(null, new Object[] { context });
			mRemoveXletContext.invoke(Main.getTitleManager(), new Object[] { context });
			dropListeners(AppsDatabase.getAppsDatabase().getListeners(), app.mLoader);
			for (int i = 0; i < mApps.size(); i++)
				dropListeners(((App)mApps.elementAt(i)).mListeners, app.mLoader);
			// XletContextImpl.shutdown ends the threads of the last xlet run: make it this one
			mXletThreadField.set(null, app.mThread);
			mXletGroupField.set(null, app.mGroup);
			mShutdown.invoke(null, new Object[0]);
		} finally {
			setShutdown(false);
		}
		setState(app, AppProxy.DESTROYED, false);
	}

	// The player forgets the listeners of an xlet that ended.
	private static void dropListeners(Vector listeners, ClassLoader loader)
	{
		synchronized (listeners) {
			for (int i = listeners.size() - 1; i >= 0; i--)
				if (listeners.elementAt(i).getClass().getClassLoader() == loader)
					listeners.removeElementAt(i);
		}
	}

	private static void setState(App app, int state, boolean failed)
	{
		int from = app.mState;
		if (!failed)
			app.mState = state;
		AppStateChangeEvent event = new AppStateChangeEvent(app.mID, from, state, app.mProxy, failed);
		Object[] listeners = app.mListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
			ClassLoader saved = XletClassLoader.setLoader(listeners[i]);
			try {
				((AppStateChangeEventListener)listeners[i]).stateChange(event);
			} finally {
				XletClassLoader.restoreLoader(saved);
			}
		}
	}

	private static App find(AppID id)
	{
		for (int i = 0; i < mApps.size(); i++) {
			App app = (App)mApps.elementAt(i);
			if (app.mID.equals(id))
				return app;
		}
		return null;
	}

	private static App find(XletContextImpl context)
	{
		for (int i = 0; i < mApps.size(); i++) {
			App app = (App)mApps.elementAt(i);
			if (app.mContext == context)
				return app;
		}
		return null;
	}

	public static void notifyDestroyed(XletContextImpl context) throws Exception
	{
		App app = find(context);
		if (app != null) {
			app.mXlet = null;
			endXletQuietly(app);
		}
	}

	public static void notifyPaused(XletContextImpl context)
	{
		App app = find(context);
		if (app != null)
			setState(app, AppProxy.PAUSED, false);
	}

	public static void resumeRequest(XletContextImpl context) throws Exception
	{
		App app = find(context);
		if (app != null && app.mState == AppProxy.PAUSED) {
			app.mXlet.startXlet();
			setState(app, AppProxy.STARTED, false);
		}
	}

	private static void endXletQuietly(App app) throws Exception
	{
		if (app.mXlet == null)
			app.mXlet = new Xlet() {
				public void initXlet(javax.tv.xlet.XletContext c) {}
				public void startXlet() {}
				public void pauseXlet() {}
				public void destroyXlet(boolean u) {}
			};
		endXlet(app);
	}

	// ---- application database

	private static boolean inCurrentTitle(App app)
	{
		return app != null && app.mTitle.mNumber == mCurrentTitle;
	}

	private static boolean running(App app)
	{
		return app != null && (app.mState == AppProxy.STARTED || app.mState == AppProxy.PAUSED);
	}

	public static Object getAppAttributes(AppID id)
	{
		App app = find(id);
		if (app == null)
			return null;
		BDLocator base = null;
		try {
			base = new BDLocator("bd://JAR:" + app.mTitle.mJar);
		} catch (Exception e) {
		}
		AppIcon icon = new AppIcon(new BitSet(), base) {};
		return new AppAttributesImpl((byte)1, (byte)1, app.mID, new profile[0], (byte)1, (byte)3, (byte)3,
			new String[][] { { "eng", app.mTitle.mXlet } }, icon, base, new String[0][]);
	}

	public static boolean accept(AppsDatabaseFilter filter, AppID id)
	{
		App app = find(id);
		return filter instanceof CurrentServiceFilter ? inCurrentTitle(app) : running(app);
	}

	public static Enumeration getAppIDsFromFilter(AppsDatabaseFilter filter)
	{
		Vector ids = new Vector();
		for (int i = 0; i < mApps.size(); i++) {
			App app = (App)mApps.elementAt(i);
			if (accept(filter, app.mID))
				ids.addElement(app.mID);
		}
		AppID[] array = new AppID[ids.size()];
		ids.copyInto(array);
		return new AppIDEnumeration(array);
	}

	public static Enumeration getAppAttributesFromFilter(AppsDatabaseFilter filter)
	{
		Vector attributes = new Vector();
		for (Enumeration e = getAppIDsFromFilter(filter); e.hasMoreElements();)
			attributes.addElement(getAppAttributes((AppID)e.nextElement()));
		AppAttributesImpl[] array = new AppAttributesImpl[attributes.size()];
		attributes.copyInto(array);
		return new AppAttributesEnumeration(array);
	}

	public static Object getAppProxy(AppID id)
	{
		App app = find(id);
		return app == null ? null : app.mProxy;
	}

	public static int size()
	{
		int size = 0;
		for (int i = 0; i < mApps.size(); i++)
			if (inCurrentTitle((App)mApps.elementAt(i)))
				size++;
		return size;
	}

	// ---- application proxies

	private static App control(AppProxyImpl proxy)
	{
		App app = find(new AppID(proxy.mOID, proxy.mAID));
		SecurityManager sm = System.getSecurityManager();
		XletClassLoader caller = XletClassLoader.getLoader();
		if (sm != null && app != null && caller != app.mLoader)
			sm.checkPermission(new AppsControlPermission());
		return app;
	}

	public static int getState(AppProxyImpl proxy)
	{
		App app = find(new AppID(proxy.mOID, proxy.mAID));
		return app == null ? AppProxy.NOT_LOADED : app.mState;
	}

	public static void addAppStateChangeEventListener(AppProxyImpl proxy, AppStateChangeEventListener listener)
	{
		App app = find(new AppID(proxy.mOID, proxy.mAID));
		if (app != null && !app.mListeners.contains(listener))
			app.mListeners.addElement(listener);
	}

	public static void removeAppStateChangeEventListener(AppProxyImpl proxy, AppStateChangeEventListener listener)
	{
		App app = find(new AppID(proxy.mOID, proxy.mAID));
		if (app != null)
			app.mListeners.removeElement(listener);
	}

	public static void start(AppProxyImpl proxy, String[] args) throws Exception
	{
		App app = control(proxy);
		if (app != null && app.mState == AppProxy.PAUSED)
			resume(proxy);
		else if (app != null && inCurrentTitle(app))
			startXlet(app, args == null ? app.mTitle.mArgs : args, true);
	}

	/**
	 * The force flag goes unread here: endXlet always calls destroyXlet(true), so the xlet cannot
	 * refuse. An AppProxy.stop(false) under the DVB application API instead calls
	 * destroyXlet(false), and the xlet may refuse by throwing an XletStateChangeException.
	 */
	public static void stop(AppProxyImpl proxy, boolean force) throws Exception
	{
		App app = control(proxy);
		if (app != null && app.mContext != null)
			endXlet(app);
	}

	public static void pause(AppProxyImpl proxy)
	{
		App app = control(proxy);
		if (app != null && app.mState == AppProxy.STARTED) {
			app.mXlet.pauseXlet();
			setState(app, AppProxy.PAUSED, false);
		}
	}

	public static void resume(AppProxyImpl proxy) throws Exception
	{
		App app = control(proxy);
		if (app != null && app.mState == AppProxy.PAUSED) {
			app.mXlet.startXlet();
			setState(app, AppProxy.STARTED, false);
		}
	}

	public static void init(AppProxyImpl proxy) throws Exception
	{
		App app = control(proxy);
		if (app != null && inCurrentTitle(app))
			startXlet(app, app.mTitle.mArgs, false);
	}

	// AppProxyImpl.load has made its policy check (inAMT or AppsControlPermission) before.
	public static void load(AppProxyImpl proxy)
	{
	}

	/** Whether the caller's and the application's ids are in the current title's application table. */
	public static boolean inAMT(int callerOID, short callerAID, int oid, short aid)
	{
		return inCurrentTitle(find(new AppID(callerOID, callerAID & 0xffff)))
			&& inCurrentTitle(find(new AppID(oid, aid & 0xffff)));
	}

	// ---- class loading

	public static byte[] searchAppCache(String className)
	{
		return null;
	}

	public static String mapVFSFileName(String vfsFileName)
	{
		return new File(Disc.getRoot(), vfsFileName).getPath();
	}
}
