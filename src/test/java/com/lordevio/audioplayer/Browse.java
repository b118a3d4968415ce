package com.lordevio.audioplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nortatro.controllers.MusicService;
import com.nortatro.controllers.SongManager;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.model.SongModel;
import com.nortatro.phone.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the browse-screen tests: the scanned library, screens, taps and what they start. */
final class Browse {

    private Browse() {
    }

    /** Fills the media store from dir and lets the app's own scan fill its database. */
    static void scan(File dir) throws Exception {
        // Dropped before the scan, so screens from earlier tests cannot take this test's
        // broadcasts.
        forgetReceivers();
        Phone.setUp(dir);
        // Only the construction matters: building the manager on a set-up activity runs the scan,
        // and the instance is then dropped.
        new SongManager(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** Starts the screen with extras given as name, value pairs. */
    static <T extends Activity> T open(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras go in name, value pairs; an odd count throws at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T activity = Phone.<T>start(intent).get();
        // Lets posted work finish, so the caller sees the screen after its first load.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's rows, laid out. */
    static View row(AbsListView list, int position) {
        // A fixed 1080 by 4000 frame lays out many rows at once; rows outside it get no child
        // view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // Child index is the position less the first visible one; getChildAt gives null for a row
        // that was not laid out.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row as the user does. */
    static void tap(AbsListView list, int position) {
        View row = row(list, position);
        // Passes the adapter's own id, as a real tap would, so listeners that read the id see the
        // true value.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The texts of one TextView id in every row. */
    static List<String> texts(AbsListView list, int id) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view for every adapter item, so rows outside the laid-out frame are counted
            // too.
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Picks an item of the PopupMenu held in owner's field, through the listener the code set. */
    static void pick(Object owner, String popupField, int itemId) throws Exception {
        Object popup = field(owner, popupField);
        // Called through reflection, so the field may hold either PopupMenu class.
        Menu menu = (Menu) popup.getClass().getMethod("getMenu").invoke(popup);
        menu.performIdentifierAction(itemId, 0);
        idle();
    }

    /** Writes a PNG of the given size: its width tells which image a view shows. */
    static File png(File file, int width) throws Exception {
        file.getParentFile().mkdirs();
        // Height is always 20; only the width tells the images apart.
        ImageIO.write(new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** The width of the bitmap the view shows, or -1 when it shows none. */
    static int shownWidth(ImageView view) {
        Drawable d = view.getDrawable();
        // Drawables that are not bitmaps, such as placeholders, also give -1.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
                ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /**
     * Runs the main looper until the condition holds: background loads finish on their threads,
     * and the clock moves on so that Picasso's dispatcher sends its batch to the main looper.
     */
    static boolean until(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Each round moves the clock 100 ms and sleeps 20 ms of real time so worker threads can
        // finish.
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked once more, so a condition met at the deadline still counts; false means it timed
        // out.
        return condition.call();
    }

    /**
     * Screens that a test leaves open keep their "musicservicetonaowplaying" receivers, and the
     * LocalBroadcastManager singleton outlives a test in this JVM: drop it, so a later test's
     * broadcast does not reach screens of an earlier one (whose database is gone).
     */
    static void forgetReceivers() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The activity that the screen asked for; asserts its class. */
    static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The song the screen asked MusicService to play from the start. */
    static SongModel played() {
        return (SongModel) playRequest().getSerializableExtra("SONG");
    }

    static Intent playRequest() {
        Application app = RuntimeEnvironment.getApplication();
        // Each call takes the next started service, so one request cannot be read twice.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", service);
        assertEquals(MusicService.class.getName(), service.getComponent().getClassName());
        assertEquals("PLAY_FROM_START", service.getAction());
        return service;
    }

    /** Runs the service command as the phone would. */
    static void run(Intent service) {
        // A new service instance each call, with flags 0 and start id 1.
        Robolectric.buildService(MusicService.class, service).create().startCommand(0, 1);
    }

    /** Plays counted after the service says the queue's song at position plays now. */
    static int playsAfterSongChange(int position) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
                new Intent("musicservicetonaowplaying").putExtra("songPosition", position).putExtra("songDuration", 5000));
        idle();
        // The sum over all songs, so it also counts plays left by earlier steps of the same test.
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        int plays = 0;
        for (SongModel song : db.getMostPlayedSongs()) {
            plays += song.getPlayedCount();
        }
        db.close();
        return plays;
    }
}
