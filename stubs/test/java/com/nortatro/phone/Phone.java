/*
 * Stand-in for the phone around the app under Robolectric: the media store filled from a music
 * folder, MediaPlayer durations read from the files, the answer to the storage permission request,
 * and the start of the activity that the app asked for, as the phone's launcher and activity
 * manager would do.
 */
package com.nortatro.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public final class Phone {

    private Phone() {
    }

    /** Fills the media store from the folder and tells MediaPlayer each file's duration. */
    public static MediaStoreProvider setUp(File musicDir) {
        MediaStoreProvider store = MediaStoreProvider.install(musicDir);
        Cursor c = store.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "duration"}, null, null, null);
        while (c.moveToNext()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
        }
        c.close();
        return store;
    }

    /** Answers the activity's last permission request with allow or deny, as the user would. */
    public static void answerPermissions(Activity activity, boolean allow) {
        // The phone's permission controller takes the request that the activity started.
        shadowOf(activity).getNextStartedActivity();
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            if (allow) {
                shadowOf(activity.getApplication()).grantPermissions(permissions[i]);
            }
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(
                shadowOf(activity).getLastRequestedPermission().requestCode, permissions, results);
    }

    /**
     * Runs the main looper (background tasks finish on their own threads) until the activity has
     * asked for another activity, or the time is up; returns that intent, or null.
     */
    public static Intent waitForStartedActivity(Activity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        } while (next == null && System.currentTimeMillis() < end);
        return next;
    }

    /** Runs the main looper for a while, so that background tasks and their results come in. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Starts the activity that the intent names, as the phone's activity manager does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Only the new activity is brought up. The one that asked stays resumed and the
            // intent's flags go unused, whereas the phone's activity manager pauses the caller and
            // applies the flags.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
