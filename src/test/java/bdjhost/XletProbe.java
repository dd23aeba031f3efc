package bdjhost;

import static org.junit.Assert.fail;

import com.syrafen.java.lang.XletClassLoader;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The test xlet t.P and what it reports. Test xlets see the test classes through their class
 * loader's parent, so they write here: "NAME init", "NAME start", "NAME pause", "NAME destroy",
 * "NAME newDatabase", "NAME <event class> [title locator]" (after "NAME read the persistent root" when
 * its listener may), "NAME state AID FROM>TO", and keep their
 * xlet and context under their name (args[0]). Each (re)binds itself over IXC as "p"; given args[1],
 * it looks that name up and calls it through its own interface t.R ("NAME got OTHER OTHER NAME":
 * its name, that of the remote object it returns and its call back on this one). An xlet
 * named "spin" starts a thread "spin" that ignores interrupts; one named "quit" ends itself as it starts.
 */
public class XletProbe
{
	public static Vector mLog = new Vector();
	public static Hashtable mXlets = new Hashtable();
	public static Hashtable mContexts = new Hashtable();

	public static final String[] XLET = {
		"t.R", "package t; public interface R extends java.rmi.Remote { String name() throws java.rmi.RemoteException;\n"
		+ "  R other() throws java.rmi.RemoteException; String ask(R r) throws java.rmi.RemoteException; }",
		"t.P", "package t;\n"
		+ "import bdjhost.XletProbe; import javax.tv.xlet.*; import javax.tv.service.selection.*;\n"
		+ "import org.dvb.application.*; import org.dvb.io.ixc.IxcRegistry;\n"
		+ "public class P implements Xlet, R, ServiceContextListener, AppStateChangeEventListener, AppsDatabaseEventListener {\n"
		+ "  String mName; XletContext mContext;\n"
		+ "  void log(String s) { XletProbe.mLog.addElement(mName + \" \" + s); }\n"
		+ "  public String name() { return mName; }\n"
		+ "  public R other() { return this; }\n"
		+ "  public String ask(R r) throws java.rmi.RemoteException { return r.name(); }\n"
		+ "  public void initXlet(XletContext c) { mContext = c; mName = ((String[])c.getXletProperty(\"javax.tv.xlet.args\"))[0];\n"
		+ "    XletProbe.mXlets.put(mName, this); XletProbe.mContexts.put(mName, c); log(\"init\"); }\n"
		+ "  public void startXlet() {\n"
		+ "    try { ServiceContextFactory.getInstance().getServiceContext(mContext).addListener(this);\n"
		+ "      AppsDatabase.getAppsDatabase().addListener(this); IxcRegistry.rebind(mContext, \"p\", this);\n"
		+ "      String[] a = (String[])mContext.getXletProperty(\"javax.tv.xlet.args\");\n"
		+ "      if (a.length > 1) { R r = (R)IxcRegistry.lookup(mContext, a[1]);\n"
		+ "        log(\"got \" + r.name() + \" \" + r.other().name() + \" \" + r.ask(this)); }\n"
		+ "    } catch (Exception e) { log(e.toString()); }\n"
		+ "    if (mName.equals(\"spin\")) new Thread(\"spin\") { public void run() {\n"
		+ "      for (;;) try { Thread.sleep(50); } catch (InterruptedException e) {} } }.start();\n"
		+ "    if (mName.equals(\"quit\")) mContext.notifyDestroyed();\n"
		+ "    log(\"start\"); }\n"
		+ "  public void pauseXlet() { log(\"pause\"); }\n"
		+ "  public void destroyXlet(boolean u) { log(\"destroy\"); }\n"
		+ "  public void receiveServiceContextEvent(ServiceContextEvent e) { String s = e.getClass().getName();\n"
		+ "    try { System.getProperty(\"dvb.persistent.root\"); log(\"read the persistent root\"); } catch (SecurityException x) {}\n"
		+ "    log(s.substring(s.lastIndexOf('.') + 1) + (e instanceof NormalContentEvent ? \" \" + e.getServiceContext().getService().getLocator() : \"\")); }\n"
		+ "  public void stateChange(AppStateChangeEvent e) { log(\"state \" + e.getAppID().getAID() + \" \" + e.getFromState() + \">\" + e.getToState()); }\n"
		+ "  public void newDatabase(AppsDatabaseEvent e) { log(\"newDatabase\"); }\n"
		+ "  public void entryAdded(AppsDatabaseEvent e) {}\n"
		+ "  public void entryRemoved(AppsDatabaseEvent e) {}\n"
		+ "  public void entryChanged(AppsDatabaseEvent e) {}\n"
		+ "}\n" };

	/** Waits up to 10 s for the entry in the log. */
	public static void waitFor(String entry) throws InterruptedException
	{
		for (int i = 0; i < 200 && !mLog.contains(entry); i++)
			Thread.sleep(50);
		if (!mLog.contains(entry))
			fail("no \"" + entry + "\" in " + mLog);
	}

	/** Makes the named xlet's class loader the thread's context loader, as when the xlet calls. */
	public static ClassLoader as(String xlet)
	{
		return XletClassLoader.setLoader(mXlets.get(xlet));
	}
}
