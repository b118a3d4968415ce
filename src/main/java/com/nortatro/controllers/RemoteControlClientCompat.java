package com.nortatro.controllers;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

/**
 * The platform's RemoteControlClient under the name MusicService uses; MusicService only calls
 * setPlaybackState with the RemoteControlClient.PLAYSTATE_* values.
 */
public class RemoteControlClientCompat extends RemoteControlClient {

    public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
        super(mediaButtonIntent);
    }
}
