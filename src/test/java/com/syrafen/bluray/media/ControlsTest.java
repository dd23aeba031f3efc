/*
 * Plays playlist 1 of a generated disc through one shared player and exercises its Blu-ray
 * controls. These cover subtitles, angles, audio, gain, panning, media selection, PiP, playback
 * skips and the UO mask table. Each control is looked up by its interface name and gets the shared
 * Events listener. The tests then check the player status registers and the events that arrive.
 * The player and the listener stay alive across the tests, so each test starts from the state the
 * tests before it left.
 */
package com.syrafen.bluray.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bdjhost.TestDisc;

import com.syrafen.bluray.ti.selection.TitleManager;
import com.syrafen.javax.media.Events;

import java.io.File;
import java.io.FileOutputStream;

import javax.media.GainChangeEvent;
import javax.media.GainControl;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectSucceededEvent;
import javax.tv.service.selection.InvalidServiceComponentException;

import org.bluray.media.AngleControl;
import org.bluray.media.InvalidAngleException;
import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningControl;
import org.bluray.media.PiPControl;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.media.SubtitlingControl;
import org.bluray.media.UOMaskTableControl;
import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.DiscManager;
import org.davic.media.LanguageNotAvailableException;
import org.davic.media.MediaTimeEventControl;
import org.dvb.media.DVBMediaSelectControl;
import org.dvb.media.SubtitleNotSelectedEvent;
import org.dvb.media.SubtitleSelectedEvent;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run in name order, and later ones depend on that. For example, the events test turns off
 * the subtitles that the first test turned on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ControlsTest
{
	/**
	 * Disc directory, kept so that a later test can place a clip file next to it.
	 */
	private static File mDisc;
	private static Player mPlayer;
	private static Events mEvents = new Events();

	@BeforeClass
	public static void boot() throws Exception
	{
		// Playlist 1 has two play items, three marks and a UO mask entry; the skip and UO mask
		// tests below rely on these.
		mDisc = TestDisc.create("title 1 playlists 1\nplaylist 1 items 60000 60000 marks 0 5000 90000 uomask 0 5\n");
		new File(mDisc, "BDMV/PLAYLIST").mkdirs();
		// An empty 00001.mpls is enough for the player to be created on the playlist locator.
		new FileOutputStream(new File(mDisc, "BDMV/PLAYLIST/00001.mpls")).close();
		TestDisc.boot(mDisc);
		mPlayer = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001"));
		mPlayer.addControllerListener(mEvents);
		mPlayer.start();
		// Waiting for StartEvent makes sure every test begins with the player already presenting.
		assertNotNull(mEvents.await(StartEvent.class));
	}

	/**
	 * Shortens a lookup of a control in the org.bluray.media package by its simple class name.
	 */
	private static Object control(String name)
	{
		return mPlayer.getControl("org.bluray.media." + name);
	}

	@Test
	public void aControlChangesTheStreamAndTheEventArrives() throws Exception
	{
		SubtitlingControl subtitles = (SubtitlingControl)control("SubtitlingControl");
		subtitles.addSubtitleListener(mEvents);
		subtitles.selectStreamNumber(2);
		assertEquals("fra", subtitles.getCurrentLanguage());
		// The low 12 bits of PSR 2 hold the selected subtitle stream number, here 2.
		assertEquals(2, RegisterAccess.getInstance().getPSR(2) & 0xfff);
		subtitles.setSubtitling(true);
		assertNotNull(mEvents.find(SubtitleSelectedEvent.class));
		AngleControl angles = (AngleControl)control("AngleControl");
		angles.addAngleChangeListener(mEvents);
		angles.selectAngle(2);
		assertNotNull(mEvents.find("angle 2"));
		PrimaryAudioControl audio = (PrimaryAudioControl)control("PrimaryAudioControl");
		((DVBMediaSelectControl)mPlayer.getControl("org.dvb.media.DVBMediaSelectControl")).addMediaSelectListener(mEvents);
		audio.selectLanguage("fra");
		// Selecting "fra" sets audio stream 2 in the low 8 bits of PSR 1, so French is the second
		// audio stream.
		assertEquals(2, RegisterAccess.getInstance().getPSR(1) & 0xff);
		MediaSelectSucceededEvent selected = (MediaSelectSucceededEvent)mEvents.find(MediaSelectSucceededEvent.class);
		// The selection is reported as a locator for play item 0's audio stream 2.
		assertTrue(selected.getSelection()[0].toExternalForm().endsWith(".ITEM:0.A1:2"));
		GainControl gain = mPlayer.getGainControl();
		gain.addGainChangeListener(mEvents);
		gain.setLevel(0.5f);
		assertEquals(0.5f, ((GainChangeEvent)mEvents.await(GainChangeEvent.class)).getLevel(), 0);
		PanningControl panning = (PanningControl)control("PanningControl");
		panning.addPanningChangeListener(mEvents);
		panning.setLeftRight(3.0f);
		// A left-right value of 3.0 is reported as 1.0, so out-of-range values are clamped.
		assertEquals(1.0f, ((PanningChangeEvent)mEvents.find(PanningChangeEvent.class)).getLeftRight(), 0);
	}

	@Test
	public void muteStaysWhenAGainListenerIsRemovedAndSelectTakesEveryLocator() throws Exception
	{
		String[] gains = { "OverallGainControl", "PrimaryGainControl", "SecondaryGainControl" };
		// For each of the three gain controls, adding and then removing a listener must not clear
		// mute. Mute is turned off again so that later tests play unmuted.
		for (int i = 0; i < gains.length; i++) {
			GainControl gain = (GainControl)control(gains[i]);
			gain.setMute(true);
			gain.addGainChangeListener(mEvents);
			gain.removeGainChangeListener(mEvents);
			assertTrue(gain.getMute());
			gain.setMute(false);
		}
		DVBMediaSelectControl select = (DVBMediaSelectControl)mPlayer.getControl("org.dvb.media.DVBMediaSelectControl");
		// The locator is built from the current disc id and the current play item, so that select
		// accepts it.
		String item = "bd://" + DiscManager.getDiscManager().getCurrentDisc().getId() + ".1.PLAYLIST:00001.ITEM:"
			+ TitleManager.getCurrentPlayItem();
		((SubtitlingControl)control("SubtitlingControl")).selectStreamNumber(1);
		select.select(new Locator[] { new BDLocator(item + ".A1:1"), new BDLocator(item + ".P:2") });
		assertEquals(2, RegisterAccess.getInstance().getPSR(2) & 0xfff);
		// An empty locator array is accepted without an exception.
		select.select(new Locator[0]);
	}

	@Test
	public void piPSelectsThePlayItemsSecondaryVideo() throws Exception
	{
		PiPControl pip = (PiPControl)control("PiPControl");
		pip.selectStreamNumber(1);
		assertEquals(1, pip.getCurrentStreamNumber());
		// The play item has one secondary video stream, so stream 2 is refused.
		try { pip.selectStreamNumber(2); fail(); } catch (StreamNotAvailableException e) {}
	}

	@Test
	public void eventsReachEveryPlayerThatHasTheControl() throws Exception
	{
		// The clip file sits beside the disc directory, not inside it, and is opened through a
		// file: locator.
		File clip = new File(mDisc.getParentFile(), mDisc.getName() + ".mp2");
		FileOutputStream out = new FileOutputStream(clip);
		out.write(new byte[] { (byte)0xff, (byte)0xfd, (byte)0x84, 0 });
		out.close();
		Events events = new Events();
		Player sound = Manager.createPlayer(new MediaLocator("file:" + clip.getPath()));
		sound.addControllerListener(events);
		sound.realize();
		assertNotNull(events.await(RealizeCompleteEvent.class));
		// This second bd: player is never started. Its angle listener still gets the angle change
		// made on the shared player below.
		Player later = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001"));
		((AngleControl)later.getControl("org.bluray.media.AngleControl")).addAngleChangeListener(events);
		((SubtitlingControl)control("SubtitlingControl")).setSubtitling(false);
		assertNotNull(mEvents.find(SubtitleNotSelectedEvent.class));
		((AngleControl)control("AngleControl")).selectAngle(1);
		assertNotNull(mEvents.find("angle 1"));
		assertNotNull(events.find("angle 1"));
		sound.close();
		later.close();
	}

	@Test
	public void invalidSelectionsAreRefused() throws Exception
	{
		// Angles 1 and 2 are accepted elsewhere, so 3 is out of range. Audio stream 9 and the
		// language "deu" do not exist on the play item.
		try { ((AngleControl)control("AngleControl")).selectAngle(3); fail(); } catch (InvalidAngleException e) {}
		try { ((PrimaryAudioControl)control("PrimaryAudioControl")).selectStreamNumber(9); fail(); }
		catch (StreamNotAvailableException e) {}
		try { ((SubtitlingControl)control("SubtitlingControl")).selectLanguage("deu"); fail(); }
		catch (LanguageNotAvailableException e) {}
		DVBMediaSelectControl select = (DVBMediaSelectControl)mPlayer.getControl("org.dvb.media.DVBMediaSelectControl");
		String item = "bd://" + DiscManager.getDiscManager().getCurrentDisc().getId() + ".1.PLAYLIST:00001.ITEM:";
		// Adding a component of the current play item works, but play item 7 is past the
		// playlist's two items and is refused.
		select.add(new BDLocator(item + TitleManager.getCurrentPlayItem() + ".A1:1"));
		try { select.add(new BDLocator(item + 7 + ".A1:1")); fail(); } catch (InvalidServiceComponentException e) {}
	}

	@Test
	public void skipsReportMarksPlayItemsAndCues() throws Exception
	{
		PlaybackControl playback = (PlaybackControl)control("PlaybackControl");
		playback.addPlaybackControlListener(mEvents);
		((MediaTimeEventControl)mPlayer.getControl("org.davic.media.MediaTimeEventControl")).notifyWhen(mEvents, 5000000000L, 3);
		playback.skipToMark(1);
		assertNotNull(mEvents.await("mark 1"));
		assertNotNull(mEvents.await("cue 3"));
		playback.skipToPlayItem(1);
		assertNotNull(mEvents.await("item 1"));
		// After skipping to play item 1, the media time is about 60 seconds, within half a second.
		assertEquals(60.0, mPlayer.getMediaTime().getSeconds(), 0.5);
	}

	@Test
	public void theUOMaskTableFollowsThePresentedPlayItem() throws Exception
	{
		// A fresh listener keeps events left over from earlier tests from satisfying these waits.
		Events events = new Events();
		PlaybackControl playback = (PlaybackControl)control("PlaybackControl");
		playback.addPlaybackControlListener(events);
		((UOMaskTableControl)control("UOMaskTableControl")).addUOMaskTableEventListener(events);
		playback.skipToPlayItem(0);
		assertNotNull(events.await("item 0"));
		// Entry 2 of the mask table is clear on play item 0 and set once play item 1 is presented,
		// with the change reported as "uomask 0 2".
		assertTrue(!((UOMaskTableControl)control("UOMaskTableControl")).getMaskedUOTable()[2]);
		playback.skipToPlayItem(1);
		assertNotNull(events.await("uomask 0 2"));
		assertTrue(((UOMaskTableControl)control("UOMaskTableControl")).getMaskedUOTable()[2]);
	}
}
