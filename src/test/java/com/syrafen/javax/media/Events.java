package com.syrafen.javax.media;

import java.util.EventObject;
import java.util.Vector;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.tv.media.MediaSelectEvent;
import javax.tv.media.MediaSelectListener;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleChangeListener;
import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningChangeListener;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskTableListener;
import org.bluray.media.UOMaskedEvent;
import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventListener;
import org.dvb.media.SubtitleListener;

/**
 * Listens to a player and its controls for the tests: keeps the events it gets ("mark N" and
 * "item N" for the PlaybackListener's, "uomask" and the masked UOs at a UO mask table change) and
 * waits for them.
 */
public class Events implements ControllerListener, PlaybackListener, SubtitleListener, AngleChangeListener,
	GainChangeListener, MediaTimeEventListener, MediaSelectListener, UOMaskTableListener, PanningChangeListener
{
	private Vector mEvents = new Vector();

	public synchronized void add(Object event)
	{
		mEvents.addElement(event);
		notifyAll();
	}

	public void controllerUpdate(ControllerEvent e) { add(e); }
	public void markReached(PlaybackMarkEvent e) { add("mark " + e.getMark()); }
	public void playItemReached(PlaybackPlayItemEvent e) { add("item " + e.getPlayItem()); }
	public void subtitleStatusChanged(EventObject e) { add(e); }
	public void angleChange(AngleChangeEvent e) { add("angle " + e.getAngle()); }
	public void gainChange(GainChangeEvent e) { add(e); }
	public void receiveMediaTimeEvent(MediaTimeEvent e) { add("cue " + e.getEventId()); }
	public void selectionComplete(MediaSelectEvent e) { add(e); }
	public void receiveUOMaskedEvent(UOMaskedEvent e) { add(e); }
	public void panningChange(PanningChangeEvent e) { add(e); }

	public void receiveUOMaskTableChangedEvent(UOMaskTableChangedEvent e)
	{
		boolean[] table = ((UOMaskTableControl)e.getSource()).getMaskedUOTable();
		String masked = "uomask";
		for (int i = 0; i < table.length; i++)
			if (table[i])
				masked += " " + i;
		add(masked);
	}

	/** The first event that is an instance of the class, or equals the string; waits up to 5 s. */
	public synchronized Object await(Object what) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 5000;
		for (;;) {
			Object e = find(what);
			if (e != null)
				return e;
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			wait(left);
		}
	}

	/** The first event that is an instance of the class, or equals the string; null if none came. */
	public synchronized Object find(Object what)
	{
		for (int i = 0; i < mEvents.size(); i++) {
			Object e = mEvents.elementAt(i);
			if (what instanceof Class ? ((Class)what).isInstance(e) : what.equals(e))
				return e;
		}
		return null;
	}
}
