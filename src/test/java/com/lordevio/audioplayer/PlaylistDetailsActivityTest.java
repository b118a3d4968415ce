/*
 * Tests the playlist details screen reached from the playlists list. Rows 0 to 3 there are the
 * built-in lists (favourites, most played, recently played, recently added), and rows 4 and 5 are
 * the user playlists Road and Night, with ids 5 and 6. setUp writes Harbour, Lighthouse and Reef,
 * fills Road with Reef then Harbour and Night with Lighthouse, and marks all three as favourites.
 * open taps a row and starts the intent it produced, sentSong reads the song sent to MusicService,
 * and shown reads titles from the visible list. The tests cover playing, shuffle, editing,
 * removing favourites and adding to playlists.
 */
package com.lordevio.audioplayer;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.PopupMenu;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatro.controllers.MusicService;
import com.nortatro.controllers.SongManager;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.model.SongModel;
import com.nortatro.phone.Phone;
import com.nortatro.phone.Songs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen keeps every row of the lists laid out for getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PlaylistDetailsActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<PlaylistActivity> playlists;
    private String harbour, lighthouse, reef;

    @Before
    public void setUp() throws Exception {
        harbour = Songs.write(tmp.getRoot(), "one", 3, "Harbour", "Alpha", "Coast", "1").getPath();
        lighthouse = Songs.write(tmp.getRoot(), "two", 3, "Lighthouse", "Beta", "Coast", "2").getPath();
        reef = Songs.write(tmp.getRoot(), "three", 3, "Reef", "Gamma", "Sea", "1").getPath();
        Phone.setUp(tmp.getRoot());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new SongManager(activity);
        DatabaseHandler db = new DatabaseHandler(activity);
        // addPlaylist returns the new id, which goes straight into addSongsToPlaylist; the order
        // given, Reef then Harbour, is the order Road shows.
        db.addSongsToPlaylist(db.addPlaylist("Road", ""), new ArrayList<>(Arrays.asList(reef, harbour)));
        db.addSongsToPlaylist(db.addPlaylist("Night", ""), new ArrayList<>(Arrays.asList(lighthouse)));
        for (String path : new String[]{harbour, lighthouse, reef}) {
            SongModel song = db.getSongByPath(path);
            // changeSong stores the flag, so the favourites list starts with all three songs.
            song.setIsInFavorites(true);
            db.changeSong(song, false);
        }
        db.close();
        playlists = Robolectric.buildActivity(PlaylistActivity.class).setup();
        Phone.idle(50);
    }

    /** Taps the playlist row on the playlists screen and starts the screen it asks for. */
    private ActivityController<PlaylistDetailsActivity> open(int position) {
        ListView list = (ListView) playlists.get().findViewById(R.id.playlists_playlist_list);
        // The click only records the intent; starting it with Phone.start opens the details screen
        // with the extras the playlists screen chose.
        list.performItemClick(list.getChildAt(position), position, position);
        ActivityController<PlaylistDetailsActivity> details =
                Phone.start(shadowOf(playlists.get()).getNextStartedActivity());
        Phone.idle(50);
        return details;
    }

    private static ListView songList(Activity screen) {
        return (ListView) screen.findViewById(R.id.playlistdetails_songs_list);
    }

    /** The titles that the screen's song list shows, or [] when the list is hidden. */
    private static String shown(Activity screen) {
        ListView list = songList(screen);
        ArrayList<String> titles = new ArrayList<>();
        // isShown sits in the loop condition, so a hidden list yields [] without reading the
        // adapter; each row is built through getView and its title read.
        for (int i = 0; list.isShown() && i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.song_list_view_item_title)).getText().toString());
        }
        return titles.toString();
    }

    private static String titles(ArrayList<SongModel> songs) {
        ArrayList<String> titles = new ArrayList<>();
        for (SongModel s : songs) {
            titles.add(s.getTitle());
        }
        return titles.toString();
    }

    private static SongModel sentSong(Activity screen) {
        // Fails the test unless the next started service is MusicService with the PLAY_FROM_START
        // action.
        Intent service = shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
        assertEquals("PLAY_FROM_START", service.getAction());
        return (SongModel) service.getSerializableExtra("SONG");
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Phone.idle(50);
    }

    @Test
    public void builtInAndUserListsShowTheirSongsAndATapPlaysFromThatSong() {
        DatabaseHandler db = new DatabaseHandler(playlists.get());
        // Reef is played twice and Harbour once, so most played reads Reef, Harbour, Lighthouse;
        // the now-play date on Lighthouse puts it first in recently played.
        for (String path : new String[]{reef, harbour, reef}) {
            db.incrementSongsPlayCounter(db.getSongByPath(path));
        }
        db.addNowPlayDate(db.getSongByPath(lighthouse));
        db.close();
        assertEquals("[Harbour, Lighthouse, Reef]", shown(open(0).get()));
        assertEquals("[Reef, Harbour, Lighthouse]", shown(open(1).get()));
        assertTrue(shown(open(2).get()).startsWith("[Lighthouse, "));
        // Recently added is checked by count only, covering all three songs.
        assertEquals(3, songList(open(3).get()).getAdapter().getCount());

        PlaylistDetailsActivity road = open(4).get();
        assertEquals("[Reef, Harbour]", shown(road));
        // Taps Harbour (row 1), then Reef (row 0). Each tap sends that song to the service, stores
        // its row in musicservicesongposition, makes Road's songs the queue in Road's order, and
        // opens Now Playing with the same SONG_POSITION.
        for (int position : new int[]{1, 0}) {
            ListView list = songList(road);
            list.performItemClick(list.getChildAt(position), position, position);
            String title = position == 1 ? "Harbour" : "Reef";
            assertEquals(title, sentSong(road).getTitle());
            assertEquals(position, PreferenceManager.getDefaultSharedPreferences(road)
                    .getInt("musicservicesongposition", -1));
            db = new DatabaseHandler(road);
            assertEquals("[Reef, Harbour]", titles(db.getAllSelectedSongs()));
            db.close();
            Intent now = shadowOf(road).getNextStartedActivity();
            assertEquals(NowPlayingActivity.class.getName(), now.getComponent().getClassName());
            assertEquals(position, now.getIntExtra("SONG_POSITION", -1));
        }
    }

    @Test
    public void shufflePlaysASongOfThePlaylist() {
        // Runs against Road (row 4) and favourites (row 0). The sent song must be one the list
        // showed, shuffle must be flagged on in preferences, and Now Playing must open.
        for (int playlist : new int[]{4, 0}) {
            PlaylistDetailsActivity screen = open(playlist).get();
            String songs = shown(screen);
            screen.findViewById(R.id.shuffle_songs_playlist_details).performClick();
            assertTrue(songs.contains(sentSong(screen).getTitle()));
            assertTrue(PreferenceManager.getDefaultSharedPreferences(screen)
                    .getBoolean("nowplayingisshuffleengaged", false));
            assertEquals(NowPlayingActivity.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aTurnedScreenCountsTheNextSongOnce() throws Exception {
        Browse.forgetReceivers();
        // Queues all songs, turns the details screen, and expects one song change to count one
        // play.
        ActivityController<PlaylistDetailsActivity> road = open(4);
        DatabaseHandler db = new DatabaseHandler(road.get());
        db.addSelectedSongs(db.getAllSongs());
        db.close();
        road.recreate();
        assertEquals(1, Browse.playsAfterSongChange(1));
    }

    @Test
    public void editTicksTheSongsAndDoneMakesThemThePlaylist() {
        ActivityController<PlaylistDetailsActivity> road = open(4);
        road.get().findViewById(R.id.edit_songs_fav_playlist_details).performClick();
        Intent edit = shadowOf(road.get()).getNextStartedActivity();
        assertEquals(PlaylistAddSongsToList.class.getName(), edit.getComponent().getClassName());
        // Road's id, 5, is what the add-songs screen is given to edit.
        assertEquals(5L, edit.getLongExtra("PL_ID", -1));
        PlaylistAddSongsToList add = Phone.<PlaylistAddSongsToList>start(edit).get();
        Phone.idle(50);
        ListView list = (ListView) add.findViewById(R.id.playlists_add_songs_songs_list);
        String ticks = "";
        // The rows read x-x: Harbour and Reef are ticked and Lighthouse is not. Clicking every box
        // after the first flips Lighthouse on and Reef off, so Done saves Harbour and Lighthouse
        // for Road, while Night (6) keeps Lighthouse.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.add_songs_list_check_box);
            ticks += box.isChecked() ? "x" : "-";
            if (i > 0) {
                box.performClick();
            }
        }
        assertEquals("x-x", ticks);
        add.findViewById(R.id.playlists_add_songs_back_holder).performClick();
        assertTrue(add.isFinishing());
        DatabaseHandler db = new DatabaseHandler(add);
        assertEquals(Arrays.asList(harbour, lighthouse), db.getAllPlaylistsSongs(5));
        assertEquals(Arrays.asList(lighthouse), db.getAllPlaylistsSongs(6));
        db.close();

        // After a restart and resume, Road shows the edited songs.
        road.pause().stop().restart().start().resume();
        assertEquals("[Harbour, Lighthouse]", shown(road.get()));
    }

    @Test
    public void anotherPlaylistOpenedAfterEditingShowsAndEditsItsOwnSongs() {
        // Road is edited first, so the check is that Night, opened afterwards, shows its own song
        // and hands id 6, not Road's, to editing.
        PlaylistDetailsActivity road = open(4).get();
        road.findViewById(R.id.edit_songs_fav_playlist_details).performClick();
        PlaylistAddSongsToList add = Phone.<PlaylistAddSongsToList>start(shadowOf(road).getNextStartedActivity()).get();
        add.findViewById(R.id.playlists_add_songs_back_holder).performClick();

        PlaylistDetailsActivity night = open(5).get();
        assertEquals("[Lighthouse]", shown(night));
        night.findViewById(R.id.edit_songs_fav_playlist_details).performClick();
        assertEquals(6L, shadowOf(night).getNextStartedActivity().getLongExtra("PL_ID", -1));
    }

    @Test
    public void favoritesLosesALongPressedSongOrAllOfThemAfterConfirming() throws Exception {
        PlaylistDetailsActivity road = open(4).get();
        // Tapping Road's row 0 plays Reef and makes the queue Reef, Harbour; the heart checks at
        // the end depend on that.
        songList(road).performItemClick(songList(road).getChildAt(0), 0, 0);

        PlaylistDetailsActivity favorites = open(0).get();
        ListView list = songList(favorites);
        // Row 1 is Lighthouse: cancel keeps it and OK removes it. Then row 0, Harbour, goes, so
        // the queue's Harbour (index 1) loses its flag while Reef (index 0) keeps it.
        list.getChildAt(1).performLongClick();
        click(R.id.dialogCancel_favorites_songs_delete_song_from_fav);
        assertEquals("[Harbour, Lighthouse, Reef]", shown(favorites));
        list.getChildAt(1).performLongClick();
        click(R.id.dialogOK_favorites_songs_delete_song_from_fav);
        assertEquals("[Harbour, Reef]", shown(favorites));
        songList(favorites).getChildAt(0).performLongClick();
        click(R.id.dialogOK_favorites_songs_delete_song_from_fav);
        assertEquals("[Reef]", shown(favorites));
        DatabaseHandler db = new DatabaseHandler(favorites);
        assertFalse(db.getAllSelectedSongs().get(1).isInFavorites());
        assertTrue(db.getAllSelectedSongs().get(0).isInFavorites());
        db.close();

        // Delete all also asks first. Once the list is empty it hides, the no-songs view shows,
        // and shuffle starts no service; started services are cleared beforehand so an earlier
        // PLAY_FROM_START is not read as one.
        favorites.findViewById(R.id.delete_all_songs_fav_playlist_details).performClick();
        click(R.id.dialogCancel_favorites_songs_delete_all_songs);
        assertEquals("[Reef]", shown(favorites));
        favorites.findViewById(R.id.delete_all_songs_fav_playlist_details).performClick();
        click(R.id.dialogOK_favorites_songs_delete_all_songs);
        assertEquals("[]", shown(favorites));
        assertTrue(favorites.findViewById(R.id.no_songs_in_list_playlistdetails_activtiy).isShown());
        db = new DatabaseHandler(favorites);
        assertEquals(0, db.getFavoriteSongs().size());
        db.close();
        shadowOf(favorites.getApplication()).clearStartedServices();
        favorites.findViewById(R.id.shuffle_songs_playlist_details).performClick();
        assertNull(shadowOf(favorites.getApplication()).getNextStartedService());

        // Now Playing's heart (Reef plays) follows: emptied, then filled from the row's menu.
        assertEquals(R.mipmap.ic_favorite_white_outline, heart(road));
        songList(road).getChildAt(0).findViewById(R.id.more_button_song_item).performClick();
        // The popup belongs to the adapter, so its private popup field is read by reflection to
        // fire the favourites item for Reef.
        Field popup = songList(road).getAdapter().getClass().getDeclaredField("popup");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(songList(road).getAdapter())).getMenu()
                .performIdentifierAction(R.id.add_remove_from_favorites_now_playing, 0);
        assertEquals(R.mipmap.ic_favorite_white, heart(road));
    }

    /** The heart that Now Playing, opened from the notification, shows for the playing song. */
    private static int heart(Activity from) {
        NowPlayingActivity now = Phone.<NowPlayingActivity>start(new Intent(from, NowPlayingActivity.class)).get();
        // The heart is identified by the resource id its drawable was created from.
        return shadowOf(((ImageView) now.findViewById(R.id.favorite_now_playing)).getDrawable()).getCreatedFromResId();
    }

    /** Picks "Add to playlist" in the owner's last popup menu and taps the dialog's row. */
    private static String addToPlaylist(Object owner, int row) throws Exception {
        // owner is either the song list's adapter or Now Playing; both keep their last menu in a
        // private field named popup.
        Field field = owner.getClass().getDeclaredField("popup");
        field.setAccessible(true);
        ((PopupMenu) field.get(owner)).getMenu().performIdentifierAction(R.id.add_to_playlist_now_playing, 0);
        Phone.idle(50);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_playlists_now_playing_activity);
        // The dialog lists two playlists, Road then Night, so row 0 adds to Road and row 1 to
        // Night. It closes after the tap, and the toast reports the outcome.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(row), row, row);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void songMenuAndNowPlayingAddTheSongToAUserPlaylistOnce() throws Exception {
        PlaylistDetailsActivity road = open(4).get();
        ListView list = songList(road);
        // Row 1 is Harbour, which is new to Night. Row 0 is Reef, already in Road, so the second
        // add is refused and Night stays Lighthouse, Harbour.
        list.getChildAt(1).findViewById(R.id.more_button_song_item).performClick();
        assertEquals("Song added to Night playlist", addToPlaylist(list.getAdapter(), 1));
        list.getChildAt(0).findViewById(R.id.more_button_song_item).performClick();
        assertEquals("This song is already in the playlist", addToPlaylist(list.getAdapter(), 0));
        DatabaseHandler db = new DatabaseHandler(road);
        assertEquals(Arrays.asList(lighthouse, harbour), db.getAllPlaylistsSongs(6));
        db.close();

        // Row 0 plays Reef. Now Playing's menu adds it to Night once, and a second try is refused,
        // leaving Night as Lighthouse, Harbour, Reef.
        list.performItemClick(list.getChildAt(0), 0, 0);
        NowPlayingActivity now = Phone.<NowPlayingActivity>start(shadowOf(road).getNextStartedActivity()).get();
        Phone.idle(50);
        now.findViewById(R.id.more_button_now_playing).performClick();
        assertEquals("Song added to Night playlist", addToPlaylist(now, 1));
        now.findViewById(R.id.more_button_now_playing).performClick();
        assertEquals("This song is already in the playlist", addToPlaylist(now, 1));
        db = new DatabaseHandler(road);
        assertEquals(Arrays.asList(lighthouse, harbour, reef), db.getAllPlaylistsSongs(6));
        db.close();
    }
}
