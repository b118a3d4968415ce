/*
 * Drives the folder browser over a small tree written under a fresh folder on the SD card: Rock
 * holds one, two and stwo, Rock/Live holds another one, and Jazz holds three. browseAndPlay walks
 * the tree with taps and the up button and plays one file. It then checks which song played, the
 * play queue in the database and the position sent to Now Playing. The tests run it on both
 * storage tabs of the SD card screen and on the library's folder tab, and check that a destroyed
 * screen ignores the service's song broadcasts.
 */
package com.lordevio.audioplayer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatro.database.DatabaseHandler;
import com.nortatro.model.SongModel;
import com.nortatro.phone.Phone;
import com.nortatro.phone.Songs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SDCardActivityTest {

    /** A folder of its own on the SD card that the surefire run sets (EXTERNAL_STORAGE). */
    private File folder;

    @Before
    public void setUp() throws Exception {
        // The nanoTime suffix gives each test its own folder, so files left by another run cannot
        // show up in the lists.
        folder = new File(System.getenv("EXTERNAL_STORAGE"), "browse-" + System.nanoTime());
        File rock = new File(folder, "Rock");
        Songs.write(rock, "one", 4, "One", "Alpha", "Coast", "1");
        Songs.write(rock, "two", 4, "Two", "Alpha", "Coast", "2");
        // Its name ends as two.mp3 does, and it sorts first.
        Songs.write(rock, "stwo", 4, "Stwo", "Alpha", "Coast", "3");
        Songs.write(new File(rock, "Live"), "one", 4, "Live One", "Alpha", "Hall", "1");
        Songs.write(new File(folder, "Jazz"), "three", 4, "Three", "Beta", "Bay", "1");
        Browse.scan(folder);
    }

    @After
    public void tearDown() throws Exception {
        delete(folder);
        Browse.forgetReceivers();
    }

    /**
     * Deletes depth first so each folder is already empty when its own delete runs; listFiles
     * gives null for a plain file, which is then deleted directly.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    private static List<String> names(ListView list) {
        return Browse.texts(list, R.id.folder_name_folder_item_view);
    }

    /**
     * From the SD card's root: into the folder, into Rock, up, into Rock, tap two.mp3; it plays,
     * not stwo.mp3, and the queue holds Rock's own files, not those of its subfolder Live.
     */
    private void browseAndPlay(Activity screen, int listId, int upId, int pathId) {
        ListView list = (ListView) screen.findViewById(listId);
        TextView path = (TextView) screen.findViewById(pathId);
        assertEquals(System.getenv("EXTERNAL_STORAGE"), path.getText().toString());
        // The storage root holds other entries too, so the test folder is found by its name rather
        // than by a fixed index.
        Browse.tap(list, names(list).indexOf(folder.getName()));
        assertEquals(Arrays.asList("Jazz", "Rock"), names(list));
        Browse.tap(list, 1);
        assertEquals(Arrays.asList("Live", "one.mp3", "stwo.mp3", "two.mp3"), names(list));
        assertEquals(new File(folder, "Rock").getPath(), path.getText().toString());
        screen.findViewById(upId).performClick();
        assertEquals(Arrays.asList("Jazz", "Rock"), names(list));
        Browse.tap(list, 1);
        // Index 3 is two.mp3, after Live, one.mp3 and stwo.mp3. Its queue position is 2, because
        // the queue holds only Rock's three files, One, Stwo and Two, and not the Live folder.
        Browse.tap(list, 3);

        assertEquals("Two", Browse.played().getTitle());
        DatabaseHandler db = new DatabaseHandler(screen);
        List<String> queue = new ArrayList<>();
        for (SongModel s : db.getAllSelectedSongs()) {
            queue.add(s.getTitle());
        }
        db.close();
        assertEquals(Arrays.asList("One", "Stwo", "Two"), queue);
        assertEquals(2, Browse.started(screen, NowPlayingActivity.class).getIntExtra("SONG_POSITION", -1));
    }

    @Test
    public void sdCardScreenBrowsesBothStoragesAndPlaysTheTappedFile() {
        ActivityController<SDCardActivity> controller = Phone.start(new Intent(RuntimeEnvironment.getApplication(), SDCardActivity.class));
        SDCardActivity screen = controller.get();
        Browse.idle();
        browseAndPlay(screen, R.id.directory_list_phone_memory_tab, R.id.up_parent_folder_info_phone_memory_tab,
                R.id.parent_folder_name_phone_memory_tab);
        browseAndPlay(screen, R.id.directory_list_external_memory_tab, R.id.up_parent_folder_info_external_memory_tab,
                R.id.parent_folder_name_external_memory_tab);

        // Closed, the screen no longer counts the songs the service starts.
        controller.pause().stop().destroy();
        // sendBroadcastSync delivers at once, so the play count can be read right after; position
        // 2 is Two in the queue left by the last browse.
        LocalBroadcastManager.getInstance(screen).sendBroadcastSync(new Intent("musicservicetonaowplaying").putExtra("songPosition", 2));
        DatabaseHandler db = new DatabaseHandler(screen);
        assertEquals(0, db.getSongByPath(new File(folder, "Rock/two.mp3").getPath()).getPlayedCount());
        db.close();
    }

    @Test
    public void libraryTabBrowsesAndPlays() {
        LibraryActivity library = Browse.open(LibraryActivity.class);
        ((ViewPager) library.findViewById(R.id.viewpager_library_activity)).setCurrentItem(3);
        Browse.idle();
        browseAndPlay(library, R.id.directory_list_phone_memory_tab, R.id.up_parent_folder_info_phone_memory_tab,
                R.id.parent_folder_name_phone_memory_tab);
    }
}
