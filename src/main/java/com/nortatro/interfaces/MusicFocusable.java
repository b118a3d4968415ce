package com.nortatro.interfaces;

/**
 * Receives audio focus changes; mustResume tells the listener whether playback should continue
 * once focus returns.
 */
public interface MusicFocusable {

    void onGainedAudioFocus();

    void onLostAudioFocus(boolean mustResume);
}
