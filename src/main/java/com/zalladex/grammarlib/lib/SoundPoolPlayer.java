/*
 * Keeps one lazily created player that loads each EnumSound into a SoundPool at most once and
 * caches its sample id. preLoadAll and playSound both go through load. playSound then plays at
 * once if the sample is known to be loaded; otherwise it parks the loop flag in pendingPlays, and
 * the load-complete listener plays it. soundIds, loadedIds and pendingPlays are shared between the
 * public methods and that listener, always under the instance's monitor.
 */
package com.zalladex.grammarlib.lib;

import android.media.AudioAttributes;
import android.media.SoundPool;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.enums.EnumSound;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Plays the short EnumSound effects through one SoundPool on the music stream. A sound asked for
 * before it has finished loading is played as soon as it is loaded.
 */
public class SoundPoolPlayer {

    private static final int MAX_STREAMS = 4;

    private static SoundPoolPlayer instance;

    private final SoundPool soundPool;
    private final Map<EnumSound, Integer> soundIds = new EnumMap<>(EnumSound.class);
    private final Set<Integer> loadedIds = new HashSet<>();
    /**
     * Maps a sample id to its loop flag for plays asked for before loading finished. A second
     * request for the same sample replaces the flag, so only one play follows.
     */
    private final Map<Integer, Boolean> pendingPlays = new HashMap<>();

    private SoundPoolPlayer() {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).setAudioAttributes(attributes).build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // Uses the same monitor as playSound, so a load cannot complete between its
                // contains check and its put and leave a request waiting forever.
                synchronized (SoundPoolPlayer.this) {
                    if (status != 0) {
                        return;
                    }
                    loadedIds.add(sampleId);
                    Boolean loop = pendingPlays.remove(sampleId);
                    if (loop != null) {
                        play(sampleId, loop);
                    }
                }
            }
        });
    }

    public static synchronized SoundPoolPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPoolPlayer();
        }
        return instance;
    }

    /**
     * Loads every sound, so that the first playSound of each is not delayed.
     */
    public synchronized void preLoadAll() {
        for (EnumSound sound : EnumSound.values()) {
            load(sound);
        }
    }

    public synchronized void playSound(EnumSound sound, boolean loop) {
        int sampleId = load(sound);
        if (sampleId == 0) {
            return;
        }
        if (loadedIds.contains(sampleId)) {
            play(sampleId, loop);
        } else {
            pendingPlays.put(sampleId, loop);
        }
    }

    private int load(EnumSound sound) {
        Integer sampleId = soundIds.get(sound);
        if (sampleId == null) {
            // The id is cached even when it is 0. A sound with no resource is therefore never
            // retried (and playSound skips it), and a real sound is loaded only once.
            sampleId = sound.getSoundResource() == 0 ? 0 : soundPool.load(AppLib.getContext(), sound.getSoundResource(), 1);
            soundIds.put(sound, sampleId);
        }
        return sampleId;
    }

    private void play(int sampleId, boolean loop) {
        // Full volume on both channels, priority 1, normal rate; a loop count of -1 repeats until
        // stopped, 0 plays once.
        soundPool.play(sampleId, 1f, 1f, 1, loop ? -1 : 0, 1f);
    }
}
