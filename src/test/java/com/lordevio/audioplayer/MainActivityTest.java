/*
 * Drives the splash screen under Robolectric through both answers to the storage permission
 * request. When it is granted, the scan runs and hands over to the library, which lists the two
 * songs written in setUp. When it is refused, the splash stays open and shows its warning in red.
 */
package com.lordevio.audioplayer;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.nortatro.phone.Phone;
import com.nortatro.phone.Songs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity splash;

    @Before
    public void setUp() throws Exception {
        // Two songs go into the temporary folder before Phone.setUp runs and before the splash is
        // built, so the scan started by the granted permission has exactly two to find, which the
        // library test counts.
        Songs.write(tmp.getRoot(), "one", 6, "Harbour", "Alpha", "Coast", "1");
        Songs.write(tmp.getRoot(), "two", 6, "Lighthouse", "Beta", "Coast", "2");
        Phone.setUp(tmp.getRoot());
        splash = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void allowedStorageScansAndOpensTheLibraryWithItsSongs() {
        Phone.answerPermissions(splash, true);

        // Polls for the next started activity, with 30000 as the limit passed to Phone, rather
        // than reading it once.
        Intent next = Phone.waitForStartedActivity(splash, 30000);
        assertEquals(LibraryActivity.class.getName(), next.getComponent().getClassName());
        // The splash is done once the library opens, so back from the library leaves the app.
        assertTrue(splash.isFinishing());
        LibraryActivity library = Phone.<LibraryActivity>start(next).get();
        Phone.idle(300);
        ListView songs = (ListView) library.findViewById(R.id.songs_songs_list_fragment);
        assertEquals(2, songs.getAdapter().getCount());
    }

    @Test
    public void refusedStorageKeepsTheSplashWithTheRedMessage() {
        Phone.answerPermissions(splash, false);

        TextView loading = (TextView) splash.findViewById(R.id.loading);
        assertEquals(splash.getString(R.string.you_must_allow_reading_from_storage), loading.getText().toString());
        assertEquals(splash.getResources().getColor(R.color.red_material_500), loading.getCurrentTextColor());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
