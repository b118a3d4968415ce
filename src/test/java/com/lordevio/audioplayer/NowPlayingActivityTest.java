/*
 * Exercises the Now Playing screen against a running music service. Each test starts from three
 * songs (a Anchor, b Beacon, c Cove), taps Beacon in the library and opens the screen that tap
 * asks for. ServiceRunner reports the player as the playing file's name and its state, such as "b
 * STARTED". The helpers tap, tapRow and cover read the screen back after phone.run() and an idle.
 * The tests cover the transport buttons and seek bar, favourites and the popup menu, search and
 * the queue tab, turning the screen, and where back leads.
 */
package com.lordevio.audioplayer;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nortatro.controllers.ServiceRunner;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.model.SongModel;
import com.nortatro.phone.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final ServiceRunner phone = new ServiceRunner();
    private ActivityController<NowPlayingActivity> screen;
    private NowPlayingActivity now;

    /** The library's song 1 (Beacon by Beta, album Delta) tapped, and the Now Playing it opens. */
    @Before
    public void setUp() throws Exception {
        ServiceRunner.threeSongs(tmp.getRoot());
        LibraryActivity library = phone.tapSong(1);
        // The library tap only records the intent it would start; Phone.start launches that exact
        // intent, so Now Playing gets the same extras a real tap passes.
        screen = Phone.start(shadowOf(library).getNextStartedActivity());
        now = screen.get();
        Phone.idle(300);
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, passed or failed, to stop the service runner and clear
        // the receivers Browse tracks.
        phone.stop();
        Browse.forgetReceivers();
    }

    /**
     * Reads the service's state from the temporary folder as file name and state, for example "b
     * STARTED".
     */
    private String playing() throws Exception {
        return ServiceRunner.playing(tmp.getRoot());
    }

    private String text(int id) {
        return ((TextView) now.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the view, then calls phone.run() and idles 100, so the service has acted on the click
     * and the screen shows the result before the caller asserts.
     */
    private void tap(int id) {
        now.findViewById(id).performClick();
        phone.run();
        Phone.idle(100);
    }

    /** What the cover shows: Delta's art (embedded in b.mp3), or the no_album_cover image. */
    private String cover() {
        Phone.idle(300);
        // Assumes the image holds a BitmapDrawable; its shadow's description is the text the tests
        // search for no_album_cover.
        BitmapDrawable d = (BitmapDrawable) ((ImageView) now.findViewById(R.id.album_art_now_playing)).getDrawable();
        return shadowOf(d.getBitmap()).getDescription();
    }

    /** Whether the seek bar holder, the heart and the banner are all shown. */
    private boolean playerShown() {
        // All three must be visible; opening search hides the player, so this turns false while
        // search is open.
        return now.findViewById(R.id.seek_bar_holder_now_playing).getVisibility() == View.VISIBLE
                && now.findViewById(R.id.favorite_now_playing).getVisibility() == View.VISIBLE
                && now.findViewById(R.id.adView_now_play_activity).getVisibility() == View.VISIBLE;
    }

    private static void tapRow(ListView list, int position) {
        // Builds the row's view through the adapter rather than reading a laid-out child, so rows
        // the list has not drawn can still be tapped; position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void showsTheSongAndItsControlsDriveTheService() throws Exception {
        // Beacon, song b, is the one the library tap started.
        assertEquals("Beacon", text(R.id.songs_title_now_playing));
        assertEquals("Beta", text(R.id.artist_title_now_playing));
        assertEquals("0:05", text(R.id.song_total_duration_label_now_playing));
        // Advances the main looper by 2.5 seconds; after that the elapsed label must read 0:02 and
        // the bar must stand at 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("0:02", text(R.id.song_current_duration_label_now_playing));
        SeekBar seek = (SeekBar) now.findViewById(R.id.song_progress_bar_now_playing);
        assertEquals(40, seek.getProgress());

        // Play/pause toggles, and resuming must not rewind, so the position after the second tap
        // is at least where the pause left it.
        tap(R.id.play_pause_image_now_playing);
        assertEquals("b PAUSED", playing());
        int pausedAt = ServiceRunner.player().getCurrentPosition();
        tap(R.id.play_pause_image_now_playing);
        assertEquals("b STARTED", playing());
        assertTrue(ServiceRunner.player().getCurrentPosition() >= pausedAt);

        // Fast-forward from b goes to c; two rewinds from c go back through b to a. Cove shows
        // cover art, while Anchor shows the no_album_cover fallback.
        tap(R.id.fast_forward_image_now_playing);
        assertEquals("c STARTED", playing());
        assertEquals("Cove", text(R.id.songs_title_now_playing));
        assertFalse(cover().contains("no_album_cover"));
        tap(R.id.fast_rewind_image_now_playing);
        tap(R.id.fast_rewind_image_now_playing);
        assertEquals("a STARTED", playing());
        assertEquals("Anchor", text(R.id.songs_title_now_playing));
        assertTrue(cover().contains("no_album_cover"));

        // The touch callbacks are called around the new progress as a drag would call them; 60
        // percent of the five-second song shown by the 0:05 label is the 3000 asserted.
        seek.setProgress(60);
        now.onStartTrackingTouch(seek);
        now.onStopTrackingTouch(seek);
        phone.run();
        assertEquals(3000, ServiceRunner.player().getCurrentPosition());

        // Turned, the cover still follows the song: Beacon's art after fast-forward.
        now = screen.recreate().get();
        // Turning the screen keeps Anchor as the song, so fast-forward steps to Beacon.
        tap(R.id.fast_forward_image_now_playing);
        assertEquals("Beacon", text(R.id.songs_title_now_playing));
        assertFalse(cover().contains("no_album_cover"));
    }

    @Test
    public void favouriteAndTheMenuActOnTheShownSong() throws Exception {
        DatabaseHandler db = new DatabaseHandler(now);
        // The dialog's row 0 is expected to be Mine, the playlist made here.
        long mine = db.addPlaylist("Mine", "");
        db.close();
        // The heart toggles: the first click adds Beacon to favourites and the second removes it,
        // each checked through a fresh DatabaseHandler.
        now.findViewById(R.id.favorite_now_playing).performClick();
        db = new DatabaseHandler(now);
        ArrayList<SongModel> favourites = db.getFavoriteSongs();
        db.close();
        assertEquals(1, favourites.size());
        assertEquals("Beacon", favourites.get(0).getTitle());
        now.findViewById(R.id.favorite_now_playing).performClick();
        db = new DatabaseHandler(now);
        assertEquals(0, db.getFavoriteSongs().size());
        db.close();

        now.findViewById(R.id.more_button_now_playing).performClick();
        // The menu the more button opens is read from the activity's private popup field by
        // reflection, so its items can be fired without showing it.
        Field field = NowPlayingActivity.class.getDeclaredField("popup");
        field.setAccessible(true);
        PopupMenu menu = (PopupMenu) field.get(now);
        menu.getMenu().performIdentifierAction(R.id.add_to_playlist_now_playing, 0);
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_playlists_now_playing_activity), 0);
        db = new DatabaseHandler(now);
        ArrayList<SongModel> listed = db.getUsersPlaylistSongs(mine);
        db.close();
        assertEquals(1, listed.size());
        assertEquals("Beacon", listed.get(0).getTitle());

        // Go to album and go to artist start screens keyed by the shown song's album, Delta, and
        // artist, Beta; starting each checks that it does not finish at once.
        menu.getMenu().performIdentifierAction(R.id.go_to_album_now_playing, 0);
        Intent album = shadowOf(now).getNextStartedActivity();
        assertEquals("Delta", album.getStringExtra("ALBUMS_TITLE"));
        assertFalse(Phone.<AlbumsSongsActivity>start(album).get().isFinishing());
        menu.getMenu().performIdentifierAction(R.id.go_to_artist_now_playing, 0);
        Intent artist = shadowOf(now).getNextStartedActivity();
        assertEquals("Beta", artist.getStringExtra("ARTIST_TITLE"));
        assertFalse(Phone.<ArtistDetailsActivity>start(artist).get().isFinishing());
    }

    @Test
    public void searchResultsAndTheSongListTabPlayTheTappedSong() throws Exception {
        now.findViewById(R.id.search_button_now_playing_activity).performClick();
        ((EditText) now.findViewById(R.id.search_input_now_playing_activity)).setText("Cov");
        ListView results = (ListView) now.findViewById(R.id.search_list_of_songs_now_playing);
        assertEquals(1, results.getAdapter().getCount());
        tapRow(results, 0);
        phone.run();
        Phone.idle(100);
        assertEquals("c STARTED", playing());
        assertEquals("Cove", text(R.id.songs_title_now_playing));
        // Playing a result closes search and brings the player back.
        assertTrue(playerShown());
        // The icon opens search again, and closing it with the icon shows the player too.
        now.findViewById(R.id.search_button_now_playing_activity).performClick();
        assertEquals(View.VISIBLE, now.findViewById(R.id.search_input_now_playing_activity).getVisibility());
        assertFalse(playerShown());
        now.findViewById(R.id.search_button_now_playing_activity).performClick();
        assertTrue(playerShown());

        ((ViewPager) now.findViewById(R.id.viewpager_now_playing_activity)).setCurrentItem(1);
        Phone.idle(100);
        tapRow((ListView) now.findViewById(R.id.list_of_songs_now_playing), 0);
        phone.run();
        Phone.idle(100);
        assertEquals("a STARTED", playing());
        assertEquals("Anchor", text(R.id.songs_title_now_playing));

        // The queue changes on another screen (album Delta: Beacon, Cove); back here, the tab
        // lists it and its last row plays Cove.
        screen.pause();
        AlbumsSongsActivity album = Browse.open(AlbumsSongsActivity.class, "STARTED_FROM", "", "ALBUMS_TITLE", "Delta");
        Browse.tap((ListView) album.findViewById(R.id.songs_list_albums_songs_activity), 0);
        phone.run();
        // The tab is read only after resume, so it has to pick up the queue changed while the
        // screen was paused.
        screen.resume();
        ListView tab = (ListView) now.findViewById(R.id.list_of_songs_now_playing);
        assertEquals(2, tab.getAdapter().getCount());
        tapRow(tab, 1);
        phone.run();
        assertEquals("c STARTED", playing());

        // Opened afresh, search opened with nothing typed, then turned: search reopens.
        screen = Phone.start(new Intent(now, NowPlayingActivity.class));
        screen.get().findViewById(R.id.search_button_now_playing_activity).performClick();
        now = screen.recreate().get();
        assertEquals(View.VISIBLE, now.findViewById(R.id.search_input_now_playing_activity).getVisibility());
        assertEquals(View.VISIBLE, now.findViewById(R.id.search_list_of_songs_now_playing).getVisibility());
        // It lists the whole queue, and a row plays its own song.
        ListView turned = (ListView) now.findViewById(R.id.search_list_of_songs_now_playing);
        assertEquals(2, turned.getAdapter().getCount());
        tapRow(turned, 0);
        phone.run();
        assertEquals("b STARTED", playing());
        // With a term typed, the turned list keeps its result, and its row plays it.
        now.findViewById(R.id.search_button_now_playing_activity).performClick();
        ((EditText) now.findViewById(R.id.search_input_now_playing_activity)).setText("Cov");
        now = screen.recreate().get();
        turned = (ListView) now.findViewById(R.id.search_list_of_songs_now_playing);
        assertEquals(1, turned.getAdapter().getCount());
        tapRow(turned, 0);
        phone.run();
        assertEquals("c STARTED", playing());
    }

    /** How many album-art tabs still listen to the service's broadcasts. */
    private int albumArtTabsListening() throws Exception {
        int n = 0;
        // Reads LocalBroadcastManager's private mReceivers map through Browse.field and counts the
        // receivers whose class is nested in NowPlayAlbumArtTabActivity.
        for (Object r : ((Map<?, ?>) Browse.field(LocalBroadcastManager.getInstance(now), "mReceivers")).keySet()) {
            n += r.getClass().getEnclosingClass() == NowPlayAlbumArtTabActivity.class ? 1 : 0;
        }
        return n;
    }

    @Test
    public void backReturnsWhereTheUserCameFromOrOpensTheLibrary() throws Exception {
        // When the screen is opened with the library's extras, back only finishes it and starts
        // nothing.
        now.findViewById(R.id.back_button_now_playing).performClick();
        assertTrue(now.isFinishing());
        assertNull(shadowOf(now).getNextStartedActivity());
        // Closed, its album-art tab no longer listens.
        screen.pause().stop().destroy();
        assertEquals(0, albumArtTabsListening());

        // Opened by the notification's body, which carries no extras.
        now = Phone.<NowPlayingActivity>start(new Intent(now, NowPlayingActivity.class)).get();
        assertEquals("Beacon", text(R.id.songs_title_now_playing));
        now.findViewById(R.id.back_button_now_playing).performClick();
        assertEquals(LibraryActivity.class.getName(), shadowOf(now).getNextStartedActivity().getComponent().getClassName());

        // With the library and the queue empty, it opens with no song.
        DatabaseHandler db = new DatabaseHandler(now);
        db.deleteAllSongs();
        db.deleteAllSelectedSongs();
        db.close();
        now = Phone.<NowPlayingActivity>start(new Intent(now, NowPlayingActivity.class)).get();
        Phone.idle(100);
        assertEquals("", text(R.id.songs_title_now_playing));
    }
}
