package com.dalmeria.bantrafficking.quiz;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Utility class that loads and plays sounds.
 */

public class SoundPlay {
    /**
     * Static, so each new SoundPlay replaces the pool and map for every instance, releasing the
     * pool it replaces.
     */
    private static SoundPool soundPool;
    private static SparseIntArray soundPoolArray;
    boolean loaded = false;
    public static int[] key = new int[4];



    public SoundPlay(final Context context, int[] array) {
        if (soundPool != null) soundPool.release();
        // At most 3 streams play at once.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
        soundPoolArray = new SparseIntArray(array.length);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        // Set when any sample finishes loading. Until then playSound does nothing.
                        loaded = true;
            }
        });

        for(int i = 0; i<array.length; i++) {
            soundPoolArray.put(key[i], soundPool.load(context, array[i], i + 1));
        }
    }

    /**
     * i is a SoundPool sample id, not an index into the constructor's array. It plays at full
     * volume, without looping, at normal rate.
     */
    public void playSound(Context context, int i) {
        if(loaded) {
            soundPool.play(i, 1f, 1f, 1, 0, 1f);
        }
    }
}
