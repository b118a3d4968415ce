/*
 * Builds a small music folder in a temporary directory, hands it to MediaStoreProvider, then
 * constructs SongManager on a bare activity and reads back what DatabaseHandler holds. Each test
 * gathers titles or names into a TreeSet, so the asserted strings come out sorted whatever order
 * the database returns rows in.
 */
package com.nortatro.controllers;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.nortatro.database.DatabaseHandler;
import com.nortatro.model.AlbumModel;
import com.nortatro.model.ArtistModel;
import com.nortatro.model.PlaylistModel;
import com.nortatro.model.SongModel;
import com.nortatro.phone.MediaStoreProvider;
import com.nortatro.phone.Songs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SongManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The lengths 3, 8, 9 and 4 seconds feed the minimum-duration test, and two songs share
        // each album, so only two album rows are expected.
        Songs.write(tmp.getRoot(), "a1", 3, "Morning", "Alpha", "First Light", "1");
        Songs.write(tmp.getRoot(), "a2", 8, "Noon", "Alpha", "First Light", "2");
        Songs.write(tmp.getRoot(), "b1", 9, "Dusk", "Beta", "Late Hours", "1");
        // Artist and track are null, so neither tag is written; the scan test expects this song
        // under the artist Unknown.
        Songs.write(tmp.getRoot(), "untagged", 4, "Nameless", null, "Late Hours", null);
        MediaStoreProvider.install(tmp.getRoot());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void scanFillsSongsAlbumsArtistsAndDefaultPlaylists() {
        // Constructing SongManager runs the scan; nothing else is called before the database is
        // read.
        new SongManager(activity);

        DatabaseHandler db = new DatabaseHandler(activity);
        ArrayList<SongModel> songs = db.getAllSongs();
        Set<String> titles = new TreeSet<>();
        for (SongModel s : songs) {
            titles.add(s.getTitle() + "/" + s.getArtist() + "/" + s.getAlbum());
        }
        assertEquals("[Dusk/Beta/Late Hours, Morning/Alpha/First Light, Nameless/Unknown/Late Hours, "
                + "Noon/Alpha/First Light]", titles.toString());

        Set<String> albums = new TreeSet<>();
        for (AlbumModel a : db.getAllAlbums()) {
            albums.add(a.getTitle());
        }
        assertEquals("[First Light, Late Hours]", albums.toString());

        Set<String> artists = new TreeSet<>();
        for (ArtistModel a : db.getAllArtists()) {
            artists.add(a.getTitle());
        }
        assertEquals("[Alpha, Beta, Unknown]", artists.toString());

        Set<String> playlists = new TreeSet<>();
        for (PlaylistModel p : db.getAllPlaylists()) {
            playlists.add(p.getName());
        }
        // The test creates no playlists itself, so these four come from the scan.
        assertEquals("[Favorite songs, Most played songs, Recently added, Recently played]",
                playlists.toString());
        db.close();
    }

    @Test
    public void minimumDurationLeavesShortSongsOut() {
        // With the limit on and set to 7, Morning (3 s) and Nameless (4 s) are dropped while Noon
        // (8 s) and Dusk (9 s) are kept.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("minsongdurationcb", true).putInt("minsongdurationtime", 7).apply();

        new SongManager(activity);

        DatabaseHandler db = new DatabaseHandler(activity);
        Set<String> titles = new TreeSet<>();
        for (SongModel s : db.getAllSongs()) {
            titles.add(s.getTitle());
        }
        db.close();
        assertEquals("[Dusk, Noon]", titles.toString());
    }
}
