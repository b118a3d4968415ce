/*
 * Downloads an image from a URL and registers it as the album's art in the media store.
 * doInBackground fetches and decodes the bitmap, then setAlbumArtFromWeb writes it as a JPEG under
 * albumthumbs on external storage, finds the album id in the audio table by title, and inserts a
 * row pointing the album art table at the new file. The file is deleted again when compression or
 * the insert fails. Failures are logged or printed rather than thrown.
 */
package com.nortatro.loaders;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.nortatro.model.AlbumModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SaveAlbumImage extends AsyncTask<Void, Void, String> {
    private String bitmapPath = null;
    private AlbumModel album = null;
    private Activity context = null;
    /**
     * Rows inserted at this URI map an album_id to an image file given in _data.
     */
    private static final Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");

    public SaveAlbumImage(String path, AlbumModel album, Activity context){
        bitmapPath = path;
        this.album = album;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            Bitmap bitmap = getBitmapFromURL(bitmapPath);
            setAlbumArtFromWeb(bitmap);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The return value carries no outcome; it is the same whether the save worked or not.
        return "";
    }

    private Bitmap getBitmapFromURL(String src){
        Bitmap bitmap = null;

        // A src without a URL scheme, such as a plain file path, makes new URL throw; that is
        // caught below and the bitmap stays null.
        if (src != null) {
            try {
                Log.e("Loader", "Image url: " + src);
                URL url = new URL(src);
                HttpURLConnection connection = (HttpURLConnection) url
                        .openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null when the data is not a decodable image, and
                // setAlbumArtFromWeb then does nothing.
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    private void setAlbumArtFromWeb(Bitmap bmp) {
        if (bmp != null) {
            Log.e("Loader", "Try to write image to Album image for album: " + album.getTitle());
            // The file name is the current time in milliseconds, so each save writes a new file.
            String path = Environment.getExternalStorageDirectory()
                    + "/albumthumbs/" +String.valueOf(System.currentTimeMillis());

            // Nothing is written when the file cannot be found or created.
            if (ensureFileExists(path))
            {
                try
                {
                    ContentResolver res = context.getContentResolver();

                    OutputStream outstream = new FileOutputStream(path);
                    boolean success = false;

                    Bitmap resizedBitmap = bmp;
                    // A bitmap with no config is copied as RGB_565 so compress works on a known
                    // pixel format.
                    if (bmp.getConfig() == null)
                    {
                        resizedBitmap = bmp.copy(Bitmap.Config.RGB_565, false);
                    }
                    // Quality 75 on the 0 to 100 JPEG scale.
                    success = resizedBitmap.compress(
                            android.graphics.Bitmap.CompressFormat.JPEG, 75, outstream);
                    outstream.close();

                    if (success) {
                        String album_id = null;
                        // Looks up the album id through the audio table by exact album title; only
                        // the first row's id is used, and it stays null when no track matches.
                        String selection = MediaStore.Audio.Media.ALBUM + " == ?";
                        String[] selectionArgs = { album.getTitle() };
                        String[] projection = { MediaStore.Audio.Media.ALBUM_ID };
                        Cursor cursor = null;
                        try
                        {
                            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            cursor = context.getContentResolver().query(uri, projection, selection,
                                    selectionArgs, MediaStore.Audio.Media.ALBUM + " COLLATE LOCALIZED ASC");
                            if (cursor != null) {
                                cursor.moveToFirst();
                                // moveToFirst on an empty cursor leaves it after last, so this
                                // check keeps getString from reading an empty result.
                                if (!cursor.isAfterLast()) {
                                    album_id = cursor.getString(0);
                                }
                            }
                        }
                        catch(Exception e){
                            e.printStackTrace();
                        }
                        finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        ContentValues values = new ContentValues();
                        values.put("album_id", album_id);
                        values.put("_data", path);

                        Uri newuri = res.insert(sArtworkUri, values);
                        // A null URI means the insert failed; clearing success makes the block
                        // below delete the written file.
                        if (newuri == null) {
                            success = false;
                            Log.e("Loader", "Image written to Album for album: " + album.getTitle());
                        }
                    }

                    // Covers both a failed compress and a failed insert.
                    if (!success) {
                        File f = new File(path);
                        f.delete();
                    }
                }
                catch (FileNotFoundException ex)
                {
                    Log.e("Loader", "error creating file", ex);
                }
                catch (IOException ex)
                {
                    Log.e("Loader", "error creating file", ex);
                }
            }
        }
    }

    /**
     * Returns true when the file already exists; otherwise creates it and any missing parent
     * folders, but only if the first path segment already exists.
     */
    private static boolean ensureFileExists(String path)
    {
        File file = new File(path);
        if (!file.exists())
        {
            // we ignore the storage directory itself, as this should exist already
            int slash = path.indexOf('/', 1);
            // E.g. for "/a/b/c" the second '/' is at index 2, so "/a" is the directory that must
            // already exist; a path with no '/' after index 0 gives -1 and returns false.
            if (slash < 1) { return  false; }

            String directoryPath = path.substring(0, slash);
            File directory = new File(directoryPath);
            if (!directory.exists()) { return  false; }

            // Creates any missing folders between that first segment and the file, such as
            // albumthumbs.
            file.getParentFile().mkdirs();
            try
            {
                return file.createNewFile();
            }
            catch(IOException ioe)
            {
                Log.e("LAAGW", "File creation failed", ioe);
            }
            return false;
        }
        return true;
    }
}
