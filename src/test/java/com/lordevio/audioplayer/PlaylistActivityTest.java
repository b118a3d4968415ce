/*
 * Tests the playlists screen: creating, renaming, deleting and opening user playlists alongside
 * the four built-in ones, and checking that a turned screen counts the next song once. setUp
 * writes two songs, builds a SongManager on a plain activity, then starts PlaylistActivity. The
 * helpers drive its dialogs through ShadowDialog and read the names back from the database.
 */
package com.lordevio.audioplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.nortatro.controllers.SongManager;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.model.PlaylistModel;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen 1600dp tall keeps all six rows laid out, so getChildAt can reach each of them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PlaylistActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<PlaylistActivity> controller;
    private PlaylistActivity screen;

    @Before
    public void setUp() throws Exception {
        Browse.forgetReceivers();
        Songs.write(tmp.getRoot(), "one", 3, "Harbour", "Alpha", "Coast", "1");
        Songs.write(tmp.getRoot(), "two", 3, "Lighthouse", "Beta", "Coast", "2");
        Phone.setUp(tmp.getRoot());
        new SongManager(Robolectric.buildActivity(Activity.class).setup().get());
        controller = Robolectric.buildActivity(PlaylistActivity.class).setup();
        screen = controller.get();
        Phone.idle(100);
    }

    private static void clickDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    private void newPlaylist(String name) {
        screen.findViewById(R.id.add_new_playlist).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.playlist_name_add_playlist_dialog)).setText(name);
        clickDialog(R.id.dialogOK_playlist_dialog);
    }

    private ArrayList<String> names() {
        DatabaseHandler db = new DatabaseHandler(screen);
        ArrayList<String> names = new ArrayList<>();
        for (PlaylistModel p : db.getAllPlaylists()) {
            names.add(p.getName());
        }
        db.close();
        return names;
    }

    /** Long-presses the row and picks the context menu entry, as the phone does. */
    private void longPressAndPick(int position, int item) {
        Phone.idle(50);
        ListView list = (ListView) screen.findViewById(R.id.playlists_playlist_list);
        // getChildAt counts from the first visible row, hence the subtraction.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Phone.idle(50);
    }

    @Test
    public void plusNamesCreatesAndOpensAddSongs_longPressRenamesAndDeletes() {
        // OK with an empty name leaves the dialog open, adds nothing to the four built-in
        // playlists and starts no screen.
        screen.findViewById(R.id.add_new_playlist).performClick();
        clickDialog(R.id.dialogOK_playlist_dialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, names().size());
        assertNull(shadowOf(screen).getNextStartedActivity());
        clickDialog(R.id.dialogCancel_playlist_dialog);

        // With the four built-ins holding the first ids, Road gets id 5 and Night gets 6, and each
        // opens the add-songs screen with its own id.
        newPlaylist("Road");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaylistAddSongsToList.class.getName(), next.getComponent().getClassName());
        assertEquals(5L, next.getLongExtra("PL_ID", -1));
        newPlaylist("Night");
        assertEquals(6L, shadowOf(screen).getNextStartedActivity().getLongExtra("PL_ID", -1));
        // After a full cycle from pause to resume the list holds six rows: the four built-ins,
        // Road and Night.
        controller.pause().stop().restart().start().resume();
        Phone.idle(100);
        ListView list = (ListView) screen.findViewById(R.id.playlists_playlist_list);
        assertEquals(6, list.getAdapter().getCount());

        // Row 5 is Night, and menu item 0 renames it, with the dialog opening on the current name.
        // Item 1 on row 4, Road, deletes only after confirming, so cancel keeps all six.
        longPressAndPick(5, 0);
        EditText name = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.playlist_name_add_playlist_dialog);
        assertEquals("Night", name.getText().toString());
        name.setText("Dawn");
        clickDialog(R.id.dialogOK_playlist_dialog);
        assertEquals("[Favorite songs, Most played songs, Recently played, Recently added, Road, Dawn]",
                names().toString());

        longPressAndPick(4, 1);
        clickDialog(R.id.dialogCancel_playlist_delete_dialog);
        assertEquals(6, names().size());
        longPressAndPick(4, 1);
        clickDialog(R.id.dialogOK_playlist_delete_dialog);
        assertEquals("[Favorite songs, Most played songs, Recently played, Recently added, Dawn]",
                names().toString());
        assertEquals(5, list.getAdapter().getCount());

        // Row 4 is now Dawn, which kept id 6 through the rename; the details intent carries that
        // id, read here as an int.
        list.performItemClick(list.getChildAt(4), 4, 4);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlaylistDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Dawn", open.getStringExtra("PL_NAME"));
        assertEquals(6, open.getIntExtra("PL_ID", -1));
    }

    @Test
    public void aTurnedScreenCountsTheNextSongOnce() {
        DatabaseHandler db = new DatabaseHandler(screen);
        // Queues every song, then turns the screen; one song change must add exactly one play.
        db.addSelectedSongs(db.getAllSongs());
        db.close();
        controller.recreate();
        assertEquals(1, Browse.playsAfterSongChange(1));
    }
}
