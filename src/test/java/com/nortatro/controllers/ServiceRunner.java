package com.nortatro.controllers;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the MusicService intents that the app started, on one service instance, as the phone
 * would (a service that stopped itself is destroyed, and the next intent creates a new one).
 */
public final class ServiceRunner {

    public MusicService service;
    private int startId;

    /** Runs each started service intent in turn, then lets the main looper run. */
    public MusicService run() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            run(intent);
        }
        return service;
    }

    /** Runs one intent (from the app, or from a notification's PendingIntent). */
    public MusicService run(Intent intent) {
        if (service == null) {
            service = Robolectric.buildService(MusicService.class, intent).create().get();
        }
        service.onStartCommand(intent, 0, ++startId);
        shadowOf(Looper.getMainLooper()).idle();
        if (shadowOf(service).isStoppedBySelf()) {
            service.onDestroy();
            service = null;
        }
        return service;
    }

    /** MusicService's static player (null once released). */
    public static MediaPlayer player() throws Exception {
        Field f = MusicService.class.getDeclaredField("player");
        f.setAccessible(true);
        return (MediaPlayer) f.get(null);
    }

    /** Sends STOP, so the static player does not outlive the test. */
    public void stop() {
        if (service != null) {
            run(new Intent(RuntimeEnvironment.getApplication(), MusicService.class).setAction(MusicService.ACTION_STOP));
        }
    }
}
