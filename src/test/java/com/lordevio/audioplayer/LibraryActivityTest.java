/*
 * Drives the splash screen and the library screen under Robolectric, and checks their layouts,
 * taps and the screens and service commands those taps start. Most tests call library(), which
 * writes four songs into a temporary folder, grants the splash its permission, waits for it to
 * start LibraryActivity and keeps that screen's ActivityController in controller for later
 * recreate or lifecycle calls. Outcomes are read from Robolectric's queues of started activities
 * and services, from the play queue and counts in DatabaseHandler, and from the default
 * SharedPreferences that tests also write before a screen starts to steer it. After every test a
 * STOP command is run through MusicService.
 */
package com.lordevio.audioplayer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.model.SongModel;
import com.nortatro.phone.Phone;
import com.nortatro.phone.Songs;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash and the library screen with its tabs, tiles, search, options and now-playing strip. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    /**
     * A new folder for each test, so each test's scan sees only the files that test wrote.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application Robolectric set up for this test; intents, services and the database all go
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences the screens read and write: tests set keys such as apptheme or
     * layoutselection before a start, and read keys such as musicservicesongposition after a tap.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set only by library(); tests that start the screen another way must not call recreate or
     * lifecycle steps on it.
     */
    private ActivityController<LibraryActivity> controller;

    @After
    public void stopService() {
        // Runs after every test, including those that never asked for playback, so it goes through
        // a newly created service rather than one a test kept.
        runService(new Intent(app, MusicService.class).setAction("STOP"));
    }

    // ---- helpers ----

    /** Four songs: every sort order differs, and Cyan has two songs. */
    private void writeSongs() throws Exception {
        // Written in an order that matches no sort: by title it is Anchor, Harbour, Lighthouse,
        // Tide; by duration 9, 12, 15, 30 it is Lighthouse, Harbour, Tide, Anchor.
        Songs.write(tmp.getRoot(), "one", 12, "Harbour", "Cyan", "Delta", "1");
        // Amber and Coast sort first by artist and second by album, so Lighthouse leads the artist
        // sort.
        Songs.write(tmp.getRoot(), "two", 9, "Lighthouse", "Amber", "Coast", "1");
        Songs.write(tmp.getRoot(), "three", 30, "Anchor", "Beta", "Bay", "1");
        // Tide shares artist Cyan and album Delta with Harbour, so those two tie in both sorts and
        // the album-sort check looks only at the first two rows.
        Songs.write(tmp.getRoot(), "four", 15, "Tide", "Cyan", "Delta", "2");
    }

    private MainActivity splash() {
        // Must run before the splash is built, so the splash works on this test's folder.
        Phone.setUp(tmp.getRoot());
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Answers the splash's permission request with true, which lets it go on to open the
        // library.
        Phone.answerPermissions(splash, true);
        return splash;
    }

    /** Splash, allow, scan, then the library it opens. */
    private LibraryActivity library() throws Exception {
        // The files must exist before splash() runs, or the scan behind it finds an empty folder.
        writeSongs();
        // Waits up to 30000 ms for the splash to start a screen, then checks that the screen is
        // the library.
        Intent next = Phone.waitForStartedActivity(splash(), 30000);
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        // Starts the library from the splash's own intent, so any extras it carries reach the
        // screen.
        controller = Phone.start(next);
        // Idles before the tests read any view, so the tabs and lists exist.
        Phone.idle(300);
        return controller.get();
    }

    private Fragment tab(LibraryActivity library, int index) {
        ViewPager pager = (ViewPager) library.findViewById(R.id.viewpager_library_activity);
        // The page must be selected and the looper idled before getView() on the fragment returns
        // the shown layout.
        pager.setCurrentItem(index);
        Phone.idle(200);
        // Callers read getView() from the result, so they rely on getItem returning the fragment
        // the pager shows.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static void click(AbsListView list, int position) {
        // Passes a row built fresh by the adapter rather than a laid-out child, and its position
        // as the id; unlike Browse.tap it neither lays out the list nor idles afterwards.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The text of the view with this id in each row the list shows. */
    private static List<String> texts(AbsListView list, int id) {
        List<String> out = new ArrayList<>();
        // Asks the adapter for every row with no view to reuse, so rows a small screen would
        // scroll off are read too and no measure or layout is needed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row whose id is missing or is not a TextView throws here, which fails the test.
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads one start,
        // oldest first, and null means nothing more was started.
        Intent i = shadowOf(activity).getNextStartedActivity();
        // Implicit intents such as the store link have no component, so their data string is
        // returned; otherwise the short class name, e.g. ".SongsActivity" for a class in the app's
        // own package.
        return i == null ? null : i.getComponent() == null ? i.getDataString() : i.getComponent().getShortClassName();
    }

    private Intent nextService() {
        // Like started(), each call takes one service start off Robolectric's queue, or gives
        // null.
        return shadowOf(app).getNextStartedService();
    }

    private SongModel sentSong(Intent service) {
        // The song travels as a serialised SongModel under "SONG".
        return (SongModel) service.getSerializableExtra("SONG");
    }

    private void runService(Intent intent) {
        // Runs the command in a newly created MusicService, as the phone would when the intent was
        // started.
        Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1);
        // Lets the service's posted work and any broadcasts reach the screen before the test
        // looks.
        Phone.idle(100);
    }

    private List<SongModel> queue() {
        DatabaseHandler db = new DatabaseHandler(app);
        // The songs queued for playback, in queue order; tests compare positions in this list with
        // the song-position preference.
        List<SongModel> q = db.getAllSelectedSongs();
        // Each call opens and closes its own handler, so no connection is left open between reads.
        db.close();
        return q;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked: a wrong target type fails only where the caller uses the result.
        return (T) f.get(owner);
    }

    /** Taps the sort button and picks the item, as the popup menu would. */
    private static void sort(Fragment fragment, int button, int item) throws Exception {
        // Taps the button first; the popup field is read only after that tap.
        fragment.getView().findViewById(button).performClick();
        PopupMenu popup = field(fragment, "popup");
        // performIdentifierAction runs the item through the menu's own listener, as a tap on the
        // item would.
        popup.getMenu().performIdentifierAction(item, 0);
    }

    // ---- splash ----

    @Test
    public void splashIsColouredByTheChosenTheme() throws Exception {
        // Written before splash() so the first splash reads the black theme.
        prefs.edit().putString("apptheme", "blacktheme").commit();
        MainActivity splash = splash();
        RelativeLayout holder = (RelativeLayout) splash.findViewById(R.id.holder_main_activity);
        assertEquals(app.getResources().getColor(R.color.black_color),
                ((ColorDrawable) holder.getBackground()).getColor());

        // The value is used exactly as the app's theme check expects it.
        prefs.edit().putString("apptheme", "whitteme").commit();
        // Built directly, without splash(), so the folder set-up and permission answer are not
        // repeated for this second screen.
        splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        holder = (RelativeLayout) splash.findViewById(R.id.holder_main_activity);
        assertEquals(app.getResources().getColor(R.color.white_color),
                ((ColorDrawable) holder.getBackground()).getColor());
        // The white theme also switches the loading text to black, so it stays readable.
        assertEquals(app.getResources().getColor(R.color.black_color),
                ((TextView) splash.findViewById(R.id.loading)).getCurrentTextColor());
    }

    // ---- library screen ----

    @Test
    public void tabsLayoutShowsEveryTabsList() throws Exception {
        // Created before library() under the EXTERNAL_STORAGE path, so the folder tab lists it.
        new File(System.getenv("EXTERNAL_STORAGE"), "TabFolder").mkdirs();
        LibraryActivity library = library();
        ViewPager pager = (ViewPager) library.findViewById(R.id.viewpager_library_activity);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.library_tiles_holder).getVisibility());
        // Six pages, read below by index: 0 songs, 1 albums, 2 artists, 3 folders, 4 playlists, 5
        // recent.
        assertEquals(6, pager.getAdapter().getCount());

        assertEquals(4, ((ListView) tab(library, 0).getView()
                .findViewById(R.id.songs_songs_list_fragment)).getAdapter().getCount());
        // Compared as sets because album order is not the point here; four songs give three albums
        // since two share Delta.
        assertEquals(new HashSet<>(Arrays.asList("Bay", "Coast", "Delta")), new HashSet<>(texts((AbsListView)
                tab(library, 1).getView().findViewById(R.id.albums_grid_view_albums_fragment), R.id.album_title)));
        // Cyan has two songs but is listed once, and the artists come alphabetically.
        assertEquals(Arrays.asList("Amber", "Beta", "Cyan"), texts((AbsListView) tab(library, 2).getView()
                .findViewById(R.id.artists_list_artist_fragment), R.id.artist_title_artist_item_view));
        // An extra idle before the folder tab, whose rows are read as soon as it is selected.
        Phone.idle(300);
        assertTrue(texts((AbsListView) tab(library, 3).getView().findViewById(R.id.directory_list_phone_memory_tab),
                R.id.folder_name_folder_item_view).contains("TabFolder"));
        // Four rows with no user playlists: the built-in ones the playlist test counts past.
        assertEquals(4, ((ListView) tab(library, 4).getView()
                .findViewById(R.id.playlists_playlist_list_fragment)).getAdapter().getCount());
        Fragment recent = tab(library, 5);
        assertEquals(4, ((ListView) recent.getView().findViewById(R.id.songs_list_recent_fragment))
                .getAdapter().getCount());
        // The recent albums grid has one tile for each of the three albums.
        assertEquals(3, ((AbsListView) recent.getView().findViewById(R.id.albums_grid_view_recent_fragment))
                .getAdapter().getCount());
    }

    @Test
    public void tilesLayoutOpensEachTilesScreen() throws Exception {
        // A value of 1 selects the tiles layout in place of the pager.
        prefs.edit().putInt("layoutselection", 1).commit();
        LibraryActivity library = library();
        assertEquals(View.VISIBLE, library.findViewById(R.id.library_tiles_holder).getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.viewpager_library_activity).getVisibility());
        int[] tiles = {R.id.library_songs_card_view, R.id.library_albums_card_view,
                R.id.library_artist_card_view, R.id.library_sc_card_card_view,
                R.id.library_playlist_card_view, R.id.library_recent_card_view};
        String[] screens = {".SongsActivity", ".AlbumsActivity", ".ArtistsActivity", ".SDCardActivity",
                ".PlaylistActivity", ".RecentActivity"};
        // Checking right after each tap pairs tile i with screen i, because started() consumes
        // each intent.
        for (int i = 0; i < tiles.length; i++) {
            library.findViewById(tiles[i]).performClick();
            assertEquals(screens[i], started(library));
        }
    }

    @Test
    public void tilesAnswerAnEmptyLibraryWithToasts() {
        prefs.edit().putInt("layoutselection", 1).commit();
        // writeSongs is not called, so the scan finds nothing; controller stays null in this test.
        LibraryActivity library = Phone.<LibraryActivity>start(Phone.waitForStartedActivity(splash(), 30000)).get();
        int[] tiles = {R.id.library_songs_card_view, R.id.library_albums_card_view, R.id.library_artist_card_view};
        int[] toasts = {R.string.library_activity_no_songs, R.string.library_activity_no_albums,
                R.string.library_activity_no_artists};
        for (int i = 0; i < tiles.length; i++) {
            library.findViewById(tiles[i]).performClick();
            // A tap on an empty category starts no screen and shows a toast instead.
            assertNull(started(library));
            assertEquals(library.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void searchFindsSongsArtistsAndAlbumsAndCloses() throws Exception {
        // Called before the screen starts, because this test later sends musicservicetonaowplaying
        // and counts plays.
        Browse.forgetReceivers();
        LibraryActivity library = library();
        library.findViewById(R.id.search_library).performClick();
        EditText input = (EditText) library.findViewById(R.id.search_input_library_activity);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.viewpager_library_activity).getVisibility());

        // Lowercase "har" still finds Harbour, so matching ignores case; no artist or album
        // contains it.
        input.setText("har");
        ListView songs = (ListView) library.findViewById(R.id.search_songs_list_library_activity);
        assertEquals(Arrays.asList("Harbour"), texts(songs, R.id.recent_song_list_view_item_title));
        // A search hit queues the song, asks the service to play it from the start, and opens Now
        // Playing.
        click(songs, 0);
        Intent play = nextService();
        assertEquals("PLAY_FROM_START", play.getAction());
        assertEquals("Harbour", sentSong(play).getTitle());
        assertEquals(".NowPlayingActivity", started(library));

        // Cyan has two songs but appears once among artist results.
        input.setText("cya");
        ListView artists = (ListView) library.findViewById(R.id.search_artists_grid_view_library_activity);
        assertEquals(View.VISIBLE, artists.getVisibility());
        assertEquals(Arrays.asList("Cyan"), texts(artists, R.id.artist_title_artist_sr_item_view));
        click(artists, 0);
        Intent details = shadowOf(library).getNextStartedActivity();
        assertEquals("Cyan", details.getStringExtra("ARTIST_TITLE"));
        assertEquals(".ArtistDetailsActivity", details.getComponent().getShortClassName());

        // Album hits open the album's song list with the album title as an extra.
        input.setText("coast");
        AbsListView albums = (AbsListView) library.findViewById(R.id.search_albums_grid_view_library_activity);
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals(Arrays.asList("Coast"), texts(albums, R.id.album_title));
        click(albums, 0);
        Intent album = shadowOf(library).getNextStartedActivity();
        assertEquals("Coast", album.getStringExtra("ALBUMS_TITLE"));
        assertEquals(".AlbumsSongsActivity", album.getComponent().getShortClassName());

        // A turn keeps search open with its close button and no options bar, and only the new
        // screen counts the next song.
        controller.recreate();
        // The old instance is gone after recreate, so the screen and its views are fetched again.
        library = controller.get();
        input = (EditText) library.findViewById(R.id.search_input_library_activity);
        assertEquals(View.VISIBLE, library.findViewById(R.id.search_button_library).getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.options_button_holder_library).getVisibility());
        // The new screen registers its receiver after recreate; this broadcast says position 0 now
        // plays.
        LocalBroadcastManager.getInstance(app)
                .sendBroadcast(new Intent("musicservicetonaowplaying").putExtra("songPosition", 0));
        Phone.idle(50);
        DatabaseHandler db = new DatabaseHandler(app);
        // A count of 1 shows the song was counted once after the turn, by the recreated screen
        // only.
        assertEquals(1, db.getSongByPath(queue().get(0).getSongPath()).getPlayedCount());
        db.close();

        // The same button that stays visible during search closes it: the pager returns, results
        // go, and the input is left INVISIBLE rather than GONE.
        library.findViewById(R.id.search_button_library).performClick();
        assertEquals(View.VISIBLE, library.findViewById(R.id.viewpager_library_activity).getVisibility());
        assertEquals(View.GONE, library.findViewById(R.id.search_result_library).getVisibility());
        assertEquals(View.INVISIBLE, input.getVisibility());
    }

    @Test
    public void optionsOpenSettingsFeedbackAndTheStore() throws Exception {
        LibraryActivity library = library();
        library.findViewById(R.id.settings_library).performClick();
        // Each started() call consumes one intent, so each option is checked right after its tap.
        assertEquals(".SettingsActivity", started(library));
        library.findViewById(R.id.email_library).performClick();
        assertEquals(".SendEmailActivity", started(library));
        library.findViewById(R.id.more_apps_library).performClick();
        Intent store = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The more-apps option opens a market link, an implicit intent with no component.
        assertEquals("market", store.getData().getScheme());
    }

    @Test
    public void nowPlayingStripPlaysPausesSkipsAndOpens() throws Exception {
        LibraryActivity library = library();
        // Taps the second song, position 1.
        click((ListView) tab(library, 0).getView().findViewById(R.id.songs_songs_list_fragment), 1);
        Intent play = nextService();
        // Throws away the Now Playing start, so the getNextStartedActivity at the end sees only
        // the strip's own start.
        shadowOf(library).getNextStartedActivity();
        // Now Playing marks a song as loaded once it shows it.
        prefs.edit().putBoolean("issongloaded", true).commit();
        // With issongloaded set, running the play request makes the strip show the queued song at
        // position 1.
        runService(play);
        List<SongModel> q = queue();
        assertEquals(q.get(1).getTitle(),
                ((TextView) library.findViewById(R.id.song_title_library)).getText().toString());

        library.findViewById(R.id.play_pause_button_library).performClick();
        // The first tap pauses; the second sends PLAY with the same song, so playback resumes
        // where it was.
        assertEquals("PAUSE", nextService().getAction());
        library.findViewById(R.id.play_pause_button_library).performClick();
        Intent resume = nextService();
        assertEquals("PLAY", resume.getAction());
        assertEquals(q.get(1).getSongPath(), sentSong(resume).getSongPath());

        library.findViewById(R.id.fast_forward_button_library).performClick();
        assertEquals(q.get(2).getSongPath(), sentSong(nextService()).getSongPath());
        // Next moves from position 1 to 2 and stores the new position in preferences.
        assertEquals(2, prefs.getInt("musicservicesongposition", -1));
        library.findViewById(R.id.fast_rewind_button_library).performClick();
        assertEquals(q.get(1).getSongPath(), sentSong(nextService()).getSongPath());
        // Two previous taps walk 2 to 1 to 0.
        library.findViewById(R.id.fast_rewind_button_library).performClick();
        Intent back = nextService();
        assertEquals(q.get(0).getSongPath(), sentSong(back).getSongPath());
        // From the first song, previous goes round to the last.
        runService(back);
        // With the service run on position 0, previous goes to index 3, the last of the four
        // queued songs.
        library.findViewById(R.id.fast_rewind_button_library).performClick();
        assertEquals(q.get(3).getSongPath(), sentSong(nextService()).getSongPath());

        View more = library.findViewById(R.id.show_context_song_list_button_library);
        View context = library.findViewById(R.id.context_song_list_holder_library);
        // The more button toggles the queue panel: the first tap shows it, the second hides it.
        more.performClick();
        assertEquals(View.VISIBLE, context.getVisibility());
        more.performClick();
        assertEquals(View.GONE, context.getVisibility());

        library.findViewById(R.id.fragment_container).performClick();
        Intent nowPlaying = shadowOf(library).getNextStartedActivity();
        assertEquals(".NowPlayingActivity", nowPlaying.getComponent().getShortClassName());
        // The strip opens Now Playing at position 3, the one the last previous tap left.
        assertEquals(3, nowPlaying.getIntExtra("SONG_POSITION", -1));
    }

    @Test
    public void rateDialogOnTheTenthStartStoresEachAnswer() throws Exception {
        // With 9 stored, the screen that library() starts is the one that shows the rate dialog.
        prefs.edit().putInt("asktoratecount", 9).commit();
        LibraryActivity library = library();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_rate_dialog).performClick();
        Intent store = shadowOf(library).getNextStartedActivity();
        // Rate opens the store page for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        // Rating stores 100 and closes the dialog.
        assertEquals(100, prefs.getInt("asktoratecount", -1));
        assertFalse(dialog.isShowing());

        // From here no store app answers: rate still stores the answer and closes.
        shadowOf(app).checkActivities(true);
        // With checkActivities on, Robolectric throws on a start no activity answers, so this
        // covers rate with no store app; later resets the count to 0, no rating and rate store
        // 100.
        int[] buttons = {R.id.rate_later_rate_dialog, R.id.no_rating_rate_dialog, R.id.rate_rate_dialog};
        int[] counts = {0, 100, 100};
        for (int i = 0; i < buttons.length; i++) {
            // Set to 10 before each start, so every start in the loop shows a new dialog.
            prefs.edit().putInt("asktoratecount", 10).commit();
            Phone.start(new Intent(app, LibraryActivity.class));
            dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(buttons[i]).performClick();
            assertEquals(counts[i], prefs.getInt("asktoratecount", -1));
            assertFalse(dialog.isShowing());
        }
        Phone.start(new Intent(app, LibraryActivity.class));
        // After 100 is stored no new dialog shows; the latest dialog is the one already closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- tabs ----

    @Test
    public void songsTabPlaysFromTheTappedSongShufflesAndSorts() throws Exception {
        LibraryActivity library = library();
        Fragment songs = tab(library, 0);
        ListView list = (ListView) songs.getView().findViewById(R.id.songs_songs_list_fragment);
        // The default order; the queue and the tapped title are checked against it.
        List<String> shown = texts(list, R.id.song_list_view_item_title);
        click(list, 2);
        Intent play = nextService();
        assertEquals(shown.get(2), sentSong(play).getTitle());
        // The tapped row's position is stored as the position the service plays from.
        assertEquals(2, prefs.getInt("musicservicesongposition", -1));
        List<String> queued = new ArrayList<>();
        for (SongModel s : queue()) {
            queued.add(s.getTitle());
        }
        // The whole list is queued in the order shown, not only the tapped song.
        assertEquals(shown, queued);
        assertEquals(".NowPlayingActivity", started(library));

        songs.getView().findViewById(R.id.shuffle_button_songs_fragment).performClick();
        // Shuffle plays some song of the list, stores a position inside the queue, and turns the
        // shuffle flag on.
        assertTrue(shown.contains(sentSong(nextService()).getTitle()));
        int position = prefs.getInt("musicservicesongposition", -1);
        assertTrue(position >= 0 && position < shown.size());
        assertTrue(prefs.getBoolean("nowplayingisshuffleengaged", false));
        assertEquals(".NowPlayingActivity", started(library));

        sort(songs, R.id.sort_button_songs_fragment, R.id.sort_by_artist);
        // By artist, with Cyan's two songs together at the end.
        assertEquals(Arrays.asList("Amber", "Beta", "Cyan", "Cyan"), texts(list, R.id.song_list_view_item_artist));
        sort(songs, R.id.sort_button_songs_fragment, R.id.sort_by_album);
        // Only the first two rows are fixed; the two Delta songs tie.
        assertEquals(Arrays.asList("Anchor", "Lighthouse"), texts(list, R.id.song_list_view_item_title).subList(0, 2));
        sort(songs, R.id.sort_button_songs_fragment, R.id.sort_by_title);
        assertEquals(Arrays.asList("Anchor", "Harbour", "Lighthouse", "Tide"),
                texts(list, R.id.song_list_view_item_title));
        // The chosen sort is stored under songsortmode.
        assertEquals("songsortmodebytitle", prefs.getString("songsortmode", null));
        // 9 s, 12 s, 15 s, 30 s: by length, not by the digits' text.
        sort(songs, R.id.sort_button_songs_fragment, R.id.sort_by_duration);
        assertEquals(Arrays.asList("Lighthouse", "Harbour", "Tide", "Anchor"),
                texts(list, R.id.song_list_view_item_title));
        // Position 0 after the duration sort plays Lighthouse, so taps follow the sorted order.
        click(list, 0);
        assertEquals("Lighthouse", sentSong(nextService()).getTitle());

        // Turned, the tab keeps its sort.
        LibraryActivity turned = controller.recreate().get();
        // The turned screen is read through its own views, not the fragment from before the turn.
        Phone.idle(200);
        assertEquals(Arrays.asList("Lighthouse", "Harbour", "Tide", "Anchor"), texts((ListView)
                turned.findViewById(R.id.songs_songs_list_fragment), R.id.song_list_view_item_title));
    }

    @Test
    public void albumsTabSortsAndOpensTheTappedAlbum() throws Exception {
        LibraryActivity library = library();
        Fragment albums = tab(library, 1);
        AbsListView grid = (AbsListView) albums.getView().findViewById(R.id.albums_grid_view_albums_fragment);
        sort(albums, R.id.sort_button_albums_fragment, R.id.sort_by_artist_albums_menu);
        // By artist: Coast (Amber), Bay (Beta), Delta (Cyan).
        assertEquals(Arrays.asList("Coast", "Bay", "Delta"), texts(grid, R.id.album_title));
        sort(albums, R.id.sort_button_albums_fragment, R.id.sort_by_title_albums_menu);
        assertEquals(Arrays.asList("Bay", "Coast", "Delta"), texts(grid, R.id.album_title));
        // Position 1 in the title sort is Coast.
        click(grid, 1);
        Intent open = shadowOf(library).getNextStartedActivity();
        assertEquals(".AlbumsSongsActivity", open.getComponent().getShortClassName());
        assertEquals("Coast", open.getStringExtra("ALBUMS_TITLE"));
        // Turned, the tab keeps its sort.
        LibraryActivity turned = controller.recreate().get();
        Phone.idle(200);
        assertEquals(Arrays.asList("Bay", "Coast", "Delta"), texts((AbsListView)
                turned.findViewById(R.id.albums_grid_view_albums_fragment), R.id.album_title));
    }

    @Test
    public void artistsTabOpensTheArtistAndShufflesItsSongs() throws Exception {
        LibraryActivity library = library();
        ListView list = (ListView) tab(library, 2).getView().findViewById(R.id.artists_list_artist_fragment);
        // Artists are alphabetical, so position 2 is Cyan.
        click(list, 2);
        Intent open = shadowOf(library).getNextStartedActivity();
        assertEquals(".ArtistDetailsActivity", open.getComponent().getShortClassName());
        assertEquals("Cyan", open.getStringExtra("ARTIST_TITLE"));

        // The shuffle button is found on a row built fresh by the adapter, so the button's
        // listener comes with the row itself.
        list.getAdapter().getView(2, null, list).findViewById(R.id.shuffle_all_artist_item_view).performClick();
        assertEquals("Cyan", sentSong(nextService()).getArtist());
        List<SongModel> q = queue();
        // Only Cyan's two songs are queued.
        assertEquals(2, q.size());
        for (SongModel s : q) {
            assertEquals("Cyan", s.getArtist());
        }
        int position = prefs.getInt("musicservicesongposition", -1);
        assertTrue(position >= 0 && position < q.size());
        assertEquals(".NowPlayingActivity", started(library));
    }

    @Test
    public void playlistsTabCreatesOpensAndShowsTheNewPlaylist() throws Exception {
        LibraryActivity library = library();
        Fragment playlists = tab(library, 4);
        // The add button shows a name dialog; OK opens the screen for adding songs.
        playlists.getView().findViewById(R.id.add_new_playlist_fragment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlist_name_add_playlist_dialog)).setText("Road");
        dialog.findViewById(R.id.dialogOK_playlist_dialog).performClick();
        Intent add = shadowOf(library).getNextStartedActivity();
        assertEquals(".PlaylistAddSongsToList", add.getComponent().getShortClassName());
        // A new playlist gets an id above 0, passed on as a long.
        assertTrue(add.getLongExtra("PL_ID", -1) > 0);

        // Back from the add-songs screen, the tab shows the new playlist after the four built-in.
        controller.pause().stop().restart().start().resume();
        // Read after the lifecycle steps, so the list is the one shown after the screen comes
        // back.
        ListView list = (ListView) playlists.getView().findViewById(R.id.playlists_playlist_list_fragment);
        List<String> names = texts(list, R.id.playlist_list_view_item_title);
        // Four built-in rows plus Road, which comes last.
        assertEquals(5, names.size());
        assertEquals("Road", names.get(4));
        click(list, 4);
        Intent open = shadowOf(library).getNextStartedActivity();
        assertEquals(".PlaylistDetailsActivity", open.getComponent().getShortClassName());
        assertEquals("Road", open.getStringExtra("PL_NAME"));
        // The add screen got PL_ID as a long and the details screen gets it as an int;
        // assertEquals widens the int, so the same id passes.
        assertEquals(add.getLongExtra("PL_ID", -1), open.getIntExtra("PL_ID", -1));
    }

    @Test
    public void recentTabPlaysASongAndOpensAnAlbum() throws Exception {
        LibraryActivity library = library();
        Fragment recent = tab(library, 5);
        ListView songs = (ListView) recent.getView().findViewById(R.id.songs_list_recent_fragment);
        // Row 1 is picked because after it plays it moves to the top, which row 0 could not show.
        String title = texts(songs, R.id.recent_song_list_view_item_title).get(1);
        click(songs, 1);
        Intent play = nextService();
        assertEquals("PLAY_FROM_START", play.getAction());
        assertEquals(title, sentSong(play).getTitle());
        assertEquals(".NowPlayingActivity", started(library));
        // Back on the tab, the song just played comes first.
        controller.pause().stop().restart().start().resume();
        // Back on the screen, the recent list puts the song just played first.
        assertEquals(title, texts(songs, R.id.recent_song_list_view_item_title).get(0));

        AbsListView albums = (AbsListView) recent.getView().findViewById(R.id.albums_grid_view_recent_fragment);
        // The album title is read before the tap so the extra can be compared with it.
        String album = texts(albums, R.id.album_title).get(2);
        click(albums, 2);
        Intent open = shadowOf(library).getNextStartedActivity();
        assertEquals(".AlbumsSongsActivity", open.getComponent().getShortClassName());
        assertEquals(album, open.getStringExtra("ALBUMS_TITLE"));
    }
}
