/*
 * Plays short sounds through a SoundPool keyed by an index the caller chooses, and one-off sounds
 * through a MediaPlayer. The expected order is: construct with a stream limit, call initSounds,
 * call addSound for each sound, then call playSound. After cleanup the pool and the audio manager
 * are null until initSounds runs again. The stream ids of looping sounds are kept so that
 * stopLoops can stop them.
 */
package com.lanleria.common.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundManager {


    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;
    private AudioManager audioManager;
    private ArrayList<Integer> playingLoopsStreamIds;
    private Context context;
    private int maxSimultaneousStreams;

    public SoundManager(int maxSimultaneousStreams) {
        this.maxSimultaneousStreams = maxSimultaneousStreams;
    }

    @SuppressWarnings("deprecation")
    public void initSounds(Context context) {

        this.context = context;
        soundPool = new SoundPool(maxSimultaneousStreams, AudioManager.STREAM_MUSIC, 0);
                  // maxStreams, streamType, srcQuality

        soundPoolMap = new HashMap<Integer, Integer>();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        playingLoopsStreamIds = new ArrayList<Integer>();
    }

    /**
     * SoundPool.load returns an id straight away while decoding continues, so playing right after
     * loading may produce nothing. Reusing an index replaces the mapping without unloading the
     * earlier sample.
     */
    public void addSound(int index, int soundID) {
        soundPoolMap.put(index, soundPool.load(context, soundID, 1));
    }

    public void playSound(int index) {
        playSound(index, false);
    }

    /**
     * Each call creates its own MediaPlayer, which releases itself once playback completes.
     */
    public void playDirectSound(int soundID) {
        MediaPlayer mp = MediaPlayer.create(context, soundID);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    mp.release();
                } catch (Exception ignored) {
                }
            }
        });
        mp.start();
    }

    public void playSound(int index, boolean isLoop) {
        // Scales the music volume to the range 0 to 1. Example: level 6 of a maximum of 15 gives
        // 0.4, used for both channels.
        float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        streamVolume = streamVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // An index that was never added makes get return null, and unboxing it throws
        // NullPointerException. A loop value of -1 repeats until the stream is stopped.
        int streamId = soundPool.play(soundPoolMap.get(index), streamVolume, streamVolume, 1, isLoop ? -1 : 0,
                1.0f //playback rate
        );

        // A streamId of 0 means play failed, so there is nothing to stop later.
        if (isLoop && streamId != 0)
            playingLoopsStreamIds.add(streamId);
    }

    public void stopLoops() {
        for (int streamId : playingLoopsStreamIds) {
            soundPool.stop(streamId);
        }
        playingLoopsStreamIds.clear();
    }

    /**
     * The loop id list is not cleared here. Any play or stop after this needs initSounds first,
     * because soundPool is null.
     */
    public void cleanup() {
        soundPool.release();
        soundPool = null;
        soundPoolMap.clear();
        audioManager.unloadSoundEffects();
        audioManager = null;
    }
}
