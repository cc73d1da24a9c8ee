/*
 * Checks that the system monitor pauses the engine and its sound on a locked screen and resumes
 * them when the user returns. The helper sets the keyguard's locked state, sends a screen
 * broadcast and runs a frame. The other checks read ringer mode and memory state from the system
 * through Robolectric shadows.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.mirolia.moai.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

public class RCSystemMonitorTest extends AppHarness {

	private void screen(String action, boolean locked) {
		// The lock state must be set before the broadcast, because the monitor reads it when the
		// broadcast arrives.
		shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
		activity.sendBroadcast(new Intent(action));
		frames(1);
	}

	@Test
	public void aLockedScreenPausesTheEngineAndItsSoundUntilTheUserIsBack() throws Exception {
		// A 60-second song is still playing when the screen goes off, so the pause has something
		// to stop.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer[] song = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((player, shadow) -> song[0] = shadow);
		RCNativeFactory.loadSoundMedia(1, File.createTempFile("song", ".mp3").getPath());
		RCNativeFactory.playMedia(1, true);

		// Clearing the log leaves only calls made after this point, so the last engine call
		// belongs to the broadcast just sent.
		ShadowLog.clear();
		screen(Intent.ACTION_SCREEN_OFF, true);
		assertEquals("AKUPause(true)", engine().get(engine().size() - 1));
		assertFalse(song[0].isReallyPlaying());
		screen(Intent.ACTION_SCREEN_ON, true);
		// Turning the screen on while it is still locked keeps the engine paused.
		assertEquals("AKUPause(true)", engine().get(engine().size() - 1));
		screen(Intent.ACTION_USER_PRESENT, true);
		// Only USER_PRESENT resumes the engine and the song.
		assertEquals("AKUPause(false)", engine().get(engine().size() - 1));
		assertTrue(song[0].isReallyPlaying());
	}

	@Test
	public void theMonitorListensOnlyWhileTheActivityIsStarted() {
		// Once the activity is stopped, the broadcast reaches no listener and the engine gets no
		// call.
		controller.pause().stop();
		ShadowLog.clear();
		screen(Intent.ACTION_SCREEN_OFF, true);
		assertTrue(engine().isEmpty());
	}

	@Test
	public void anyRingerModeButNormalIsSilentAndLowMemoryIsReadFromTheSystem() {
		RCSystemMonitor monitor = new RCSystemMonitor(activity);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// A ringer mode other than normal, here vibrate, counts as silent.
		assertTrue(monitor.isSilentModeEnabled());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(monitor.isSilentModeEnabled());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.lowMemory = true;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertTrue(monitor.isLowMemory());
	}
}
