package com.nortatro.interfaces;

/**
 * Receives audio focus changes; canDuck tells the listener whether it may keep playing at a low
 * volume while another app holds focus.
 */
public interface MusicFocusable {

    void onGainedAudioFocus();

    void onLostAudioFocus(boolean canDuck);
}
