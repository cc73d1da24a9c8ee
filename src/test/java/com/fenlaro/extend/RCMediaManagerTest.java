/*
 * Loads, plays and releases sounds through the native factory and watches them through
 * Robolectric's media player and sound pool shadows. Before each test, every media source is made
 * to last 1000 ms, and each new player's shadow is kept in "created". Long sounds go through a
 * media player and are reported to the engine when they end. Event sounds go through a sound pool,
 * and their pause and stop calls are checked against a recording shadow.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.mirolia.moai.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RCMediaManagerTest extends AppHarness {
	private String song;
	private ShadowMediaPlayer created;

	@Before
	public void aSongOfOneSecond() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// This field holds the most recently made player, so a read straight after a factory call
		// sees the player that call made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created = shadow);
		// A real temporary file gives the loader a path that exists.
		File file = File.createTempFile("song", ".mp3");
		file.deleteOnExit();
		song = file.getPath();
	}

	@Test
	public void aSoundLoadsPlaysPausesResumesAndItsEndReachesTheEngine() {
		RCNativeFactory.loadSoundMedia(7, song);
		ShadowMediaPlayer first = created;
		RCNativeFactory.loadSoundMedia(7, song);
		// Loading the same id again ends the player that the first load made.
		assertEquals(ShadowMediaPlayer.State.END, first.getState());
		assertEquals(7, RCNativeFactory.playMedia(7, false));
		// The player is read after playMedia, which may make a new one.
		ShadowMediaPlayer shadow = created;
		assertTrue(shadow.isReallyPlaying());

		RCNativeFactory.pauseMedia(7);
		assertFalse(shadow.isReallyPlaying());
		RCNativeFactory.resumeMedia();
		assertTrue(shadow.isReallyPlaying());

		RCNativeFactory.setMediaVolume(7, 0.5f);
		assertEquals(0.5f, shadow.getLeftVolume(), 0);

		// 70 frames of 16 ms is 1120 ms, longer than the one-second song, so it completes, the
		// engine is told, and the player is ended.
		frames(70);
		assertEngine("RCNotifyMediaSoundEndListener(7)");
		assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
	}

	@Test
	public void aSoundFromAUrlLoadsAndPlaysLikeAFile() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// This behaviour is set in the create listener so that it is in force on the URL
			// player from its first call.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			created = shadow;
		});
		RCNativeFactory.loadSoundMedia(8, "https://example.com/song.mp3");
		assertEquals(8, RCNativeFactory.playMedia(8, false));
		assertTrue(created.isReallyPlaying());
	}

	@Test
	public void eventSoundsPlayThroughTheSoundPool() {
		RCNativeFactory.loadEventSound(3, "/sdcard/click.ogg");
		RCNativeFactory.playMedia(3, true);
		SoundPool pool = RCNativeFactory.getMediaManager().mSoundPool;
		assertTrue(shadowOf(pool).wasPathPlayed("/sdcard/click.ogg"));
		// Looping playback reaches the pool as loop -1.
		assertEquals(-1, shadowOf(pool).getPathPlaybacks("/sdcard/click.ogg").get(0).loop);
	}

	/** Records what reaches the SoundPool's stream controls. */
	@Implements(SoundPool.class)
	public static class ShadowStreamSoundPool extends ShadowSoundPool {
		/**
		 * This is static and shared across tests, so each test that reads it clears it first.
		 */
		static final List<String> streams = new ArrayList<String>();

		@Implementation
		protected void pause(int streamID) {
			streams.add("pause " + streamID);
		}

		@Implementation
		protected void stop(int streamID) {
			streams.add("stop " + streamID);
		}
	}

	@Test
	@Config(shadows = ShadowStreamSoundPool.class)
	public void eventSoundsArePausedAndStoppedByTheStreamTheirPlayReturned() {
		ShadowStreamSoundPool.streams.clear();
		RCNativeFactory.loadEventSound(3, "/sdcard/click.ogg");
		// With a second sound loaded, the stream id returned by play can differ from the sound's
		// tag.
		RCNativeFactory.loadEventSound(4, "/sdcard/bell.ogg");
		int stream = RCNativeFactory.playMedia(4, false);
		RCNativeFactory.pauseMedia(4);
		RCNativeFactory.stopMedia(4);
		// Pause and stop are keyed by the stream id that play returned, not by the tag 4.
		assertEquals(Arrays.asList("pause " + stream, "stop " + stream), ShadowStreamSoundPool.streams);
	}

	@Test
	public void theVolumeIsClampedToZeroAndOne() {
		// Tag 9 was never loaded, yet the manager's volume is still clamped: 2 becomes 1 and -1
		// becomes 0.
		RCNativeFactory.setMediaVolume(9, 2f);
		assertEquals(1f, RCNativeFactory.getMediaManager().getVolume(), 0);
		RCNativeFactory.setMediaVolume(9, -1f);
		assertEquals(0f, RCNativeFactory.getMediaManager().getVolume(), 0);
	}

	@Test
	public void releasingEverythingLeavesAFreshEmptyPool() {
		RCNativeFactory.loadSoundMedia(7, song);
		RCNativeFactory.loadEventSound(3, "/sdcard/click.ogg");
		SoundPool before = RCNativeFactory.getMediaManager().mSoundPool;
		// Tag -1 releases every sound and replaces the pool with a new one.
		RCNativeFactory.releaseMedia(-1);
		SoundPool after = RCNativeFactory.getMediaManager().mSoundPool;
		assertNotSame(before, after);
		assertEquals(ShadowMediaPlayer.State.END, created.getState());
		RCNativeFactory.playMedia(3, false);
		// Event sounds loaded before the release are not known to the new pool.
		assertFalse(shadowOf(after).wasPathPlayed("/sdcard/click.ogg"));
	}
}
