/*
 * Plays sounds for the native side through two Android backends, keyed by the caller's own integer
 * sound ID. loadSound builds one prepared MediaPlayer per ID from an asset, a local file or a
 * network URL, while loadEventSound loads short clips into one shared SoundPool and records the
 * pool's sample ID. initSounds must run first, since it creates the pool and every map. The play,
 * pause, resume, stop, volume and release methods look the ID up in the MediaPlayer map first and
 * fall back to the SoundPool maps, so an ID loaded both ways acts as a MediaPlayer sound.
 */
package com.fenlaro.extend;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.webkit.URLUtil;

import com.mirolia.moai.MoaiLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;

public class RCMediaManager {
    static final String TAG = RCMediaManager.class.getSimpleName();

    /**
     * Caps how many SoundPool streams can sound at once; the pool itself decides which stream
     * gives way when the cap is reached.
     */
    private final int SOUND_POOL_MAX_STREAMS = 10;
    public HashMap<String, Integer> mSoundPoolMap;
    private AudioManager mAudioManager;
    public SoundPool mSoundPool;

    public Activity mActivity;

    private float mVolume;    // current volume level
    /**
     * Caller's sound ID to its prepared MediaPlayer; an entry disappears when that player
     * completes or fails, because the player is released at that point.
     */
    private HashMap<Integer, MediaPlayer> mMediaPlayers;
    /**
     * Caller's sound ID to the sample ID SoundPool.load returned, which is what SoundPool.play
     * needs.
     */
    private HashMap<Integer, Integer> mIdToSoundPoolIdMap;
    // the stream that the last play of each SoundPool sound returned
    private HashMap<Integer, Integer> mIdToStreamIdMap;

