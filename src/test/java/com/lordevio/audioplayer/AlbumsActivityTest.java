package com.lordevio.audioplayer;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatro.database.DatabaseHandler;
import com.nortatro.phone.LastFmServer;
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

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlbumsActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LastFmServer lastFm;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        Songs.write(music, "h", 8, "Harbour", "Beta", "Bay", "1");
        Songs.write(music, "j", 4, "Jetty", "Beta", "Bay", "2");
        Songs.write(music, "l", 5, "Lighthouse", "Alpha", "Shore", "1");
        Songs.write(music, "a", 3, "Anchor", "Gamma", "Coast", "1");
        Browse.scan(music);
        // Last.fm knows Bay's cover; Shore's art is added to the media store by the tests.
        File images = tmp.newFolder("images");
        Browse.png(new File(images, "Bay.png"), 37);
        lastFm = new LastFmServer(images);
        lastFm.start();
        
    }

    @After
    public void tearDown() throws Exception {
        lastFm.stop();
        Browse.forgetReceivers();
    }

    /** Gives Shore album art in the media store, as the phone's scanner would. */
    private void addShoreArt() throws Exception {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"album_id"}, "album = ?",
                new String[]{"Shore"}, null);
        c.moveToFirst();
        ContentValues art = new ContentValues();
        art.put("album_id", c.getLong(0));
        c.close();
        art.put("_data", Browse.png(tmp.newFile("shore.png"), 53).getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://media/external/audio/albumart"), art);
    }

    private static String mediaStoreArt(String album) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"album_art"}, "album = ?",
                new String[]{album}, null);
        String art = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return art;
    }

    private static ImageView cover(GridView grid, int position) {
        return (ImageView) grid.getChildAt(position).findViewById(R.id.albums_image);
    }

    private GridView gridByTitle() throws Exception {
        AlbumsActivity screen = Browse.open(AlbumsActivity.class, "STARTED_FROM", "");
        GridView grid = (GridView) screen.findViewById(R.id.albums_grid_view_albums_activity);
        screen.findViewById(R.id.sort_button_albums).performClick();
        Browse.pick(screen, "popup", R.id.sort_by_title_albums_menu);
        assertEquals(Arrays.asList("Bay", "Coast", "Shore"), Browse.texts(grid, R.id.album_title));
        Browse.row(grid, 0);
        return grid;
    }

    @Test
    public void gridShowsLastFmCoverSavesItAndShowsMediaStoreArt() throws Exception {
        AlbumsActivity screen = Browse.open(AlbumsActivity.class, "STARTED_FROM", "");
        final GridView grid = (GridView) screen.findViewById(R.id.albums_grid_view_albums_activity);
        final int bay = Browse.texts(grid, R.id.album_title).indexOf("Bay");
        Browse.row(grid, 0);
        assertTrue(Browse.until(() -> Browse.shownWidth(cover(grid, bay)) == 37, 10000));
        assertTrue(Browse.until(() -> mediaStoreArt("Bay") != null, 10000));
        assertTrue(new File(mediaStoreArt("Bay")).isFile());

        // Next time Bay's cover comes from the media store, without Last.fm, and so does Shore's.
        lastFm.stop();
        addShoreArt();
        final GridView again = gridByTitle();
        assertTrue(Browse.until(() -> Browse.shownWidth(cover(again, 0)) == 37
                && Browse.shownWidth(cover(again, 2)) == 53, 10000));
    }

    @Test
    public void lastFmCoverShowsInTheCellThatFetchedIt() throws Exception {
        // The cover cannot be saved (a file stands where its folder goes): only the fetch shows it.
        new File(Environment.getExternalStorageDirectory(), "albumthumbs").createNewFile();
        AlbumsActivity screen = Browse.open(AlbumsActivity.class, "STARTED_FROM", "");
        final GridView grid = (GridView) screen.findViewById(R.id.albums_grid_view_albums_activity);
        final int bay = Browse.texts(grid, R.id.album_title).indexOf("Bay");
        Browse.row(grid, 0);
        assertTrue(Browse.until(() -> Browse.shownWidth(cover(grid, bay)) == 37, 10000));

        // The cell bound to Bay again and at once to Coast, which has no art: Bay's cover, which
        // lands later, gives way to the placeholder.
        int coast = Browse.texts(grid, R.id.album_title).indexOf("Coast");
        grid.getAdapter().getView(bay, grid.getChildAt(bay), grid);
        grid.getAdapter().getView(coast, grid.getChildAt(bay), grid);
        final Drawable bound = cover(grid, bay).getDrawable();
        assertTrue(Browse.until(() -> cover(grid, bay).getDrawable() != bound
                && Browse.shownWidth(cover(grid, bay)) != 37, 10000));
    }

    @Test
    public void sortsSearchesAndATapOpensTheAlbum() throws Exception {
        ActivityController<AlbumsActivity> controller = Phone.start(new Intent(
                RuntimeEnvironment.getApplication(), AlbumsActivity.class).putExtra("STARTED_FROM", ""));
        Browse.idle();
        AlbumsActivity screen = controller.get();
        GridView grid = (GridView) screen.findViewById(R.id.albums_grid_view_albums_activity);
        screen.findViewById(R.id.sort_button_albums).performClick();
        Browse.pick(screen, "popup", R.id.sort_by_artist_albums_menu);
        assertEquals(Arrays.asList("Shore", "Bay", "Coast"), Browse.texts(grid, R.id.album_title));
        screen.findViewById(R.id.sort_button_albums).performClick();
        Browse.pick(screen, "popup", R.id.sort_by_title_albums_menu);
        assertEquals(Arrays.asList("Bay", "Coast", "Shore"), Browse.texts(grid, R.id.album_title));
        // Turned, the screen keeps its sort.
        screen = controller.recreate().get();
        Browse.idle();
        grid = (GridView) screen.findViewById(R.id.albums_grid_view_albums_activity);
        assertEquals(Arrays.asList("Bay", "Coast", "Shore"), Browse.texts(grid, R.id.album_title));
        Browse.tap(grid, 1);
        assertEquals("Coast", Browse.started(screen, AlbumsSongsActivity.class).getStringExtra("ALBUMS_TITLE"));

        screen.findViewById(R.id.search_button_albums_activity).performClick();
        ((EditText) screen.findViewById(R.id.search_input_albums_activity)).setText("or");
        assertEquals(Arrays.asList("Shore"), Browse.texts(grid, R.id.album_title));
        Browse.tap(grid, 0);
        assertEquals("Shore", Browse.started(screen, AlbumsSongsActivity.class).getStringExtra("ALBUMS_TITLE"));
    }

    @Test
    public void aClosedAlbumsScreenNoLongerCountsASongChange() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addSelectedSongs(db.getAllSongs());
        db.close();
        Intent[] screens = {new Intent(RuntimeEnvironment.getApplication(), AlbumsActivity.class).putExtra("STARTED_FROM", ""),
                new Intent(RuntimeEnvironment.getApplication(), AlbumsSongsActivity.class)
                        .putExtra("STARTED_FROM", "Albums").putExtra("ALBUMS_TITLE", "Bay")};
        for (int i = 0; i < screens.length; i++) {
            Phone.start(screens[i]).pause().stop().destroy();
            ActivityController<?> again = Phone.start(screens[i]);
            Browse.idle();
            assertEquals(i + 1, Browse.playsAfterSongChange(i));
            again.pause().stop().destroy();
        }
    }

    @Test
    public void albumSongsShowDetailsCoverAndPlay() throws Exception {
        addShoreArt();
        final AlbumsSongsActivity screen = Browse.open(AlbumsSongsActivity.class,
                "STARTED_FROM", "Albums", "ALBUMS_TITLE", "Shore");
        assertEquals("Shore", ((TextView) screen.findViewById(R.id.album_title_albums_songs_activity)).getText().toString());
        assertEquals("Alpha", ((TextView) screen.findViewById(R.id.artist_title_albums_songs_activity)).getText().toString());
        assertTrue(Browse.until(() -> Browse.shownWidth((ImageView) screen.findViewById(R.id.album_art_albums_songs_activity)) > 0
                && Browse.shownWidth((ImageView) screen.findViewById(R.id.album_image_albums_songs_activity)) > 0, 10000));

        AlbumsSongsActivity bay = Browse.open(AlbumsSongsActivity.class, "STARTED_FROM", "Albums", "ALBUMS_TITLE", "Bay");
        assertEquals(screen.getString(R.string.num_of_tracks_albums_details_activity) + " 2",
                ((TextView) bay.findViewById(R.id.number_of_tracks_albums_songs_activity)).getText().toString());
        String length = ((TextView) bay.findViewById(R.id.length_albums_songs_activity)).getText().toString();
        assertEquals(screen.getString(R.string.time_albums_details_activity) + " 00:12", length);
        ListView songs = (ListView) bay.findViewById(R.id.songs_list_albums_songs_activity);
        List<String> titles = Browse.texts(songs, R.id.song_list_view_item_title);
        assertEquals(2, titles.size());
        Browse.tap(songs, 1);
        assertEquals(titles.get(1), Browse.played().getTitle());
        assertEquals(1, Browse.started(bay, NowPlayingActivity.class).getIntExtra("SONG_POSITION", -1));

        bay.findViewById(R.id.shuffle_button_songs_activity).performClick();
        assertTrue(titles.contains(Browse.played().getTitle()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(bay).getBoolean("nowplayingisshuffleengaged", false));
        assertNotNull(Browse.started(bay, NowPlayingActivity.class));
    }
}
