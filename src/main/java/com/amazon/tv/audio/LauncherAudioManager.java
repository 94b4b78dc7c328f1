package com.amazon.tv.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Plays the UI's feedback sounds through the system sound effects.
 */
public class LauncherAudioManager {
    private AudioManager mAudioManager;

    public LauncherAudioManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void playErrorSound() {
        play(AudioManager.FX_KEYPRESS_INVALID);
    }

    public void playBackNavigationSound() {
        play(AudioManager.FX_KEYPRESS_RETURN);
    }

    public void playSuccessSound(Context context) {
        play(AudioManager.FX_KEYPRESS_STANDARD);
    }

    /** Releases the audio service; later calls play nothing. */
    public void cleanupAudioContext() {
        mAudioManager = null;
    }

    private void play(int effect) {
        if (mAudioManager != null) {
            mAudioManager.playSoundEffect(effect);
        }
    }
}
