package com.lordevio.audioplayer;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArtistsActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LastFmServer lastFm;
    private File cache;

    @Before
    public void setUp() throws Exception {
        // Alpha's songs: title B C D, album D C B, duration C D B; albums by duration M A Z.
        File music = tmp.newFolder("music");
        Songs.write(music, "d", 5, "Dawn", "Alpha", "Aurora", "1");
        Songs.write(music, "b", 12, "Bloom", "Alpha", "Zenith", "1");
        Songs.write(music, "c", 3, "Crest", "Alpha", "Meadow", "1");
        Songs.write(music, "e", 4, "Echo", "Beta", "Harbor", "1");
        Browse.scan(music);
        // Alpha's image is cached by an earlier run; Last.fm knows Beta's.
        cache = new File(Environment.getExternalStorageDirectory(), "MusicPlayerData");
        Browse.png(new File(cache, "Alpha"), 41);
        File images = tmp.newFolder("images");
        Browse.png(new File(images, "Beta.png"), 29);
        lastFm = new LastFmServer(images);
        lastFm.start();
    }

    @After
    public void tearDown() throws Exception {
        lastFm.stop();
        Browse.forgetReceivers();
    }

    private static ImageView image(ListView list, int position) {
        return (ImageView) list.getChildAt(position).findViewById(R.id.artist_image_artist_item_view);
    }

    @Test
    public void artistRowsShowImagesAndCountsSearchOpenAndShuffle() throws Exception {
        ArtistsActivity screen = Browse.open(ArtistsActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.artists_list_artist_activity);
        assertEquals(Arrays.asList("Alpha", "Beta"), Browse.texts(list, R.id.artist_title_artist_item_view));
        assertEquals(Arrays.asList("3 " + screen.getString(R.string.albums_activity_title), "1 "
                + screen.getString(R.string.albums_activity_title)), Browse.texts(list, R.id.number_of_albums_artist_item_view));
        assertEquals(Arrays.asList("3 " + screen.getString(R.string.songs_activity_title), "1 "
                + screen.getString(R.string.songs_activity_title)), Browse.texts(list, R.id.number_of_songs_artist_item_view));
        Browse.row(list, 0);
        assertTrue(Browse.until(() -> Browse.shownWidth(image(list, 0)) == 41
                && Browse.shownWidth(image(list, 1)) == 29, 10000));
        assertTrue(Browse.until(() -> new File(cache, "Beta").isFile(), 10000));

        Browse.row(list, 0).findViewById(R.id.shuffle_all_artist_item_view).performClick();
        assertTrue(Arrays.asList("Dawn", "Bloom", "Crest").contains(Browse.played().getTitle()));
        Browse.started(screen, NowPlayingActivity.class);

        Browse.tap(list, 1);
        assertEquals("Beta", Browse.started(screen, ArtistDetailsActivity.class).getStringExtra("ARTIST_TITLE"));
        screen.findViewById(R.id.search_button_artist_activity).performClick();
        ((EditText) screen.findViewById(R.id.search_input_artist_activity)).setText("lph");
        assertEquals(Arrays.asList("Alpha"), Browse.texts(list, R.id.artist_title_artist_item_view));
        assertEquals(Arrays.asList("3 " + screen.getString(R.string.songs_activity_title)),
                Browse.texts(list, R.id.number_of_songs_artist_item_view));
        Browse.tap(list, 0);
        assertEquals("Alpha", Browse.started(screen, ArtistDetailsActivity.class).getStringExtra("ARTIST_TITLE"));
        screen.findViewById(R.id.search_button_artist_activity).performClick();
        assertEquals(Arrays.asList("3 " + screen.getString(R.string.albums_activity_title), "1 "
                + screen.getString(R.string.albums_activity_title)), Browse.texts(list, R.id.number_of_albums_artist_item_view));
    }

    @Test
    public void searchTurnedOpenCanBeClosedAndClosedScreensNoLongerCountASongChange() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addSelectedSongs(db.getAllSongs());
        db.close();
        ActivityController<ArtistsActivity> artists = Phone.start(new Intent(RuntimeEnvironment.getApplication(), ArtistsActivity.class));
        artists.get().findViewById(R.id.show_search_artist).performClick();
        artists.recreate();
        Browse.idle();
        assertEquals(View.VISIBLE, artists.get().findViewById(R.id.search_button_artist_activity).getVisibility());
        assertEquals(1, Browse.playsAfterSongChange(0));
        artists.pause().stop().destroy();

        Intent alpha = new Intent(RuntimeEnvironment.getApplication(), ArtistDetailsActivity.class)
                .putExtra("STARTED_FROM", "").putExtra("ARTIST_TITLE", "Alpha");
        Phone.start(alpha).pause().stop().destroy();
        Phone.start(alpha);
        Browse.idle();
        assertEquals(2, Browse.playsAfterSongChange(1));
    }

    @Test
    public void lastFmPictureShowsInTheRowThatFetchedIt() throws Exception {
        // Beta's picture cannot be cached (a folder stands where its temporary file goes): only
        // the fetch shows it.
        Browse.png(new File(cache, "Beta.part/keep"), 1);
        ArtistsActivity screen = Browse.open(ArtistsActivity.class);
        final ListView list = (ListView) screen.findViewById(R.id.artists_list_artist_activity);
        Browse.row(list, 0);
        assertTrue(Browse.until(() -> Browse.shownWidth(image(list, 1)) == 29, 10000));
    }

    private static ArtistDetailsActivity details(String artist) {
        return Browse.open(ArtistDetailsActivity.class, "STARTED_FROM", "", "ARTIST_TITLE", artist);
    }

    private static List<String> songs(ArtistDetailsActivity screen) {
        return Browse.texts((ListView) screen.findViewById(R.id.songs_list_artists_songs_tab_activity),
                R.id.song_list_view_item_title);
    }

    private static List<String> albums(ArtistDetailsActivity screen) {
        return Browse.texts((GridView) screen.findViewById(R.id.albums_grid_view_artist_albums_tab_activity),
                R.id.album_title);
    }

    private static void sort(ArtistDetailsActivity screen, int item) throws Exception {
        screen.findViewById(R.id.sort_artist_details).performClick();
        Browse.pick(screen, "popup", item);
    }

    @Test
    public void detailsShowCountsCachedImageTabsSortsAndShuffle() throws Exception {
        ActivityController<ArtistDetailsActivity> controller = Phone.start(new Intent(RuntimeEnvironment.getApplication(),
                ArtistDetailsActivity.class).putExtra("STARTED_FROM", "").putExtra("ARTIST_TITLE", "Alpha"));
        Browse.idle();
        final ArtistDetailsActivity screen = controller.get();
        assertEquals(screen.getString(R.string.songs_artist_details_activity) + " 3   "
                + screen.getString(R.string.albums_artist_details_activity) + " 3",
                ((TextView) screen.findViewById(R.id.details_artist_details_activity)).getText().toString());
        assertTrue(Browse.until(() -> Browse.shownWidth(
                (ImageView) screen.findViewById(R.id.artist_image_artist_details_activity)) == 41, 10000));

        assertEquals(Arrays.asList("Bloom", "Crest", "Dawn"), songs(screen));
        sort(screen, R.id.sort_by_album_artist_songs);
        assertEquals(Arrays.asList("Dawn", "Crest", "Bloom"), songs(screen));
        sort(screen, R.id.sort_by_duration_artist_songs);
        assertEquals(Arrays.asList("Crest", "Dawn", "Bloom"), songs(screen));
        sort(screen, R.id.sort_by_title_artist_songs);
        assertEquals(Arrays.asList("Bloom", "Crest", "Dawn"), songs(screen));
        ListView songList = (ListView) screen.findViewById(R.id.songs_list_artists_songs_tab_activity);
        Browse.tap(songList, 1);
        assertEquals("Crest", Browse.played().getTitle());
        assertEquals(1, Browse.started(screen, NowPlayingActivity.class).getIntExtra("SONG_POSITION", -1));

        ((ViewPager) screen.findViewById(R.id.viewpager_artist_details_activity)).setCurrentItem(1);
        Browse.idle();
        sort(screen, R.id.sort_by_duration_artist_albums);
        assertEquals(Arrays.asList("Meadow", "Aurora", "Zenith"), albums(screen));
        sort(screen, R.id.sort_by_title_artist_albums);
        assertEquals(Arrays.asList("Aurora", "Meadow", "Zenith"), albums(screen));
        Browse.tap((GridView) screen.findViewById(R.id.albums_grid_view_artist_albums_tab_activity), 2);
        assertEquals("Zenith", Browse.started(screen, AlbumsSongsActivity.class).getStringExtra("ALBUMS_TITLE"));

        screen.findViewById(R.id.shuffle_button_artist_details_activity).performClick();
        assertTrue(Arrays.asList("Dawn", "Bloom", "Crest").contains(Browse.played().getTitle()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("nowplayingisshuffleengaged", false));
        Browse.started(screen, NowPlayingActivity.class);

        // A refresh (sent on resume) keeps the songs' sort, on the screen turned after it too.
        ((ViewPager) screen.findViewById(R.id.viewpager_artist_details_activity)).setCurrentItem(0);
        Browse.idle();
        sort(screen, R.id.sort_by_duration_artist_songs);
        controller.pause().resume();
        Browse.idle();
        ArtistDetailsActivity turned = controller.recreate().get();
        Browse.idle();
        assertEquals(Arrays.asList("Crest", "Dawn", "Bloom"), songs(turned));
    }

    @Test
    public void secondArtistShowsLastFmImageAndSortsAfterTheFirstScreenIsGone() throws Exception {
        Intent alpha = new Intent(RuntimeEnvironment.getApplication(), ArtistDetailsActivity.class)
                .putExtra("STARTED_FROM", "").putExtra("ARTIST_TITLE", "Alpha");
        ActivityController<ArtistDetailsActivity> first = Phone.start(alpha);
        Browse.idle();
        first.get().onBackPressed();
        first.pause().stop().destroy();

        final ArtistDetailsActivity beta = details("Beta");
        // Beta has no cached image: Last.fm's shows.
        assertTrue(Browse.until(() -> Browse.shownWidth(
                (ImageView) beta.findViewById(R.id.artist_image_artist_details_activity)) == 29, 10000));
        sort(beta, R.id.sort_by_duration_artist_songs);
        assertEquals(Arrays.asList("Echo"), songs(beta));
        ((ViewPager) beta.findViewById(R.id.viewpager_artist_details_activity)).setCurrentItem(1);
        Browse.idle();
        sort(beta, R.id.sort_by_duration_artist_albums);
        assertEquals(Arrays.asList("Harbor"), albums(beta));
    }
}
