/*
 * Drives SongsActivity under Robolectric against three songs scanned from a temporary folder. It
 * covers sorting by title, artist, album and duration, with the stored sort mode, and search. It
 * also covers tapping a row to play the list from there, shuffle-all, and the row play button with
 * its equalizer marker. The row menu is tested for playlists, favourites, artist and album, along
 * with a screen recreated while search is open. setUp writes the songs, stores title sort and
 * starts the screen; the Browse calls read row texts, tap rows, pick popup items and return the
 * intents the screen sent. tearDown runs a STOP intent for MusicService and forgets receivers
 * after every test.
 */
package com.lordevio.audioplayer;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.model.SongModel;
import com.nortatro.phone.Phone;
import com.nortatro.phone.Songs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongsActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The controller is kept so a test can recreate the activity. screen and list always refer to
     * the first instance.
     */
    private ActivityController<SongsActivity> controller;
    private SongsActivity screen;
    private ListView list;

    @After
    public void tearDown() throws Exception {
        // This runs even when a test never started playback.
        Browse.run(new Intent(RuntimeEnvironment.getApplication(), MusicService.class).setAction("STOP"));
        Browse.forgetReceivers();
    }

    @Before
    public void setUp() throws Exception {
        // artist order L H A, title A H L, album H A L, duration A L H
        Songs.write(tmp.getRoot(), "h", 8, "Harbour", "Beta", "Bay", "1");
        // The number argument orders as the duration sort expects: Anchor 3, Lighthouse 5, Harbour
        // 8. Artist order Alpha, Beta, Gamma gives Lighthouse, Harbour, Anchor, and album order
        // Bay, Coast, Shore gives Harbour, Anchor, Lighthouse.
        Songs.write(tmp.getRoot(), "l", 5, "Lighthouse", "Alpha", "Shore", "1");
        Songs.write(tmp.getRoot(), "a", 3, "Anchor", "Gamma", "Coast", "1");
        Browse.scan(tmp.getRoot());
        // Title sort is stored before the screen starts, so the first listing already being A H L
        // shows that the stored mode is read at start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("songsortmode", "songsortmodebytitle").commit();
        controller = Phone.start(new Intent(RuntimeEnvironment.getApplication(), SongsActivity.class)
                .putExtra("STARTED_FROM", ""));
        // The screen is idled once before its list is read.
        Browse.idle();
        screen = controller.get();
        list = (ListView) screen.findViewById(R.id.songs_songs_list);
    }

    private List<String> titles() {
        // Reads each row's title text in the order the list shows it.
        return Browse.texts(list, R.id.song_list_view_item_title);
    }

    private static List<String> queue() {
        // Returns the titles of the selected-songs table in stored order, opening and closing its
        // own handler on each call.
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        List<String> titles = new ArrayList<>();
        for (SongModel s : db.getAllSelectedSongs()) {
            titles.add(s.getTitle());
        }
        db.close();
        return titles;
    }

    private void sort(int item) throws Exception {
        // Opens the sort popup and picks the given item. The popup is reached through the screen
        // here, but through the adapter for row menus.
        screen.findViewById(R.id.sort_button_songs).performClick();
        Browse.pick(screen, "popup", item);
    }

    @Test
    public void listsInStoredSortSortsAndSearchesByTitle() throws Exception {
        assertEquals(Arrays.asList("Anchor", "Harbour", "Lighthouse"), titles());
        sort(R.id.sort_by_artist);
        assertEquals(Arrays.asList("Lighthouse", "Harbour", "Anchor"), titles());
        sort(R.id.sort_by_album);
        assertEquals(Arrays.asList("Harbour", "Anchor", "Lighthouse"), titles());
        sort(R.id.sort_by_duration);
        assertEquals(Arrays.asList("Anchor", "Lighthouse", "Harbour"), titles());
        // The last pick is also written to songsortmode.
        assertEquals("songsortmodebyduration", PreferenceManager.getDefaultSharedPreferences(screen)
                .getString("songsortmode", ""));

        screen.findViewById(R.id.search_button_songs_activity).performClick();
        ((EditText) screen.findViewById(R.id.search_input_songs_activity)).setText("HOUSE");
        assertEquals(Arrays.asList("Lighthouse"), titles());
    }

    @Test
    public void tapPlaysTheListFromThatSongAndShuffleAllPlaysOneOfThem() throws Exception {
        // In title order, row 1 is Harbour.
        Browse.tap(list, 1);
        Intent play = Browse.playRequest();
        assertEquals("Harbour", ((SongModel) play.getSerializableExtra("SONG")).getTitle());
        Browse.run(play);
        // player is read with get(null), which works only because the field is static.
        Field player = MusicService.class.getDeclaredField("player");
        player.setAccessible(true);
        ShadowMediaPlayer shadow = shadowOf((MediaPlayer) player.get(null));
        // The service loaded h.mp3, the file written for stem h.
        assertEquals(DataSource.toDataSource(new File(tmp.getRoot(), "h.mp3").getAbsolutePath()), shadow.getDataSource());
        // STARTED is awaited with a limit of 5000 rather than asserted at once.
        assertTrue(Browse.until(() -> shadow.getState() == ShadowMediaPlayer.State.STARTED, 5000));
        // The whole displayed list becomes the queue in title order, and Now Playing gets
        // Harbour's index 1 within it.
        assertEquals(Arrays.asList("Anchor", "Harbour", "Lighthouse"), queue());
        assertEquals(1, Browse.started(screen, NowPlayingActivity.class).getIntExtra("SONG_POSITION", -1));

        screen.findViewById(R.id.shuffle_button_songs_activity).performClick();
        // The shuffled song is random, so the test checks only that it belongs to the queue. The
        // queue keeps all three songs and the shuffle flag is stored as true.
        assertTrue(queue().contains(Browse.played().getTitle()));
        assertEquals(3, queue().size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("nowplayingisshuffleengaged", false));
        // Taking the started intent again checks that shuffle opens Now Playing too.
        Browse.started(screen, NowPlayingActivity.class);
    }

    @Test
    public void aScreenTurnedWithSearchOpenCountsASongChangeOnce() {
        Browse.tap(list, 1);
        screen.findViewById(R.id.search_button_songs_activity).performClick();
        // Nothing typed: the turned screen has no list to refresh; the one before it is gone.
        controller.recreate();
        Browse.idle();
        // Expecting 1 means the destroyed instance does not count the same song change a second
        // time.
        assertEquals(1, Browse.playsAfterSongChange(1));
    }

    @Test
    public void rowPlayButtonPlaysInPlaceAndMovesTheEqualizer() {
        // The row play button plays in place and leaves the queue as the full title-ordered list.
        Browse.row(list, 0).findViewById(R.id.play_button_song_list_item).performClick();
        assertEquals("Anchor", Browse.played().getTitle());
        Browse.row(list, 2).findViewById(R.id.play_button_song_list_item).performClick();
        assertEquals("Lighthouse", Browse.played().getTitle());
        assertEquals(Arrays.asList("Anchor", "Harbour", "Lighthouse"), queue());
        // After Lighthouse plays, row 0's equalizer hides and row 2's shows. Row 2's play button
        // becomes INVISIBLE, not GONE, so the row keeps its layout.
        assertEquals(View.GONE, Browse.row(list, 0).findViewById(R.id.equalizer_view).getVisibility());
        assertEquals(View.VISIBLE, Browse.row(list, 2).findViewById(R.id.equalizer_view).getVisibility());
        assertEquals(View.INVISIBLE, Browse.row(list, 2).findViewById(R.id.play_button_song_list_item).getVisibility());

        // Row 0 reused for Harbour, whose path row 1 already holds: its button marks Harbour.
        list.getAdapter().getView(1, Browse.row(list, 0), list).findViewById(R.id.play_button_song_list_item).performClick();
        SongModel played = Browse.played();
        assertEquals("Harbour", played.getTitle());
        assertEquals(played.getSongPath(), PreferenceManager.getDefaultSharedPreferences(screen)
                .getString("previouslyclickedsonglistitem", ""));
    }

    @Test
    public void rowMenuAddsToPlaylistAndFavouritesAndGoesToArtistAndAlbum() throws Exception {
        DatabaseHandler db = new DatabaseHandler(screen);
        // Road is added before the menu opens, and the dialog's first row is tapped as Road.
        db.addPlaylist("Road", "");
        db.close();
        Object adapter = list.getAdapter();
        // Two passes add Harbour to Road. The first toast reports it added, and the second reports
        // it already in the playlist.
        for (int i = 0; i < 2; i++) {
            Browse.row(list, 1).findViewById(R.id.more_button_song_item).performClick();
            Browse.pick(adapter, "popup", R.id.add_to_playlist_now_playing);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView playlists = (ListView) dialog.findViewById(R.id.custom_playlists_now_playing_activity);
            Browse.tap(playlists, 0);
            // The expected text joins the two strings around " Road ", spaces included.
            String expected = i == 0
                    ? screen.getString(R.string.now_playing_activity_song_added_to) + " Road "
                    + screen.getString(R.string.now_playing_activity_playlist)
                    : screen.getString(R.string.now_playing_activity_song_already_in_playlist);
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }

        Browse.row(list, 1).findViewById(R.id.more_button_song_item).performClick();
        Browse.pick(adapter, "popup", R.id.add_remove_from_favorites_now_playing);
        db = new DatabaseHandler(screen);
        // One favourites toggle leaves Harbour as the only favourite.
        assertEquals(Arrays.asList("Harbour"), titlesOf(db.getFavoriteSongs()));
        db.close();

        Browse.row(list, 1).findViewById(R.id.more_button_song_item).performClick();
        Browse.pick(adapter, "popup", R.id.go_to_artist_now_playing);
        // Go to artist carries Harbour's artist Beta, and go to album carries its album Bay.
        assertEquals("Beta", Browse.started(screen, ArtistDetailsActivity.class).getStringExtra("ARTIST_TITLE"));
        Browse.row(list, 1).findViewById(R.id.more_button_song_item).performClick();
        Browse.pick(adapter, "popup", R.id.go_to_album_now_playing);
        assertEquals("Bay", Browse.started(screen, AlbumsSongsActivity.class).getStringExtra("ALBUMS_TITLE"));
    }

    private static List<String> titlesOf(List<SongModel> songs) {
        // This is the same title extraction as queue(), but for any list of songs.
        List<String> titles = new ArrayList<>();
        for (SongModel s : songs) {
            titles.add(s.getTitle());
        }
        return titles;
    }
}