    public void initSounds(Activity theContext) {
        mActivity = theContext;
        mAudioManager = (AudioManager) theContext.getSystemService(Context.AUDIO_SERVICE);

        // Music stream type matches the stream that onUsingAudio routes the volume keys to.
        mSoundPool = new SoundPool(SOUND_POOL_MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<String, Integer>();
        mIdToSoundPoolIdMap = new HashMap<Integer, Integer>();
        mIdToStreamIdMap = new HashMap<Integer, Integer>();
        mMediaPlayers = new HashMap<Integer, MediaPlayer>();
    }

    // Routes the volume keys to the music stream when no stream has been chosen yet
    private void onUsingAudio() {
        final Activity activity = mActivity;
        // USE_DEFAULT_STREAM_TYPE is what getVolumeControlStream returns when no stream was set,
        // so a stream the activity chose itself is never overridden.
        if (activity != null && activity.getVolumeControlStream() == AudioManager.USE_DEFAULT_STREAM_TYPE) {
            // The change is posted to the UI thread, so calls arriving on other threads never
            // touch the activity's window directly.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                }
            });
        }
    }

    /**
     * Retrieve current volume value that was set
     *
     * @return the last volume passed to setVolume, clamped to [0, 1]
     */
    public float getVolume() {
        return mVolume;
    }

    public void loadSound(int soundID, String soundPath) {
        try {
            MediaPlayer audio = null;
            onUsingAudio();

            // Paths starting with "/" are local: asset paths are opened through the AssetManager,
            // other paths need an existing file; "http" paths that URLUtil accepts stream from the
            // network. Any other case leaves audio null and stores nothing for soundID.
            if (soundPath.startsWith("/")) {

                if (RCFileServices.isAssetsFile(soundPath)) {
                    soundPath = RCFileServices.normalizeAssetsPath(soundPath);
                    AssetFileDescriptor afd = mActivity.getAssets().openFd(soundPath);
                    audio = new MediaPlayer();
                    // Offset and length pick the sound's slice, since an asset descriptor points
                    // into the packed application file.
                    audio.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                } else {
                    File file = new File(soundPath);
                    if (file.exists()) {
                        // The player keeps its own copy of the descriptor, so the stream is
                        // closed once it is set.
                        FileInputStream fis = new FileInputStream(file);
                        audio = new MediaPlayer();
                        audio.setDataSource(fis.getFD());
                        fis.close();
                    }
                }
            } else if (soundPath.startsWith("http") && URLUtil.isNetworkUrl(soundPath)) {
                Uri myUri = Uri.parse(soundPath); // initialize Uri
                audio = new MediaPlayer();
                audio.setDataSource(mActivity, myUri);
            }

            if (audio != null) {
                audio.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Any exception here
                // is caught below, so a failed load leaves soundID with no MediaPlayer entry.
                audio.prepare();

                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and the end is reported once.
                audio.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Releasing before removing the entry means later lookups by soundID find
                        // nothing and fall through to the SoundPool maps.
                        mp.release();
                        if (mMediaPlayers != null) {
                            mMediaPlayers.remove(soundID);
                        }
                        RCNativeFactory.RCNotifyMediaSoundEndListener(soundID);
                        return true;
                    }
                });

                audio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        if (mMediaPlayers != null) {
                            mMediaPlayers.remove(soundID);
                        }
                        RCNativeFactory.RCNotifyMediaSoundEndListener(soundID);
                    }
                });

                // A second load with the same soundID replaces the map entry and releases the
                // earlier player.
                MediaPlayer earlier = mMediaPlayers.put(soundID, audio);
                if (earlier != null) {
                    earlier.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Null or empty paths return before the pool is touched. Asset paths go through a descriptor;
     * if it cannot be opened, no mapping is recorded. SoundPool decodes in the background, so a
     * play right after loading can return stream 0, which playMedia logs.
     */
    public void loadEventSound(int soundID, String soundPath) {

        if (soundPath == null || soundPath.length() == 0)
            return;

        onUsingAudio();
        synchronized (RCMediaManager.class) {
            int id;
            if (RCFileServices.isAssetsFile(soundPath)) {
                AssetFileDescriptor afd = RCFileServices.openAssetFileDescriptorFor(mActivity, RCFileServices.normalizeAssetsPath(soundPath));
                if (afd != null) {
                    id = mSoundPool.load(afd, 1);
                    mIdToSoundPoolIdMap.put(soundID, id);
                }
            } else {
                id = mSoundPool.load(soundPath, 1);
                mIdToSoundPoolIdMap.put(soundID, id);

            }
        }
    }

    /**
     * Runs under the class lock, pausing each MediaPlayer and then each SoundPool sound through
     * its last recorded stream.
     */
    public void pauseAll() {
        synchronized (RCMediaManager.class) {
            Iterator<Integer> it = mMediaPlayers.keySet().iterator();
            while (it.hasNext()) {
                this.pauseMedia(it.next().intValue());
            }

            it = mIdToSoundPoolIdMap.keySet().iterator();
            while (it.hasNext()) {
                this.pauseMedia(it.next().intValue());
            }
        }
    }

    /**
     * MediaPlayer throws IllegalStateException when paused in a state that can't pause, such as
     * stopped; swallowing it makes that call a no-op. For SoundPool sounds only the last stream
     * from playMedia is paused, so earlier overlapping plays of the same sound keep going.
     */
    public void pauseMedia(int soundId) {
        MediaPlayer audio = mMediaPlayers.get(Integer.valueOf(soundId));
        if (audio != null) {
            try {
                audio.pause();
            } catch (IllegalStateException e) {
            }
        } else {
            Integer idStream = mIdToStreamIdMap.get(Integer.valueOf(soundId));
            if (idStream != null) {
                mSoundPool.pause(idStream.intValue());
            }
        }
    }

    /**
     * Looks only in the MediaPlayer map; a SoundPool stream ID passed here does nothing.
     */
    public void pauseSound(int streamID) {
        MediaPlayer audio = mMediaPlayers.get(Integer.valueOf(streamID));
        if (audio != null) {
            try {
                audio.pause();
            } catch (IllegalStateException e) {
            }
        }
    }

    public int playMedia(int soundId, boolean loop) {

        return playMedia(soundId, loop, 1.0f);
    }

    /**
     * Returns soundId itself for MediaPlayer sounds, and the SoundPool stream ID for pool sounds,
     * which is 0 on failure. Pool volume follows the device's music volume: level 7 of a maximum
     * of 15 gives 7/15, about 0.47, on both channels. A loop of -1 repeats forever, 0 plays once.
     */
    public int playMedia(int soundId, boolean loop, float rate) {
        onUsingAudio();

        int streamID = soundId;
        MediaPlayer audio = mMediaPlayers.get(Integer.valueOf(soundId));
        if (audio != null) {
            try {
                audio.setLooping(loop);
                audio.start();
            } catch (IllegalStateException e) {
            }
        } else {

            // Getting the user sound settings
            Integer idSoundPool = mIdToSoundPoolIdMap.get(Integer.valueOf(soundId));
            if (idSoundPool != null) {
                float actualVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float volume = actualVolume / maxVolume;
                streamID = mSoundPool.play(idSoundPool.intValue(), volume, volume, 1, loop ? -1 : 0, rate);
                mIdToStreamIdMap.put(soundId, streamID);
                if (streamID == 0) {
                    MoaiLog.i("RCMediaManager : playMedia fail " + idSoundPool);
                }
            } else {
                MoaiLog.i("Not exist soundId" + soundId);
                // With no mapping, soundId is handed to SoundPool directly as a sample ID, at full
                // volume, playing once.
                streamID = mSoundPool.play(soundId, 1, 1, 1, 0, rate);
            }
        }

        return streamID;
    }

    /**
     * Stops a SoundPool stream ID; any exception is printed rather than thrown.
     */
    synchronized public void stopSound(int streamID, float volume) {

        try {
            mSoundPool.stop(streamID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clamps first, so 1.5 becomes 1 and -0.2 becomes 0. A SoundPool sound changes only on its
     * last recorded stream, and mVolume is updated even when no sound matches soundId.
     */
    public void setVolume(int soundId, float volume) {
        if (volume < 0)
            volume = 0;
        else if (volume > 1) {
            volume = 1;
        }

        MediaPlayer audio = mMediaPlayers.get(Integer.valueOf(soundId));
        if (audio != null) {
            audio.setVolume(volume, volume);
        } else {
            Integer sid = mIdToStreamIdMap.get(Integer.valueOf(soundId));
            if (sid != null) {
                mSoundPool.setVolume(sid.intValue(), volume, volume);
            }
        }
        mVolume = volume;
    }

    /**
     * A stopped MediaPlayer must be prepared again before it can start, so resumeMedia or
     * playMedia on it ends in a swallowed IllegalStateException.
     */
    synchronized public void stopMedia(int soundId) {
        MediaPlayer audio = mMediaPlayers.get(Integer.valueOf(soundId));
        if (audio != null) {
            try {
                audio.stop();
            } catch (IllegalStateException e) {
            }
        } else {
            Integer idStream = mIdToStreamIdMap.get(Integer.valueOf(soundId));
            if (idStream != null) {
                mSoundPool.stop(idStream.intValue());
            }
        }
    }

    /**
     * Takes a raw SoundPool stream ID, such as a playMedia return value, with no map lookup.
     */
    synchronized public void stopStreamId(int streamId) {
        mSoundPool.stop(streamId);
    }

    /**
     * Mirrors pauseAll: each MediaPlayer is started again, then each pool sound's last stream is
     * resumed.
     */
    public void resumeAll() {
        synchronized (RCMediaManager.class) {
            Iterator<Integer> it = mMediaPlayers.keySet().iterator();
            while (it.hasNext()) {
                this.resumeMedia(it.next().intValue());
            }

            it = mIdToSoundPoolIdMap.keySet().iterator();
            while (it.hasNext()) {
                this.resumeMedia(it.next().intValue());
            }
        }
    }

    /**
     * start continues a paused player from where it stopped; on a prepared, never-started player
     * it plays from the beginning.
     */
    synchronized public void resumeMedia(int soundId) {
        MediaPlayer audio = mMediaPlayers.get(Integer.valueOf(soundId));
        if (audio != null) {
            try {
                audio.start();
            } catch (IllegalStateException e) {
            }
        } else {
            Integer idStream = mIdToStreamIdMap.get(Integer.valueOf(soundId));
            if (idStream != null) {
                mSoundPool.resume(idStream.intValue());
            }
        }
    }

    /**
     * Like pauseSound, looks only in the MediaPlayer map and ignores SoundPool streams.
     */
    synchronized public void resumeSound(int streamId) {
        MediaPlayer audio = mMediaPlayers.get(Integer.valueOf(streamId));
        if (audio != null) {
            try {
                audio.start();
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Frees the player or unloads the sample but leaves the map entries; callers remove or clear
     * them.
     */
    public void releaseMedia(int soundId) {
        MediaPlayer audio = mMediaPlayers.get(Integer.valueOf(soundId));
        if (audio != null) {
            audio.release();
        } else {
            Integer idSoundPool = mIdToSoundPoolIdMap.get(Integer.valueOf(soundId));
            if (idSoundPool != null) {
                mSoundPool.unload(idSoundPool.intValue());
            }
        }
    }

    /**
     * Returns at once after release() has nulled the pool. A non-negative ID releases that one
     * sound; a negative one, such as -1, releases everything, frees the pool and calls initSounds
     * so the manager works again.
     */
    public void release(int soundId) {
        if (mSoundPool == null)
            return;
        if (soundId >= 0) {
            releaseMedia(soundId);
            mMediaPlayers.remove(Integer.valueOf(soundId));
        } else {
            Iterator<Integer> it = mMediaPlayers.keySet().iterator();
            while (it.hasNext()) {
                this.releaseMedia(it.next().intValue());
            }

            it = mIdToSoundPoolIdMap.keySet().iterator();
            while (it.hasNext()) {
                this.releaseMedia(it.next().intValue());
            }

            mMediaPlayers.clear();
            mIdToSoundPoolIdMap.clear();
            mSoundPoolMap.clear();
            mSoundPool.release();
            // initSounds builds new maps, including a fresh stream map, so stream IDs from the old
            // pool are dropped.
            initSounds(mActivity);
        }
    }

    /**
     * Ends the manager: afterwards release(int) and unload return early on the null pool, and
     * initSounds must run again before other calls.
     */
    public void release() {
        if (mSoundPool != null) {
            for (MediaPlayer audio : mMediaPlayers.values()) {
                audio.release();
            }
            mSoundPool.release();
            mSoundPool = null;
            mMediaPlayers = null;
            mIdToSoundPoolIdMap = null;
            mSoundPoolMap = null;
        }
    }

    /**
     * Returns 0 until initSounds has set the activity and audio manager.
     */
    public int getStreamVolume(int streamType) {
        return mActivity != null ? mAudioManager.getStreamVolume(streamType) : 0;
    }

    public int getStreamMaxVolume(int streamType) {
        return mActivity != null ? mAudioManager.getStreamMaxVolume(streamType) : 0;
    }

    /**
     * Works like release(int) under the class lock, but the SoundPool stays alive and is not
     * rebuilt after a full unload.
     */
    public void unload(int soundId) {

        synchronized (RCMediaManager.class) {
            if (mSoundPool == null)
                return;
            if (soundId >= 0) {
                unloadMedia(soundId);
                mMediaPlayers.remove(Integer.valueOf(soundId));
            } else {
                Iterator<Integer> it = mMediaPlayers.keySet().iterator();
                while (it.hasNext()) {
                    unloadMedia(it.next().intValue());
                }

                it = mIdToSoundPoolIdMap.keySet().iterator();
                while (it.hasNext()) {
                    unloadMedia(it.next().intValue());
                }

                mMediaPlayers.clear();
                mIdToSoundPoolIdMap.clear();
                mSoundPoolMap.clear();
            }
        }
    }

    /**
     * Same steps as releaseMedia; unload removes or clears the map entries afterwards.
     */
    public void unloadMedia(int soundId) {
        MediaPlayer audio = mMediaPlayers.get(Integer.valueOf(soundId));
        if (audio != null) {
            audio.release();
        } else {
            Integer idSoundPool = mIdToSoundPoolIdMap.get(Integer.valueOf(soundId));
            if (idSoundPool != null) {
                mSoundPool.unload(idSoundPool.intValue());
            }
        }
    }
}
