/*
 * Stand-in for the phone's media store, which Robolectric does not have. It is a ContentProvider
 * for the authority "media", backed by an SQLite database, so that the app's projections,
 * selections, arguments and sort orders run for real. It is filled by scanning a music folder:
 * tags, embedded cover art and durations are read with jaudiotagger, "_data" is the file path and
 * "date_added" the file's time in seconds.
 */
package com.nortatro.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the stand-in for the authority "media" and fills it from the folder. */
    public static MediaStoreProvider install(File musicDir) {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        provider.scan(musicDir);
        return provider;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, album TEXT, artist TEXT,"
                + " track INTEGER, composer TEXT, duration INTEGER, date_added INTEGER, _data TEXT,"
                + " is_music INTEGER, album_id INTEGER)");
        db.execSQL("CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)");
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist,"
                + " (SELECT _data FROM album_art WHERE album_art.album_id = audio.album_id) AS album_art"
                + " FROM audio GROUP BY album_id");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    /** Adds every audio file below the folder, as the phone's media scanner does. */
    public void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                scan(f);
            } else if (f.getName().toLowerCase(Locale.ROOT).matches(".*\\.(mp3|flac|ogg|m4a|wav)")) {
                addAudio(f);
            }
        }
    }

    private void addAudio(File f) {
        try {
            AudioFile audio = AudioFileIO.read(f);
            Tag tag = audio.getTag();
            String name = f.getName().replaceFirst("\\.[^.]*$", "");
            ContentValues values = new ContentValues();
            values.put("title", field(tag, FieldKey.TITLE, name));
            String album = field(tag, FieldKey.ALBUM, f.getParentFile().getName());
            values.put("album", album);
            values.put("artist", field(tag, FieldKey.ARTIST, "<unknown>"));
            String track = field(tag, FieldKey.TRACK, null);
            values.put("track", track == null ? null : Integer.valueOf(track.replaceFirst("/.*", "").trim()));
            values.put("composer", field(tag, FieldKey.COMPOSER, null));
            values.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            values.put("date_added", f.lastModified() / 1000);
            values.put("_data", f.getAbsolutePath());
            values.put("is_music", 1);
            long albumId = albumId(album);
            values.put("album_id", albumId);
            db.insert("audio", null, values);
            Artwork art = tag == null ? null : tag.getFirstArtwork();
            if (art != null && art.getBinaryData() != null) {
                File cover = File.createTempFile("albumart", ".img");
                try (FileOutputStream out = new FileOutputStream(cover)) {
                    out.write(art.getBinaryData());
                }
                ContentValues artValues = new ContentValues();
                artValues.put("album_id", albumId);
                artValues.put("_data", cover.getAbsolutePath());
                db.insertWithOnConflict("album_art", null, artValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
    }

    /** Adds an image file, as a gallery would list it; returns its content Uri. */
    public Uri addImage(File f) {
        ContentValues values = new ContentValues();
        values.put("_data", f.getAbsolutePath());
        return ContentUris.withAppendedId(Uri.parse("content://media/external/images/media"),
                db.insert("images", null, values));
    }

    private long albumId(String album) {
        Cursor c = db.rawQuery("SELECT album_id FROM audio WHERE album = ?", new String[]{album});
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        Cursor max = db.rawQuery("SELECT IFNULL(MAX(album_id), 0) + 1 FROM audio", null);
        try {
            max.moveToFirst();
            return max.getLong(0);
        } finally {
            max.close();
        }
    }

    private static String field(Tag tag, FieldKey key, String fallback) {
        String value = tag == null ? null : tag.getFirst(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** The table behind a media Uri, by its path: audio/media, audio/albums, audio/albumart, images/media. */
    private static String table(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/external/audio/media")) {
            return "audio";
        } else if (path.startsWith("/external/audio/albumart")) {
            return "album_art";
        } else if (path.startsWith("/external/audio/albums")) {
            return "albums";
        } else if (path.startsWith("/external/images/media")) {
            return "images";
        }
        throw new IllegalArgumentException("Unknown media Uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table = table(uri);
        String id = uri.getPathSegments().size() == 4 ? uri.getLastPathSegment() : null;
        if (id != null) {
            selection = "_id = " + Long.parseLong(id) + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        long row = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return row < 0 ? null : ContentUris.withAppendedId(uri, row);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every Uri in this stub, whereas the phone's media provider answers with
        // the MIME type of the audio, album or image rows.
        return null;
    }
}
