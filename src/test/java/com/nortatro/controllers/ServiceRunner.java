package com.nortatro.controllers;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import com.lordevio.audioplayer.LibraryActivity;
import com.lordevio.audioplayer.R;
import com.nortatro.phone.Phone;
import com.nortatro.phone.Songs;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the MusicService intents that the app started, on one service instance, as the phone
 * would (a service that stopped itself is destroyed, and the next intent creates a new one).
 */
public final class ServiceRunner {

    public MusicService service;
    /**
     * Counts across service instances, so each onStartCommand gets a new id.
     */
    private int startId;

    /**
     * Writes a, b, c (Anchor/Alpha/Coast, Beacon/Beta/Delta, Cove/Gamma/Delta; b carries album
     * art) and scans them into the app's library.
     */
    public static void threeSongs(File dir) throws Exception {
        Songs.write(dir, "a", 5, "Anchor", "Alpha", "Coast", "1");
        Songs.write(dir, "b", 5, "Beacon", "Beta", "Delta", "1");
        Songs.write(dir, "c", 5, "Cove", "Gamma", "Delta", "2");
        AudioFile audio = AudioFileIO.read(new File(dir, "b.mp3"));
        // Resolved against the working directory, so the tests must run from the module folder.
        audio.getTag().setField(ArtworkFactory.createArtworkFromFile(new File("src/main/res/mipmap/ic_launcher.png")));
        audio.commit();
        Phone.setUp(dir);
        // The scan runs in SongManager's constructor; the instance is dropped.
        new SongManager(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Opens the library, taps the song at the position and runs the service; returns the library. */
    public LibraryActivity tapSong(int position) {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        Phone.idle(300);
        ListView list = (ListView) library.findViewById(R.id.songs_songs_list_fragment);
        // The position is passed as the item id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // With Robolectric the click only queues the start intent; run() delivers it.
        run();
        return library;
    }

    /** Runs each started service intent in turn, then lets the main looper run. */
    public MusicService run() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Polls again each turn, so intents started during a run are handled too.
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
        // Lets posted main-looper work run before the stop check.
        shadowOf(Looper.getMainLooper()).idle();
        if (shadowOf(service).isStoppedBySelf()) {
            // Robolectric does not destroy a service that stopped itself, so it is done here; the
            // next intent creates a new one.
            service.onDestroy();
            service = null;
        }
        return service;
    }

    /** MusicService's static player (null once released). */
    public static MediaPlayer player() throws Exception {
        // Private static field, so reflection and get(null).
        Field f = MusicService.class.getDeclaredField("player");
        f.setAccessible(true);
        return (MediaPlayer) f.get(null);
    }

    /** The playing file's name and the player's state, e.g. "b STARTED" ("none" without a player). */
    public static String playing(File dir) throws Exception {
        MediaPlayer player = player();
        if (player == null) {
            return "none";
        }
        String name = "?";
        for (File f : dir.listFiles()) {
            // No match leaves the name "?".
            if (DataSource.toDataSource(f.getAbsolutePath()).equals(shadowOf(player).getDataSource())) {
                name = f.getName().replace(".mp3", "");
            }
        }
        return name + " " + shadowOf(player).getState();
    }

    /** Sends STOP, so the static player does not outlive the test. */
    public void stop() {
        if (service != null) {
            // Sending STOP with no service would create one just to stop it.
            run(new Intent(RuntimeEnvironment.getApplication(), MusicService.class).setAction(MusicService.ACTION_STOP));
        }
    }
}
