/*
 * Checks the recent-activity screen against a library of two four-second songs scanned from a
 * temporary folder before each test. The first test marks one song as just played in the database.
 * It then expects the song list and album grid in most-recent-first order and checks the intents
 * their taps start. The second queues both songs, recreates the screen as a turn of the phone
 * would, and expects exactly one counted play after a song change.
 */
package com.lordevio.audioplayer;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.nortatro.database.DatabaseHandler;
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

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecentActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Songs.write(tmp.getRoot(), "h", 4, "Harbour", "Beta", "Bay", "1");
        Songs.write(tmp.getRoot(), "l", 4, "Lighthouse", "Alpha", "Shore", "1");
        Browse.scan(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        Browse.forgetReceivers();
    }

    @Test
    public void recentSongPlaysAndRecentAlbumOpens() throws Exception {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Lighthouse, on album Shore, is the only song given a now-playing date, so it leads both
        // lists: songs Lighthouse then Harbour, albums Shore then Bay.
        db.addNowPlayDate(db.getSongByNameInPath("l.mp3"));
        db.close();

        RecentActivity screen = Browse.open(RecentActivity.class);
        ListView songs = (ListView) screen.findViewById(R.id.songs_list_recent_activity);
        assertEquals(Arrays.asList("Lighthouse", "Harbour"), Browse.texts(songs, R.id.recent_song_list_view_item_title));
        // Index 1 is Harbour, and the position passed to Now Playing is that same list index, 1.
        Browse.tap(songs, 1);
        assertEquals("Harbour", Browse.played().getTitle());
        assertEquals(1, Browse.started(screen, NowPlayingActivity.class).getIntExtra("SONG_POSITION", -1));

        GridView albums = (GridView) screen.findViewById(R.id.albums_grid_view_recent_activity);
        List<String> titles = Browse.texts(albums, R.id.album_title);
        assertEquals(Arrays.asList("Shore", "Bay"), titles);
        // Each album tile must open its own album's song list, titled with the text shown on the
        // tile.
        for (int i = 0; i < titles.size(); i++) {
            Browse.tap(albums, i);
            assertEquals(titles.get(i), Browse.started(screen, AlbumsSongsActivity.class).getStringExtra("ALBUMS_TITLE"));
        }
    }

    @Test
    public void aTurnedScreenCountsTheNextSongOnce() throws Exception {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addSelectedSongs(db.getAllSongs());
        db.close();

        Phone.start(new Intent(RuntimeEnvironment.getApplication(), RecentActivity.class)).recreate();
        assertEquals(1, Browse.playsAfterSongChange(1));
    }
}
