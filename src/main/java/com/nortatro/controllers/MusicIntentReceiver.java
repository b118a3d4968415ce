/*
 * Reacts to the audio-becoming-noisy broadcast by showing a short toast. If stored preferences say
 * a song is playing and the headphones-disconnected flag is unset, it also starts MusicService
 * with a PAUSE action.
 */
package com.nortatro.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.lordevio.audioplayer.R;

public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent.getAction().equals(
                android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Toast.makeText(ctx, ctx.getResources().getString(R.string.headphones_disconnected), Toast.LENGTH_SHORT).show();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
            boolean areHeadphonesDisconnected = pref.getBoolean("headphonesdisconnctedcalue", false);
            boolean isSongPlaying = pref.getBoolean("issongplayinggeneral", false);
            // Both flags come from default shared preferences and read as false when missing, so
            // nothing is paused until the song-playing flag has been written as true.
            if (!areHeadphonesDisconnected && isSongPlaying) {
                Intent mIntent = new Intent(ctx, MusicService.class);
                mIntent.setAction("PAUSE");
                ctx.startService(mIntent);
            }
        }
    }
}
