/*
 * Boots a disc whose one xlet starts a player for playlist 1, then checks players made through
 * Manager: playlist, JAR clip, sound and drip-feed players, with their events, state errors, stop
 * times and rates. The xlet's source refers to this class's static fields, so its player and
 * events are visible to the tests. Events collects each listener's events; tests wait with await
 * or look at once with find, and playback is driven by Main.command strings. Tests run in name
 * order, so the check of the xlet's player runs before other tests create players.
 */
package com.syrafen.javax.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bdjhost.Main;
import bdjhost.TestDisc;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.media.Clock;
import javax.media.ClockStartedError;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoDataSourceException;
import javax.media.NoPlayerException;
import javax.media.NotPrefetchedError;
import javax.media.NotRealizedError;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopByRequestEvent;
import javax.media.StopTimeSetError;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceMediaHandler;

import org.bluray.media.PlaybackControl;
import org.davic.media.MediaTimeEventControl;
import org.dvb.media.DripFeedDataSource;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order runs aPlaylist... first, while the xlet's player from boot is still open.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerTest
{
	/** What the test xlet's player reports, and the player. */
	public static Events mXletEvents = new Events();
	public static Player mXletPlayer;

	private static File mDisc;

	@BeforeClass
	public static void boot() throws Exception
	{
		// Playlist 1 has two 60000 items, which the first test expects to end at 120 s; playlist 2
		// has one 2000 item, ending at 2 s.
		mDisc = TestDisc.create("title 1 jar 00001 xlet t.PlayXlet org 1 app 1 playlists 1 2\n"
			+ "playlist 1 items 60000 60000 marks 0 90000\nplaylist 2 items 2000\n");
		TestDisc.addJar(mDisc, "00001", new String[] { "t.PlayXlet", "package t; import javax.media.*; "
			+ "import com.syrafen.javax.media.PlayerTest; import org.bluray.media.PlaybackControl;\n"
			+ "public class PlayXlet implements javax.tv.xlet.Xlet {\n"
			+ " public void initXlet(javax.tv.xlet.XletContext c) {}\n"
			+ " public void startXlet() { try {\n"
			+ "  Player p = Manager.createPlayer(new MediaLocator(\"bd://1.PLAYLIST:00001\"));\n"
			+ "  p.addControllerListener(PlayerTest.mXletEvents);\n"
			+ "  ((PlaybackControl)p.getControl(\"org.bluray.media.PlaybackControl\")).addPlaybackControlListener(PlayerTest.mXletEvents);\n"
			+ "  PlayerTest.mXletPlayer = p;\n  p.start();\n"
			+ " } catch (Exception e) { e.printStackTrace(); } }\n"
			+ " public void pauseXlet() {}\n public void destroyXlet(boolean u) {}\n}\n" });
		new File(mDisc, "BDMV/PLAYLIST").mkdirs();
		// Both playlist files hold only their header tag.
		write(new File(mDisc, "BDMV/PLAYLIST/00001.mpls"), "MPLS0200".getBytes());
		write(new File(mDisc, "BDMV/PLAYLIST/00002.mpls"), "MPLS0200".getBytes());
		// sound.bdmv with sounds 0 and 1: stereo LPCM, 96000 bytes (0.5 s) and 768000 bytes (4 s)
		byte[] sound = new byte[66];
		// The sound file starts with its tag; the bytes set below describe the two sounds in the
		// comment above, and the rest stays zero.
		System.arraycopy("BCLK0200".getBytes(), 0, sound, 0, 8);
		sound[11] = 40;
		sound[45] = 2;
		sound[46] = 0x30;
		sound[53] = 0x01;
		sound[54] = 0x77;
		sound[56] = 0x30;
		sound[63] = 0x0b;
		sound[64] = (byte)0xb8;
		new File(mDisc, "BDMV/AUXDATA").mkdirs();
		write(new File(mDisc, "BDMV/AUXDATA/sound.bdmv"), sound);
		TestDisc.boot(mDisc);
	}

	private static void write(File file, byte[] data) throws Exception
	{
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	private static Player player(String locator, Events events) throws Exception
	{
		Player p = Manager.createPlayer(new MediaLocator(locator));
		p.addControllerListener(events);
		return p;
	}

	@Test
	public void aPlaylistPlayerFromManagerStartsReachesMarksAndEnds() throws Exception
	{
		// The xlet starts its player at boot; await gives it up to 5 s to post StartEvent.
		assertNotNull(mXletEvents.await(StartEvent.class));
		assertTrue(mXletPlayer instanceof BDPlayer);
		assertNotNull(mXletEvents.await("item 0"));
		// find, not await: the mark event is expected to have been delivered by the time
		// Main.command returns.
		Main.command("mark 5");
		assertNotNull(mXletEvents.find("mark 5"));
		Main.command("end");
		EndOfMediaEvent end = (EndOfMediaEvent)mXletEvents.await(EndOfMediaEvent.class);
		// The end time is the sum of the two 60000 items: 120 s.
		assertEquals(120.0, end.getMediaTime().getSeconds(), 0.01);
		// At end of media the player drops back to Prefetched instead of staying Started.
		assertEquals(Controller.Prefetched, mXletPlayer.getState());
		mXletPlayer.close();
	}

	@Test
	public void clipAndSoundPlayToTheirEnd() throws Exception
	{
		byte[] mpeg = new byte[96000];	// MPEG-1 layer II at 384 kbit/s: 2 s, read from the JAR in parts
		// A fixed seed keeps the random frame data the same on every run.
		new Random(1).nextBytes(mpeg);
		// Only the first three bytes form the frame header the comment names; the rest is random
		// payload.
		mpeg[0] = (byte)0xff;
		mpeg[1] = (byte)0xfd;
		mpeg[2] = (byte)0xe4;
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(mDisc, "BDMV/JAR/00002.jar")));
		jar.putNextEntry(new JarEntry("clip.mp2"));
		jar.write(mpeg);
		jar.close();
		Events clipEvents = new Events(), soundEvents = new Events();
		Player a = player("bd://JAR:00002/clip.mp2", clipEvents);
		Player s = player("bd://SOUND:00", soundEvents);
		assertTrue(a instanceof AudioPlayer);
		assertTrue(s instanceof BDPlayer);
		((MediaTimeEventControl)a.getControl("org.davic.media.MediaTimeEventControl")).notifyWhen(clipEvents, 500000000L, 4);
		// The clip player is realized first, and the start follows its RealizeCompleteEvent.
		a.realize();
		assertNotNull(clipEvents.await(RealizeCompleteEvent.class));
		a.start();
		// Both play at once; the 0.5 s sound ends first and the 2 s clip after it, both within
		// await's 5 s.
		s.start();
		EndOfMediaEvent end = (EndOfMediaEvent)soundEvents.await(EndOfMediaEvent.class);
		assertEquals(0.5, end.getMediaTime().getSeconds(), 0.01);
		assertNotNull(clipEvents.await(EndOfMediaEvent.class));
		assertNotNull(clipEvents.find("cue 4"));
		a.close();
		s.close();
	}

	@Test
	public void dataSourcesTellLpcmCloseTheirJarAndFailARealize() throws Exception
	{
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(mDisc, "BDMV/JAR/00003.jar")));
		jar.putNextEntry(new JarEntry("clip.lpcm"));
		// 19200 zero bytes of audio; the data source is expected to report audio/lpcm.
		jar.write(new byte[19200]);
		jar.close();
		DataSource ds = Manager.createDataSource(new MediaLocator("bd://JAR:00003/clip.lpcm"));
		assertEquals("audio/lpcm", ds.getContentType());
		ds.disconnect();
		// A missing entry in an existing JAR fails at creation.
		try { Manager.createDataSource(new MediaLocator("bd://JAR:00003/none.lpcm")); fail(); } catch (NoDataSourceException e) {}
		// Linux-specific: each open descriptor of this process is resolved, and none may lead to
		// 00003.jar after the disconnect and the failed creation.
		File[] fds = new File("/proc/self/fd").listFiles();
		for (int i = 0; i < fds.length; i++)
			assertTrue(!fds[i].getCanonicalPath().endsWith("00003.jar"));
		Events events = new Events();
		AudioPlayer a = new AudioPlayer();
		// The file does not exist, so realize fails with ResourceUnavailableEvent and the player
		// stays Unrealized.
		a.setSource(new FileDataSource(new MediaLocator("file:" + mDisc + "/none.mp2")));
		a.addControllerListener(events);
		a.realize();
		assertNotNull(events.await(ResourceUnavailableEvent.class));
		assertNull(events.find(RealizeCompleteEvent.class));
		assertEquals(Controller.Unrealized, a.getState());
		a.close();
	}

	@Test
	public void dripFeedGoesToTheVideoPlayerWhenNoPlaylistIsPresented() throws Exception
	{
		Events events = new Events();
		Player p = player("bd://1.PLAYLIST:00002", events);
		p.start();
		assertNotNull(events.await(StartEvent.class));
		// While the playlist 2 player presents, a drip-feed player is refused.
		try { Manager.createPlayer(new DripFeedDataSource()); fail(); } catch (NoPlayerException e) {}
		ServiceContentHandler[] handlers = Main.getTitleManager().getServiceContentHandlers();
		// The presenting player is the last of the title's content handlers.
		assertEquals(p, handlers[handlers.length - 1]);
		p.close();
		// Once that player is closed, the same request yields a VideoPlayer.
		Player v = Manager.createPlayer(new DripFeedDataSource());
		assertTrue(v instanceof VideoPlayer);
		Events video = new Events();
		v.addControllerListener(video);
		v.start();
		assertNotNull(video.await(StartEvent.class));
		v.close();
	}

	@Test
	public void listenersAreAddedAndRemovedAndMarksGoToThePresentingPlayer() throws Exception
	{
		Events one = new Events(), two = new Events(), removed = new Events();
		// q is created but never started, so marks must not reach its listener.
		Player p = player("bd://1.PLAYLIST:00001", one), q = player("bd://1.PLAYLIST:00002", two);
		p.start();
		assertNotNull(one.await(StartEvent.class));
		PlaybackControl pc = (PlaybackControl)p.getControl("org.bluray.media.PlaybackControl");
		pc.addPlaybackControlListener(one);
		pc.addPlaybackControlListener(removed);
		((PlaybackControl)q.getControl("org.bluray.media.PlaybackControl")).addPlaybackControlListener(two);
		p.addControllerListener(removed);
		// mark 7 reaches p's listeners one and removed; after the removals, mark 8 reaches only
		// one.
		Main.command("mark 7");
		pc.removePlaybackControlListener(removed);
		p.removeControllerListener(removed);
		Main.command("mark 8");
		assertNotNull(one.find("mark 8"));
		assertNull(two.find("mark 7"));
		assertNotNull(removed.find("mark 7"));
		assertNull(removed.find("mark 8"));
		// realize on the started player still posts RealizeCompleteEvent, which only listeners
		// still attached receive.
		p.realize();
		assertNotNull(one.await(RealizeCompleteEvent.class));
		assertNull(removed.find(RealizeCompleteEvent.class));
		p.close();
		q.close();
	}

	@Test
	public void locatorsOfAudioBeforeVideoKeepBoth() throws Exception
	{
		// The locator names audio A1:2 before video V1:2 for item 0.
		Player p = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001.ITEM:0.A1:2&V1:2"));
		Locator[] l = ((ServiceMediaHandler)p).getServiceContentLocators();
		// The streams come back as separate locators, video first.
		assertTrue(l[0].toExternalForm().endsWith(".ITEM:0.V1:2"));
		assertTrue(l[1].toExternalForm().endsWith(".ITEM:0.A1:2"));
		p.close();
	}

	@Test
	public void prefetchThenStartFromTheListenerStartsOnce() throws Exception
	{
		// A one-element array lets the anonymous listener count starts.
		final int[] starts = new int[1];
		final Player p = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001"));
		p.addControllerListener(new ControllerListener() {
			public void controllerUpdate(ControllerEvent e) {
				// start is called from inside the listener, on the PrefetchCompleteEvent.
				if (e instanceof PrefetchCompleteEvent)
					p.start();
				else if (e instanceof StartEvent)
					starts[0]++;
			}
		});
		p.prefetch();
		// 1.5 s leaves time for a second StartEvent; playlist 1 runs 120 s, so it cannot end
		// meanwhile.
		Thread.sleep(1500);
		assertEquals(1, starts[0]);
		p.close();
	}

	@Test
	public void theMediaTimeAfterTheEndIsTheEnd() throws Exception
	{
		Events events = new Events();
		Player p = player("bd://1.PLAYLIST:00002", events);
		p.start();
		assertNotNull(events.await(EndOfMediaEvent.class));
		// After the 2 s playlist ends, the media time stays at its end, 2.0 s.
		assertEquals(2.0, p.getMediaTime().getSeconds(), 0.01);
		p.close();
	}

	@Test
	public void soundStopTimesHoldAfterTheyPassAndAfterAReset() throws Exception
	{
		Events events = new Events(), again = new Events(), reset = new Events();
		Player s = player("bd://SOUND:01", events);
		s.start();
		assertNotNull(events.await(StartEvent.class));
		// After 0.5 s the media time is past 0.2 s, so the stop time set next already lies behind
		// it.
		Thread.sleep(500);
		s.setStopTime(new Time(0.2));	// already passed
		assertNotNull(events.await(StopAtTimeEvent.class));
		// A fresh Events, since the first already holds a StopAtTimeEvent and find returns the
		// first match.
		s.addControllerListener(again);
		s.start();
		// Restarting with the passed stop time still set stops again at once, leaving the player
		// Prefetched.
		assertNotNull(again.await(StopAtTimeEvent.class));
		assertEquals(Controller.Prefetched, s.getState());
		// RESET clears the stop time, so the next start keeps playing.
		s.setStopTime(Clock.RESET);
		s.addControllerListener(reset);
		s.start();
		assertNotNull(reset.await(StartEvent.class));
		// Setting a stop time while started is allowed here because RESET left none; the player
		// then stops at 1.0 s.
		s.setStopTime(new Time(1.0));
		assertNotNull(reset.await(StopAtTimeEvent.class));
		s.close();
	}

	@Test
	public void stateErrorsFollowTheControllerStates() throws Exception
	{
		Events events = new Events();
		Player p = player("bd://1.PLAYLIST:00002", events);
		// Before realize, setting media time, rate or stop time and reading the time base throw
		// NotRealizedError, and syncStart needs Prefetched.
		try { p.setMediaTime(new Time(1.0)); fail(); } catch (NotRealizedError e) {}
		try { p.setRate(2.0f); fail(); } catch (NotRealizedError e) {}
		try { p.setStopTime(new Time(1.0)); fail(); } catch (NotRealizedError e) {}
		try { p.getTimeBase(); fail(); } catch (NotRealizedError e) {}
		try { p.syncStart(new Time(0)); fail(); } catch (NotPrefetchedError e) {}
		p.start();
		assertNotNull(events.await(StartEvent.class));
		// While started, deallocate and setTimeBase throw ClockStartedError.
		try { p.deallocate(); fail(); } catch (ClockStartedError e) {}
		try { p.setTimeBase(null); fail(); } catch (ClockStartedError e) {}
		p.stop();
		// stop posts StopByRequestEvent and leaves the player Prefetched.
		assertNotNull(events.await(StopByRequestEvent.class));
		assertEquals(Controller.Prefetched, p.getState());
		p.close();
		assertNotNull(events.await(ControllerClosedEvent.class));
	}

	@Test
	public void stopTimeStopsThePlayerAndTheRateScalesItsClock() throws Exception
	{
		Events events = new Events(), other = new Events();
		// The sound player is never started; it only shows that p's stop time does not reach
		// another player's listener.
		Player p = player("bd://1.PLAYLIST:00001", events), sound = player("bd://SOUND:00", other);
		p.realize();
		assertNotNull(events.await(RealizeCompleteEvent.class));
		// setRate returns the rate in effect, here exactly the 2.0 asked for.
		assertEquals(2.0f, p.setRate(2.0f), 0);
		assertNotNull(events.await(RateChangeEvent.class));
		p.setMediaTime(new Time(10.0));
		assertEquals(10.0, p.getMediaTime().getSeconds(), 0.01);
		// From 10 s at rate 2 the player reaches 16 s after about 3 s of wall time, inside await's
		// 5 s.
		p.setStopTime(new Time(16.0));
		p.start();
		assertNotNull(events.await(StartEvent.class));
		// A second stop time while started with one already set throws StopTimeSetError.
		try { p.setStopTime(new Time(17.0)); fail(); } catch (StopTimeSetError e) {}
		long since = System.nanoTime();
		double from = p.getMediaTime().getSeconds();
		Thread.sleep(500);
		double to = p.getMediaTime().getSeconds();
		// Media time runs twice as fast as wall time: a 0.5 s sleep adds about 1.0 s, within 0.1
		// s.
		assertEquals(2.0 * (System.nanoTime() - since) / 1e9, to - from, 0.1);
		StopAtTimeEvent stop = (StopAtTimeEvent)events.await(StopAtTimeEvent.class);
		assertEquals(16.0, stop.getMediaTime().getSeconds(), 0.01);
		assertEquals(Controller.Prefetched, p.getState());
		// Stopping at 16 s posts only StopAtTimeEvent, neither end of media nor a stop by request.
		assertNull(events.find(EndOfMediaEvent.class));
		assertNull(events.find(StopByRequestEvent.class));
		assertNull(other.find(StopAtTimeEvent.class));
		p.close();
		sound.close();
	}
}
