/*
 * Supplies an xlet's context: it returns the launch arguments and the hex-formatted application
 * and organisation ids as xlet properties, exposes the class loader fetched at construction, and
 * passes lifecycle notifications to native code. The static half starts the xlet on its own thread
 * inside a dedicated thread group and later interrupts the other threads of that group. runXlet
 * and shutdown share the static thread and threadGroup fields, so runXlet must have run before
 * shutdown is called. setContextClassLoader applies a loader to both the calling thread and the
 * AWT event thread.
 */
package com.syrafen.javax.tv.xlet;

import com.syrafen.bluray.ti.selection.TitleManager;
import com.syrafen.dvb.application.AppProxyImpl;

import java.awt.EventQueue;

import javax.tv.xlet.XletContext;

import org.bluray.ti.selection.TitleContext;
import org.dvb.io.ixc.IxcRegistry;

public class XletContextImpl implements XletContext {
    private final static boolean DEBUG = false;
    private final static boolean ANALYSE_RESOURCES = DEBUG;
    private AppProxyImpl mAppProxy = null;
    private TitleManager mTitleManager;
    private String[] mArgs = null;
    private final static String[] mNullArgs = new String[0];
    private static Thread thread = null;
    private static Thread threadResourceAnalyser = null;
    private static ThreadGroup threadGroup = null;
    private com.syrafen.java.lang.XletClassLoader mClassLoader = null;

    public XletContextImpl(String[] Args) {
        // A null or empty array is replaced by one shared zero-length array, so the arguments
        // property is never null.
        mArgs = (Args == null || Args.length == 0) ? mNullArgs : Args;
        mClassLoader = com.syrafen.java.lang.XletClassLoader.getLoader();
    }

    public TitleContext getTitleContext() {
        return mTitleManager.getTitleContextImpl();
    }

    public Object getXletProperty(String key) {
        // The key is compared by calling equals on it, so a null key throws NullPointerException;
        // unknown keys yield null.
        if (key.equals("javax.tv.xlet.args")) {
            return mArgs;
        }
        if (key.equals("dvb.app.id")) {
            // Ids come back as unpadded lowercase hex text; for example, 16385 becomes "4001".
            return Integer.toHexString(mAppProxy.mAID);
        }
        if (key.equals("dvb.org.id")) {
            return Integer.toHexString(mAppProxy.mOID);
        }
        return null;
    }

    public com.syrafen.java.lang.XletClassLoader getClassLoader() {
        return mClassLoader;
    }


    public native void notifyDestroyed();

    public native void notifyPaused();

    public native void resumeRequest();

    private static void unbindAllIxcRegistryEntries(XletContextImpl xc) {
        IxcRegistry.unbindAll(xc);
    }

    private static void runXlet(final long app) {
        threadGroup = new ThreadGroup("Xlet");
        // Threads in this group cannot be raised above normal priority.
        threadGroup.setMaxPriority(Thread.NORM_PRIORITY);


        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    runXlet0(app);
                } catch (Exception js) {
                    js.printStackTrace();
                }
                System.gc();
            }
        };


        thread = new Thread(threadGroup, runnable);
        thread.setPriority(Thread.NORM_PRIORITY);

        thread.start();

    }

    private static void resourceAnalyser(final long app) {
    }

    private static native void runXlet0(long app);

    private static void setContextClassLoader(final ClassLoader classLoader) {
        final ClassLoader cl = classLoader;
        Runnable runnable = new Runnable() {
            public void run() {
                Thread.currentThread().setContextClassLoader(cl);
            }
        };
        // The loader is set once on the caller and once from a task queued to the AWT event
        // dispatch thread, so both threads resolve classes through it.
        runnable.run();
        EventQueue.invokeLater(runnable);
    }

    private static void shutdown() {
        int threadCount = threadGroup.activeCount();
        Thread[] threadList = new Thread[threadCount];
        // With recurse set to true, threads in subgroups are included; enumerate fills at most
        // threadCount slots and returns how many it filled, which bounds the loop.
        int threadCountActive = threadGroup.enumerate(threadList, true);

        for (int i = 0; i < threadCountActive; i++) {
            if (threadList[i] != thread) {
                // never interrupt the thread that is performing the shutdown
                if (threadList[i] == Thread.currentThread()) {
                    continue;
                }

                threadList[i].interrupt();
                try {
                    // Waits at most 200 ms per thread, so shutdown time grows with the number of
                    // threads still alive.
                    threadList[i].join(200);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }
}
