/*
 * Delivers playlist-mark and play-item notifications to registered PlaybackListener objects and
 * passes skip requests to native methods. The player side calls notifyPlaylistMarkEvent or
 * notifyPlayItemEvent. Each of these walks the listener vector and builds one fresh event per
 * listener, with this control as its source. Registration, removal and both dispatch loops share
 * listenerLock, so a listener added or removed during a dispatch waits until that loop ends.
 */
package com.syrafen.bluray.media;

import com.syrafen.java.lang.XletClassLoader;
import com.syrafen.javax.media.PlayerImpl;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;

import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;

public class PlaybackControlImpl implements PlaybackControl {
    
    private static final boolean DEBUG = false;

    /**
     * Listeners in registration order, each held at most once, read and changed only under
     * listenerLock.
     */
    private Vector /*org.bluray.media.PlaybackListener*/ mListeners = new Vector();
    private final Object listenerLock = new Object();
    private PlayerImpl mPlayerImpl;
    
    public PlaybackControlImpl(PlayerImpl playerImpl) {
        mPlayerImpl = playerImpl;
    }
    
    /**
     * Runs the superclass finalizer and then empties the listener vector, both under the same lock
     * that dispatch uses.
     */
    protected void finalize() throws Throwable {    
        synchronized (listenerLock) {
            super.finalize();
            mListeners.clear();
        }
    }

    public Component getControlComponent() {
        return null;
    }

    public void addPlaybackControlListener(PlaybackListener listener) {
        synchronized (listenerLock) {
            // The null check runs inside the lock, so a null listener throws before the vector is
            // touched.
            if (listener == null) {
                throw new NullPointerException("PlaybackControlListener is null");
            }
    
            // Removing before adding keeps duplicates out and moves a listener that is added again
            // to the end, so it is notified last.
            mListeners.removeElement(listener);
            mListeners.addElement(listener);
        }
    }

    public void removePlaybackControlListener(PlaybackListener listener) {
        synchronized (listenerLock) {
            if (listener == null) {
                throw new NullPointerException("PlaybackControlListener is null");
            }
            if (mListeners != null) {
                mListeners.removeElement(listener);
            }
        }
    }
    
    public void notifyPlaylistMarkEvent( int param ) {
        synchronized (listenerLock) {
            Iterator i = mListeners.iterator();
            
            while (i.hasNext()) {
                PlaybackListener playbackListener = (PlaybackListener) i.next();
    
                // Run the listener with its own Xlet class loader as context loader
                Thread thread = Thread.currentThread();
                // Saved so that the dispatching thread gets its own context loader back after each
                // listener.
                ClassLoader savedLoader = thread.getContextClassLoader();
                ClassLoader classLoader = playbackListener.getClass().getClassLoader();
                // Only listeners loaded by an XletClassLoader get their loader installed; any
                // other listener runs with whatever loader the thread already had.
                if(classLoader instanceof XletClassLoader)
                {
                    thread.setContextClassLoader(classLoader);
                }
                // A RuntimeException from one listener is printed and swallowed, so the remaining
                // listeners are still notified; an Error is not caught and ends the dispatch.
                try {
                    playbackListener.markReached(new PlaybackMarkEvent( this , param ));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Runs after every listener, whether or not its loader was switched above.
                XletClassLoader.restoreLoader(savedLoader);
            }
        }
    }
    
    /**
     * Dispatches the same way as notifyPlaylistMarkEvent, but calls playItemReached with the play
     * item number wrapped in a PlaybackPlayItemEvent.
     */
    public void notifyPlayItemEvent( int playitem_number) {
        synchronized (listenerLock) {
            Iterator i = mListeners.iterator();
            
            while (i.hasNext()) {
                PlaybackListener playbackListener = (PlaybackListener) i.next();
             
                Thread thread = Thread.currentThread();
                ClassLoader savedLoader = thread.getContextClassLoader();
                ClassLoader classLoader = playbackListener.getClass().getClassLoader();
                if(classLoader instanceof XletClassLoader)
                {
                    thread.setContextClassLoader(classLoader);
                }
                try {
                    playbackListener.playItemReached( new PlaybackPlayItemEvent( this , playitem_number ));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                XletClassLoader.restoreLoader(savedLoader);
            }
        }
    }

    /**
     * Passes the mark id unchanged to the native skip.
     */
    public void skipToMark(int PL_mark_id) {
        nativeskipToMark(PL_mark_id);
    }
    public native void nativeskipToMark(int markOfset);
    public native boolean skipToNextMark(int markOfset);
    public native void skipToPlayItem(int offset);
    public native boolean skipToPreviousMark(int markOfset);
    
}
