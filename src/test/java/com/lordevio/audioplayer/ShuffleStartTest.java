/*
 * Checks, under Robolectric, that shuffle buttons on the library, songs, album, artist and
 * playlist screens start one consistent song. Each check taps a shuffle control through the
 * shuffle helper. After every tap the helper rereads the stored queue position, the next started
 * service intent and the next started activity intent. It then compares all three against the
 * selected-songs table. setUp writes four songs so that lists of three songs and lists of one song
 * are both exercised, and tearDown stops the shared ServiceRunner.
 */
package com.lordevio.audioplayer;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.nortatro.controllers.ServiceRunner;
import com.nortatro.controllers.SongManager;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shuffle start in the six places that offer it: the song sent to the service, the stored
 * position and the position given to Now Playing must name the same song.
 */
@RunWith(RobolectricTestRunner.class)
public class ShuffleStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The last test runs the captured service intent through this runner; tearDown stops it after
     * each test.
     */
    private final ServiceRunner phone = new ServiceRunner();
    /**
     * These hold the last service and Now Playing intents that shuffle captured, so the one-song
     * check at the end can start that activity and run that request.
     */
    private Intent service, now;

    @Before
    public void setUp() throws Exception {
        // Three songs are by Alpha on album Coast with tracks 1 to 3, and one is by Beta on Delta.
        // The Alpha and Coast lists therefore have three entries, while the Beta and Delta lists
        // have one.
        Songs.write(tmp.getRoot(), "a", 5, "Anchor", "Alpha", "Coast", "1");
        Songs.write(tmp.getRoot(), "b", 5, "Beacon", "Alpha", "Coast", "2");
        Songs.write(tmp.getRoot(), "c", 5, "Cove", "Alpha", "Coast", "3");
        Songs.write(tmp.getRoot(), "d", 5, "Dune", "Beta", "Delta", "1");
        Phone.setUp(tmp.getRoot());
        new SongManager(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Taps shuffle until the roll gives position 1 or the wanted one (a list of three or more) or
     * once (a list of one, which must store 0); each time the service and Now Playing must get that
     * position's song. Returns the last position stored.
     */
    private int shuffle(Activity screen, View button) {
        // With 1 as the wanted position, a three-song list stops as soon as the middle song is
        // rolled.
        return shuffle(screen, button, 1);
    }

    private int shuffle(Activity screen, View button, int wanted) {
        int stored;
        // This caps the loop. If each roll picks evenly among three positions, missing the wanted
        // one 60 times running has odds of (2/3)^60, about 3 in 10^11.
        int taps = 0;
        do {
            button.performClick();
            // With -1 as the default, a missing write fails at selected.get(-1) instead of
            // passing.
            stored = PreferenceManager.getDefaultSharedPreferences(screen).getInt("musicservicesongposition", -1);
            // getNextStartedService and getNextStartedActivity remove the intent they return, so
            // each pass sees only the intents from its own tap.
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            now = shadowOf(screen).getNextStartedActivity();
            // The queue is read after the tap, so the stored position is checked against the queue
            // as that tap left it.
            DatabaseHandler db = new DatabaseHandler(screen);
            ArrayList<SongModel> selected = db.getAllSelectedSongs();
            db.close();
            // Song paths are compared, so a separate SongModel instance naming the same file still
            // matches.
            assertEquals(selected.get(stored).getSongPath(), ((SongModel) service.getSerializableExtra("SONG")).getSongPath());
            assertEquals(stored, now.getIntExtra("SONG_POSITION", -1));
            // A one-song list can never reach wanted 1, so it returns after a single tap, and
            // stored must be 0 there.
            if (selected.size() == 1) {
                return stored;
            }
        } while (stored != wanted && ++taps < 60);
        // After 60 misses the last roll is returned, and the caller's assertEquals then fails.
        return stored;
    }

    private static <T extends Activity> T open(Class<T> type, String key, String value) {
        // For SongsActivity the key passed is STARTED_FROM itself, so both puts write the same
        // empty value.
        T screen = Robolectric.buildActivity(type, new Intent().putExtra(key, value).putExtra("STARTED_FROM", "")).setup().get();
        Phone.idle(200);
        return screen;
    }

    @Test
    public void libraryAndSongsScreenShuffleStartTheStoredSong() {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        Phone.idle(300);
        // The songs tab lists all four songs, and the loop must hit position 1.
        assertEquals(1, shuffle(library, library.findViewById(R.id.shuffle_button_songs_fragment)));

        ((ViewPager) library.findViewById(R.id.viewpager_library_activity)).setCurrentItem(2);
        Phone.idle(200);
        ListView artists = (ListView) library.findViewById(R.id.artists_list_artist_fragment);
        // Row views are built straight from the adapter. Row 0 gives a three-song list and row 1 a
        // one-song list, matching the Alpha and Beta counts.
        View alpha = artists.getAdapter().getView(0, null, artists);
        assertEquals(1, shuffle(library, alpha.findViewById(R.id.shuffle_all_artist_item_view)));
        // Wanting 2 checks that the last position of the three also agrees, not only the middle
        // one.
        assertEquals(2, shuffle(library, alpha.findViewById(R.id.shuffle_all_artist_item_view), 2));
        View beta = artists.getAdapter().getView(1, null, artists);
        // Beta has only Dune, so the helper returns after one tap with 0.
        assertEquals(0, shuffle(library, beta.findViewById(R.id.shuffle_all_artist_item_view)));

        SongsActivity songs = open(SongsActivity.class, "STARTED_FROM", "");
        assertEquals(1, shuffle(songs, songs.findViewById(R.id.shuffle_button_songs_activity)));
    }

    @Test
    public void albumArtistAndPlaylistShuffleStartTheStoredSong() {
        AlbumsSongsActivity coast = open(AlbumsSongsActivity.class, "ALBUMS_TITLE", "Coast");
        // Coast and Alpha each hold Anchor, Beacon and Cove, while Beta holds only Dune.
        assertEquals(1, shuffle(coast, coast.findViewById(R.id.shuffle_button_songs_activity)));
        ArtistDetailsActivity alpha = open(ArtistDetailsActivity.class, "ARTIST_TITLE", "Alpha");
        assertEquals(1, shuffle(alpha, alpha.findViewById(R.id.shuffle_button_artist_details_activity)));
        ArtistDetailsActivity beta = open(ArtistDetailsActivity.class, "ARTIST_TITLE", "Beta");
        assertEquals(0, shuffle(beta, beta.findViewById(R.id.shuffle_button_artist_details_activity)));

        // Favourites: Dune alone, then with Anchor and Beacon.
        DatabaseHandler db = new DatabaseHandler(coast);
        // The songs are read once and flagged in place. The flag carries into the second round, so
        // Dune stays a favourite when Anchor and Beacon join it.
        ArrayList<SongModel> all = db.getAllSongs();
        db.close();
        for (int n : new int[]{1, 3}) {
            for (SongModel song : all) {
                // When n is 1 only Dune is marked. When n is 3 every title but Cove is marked,
                // giving three favourites, so the loop must reach position 1.
                if (n == 1 ? song.getTitle().equals("Dune") : !song.getTitle().equals("Cove")) {
                    song.setIsInFavorites(true);
                    db = new DatabaseHandler(coast);
                    db.changeSong(song, false);
                    db.close();
                }
            }
            PlaylistDetailsActivity list = open(PlaylistDetailsActivity.class, "PL_NAME", "Favorite songs");
            // Expected results: 0 from a one-song favourites list and 1 from the three-song list.
            assertEquals(n == 1 ? 0 : 1, shuffle(list, list.findViewById(R.id.shuffle_songs_playlist_details)));
        }

        // One song: once Now Playing is open and the service has told the screens, the strip's
        // next button plays it again.
        ActivityController<AlbumsSongsActivity> delta = Robolectric.buildActivity(AlbumsSongsActivity.class,
                new Intent().putExtra("ALBUMS_TITLE", "Delta").putExtra("STARTED_FROM", "")).setup();
        // Delta holds only Dune. The controller is kept so the screen can be paused and resumed
        // below.
        assertEquals(0, shuffle(delta.get(), delta.get().findViewById(R.id.shuffle_button_songs_activity)));
        // The Now Playing intent and service request from that tap are started and run, so Dune is
        // playing before the strip is used.
        Phone.start(now);
        phone.run(service);
        Phone.idle(200);
        // The screen is paused and resumed after the service has run, so it resumes with playback
        // already under way.
        delta.pause().resume();
        delta.get().findViewById(R.id.fast_forward_button_albums_songs).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // With a single song, next from position 0 lands on position 0 again.
        assertEquals("Dune", ((SongModel) next.getSerializableExtra("SONG")).getTitle());
    }
}
