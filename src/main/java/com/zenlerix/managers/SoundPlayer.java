/*
 * Plays short raw-resource sound effects through one SoundPool per application context. sampleId
 * creates the pool on first use and loads each raw id once, remembering the pool's sample id for
 * it. play fires a loaded sample at once and puts an unloaded one in pendingSamples; the
 * load-complete listener then plays it once its load succeeds. setMaxStreams releases the pool and
 * clears all three maps when the count changes, so the next preload or play builds a fresh pool.
 */
package com.zenlerix.managers;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

import java.util.HashSet;

/**
 * Short sound effects from res/raw through one SoundPool. A sound that was not preloaded is loaded
 * on its first play and plays as soon as it is loaded.
 */
public class SoundPlayer {
    private static SoundPlayer instance;

    private final Context context;
    private SoundPool soundPool;
    /**
     * Stream count for the next pool built; 5 until setMaxStreams changes it.
     */
    private int maxStreams = 5;
    private boolean enabled = true;
    // raw resource id -> SoundPool sample id
    private final SparseIntArray sampleIds = new SparseIntArray();
    /**
     * Both sets hold SoundPool sample ids, not raw resource ids.
     */
    private final HashSet<Integer> loadedSamples = new HashSet<Integer>();
    private final HashSet<Integer> pendingSamples = new HashSet<Integer>();

    private SoundPlayer(Context context) {
        this.context = context;
    }

    public static synchronized SoundPlayer getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
            instance = new SoundPlayer(appContext);
        return instance;
    }

    /** Takes effect for a new pool only, so a changed count drops the loaded sounds. */
    public void setMaxStreams(int maxStreams) {
        if (maxStreams != this.maxStreams && soundPool != null) {
            soundPool.release();
            soundPool = null;
            sampleIds.clear();
            loadedSamples.clear();
            pendingSamples.clear();
        }
        this.maxStreams = maxStreams;
    }

    public void setEnabled(boolean enabled) {
        // While disabled, play returns before loading anything, and a load that finishes does not
        // play its pending sound.
        this.enabled = enabled;
    }

    public void preload(int... rawIds) {
        for (int rawId : rawIds)
            sampleId(rawId);
    }

    public void play(int... rawIds) {
        if (!enabled)
            return;
        for (int rawId : rawIds) {
            int sampleId = sampleId(rawId);
            // pendingSamples is a set, so two plays of one sample before its load finishes give a
            // single sound.
            if (loadedSamples.contains(sampleId))
                soundPool.play(sampleId, 1, 1, 1, 0, 1);
            else
                pendingSamples.add(sampleId);
        }
    }

    private int sampleId(int rawId) {
        if (soundPool == null) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).setAudioAttributes(attributes).build();
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Only a load with status 0 (success) marks the sample as loaded.
                    if (status != 0)
                        return;
                    loadedSamples.add(sampleId);
                    if (pendingSamples.remove(sampleId) && enabled)
                        pool.play(sampleId, 1, 1, 1, 0, 1);
                }
            });
        }
        // 0 is what SparseIntArray returns for a raw id that has no sample yet.
        int sampleId = sampleIds.get(rawId);
        if (sampleId == 0) {
            // Loading runs asynchronously; the returned id is usable at once, but the sample plays
            // only after onLoadComplete.
            sampleId = soundPool.load(context, rawId, 1);
            sampleIds.put(rawId, sampleId);
        }
        return sampleId;
    }
}
