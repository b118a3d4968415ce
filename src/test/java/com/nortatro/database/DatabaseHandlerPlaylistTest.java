/*
 * Checks user playlists in DatabaseHandler. Before each test three songs are stored and the
 * default playlists are created. The single test then creates, fills, renames and deletes two user
 * playlists, asserting ids, contents and order at each step.
 */
package com.nortatro.database;

import com.nortatro.model.PlaylistModel;
import com.nortatro.model.SongModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerPlaylistTest {

    /**
     * B holds an apostrophe; the asserts below show such a path is stored and matched like the
     * others.
     */
    private static final String A = "/music/a.mp3", B = "/music/it's.mp3", C = "/music/c.mp3";

    private DatabaseHandler db;

    @Before
    public void setUp() {
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        ArrayList<SongModel> songs = new ArrayList<>();
        for (String path : new String[]{A, B, C}) {
            SongModel song = new SongModel();
            song.setSongPath(path);
            // Drops the seven-character prefix /music/, so /music/a.mp3 gets the title a.mp3.
            song.setTitle(path.substring(7));
            songs.add(song);
        }
        db.addSongs(songs);
        db.createDefaultPlaylists();
    }

    @After
    public void tearDown() {
        db.close();
    }

    private String titles(ArrayList<SongModel> songs) {
        ArrayList<String> titles = new ArrayList<>();
        for (SongModel s : songs) {
            titles.add(s.getTitle());
        }
        return titles.toString();
    }

    @Test
    public void userPlaylistsAreKeptApartFromTheDefaultsAndFromEachOther() {
        long road = db.addPlaylist("Road", "");
        long night = db.addPlaylist("Night", "d");
        ArrayList<String> names = new ArrayList<>();
        for (PlaylistModel p : db.getCustomPlaylists()) {
            names.add(p.getId() + " " + p.getName());
        }
        // Ids 5 and 6 follow the defaults, and getCustomPlaylists lists only user playlists, in id
        // order.
        assertEquals("[5 Road, 6 Night]", names.toString());

        db.addSongsToPlaylist(road, new ArrayList<>(Arrays.asList(C, "/gone.mp3", A)));
        db.addSongsToPlaylist(night, new ArrayList<>(Arrays.asList(B)));
        // /gone.mp3 is not a stored song and is left out; C and A keep their given order.
        assertEquals("[c.mp3, a.mp3]", titles(db.getUsersPlaylistSongs(road)));
        db.addSongsToPlaylist(road, new ArrayList<>(Arrays.asList(B)));
        // Road now holds only B, so this call replaces the list rather than appending to it.
        assertEquals(Arrays.asList(B), db.getAllPlaylistsSongs(road));

        // The call returns 1 for a song already present and 0 when it adds one, here A at the end.
        assertEquals(1, db.addSongToPlaylist(night, B));
        assertEquals(0, db.addSongToPlaylist(night, A));
        assertEquals("[it's.mp3, a.mp3]", titles(db.getUsersPlaylistSongs(night)));

        db.editPlaylist("Dawn", "x", (int) night);
        assertEquals("Dawn", db.getCustomPlaylists().get(1).getName());
        // Deleting road also removes its songs. Night keeps its two, leaving four defaults plus
        // night.
        db.deletePlaylist((int) road);
        assertEquals(0, db.getAllPlaylistsSongs(road).size());
        assertEquals(2, db.getAllPlaylistsSongs(night).size());
        assertEquals(5, db.getAllPlaylists().size());
    }
}
