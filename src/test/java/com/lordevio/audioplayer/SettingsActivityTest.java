/*
 * Checks each setting on the settings screen by its effect on other screens. setUp writes two
 * songs, 3 and 8 seconds long, and points the phone's media store at them. openLibrary scans them
 * and opens the library, and playFirstSong opens Now Playing from its songs tab. Settings persist
 * in shared preferences, so a newly opened settings screen shows what an earlier one set. The
 * library applies changes when it resumes, which is why tests pause it while the settings are
 * tapped. Picture tests answer the gallery pick through the same media store.
 */
package com.lordevio.audioplayer;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nortatro.controllers.SongManager;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.model.SongModel;
import com.nortatro.phone.MediaStoreProvider;
import com.nortatro.phone.Phone;
import com.nortatro.phone.Songs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    /**
     * Media store from Phone.setUp; pickInGallery adds pictures to it so that picked URIs lead
     * back to files under tmp.
     */
    private MediaStoreProvider store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Songs.write(tmp.getRoot(), "short", 3, "Harbour", "Alpha", "Coast", "1");
        Songs.write(tmp.getRoot(), "long", 8, "Lighthouse", "Beta", "Coast", "2");
        store = Phone.setUp(tmp.getRoot());
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Scans the music folder as the splash does and opens the library. */
    private ActivityController<LibraryActivity> openLibrary() {
        new SongManager(Robolectric.buildActivity(Activity.class).setup().get());
        ActivityController<LibraryActivity> library = Robolectric.buildActivity(LibraryActivity.class).setup();
        Phone.idle(300);
        return library;
    }

    /** The library's settings button, as the user opens the settings screen. */
    private static SettingsActivity openSettingsFrom(LibraryActivity library) {
        tap(library, R.id.settings_library);
        Intent next = shadowOf(library).getNextStartedActivity();
        // The settings button must start the settings screen itself; the test then starts that
        // same intent, so the screen gets exactly what the library sent.
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return Phone.<SettingsActivity>start(next).get();
    }

    private static boolean keepsScreenOn(Activity screen) {
        // A window keeps the screen on only when the FLAG_KEEP_SCREEN_ON bit is set among its
        // layout flags.
        return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Taps the first song of the library's songs tab and opens the Now Playing screen it asks for. */
    private static NowPlayingActivity playFirstSong(LibraryActivity library) {
        ListView songs = (ListView) library.findViewById(R.id.songs_songs_list_fragment);
        // performItemClick with a row view from the adapter acts as a tap on row 0; Now Playing is
        // then started from the intent the library asked for.
        songs.performItemClick(songs.getAdapter().getView(0, null, songs), 0, 0);
        return Phone.<NowPlayingActivity>start(shadowOf(library).getNextStartedActivity()).get();
    }

    @Test
    public void keepScreenOnBoxesReachNowPlayingAndEveryScreen() {
        LibraryActivity library = openLibrary().get();
        // By default Now Playing lets the screen sleep.
        assertFalse(keepsScreenOn(playFirstSong(library)));

        // The now-playing box reaches Now Playing only; a newly opened library still lets the
        // screen sleep.
        tap(openSettings(), R.id.awake_now_play_value_settings_activity);
        assertTrue(keepsScreenOn(playFirstSong(library)));
        assertFalse(keepsScreenOn(openLibrary().get()));

        SettingsActivity settings = openSettings();
        // Unticking the first box and ticking the general one keeps every screen awake, settings
        // included, so the general box also covers Now Playing.
        tap(settings, R.id.awake_now_play_value_settings_activity);
        tap(settings, R.id.awake_general_value_settings_activity);
        assertTrue(keepsScreenOn(openLibrary().get()));
        assertTrue(keepsScreenOn(playFirstSong(library)));
        assertTrue(keepsScreenOn(openSettings()));
    }

    @Test
    public void headphonesBoxDecidesWhetherUnpluggingPauses() {
        playFirstSong(openLibrary().get());
        // Clearing the started services first leaves only what the unplug broadcast starts.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        // With the box unticked, unplugging sends a PAUSE action to the service.
        assertEquals("PAUSE", shadowOf(app).getNextStartedService().getAction());

        SettingsActivity settings = openSettings();
        tap(settings, R.id.headphones_disconnected_value_settings_activity);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        // Ticked, the box keeps playback going: the broadcast starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());
        // The label tells what the ticked box does.
        assertEquals("Keep playing when headphones are disconnected", ((TextView) settings
                .findViewById(R.id.headphones_disconnected_label_settings_activity)).getText().toString());
    }

    private Set<String> scannedTitles() {
        // Each call rescans the music folder with the current settings and collects titles in a
        // TreeSet, so they print sorted, as in [Harbour, Lighthouse].
        new SongManager(Robolectric.buildActivity(Activity.class).setup().get());
        DatabaseHandler db = new DatabaseHandler(app);
        Set<String> titles = new TreeSet<>();
        for (SongModel s : db.getAllSongs()) {
            titles.add(s.getTitle());
        }
        db.close();
        return titles;
    }

    /**
     * Opens the minimum-duration dialog from the value field, types the text and closes the dialog
     * with the given button, OK or Cancel.
     */
    private static void enterMinimumDuration(SettingsActivity settings, String seconds, int button) {
        tap(settings, R.id.min_song_value_settings_activity);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_field_song_min_dur_dialog)).setText(seconds);
        tapInDialog(button);
    }

    @Test
    public void shortSongsAreLeftOutAtTheNextScanAfterTheDialog() {
        SettingsActivity settings = openSettings();
        TextView value = (TextView) settings.findViewById(R.id.min_song_value_settings_activity);
        enterMinimumDuration(settings, "2", R.id.dialogOK_song_min_dur_dialog);
        assertEquals("2 seconds", value.getText().toString());
        // At 2 seconds both songs, 3 and 8 seconds long, pass the limit.
        assertEquals("[Harbour, Lighthouse]", scannedTitles().toString());

        // Whatever this tap does to the box, a 2-second limit keeps both songs, so the scan result
        // stays the same.
        tap(settings, R.id.min_song_dur_cb_settings_activity);
        assertEquals("[Harbour, Lighthouse]", scannedTitles().toString());

        // Spaces around a number are ignored, giving 3 seconds.
        enterMinimumDuration(settings, " 3 ", R.id.dialogOK_song_min_dur_dialog);
        assertEquals("3 seconds", value.getText().toString());
        // Text that is not a number sets 5 seconds, while empty or blank text, and Cancel, leave
        // the value as it was.
        enterMinimumDuration(settings, "1x", R.id.dialogOK_song_min_dur_dialog);
        assertEquals("5 seconds", value.getText().toString());
        enterMinimumDuration(settings, "", R.id.dialogOK_song_min_dur_dialog);
        assertEquals("5 seconds", value.getText().toString());
        enterMinimumDuration(settings, "  ", R.id.dialogOK_song_min_dur_dialog);
        assertEquals("5 seconds", value.getText().toString());
        enterMinimumDuration(settings, "9", R.id.dialogCancel_song_min_dur_dialog);
        assertEquals("5 seconds", value.getText().toString());
        // With the limit at 5 seconds, the 3-second Harbour is dropped and the 8-second Lighthouse
        // stays; a new settings screen shows the saved 5 seconds.
        assertEquals("[Lighthouse]", scannedTitles().toString());
        assertEquals("5 seconds", ((TextView) openSettings().findViewById(R.id.min_song_value_settings_activity))
                .getText().toString());

        // Unticking the box stops the limit, so the next scan finds both songs again.
        tap(settings, R.id.min_song_dur_cb_settings_activity);
        assertEquals("[Harbour, Lighthouse]", scannedTitles().toString());
    }

    @Test
    public void transparencyAndBlurBoxesHideTheBackgroundLayers() {
        ActivityController<LibraryActivity> library = openLibrary();
        View blurred = library.get().findViewById(R.id.blurred_album_art_library_activity);
        View gradient = library.get().findViewById(R.id.gradient_background_library_activity);
        SettingsActivity settings = openSettingsFrom(library.get());
        View settingsGradient = settings.findViewById(R.id.gradient_background_settings_activity);
        // Pausing the library first lets its resume apply the changed settings, as when the user
        // comes back from the settings screen.
        library.pause();

        // Transparency hides the settings gradient at once and, when the library resumes, both its
        // blurred cover and its gradient.
        tap(settings, R.id.use_transparency_value_settings_activity);
        assertEquals(View.GONE, settingsGradient.getVisibility());
        library.resume();
        assertEquals(View.GONE, blurred.getVisibility());
        assertEquals(View.GONE, gradient.getVisibility());

        library.pause();
        tap(settings, R.id.use_transparency_value_settings_activity);
        // With transparency off and the blur box ticked, the settings gradient returns. The
        // library shows the blurred layer but keeps its gradient hidden, and the tick is saved for
        // a new settings screen.
        tap(settings, R.id.remove_bck_image_blur_value_settings_activity);
        assertEquals(View.VISIBLE, settingsGradient.getVisibility());
        library.resume();
        assertEquals(View.VISIBLE, blurred.getVisibility());
        assertEquals(View.GONE, gradient.getVisibility());
        assertTrue(((CheckBox) openSettings()
                .findViewById(R.id.remove_bck_image_blur_value_settings_activity)).isChecked());
    }

    private static int background(Activity screen, int id) {
        // Assumes the view's background is a plain colour; any other drawable fails the cast.
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void themeDialogRecoloursSettingsAtOnceAndTheLibraryOnResume() {
        ActivityController<LibraryActivity> library = openLibrary();
        SettingsActivity settings = openSettingsFrom(library.get());
        TextView title = (TextView) settings.findViewById(R.id.settings_title);
        library.pause();

        tap(settings, R.id.select_theme_value_settings_activity);
        tapInDialog(R.id.white_button_select_theme_dialog);
        // Picking a theme closes the dialog and recolours settings at once: a white background
        // with a black title.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getResources().getColor(R.color.white_color), background(settings, R.id.settings_activity_layout));
        assertEquals(app.getResources().getColor(R.color.black_color), title.getCurrentTextColor());
        library.resume();
        assertEquals(app.getResources().getColor(R.color.white_color), background(library.get(), R.id.library_main_layout));

        library.pause();
        tap(settings, R.id.select_theme_value_settings_activity);
        tapInDialog(R.id.red_button_select_theme_dialog);
        // Red gives the red_material_800 background and a white title; the library follows again
        // on resume.
        assertEquals(app.getResources().getColor(R.color.red_material_800), background(settings, R.id.settings_activity_layout));
        assertEquals(app.getResources().getColor(R.color.white_color), title.getCurrentTextColor());
        library.resume();
        assertEquals(app.getResources().getColor(R.color.red_material_800), background(library.get(), R.id.library_main_layout));
    }

    @Test
    public void layoutRadioButtonsShowTilesOrTabsOnTheLibrary() {
        ActivityController<LibraryActivity> library = openLibrary();
        View tiles = library.get().findViewById(R.id.library_tiles_holder);
        View tabs = library.get().findViewById(R.id.tabs_library_activity);
        SettingsActivity settings = openSettingsFrom(library.get());
        // Tabs is the layout chosen by default.
        assertTrue(((RadioButton) settings.findViewById(R.id.radio_tabs_settings_activity)).isChecked());
        library.pause();

        // Classic shows the tile holder and hides the tabs after the library resumes, and the
        // choice is saved.
        tap(settings, R.id.radio_classic_settings_activity);
        library.resume();
        assertEquals(View.VISIBLE, tiles.getVisibility());
        assertEquals(View.GONE, tabs.getVisibility());
        assertTrue(((RadioButton) openSettings().findViewById(R.id.radio_classic_settings_activity)).isChecked());

        library.pause();
        // Going back to tabs reverses both views.
        tap(settings, R.id.radio_tabs_settings_activity);
        library.resume();
        assertEquals(View.GONE, tiles.getVisibility());
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    /** Answers the gallery that the screen opened with the picture, as the gallery would. */
    private void pickInGallery(SettingsActivity settings, String name) throws Exception {
        // The pending request must be the gallery pick. The picture file is created empty under
        // tmp, added to the store, and its URI is sent back as a successful result.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = store.addImage(tmp.newFile(name));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** A picker's provider that names the picture but gives no file path. */
    public static class NoPathProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The single row names beach.jpg, and the cursor has no other column.
            MatrixCursor c = new MatrixCursor(new String[]{"_display_name"});
            c.addRow(new Object[]{"beach.jpg"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void customImageIsPickedThenKeptReplacedOrRemoved() throws Exception {
        SettingsActivity settings = openSettings();
        // A picture with no cursor, no row or no path column is ignored; the screen stays up.
        Robolectric.setupContentProvider(NoPathProvider.class, "photos");
        // Each URI hits one of the cases named above, in that order; after each, the loaded flag
        // must still be false.
        for (String picture : new String[]{"content://nowhere/1", "content://media/external/images/media/99",
                "content://photos/1"}) {
            tap(settings, R.id.select_image_value_settings_activity);
            Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
            shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(picture)));
            assertFalse(prefs.getBoolean("iscustomimageloaded", false));
        }
        tap(settings, R.id.select_image_value_settings_activity);
        pickInGallery(settings, "beach.jpg");
        assertTrue(prefs.getBoolean("iscustomimageloaded", false));
        // A picked image sets the loaded flag and saves the picture's file path, here the tmp
        // file.
        assertEquals(new File(tmp.getRoot(), "beach.jpg").getPath(), prefs.getString("customimagepath", null));

        // With an image loaded, the value opens a dialog instead of the gallery; Cancel starts
        // nothing and keeps the path.
        tap(settings, R.id.select_image_value_settings_activity);
        tapInDialog(R.id.cancel_roc_dialog);
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
        assertEquals(new File(tmp.getRoot(), "beach.jpg").getPath(), prefs.getString("customimagepath", null));

        tap(settings, R.id.select_image_value_settings_activity);
        // Replace goes on to the gallery, and the new pick overwrites the saved path.
        tapInDialog(R.id.replace_image_roc_dialog);
        pickInGallery(settings, "hills.jpg");
        assertEquals(new File(tmp.getRoot(), "hills.jpg").getPath(), prefs.getString("customimagepath", null));

        tap(settings, R.id.select_image_value_settings_activity);
        // Remove clears the flag and empties the path, so the next tap goes straight to the
        // gallery again.
        tapInDialog(R.id.remove_image_roc_dialog);
        assertFalse(prefs.getBoolean("iscustomimageloaded", true));
        assertEquals("", prefs.getString("customimagepath", null));
        tap(settings, R.id.select_image_value_settings_activity);
        assertEquals(Intent.ACTION_PICK, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void customImageIsTheLibraryBackgroundOfASongWithoutCover() throws Exception {
        SettingsActivity settings = openSettings();
        tap(settings, R.id.select_image_value_settings_activity);
        pickInGallery(settings, "beach.png");
        // The picked file starts empty; an 8 by 8 PNG is written into it afterwards so the library
        // has a real image to load.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(tmp.getRoot(), "beach.png"));
        ActivityController<LibraryActivity> library = openLibrary();
        playFirstSong(library.get());

        // Stopping, restarting and resuming the library runs its full return path while a song is
        // playing; the test's songs come with no cover.
        library.pause().stop().restart().start().resume();
        Phone.idle(500);
        BitmapDrawable background = (BitmapDrawable) ((ImageView) library.get()
                .findViewById(R.id.blurred_album_art_library_activity)).getDrawable();
        // Robolectric describes a bitmap by its source, and that description must not contain
        // defbck.
        assertFalse(shadowOf(background.getBitmap()).getDescription().contains("defbck"));
    }
}
