/*
 * Exercises MusicService under Robolectric through a ServiceRunner that taps songs and runs the
 * intents the app sends. The tests cover notification buttons, the library's now-playing strip,
 * and track end under order, repeat and shuffle. They also cover audio focus changes, the
 * headphones-unplugged broadcast and its setting, and playback errors. State is checked through
 * ServiceRunner.playing strings such as "b STARTED", "none" and "? IDLE", the issongplayinggeneral
 * flag, and queue positions in default SharedPreferences. queue() rewrites the selected-songs
 * table to shrink or restore the queue mid-play, and the main looper is advanced so track ends
 * fire.
 */
package com.nortatro.controllers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lordevio.audioplayer.LibraryActivity;
import com.lordevio.audioplayer.NowPlayingActivity;
import com.lordevio.audioplayer.R;
import com.lordevio.audioplayer.SettingsActivity;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.model.SongModel;
import com.nortatro.phone.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final ServiceRunner phone = new ServiceRunner();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Going by the asserts, these are Anchor, Beacon and Cove with stems a, b and c. A
        // six-second idle ends each of them.
        ServiceRunner.threeSongs(tmp.getRoot());
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private String playing() throws Exception {
        return ServiceRunner.playing(tmp.getRoot());
    }

    private boolean flag() {
        // An unset flag reads as false.
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("issongplayinggeneral", false);
    }

    /** The notification last posted, its big view applied as the shade shows it. */
    private View shade() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 is read. apply with a null parent inflates its RemoteViews so
        // their views can be found and clicked.
        return shadowOf(nm).getNotification(1).bigContentView.apply(app, null);
    }

    /** Taps a notification button: its PendingIntent starts the service, which the phone runs. */
    private void press(int id) {
        // The shade is re-inflated on every press, so the button comes from the latest
        // notification.
        shade().findViewById(id).performClick();
        phone.run();
    }

    /** How many notifications are posted. */
    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /** Makes these songs the queue. */
    private void queue(ArrayList<SongModel> songs) {
        DatabaseHandler db = new DatabaseHandler(app);
        // The table is cleared before adding, so it holds exactly these songs in list order.
        db.deleteAllSelectedSongs();
        db.addSelectedSongs(songs);
        db.close();
    }

    @Test
    public void tappedSongPlaysWithANotificationWhoseButtonsDriveTheService() throws Exception {
        // Index 1 is b, Beacon by Beta.
        phone.tapSong(1);
        assertEquals("b STARTED", playing());
        Notification n = shadowOf(phone.service).getLastForegroundNotification();
        // The collapsed and big layouts must both show the title and artist.
        for (View v : new View[]{n.contentView.apply(app, null), n.bigContentView.apply(app, null)}) {
            assertEquals("Beacon", ((TextView) v.findViewById(R.id.song_title_notification)).getText().toString());
            assertEquals("Beta", ((TextView) v.findViewById(R.id.artist_title_notification)).getText().toString());
        }
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Three seconds of play come first, so the resumed position can be checked as 3000 give or
        // take 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        press(R.id.play_pause_notification);
        assertEquals("b PAUSED", playing());
        assertFalse(flag());
        // The notification reposted after pause still names Beacon by Beta.
        assertEquals("Beacon", ((TextView) shade().findViewById(R.id.song_title_notification)).getText().toString());
        assertEquals("Beta", ((TextView) shade().findViewById(R.id.artist_title_notification)).getText().toString());
        press(R.id.play_pause_notification);
        assertEquals("b STARTED", playing());
        assertEquals(3000, ServiceRunner.player().getCurrentPosition(), 100);
        assertTrue(flag());
        press(R.id.fast_forward_notification);
        assertEquals("c STARTED", playing());
        assertFalse(shadowOf(phone.service).isForegroundStopped()); // a later track stays in the foreground
        // Two rewinds go from c to b and then to a.
        press(R.id.fast_rewind_notification);
        press(R.id.fast_rewind_notification);
        assertEquals("a STARTED", playing());
        // Close stops playback, clears phone.service, lowers the flag and leaves no notification
        // posted.
        press(R.id.close_button_notification);
        assertEquals("none", playing());
        assertNull(phone.service);
        assertFalse(flag());
        assertEquals(0, notifications());

        // Previous with an empty selection plays the first song and stores its position.
        DatabaseHandler db = new DatabaseHandler(app);
        // all keeps the full queue so it can be shrunk and restored later.
        ArrayList<SongModel> all = db.getAllSelectedSongs();
        db.deleteAllSelectedSongs();
        db.close();
        Intent previous = new Intent(app, MusicService.class).setAction(MusicService.PREVIOUS_SONG_INTERNAL);
        phone.run(previous);
        assertEquals("a STARTED", playing());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("musicservicesongposition", -1));
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("songpositionnowplaying", -1));
        // From the fourth song of a queue that shrank to two, previous plays the last one.
        queue(new ArrayList<>(all.subList(0, 2)));
        // Stored index 3 lies past a two-song queue with indices 0 and 1; previous yields b, which
        // is index 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("songpositionnowplaying", 3).commit();
        phone.run(previous);
        assertEquals("b STARTED", playing());
        // A queue emptied while a song plays: at the song's end playback stops.
        db = new DatabaseHandler(app);
        db.deleteAllSelectedSongs();
        db.close();
        // Six seconds runs past b's end while the queue is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("none", playing());
        assertFalse(flag());
    }

    @Test
    public void nowPlayingStripStepsFromTheSongStoredAtEachPress() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("issongloaded", true).commit();
        LibraryActivity library = phone.tapSong(0);
        // The tap's Now Playing intent is taken off the queue, so the later read returns the
        // strip's own.
        shadowOf(library).getNextStartedActivity();
        DatabaseHandler db = new DatabaseHandler(app);
        ArrayList<SongModel> all = db.getAllSelectedSongs();
        db.close();

        // Presses quicker than the service: each steps from the song the one before chose.
        library.findViewById(R.id.fast_forward_button_library).performClick();
        library.findViewById(R.id.fast_forward_button_library).performClick();
        assertEquals("Cove", ((TextView) library.findViewById(R.id.song_title_library)).getText().toString());
        phone.run();
        assertEquals("c STARTED", playing());
        // From c, two rewinds land on a.
        library.findViewById(R.id.fast_rewind_button_library).performClick();
        library.findViewById(R.id.fast_rewind_button_library).performClick();
        phone.run();
        assertEquals("a STARTED", playing());
        // Next, pause, the strip and play: Now Playing and the service get the song skipped to.
        library.findViewById(R.id.fast_forward_button_library).performClick();
        library.findViewById(R.id.play_pause_button_library).performClick();
        library.findViewById(R.id.fragment_container).performClick();
        Intent now = shadowOf(library).getNextStartedActivity();
        assertEquals(1, now.getIntExtra("SONG_POSITION", -1));
        assertFalse(now.getBooleanExtra("IS_SONG_PLAYING", true));
        library.findViewById(R.id.play_pause_button_library).performClick();
        List<Intent> sent = shadowOf(app).getAllStartedServices();
        assertEquals("Beacon", ((SongModel) sent.get(sent.size() - 1).getSerializableExtra("SONG")).getTitle());
        phone.run();
        assertEquals("b STARTED", playing());

        // The queue shrinks to its first song while the third plays: previous, and next, play it.
        library.findViewById(R.id.fast_forward_button_library).performClick();
        phone.run();
        queue(new ArrayList<>(all.subList(0, 1)));
        library.findViewById(R.id.fast_rewind_button_library).performClick();
        phone.run();
        assertEquals("a STARTED", playing());
        // With all three songs restored and a playing, previous wraps from index 0 to c at index
        // 2.
        queue(all);
        library.findViewById(R.id.fast_rewind_button_library).performClick();
        phone.run();
        assertEquals("c STARTED", playing());
        // With the queue cut to one song again, next from index 2 plays a.
        queue(new ArrayList<>(all.subList(0, 1)));
        library.findViewById(R.id.fast_forward_button_library).performClick();
        phone.run();
        assertEquals("a STARTED", playing());
    }

    @Test
    public void trackEndPlaysTheNextSongInOrderRepeatOrShuffleAndTellsTheScreens() throws Exception {
        LibraryActivity library = phone.tapSong(1);
        // Now Playing is started from the tap's intent so that its title can follow track changes.
        NowPlayingActivity now = Phone.<NowPlayingActivity>start(shadowOf(library).getNextStartedActivity()).get();
        TextView title = (TextView) now.findViewById(R.id.songs_title_now_playing);
        assertEquals("Beacon", title.getText().toString());

        // Each six-second idle ends the current song: b goes to c, then c wraps to a.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("c STARTED", playing());
        assertEquals("Cove", title.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("a STARTED", playing());
        assertEquals("Anchor", title.getText().toString());

        // With repeat on, a plays again after it ends.
        now.findViewById(R.id.repeat_song_now_playing).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("a STARTED", playing());

        // The second repeat click turns repeat off before shuffle goes on.
        now.findViewById(R.id.repeat_song_now_playing).performClick();
        now.findViewById(R.id.shuffle_list_now_playing).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        int position = PreferenceManager.getDefaultSharedPreferences(app).getInt("musicservicesongposition", -1);
        DatabaseHandler db = new DatabaseHandler(app);
        String song = db.getAllSelectedSongs().get(position).getTitle();
        db.close();
        // The stored position indexes both the queue and "abc", so position 1 expects "b STARTED"
        // and the title of queue entry 1.
        assertEquals("abc".charAt(position) + " STARTED", playing());
        assertEquals(song, title.getText().toString());
        // Shuffle reaches the last song of the queue too.
        for (int i = 0; i < 40 && !playing().startsWith("c "); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        }
        assertEquals("c STARTED", playing());
    }

    @Test
    public void audioFocusLossPausesOrDucksAndItsReturnResumes() throws Exception {
        phone.tapSong(0);
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the last focus request is called directly.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;

        // A transient loss pauses, and a regained focus resumes at full volume 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals("a PAUSED", playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("a STARTED", playing());
        assertEquals(1.0f, shadowOf(ServiceRunner.player()).getLeftVolume(), 0);
        // Ducking keeps playing at MusicService.DUCK_VOLUME, and regaining focus sets 1.0 again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals("a STARTED", playing());
        assertEquals(MusicService.DUCK_VOLUME, shadowOf(ServiceRunner.player()).getLeftVolume(), 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, shadowOf(ServiceRunner.player()).getLeftVolume(), 0);
        // A permanent loss pauses.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("a PAUSED", playing());
    }

    @Test
    public void unpluggedHeadphonesPauseUnlessTheSettingSaysOtherwise() throws Exception {
        phone.tapSong(0);
        // The broadcast is delivered when the main looper idles, and phone.run then runs the
        // service request that follows.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        phone.run();
        assertEquals("a PAUSED", playing());
        assertEquals("Headphones disconnected", ShadowToast.getTextOfLatestToast());

        // The settings label is checked before its checkbox is clicked on.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Keep playing when headphones are disconnected", ((TextView) settings.findViewById(
                R.id.headphones_disconnected_label_settings_activity)).getText().toString());
        CheckBox keepPlaying = (CheckBox) settings.findViewById(R.id.headphones_disconnected_value_settings_activity);
        keepPlaying.performClick();
        assertTrue(keepPlaying.isChecked());
        // With the setting on, b keeps playing through the same broadcast.
        phone.tapSong(1);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        phone.run();
        assertEquals("b STARTED", playing());
    }

    @Test
    public void aSongThatCannotPlayStopsQuietlyAndTheNextTapPlays() throws Exception {
        phone.tapSong(0);
        // A player error stops playback and shows the toast message.
        shadowOf(ServiceRunner.player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("none", playing());
        assertEquals("Something is wrong with file you trying to play.", ShadowToast.getTextOfLatestToast());
        // Close still removes the service and its notification after an error.
        press(R.id.close_button_notification);
        assertNull(phone.service);
        assertEquals(0, notifications());

        // A file gone from the card: setDataSource throws as the phone's player would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(tmp.getRoot(), "b.mp3").getAbsolutePath()),
                new IOException("No such file"));
        phone.tapSong(1);
        assertEquals("? IDLE", playing()); // nothing set, nothing playing
        // The failed tap does not block the next one: c starts.
        phone.tapSong(2);
        assertEquals("c STARTED", playing());
    }
}
