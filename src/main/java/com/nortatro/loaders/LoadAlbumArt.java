/*
 * Looks up the cover image path of one album in the device media store on a background thread,
 * then on the UI thread fills the activity's small cover view and its blurred background view.
 * doInBackground stores the path in the albumArtPath field and returns it, and onPostExecute reads
 * both that field and the result. With no path, the small view gets a placeholder and the
 * background gets either the custom image named in default shared preferences or one of five
 * bundled backgrounds picked at random. With a path, the background shows the custom image instead
 * of the cover when preferences say one is loaded, and is drawn only when transparency is off.
 */
package com.nortatro.loaders;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.nortatro.abstractclasses.MyActivity;
import com.nortatro.utils.PicassoRoundedCorners;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.lordevio.audioplayer.R;

import java.io.File;
import java.util.Random;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class LoadAlbumArt extends AsyncTask<Void, Void, String> {
    private MyActivity activity = null;
    private String album = null;
    /**
     * Set by doInBackground; onPostExecute may overwrite it with the custom image path before the
     * background load.
     */
    private String albumArtPath = null;

    public LoadAlbumArt(MyActivity activity, String album){
        this.activity = activity;
        this.album = album;
    }

    protected String doInBackground(Void... unused){
        try {
            // Matches albums by exact title, so when several albums share a name the first row
            // wins; a query failure is caught below and leaves the path null.
            Cursor albumCursor = activity.getContentResolver().query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{"_id",	MediaStore.Audio.Albums.ALBUM_ART},
                    "album=?",
                    new String[]{String.valueOf(album)},
                    null);
            if (albumCursor != null){
                // An empty result leaves albumArtPath null, which onPostExecute treats the same as
                // a missing cover.
                if (albumCursor.moveToFirst()) {
                    int pathCol = albumCursor.getColumnIndex(
                            MediaStore.Audio.Albums.ALBUM_ART);
                    albumArtPath = albumCursor.getString(pathCol);
                }
                albumCursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return albumArtPath;
    }

    protected void onPostExecute(String result){
        // Blur radius 10; applied only when the settings have not removed the blur.
        Transformation transformation = new BlurTransformation(activity, 10);
        // A null or empty path, or a null activity, takes the fallback branch; the inner check
        // then skips all work when the activity is null.
        if (result == null || result.equals("") || activity == null) {
            if (activity != null) {
                if (activity.getAlbumArtSmallImage() != null){
                    Picasso.with(activity).load(R.drawable.no_album_cover)
                            .into(activity.getAlbumArtSmallImage());
                }

                if (activity.getBlurredImage() != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    // Fallback backgrounds are loaded without the blur transformation and without
                    // checking the transparency setting.
                    boolean isCustomImageLoaded = prefs.getBoolean("iscustomimageloaded", false);
                    String customImagePath = prefs.getString("customimagepath", "");
                    // A user-chosen background stands in for the missing album art.
                    if (isCustomImageLoaded)
                        Picasso.with(activity).load(new File(customImagePath)).into(activity.getBlurredImage());
                    else {
                        Random rand = new Random();
                        // nextInt(5) yields 0 to 4, so each value matches exactly one case below
                        // and one of the five bundled backgrounds is always chosen.
                        int defBck = rand.nextInt(5);

                        switch (defBck) {
                            case 0:
                                Picasso.with(activity).load(R.drawable.defbck1)
                                        .into(activity.getBlurredImage());
                                break;
                            case 1:
                                Picasso.with(activity).load(R.drawable.defbck2)
                                        .into(activity.getBlurredImage());
                                break;
                            case 2:
                                Picasso.with(activity).load(R.drawable.defbck3)
                                        .into(activity.getBlurredImage());
                                break;
                            case 3:
                                Picasso.with(activity).load(R.drawable.defbck4)
                                        .into(activity.getBlurredImage());
                                break;
                            case 4:
                                Picasso.with(activity).load(R.drawable.defbck5)
                                        .into(activity.getBlurredImage());
                                break;
                        }
                    }
                }
            }
        } else {
            // Reached only with a non-empty path and a non-null activity.
            if (activity.getAlbumArtSmallImage() != null){
                // Loads from albumArtPath rather than result; both hold the same value because
                // doInBackground returns the field.
                Picasso.with(activity).load(new File(albumArtPath)).fit()
                        .transform(new PicassoRoundedCorners(0, 20, Color.BLACK))
                        .into(activity.getAlbumArtSmallImage());
            }

            if (activity.getBlurredImage() != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean isCustomImageLoaded = prefs.getBoolean("iscustomimageloaded", false);
                String customImagePath = prefs.getString("customimagepath", "");
                // Replacing the field here makes the background show the custom image while the
                // small view above keeps the album cover.
                if (isCustomImageLoaded)
                    albumArtPath = customImagePath;
                // With transparency on, the background view is left untouched.
                if (!activity.getIsUseTransparency()) {
                    // The blur transformation is applied unless the settings removed it.
                    if (!activity.getIsBckImageBlurRemoved()) {
                        Picasso.with(activity).load(new File(albumArtPath))
                                .transform(transformation)
                                .into(activity.getBlurredImage());
                    }else
                        Picasso.with(activity).load(new File(albumArtPath))
                                .into(activity.getBlurredImage());
                }
            }
        }
    }
}
