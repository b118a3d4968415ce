package com.nortatro.controllers;

import android.content.Context;
import android.media.AudioManager;

import com.nortatro.interfaces.MusicFocusable;

/**
 * Encapsulates all the logic related to audio focus.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager mAM;
    MusicFocusable mFocusable;

    /**
     * Constructs a new instance. Always use this constructor to instantiate
     * AudioFocusHelper.
     *
     * @param ctx       Your current Context.
     * @param focusable MusicFocusable object.
     */
    public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
        // The AudioManager is looked up once here and reused for every later request and abandon
        // call.
        mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    /**
     * Requests audio focus
     *
     * @return True if audio focus was granted, false otherwise.
     */
    public boolean requestFocus() {
        // Focus is requested for the music stream with a permanent gain, so a false return means
        // playback should not start.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Abandons audio focus
     *
     * @return True if audio focus was abandoned, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean abandonFocus() {
        // Passing this same listener is what identifies the earlier request to the AudioManager.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A null focusable makes every focus change a no-op, and no other state is kept here.
        if (mFocusable != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    mFocusable.onGainedAudioFocus();
                    break;
                // Transient and permanent loss are both reported as "cannot duck", so the two
                // cases are handled alike downstream.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    mFocusable.onLostAudioFocus(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    mFocusable.onLostAudioFocus(true);
                    break;
                // Transient gains are ignored, so only a full AUDIOFOCUS_GAIN triggers
                // onGainedAudioFocus.
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                default:
                    break;
            }
        }
    }
}
