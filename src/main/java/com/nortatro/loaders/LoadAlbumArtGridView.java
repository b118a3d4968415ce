/*
 * Finds a cover image for one album shown in a grid cell and loads it into the given ImageView.
 * The background step first asks the media store for the album's stored art path; when there is
 * none and neither title nor artist is "Unknown", it asks the audioscrobbler album.getinfo web
 * service for the URL of the album's large image. On the UI thread a URL or file path is loaded
 * through Picasso and then handed to SaveAlbumImage, which runs as a second task; with no result a
 * placeholder is shown.
 */
package com.nortatro.loaders;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import com.lordevio.audioplayer.R;
import com.nortatro.model.AlbumModel;
import com.nortatro.utils.XMLParser;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoadAlbumArtGridView extends AsyncTask<Void, Void, String> {
    private Activity context = null;
    private AlbumModel album = null;
    private ImageView imageView = null;
    private String albumArtPath = null;

    public LoadAlbumArtGridView(AlbumModel album, Activity context, ImageView imageView){
        this.album = album;
        this.context = context;
        this.imageView = imageView;
    }

    @Override
    protected String doInBackground(Void... params) {
        Log.e("Loader", "Started getting image for album: " + album.getTitle());

        try {
            Log.e("Loader", "Try get image from Album image for album: " + album.getTitle());
            albumArtPath = getAlbumArtFromAlbum();
            // Albums whose title or artist is the literal "Unknown" skip the web lookup and keep
            // the placeholder.
            if (albumArtPath == null && !album.getTitle().equals("Unknown")
                    && !album.getArtist().equals("Unknown")){
                Log.e("Loader", "Try get image from WEB image for album: " + album.getTitle());
                String url = getAlbumArtURL(album.getTitle(), album.getArtist());

                if (url != null) {
                    albumArtPath = url;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return albumArtPath;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Log.e("Loader", "Setting image for album: " + album.getTitle());
            // The result is a web URL or a local path; each loads as what it is.
            if (result.startsWith("http")) {
                Picasso.with(context).load(result).into(imageView);
            } else {
                Picasso.with(context).load(new File(result)).into(imageView);
            }

            // to save image from web
            SaveAlbumImage loader = new SaveAlbumImage(result, album, context);
            // Runs for local paths as well as URLs; for a local path SaveAlbumImage's URL parsing
            // fails and nothing is written.
            loader.execute();
        } else {
            // No art: the placeholder replaces any cover an earlier bind of this view loaded.
            Picasso.with(context).load(R.drawable.no_album_cover).into(imageView);
        }
    }

    /**
     * Same media store query as LoadAlbumArt: exact title match, first row only; returns null when
     * there is no cursor, no row, or a null column value.
     */
    private String getAlbumArtFromAlbum(){
        String albumArtPath = null;
        Cursor albumCursor = context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{"_id",	MediaStore.Audio.Albums.ALBUM_ART},
                "album=?",
                new String[]{String.valueOf(album.getTitle())},
                null);
        if (albumCursor != null){
            if (albumCursor.moveToFirst()) {
                int pathCol = albumCursor.getColumnIndex(
                        MediaStore.Audio.Albums.ALBUM_ART);
                albumArtPath = albumCursor.getString(pathCol);
            }
            albumCursor.close();
        }

        return albumArtPath;
    }

    /**
     * Builds the request from URL-encoded artist and album parameters and parses the XML reply;
     * any exception is printed and yields null.
     */
    private String getAlbumArtURL(String albumTitle, String albumArtist) {
        String albumArtUrl = null;

        try {
            String artist;
            artist = "&artist=" + URLEncoder.encode(albumArtist, "UTF-8");

            String album;
            album = "&album=" + URLEncoder.encode(albumTitle, "UTF-8");

            final String MY_API_KEY = "YOUR_LASTFM_API_KEY";

            XMLParser parser = new XMLParser();
            String xml = parser.getXmlFromUrl("http://ws.audioscrobbler.com/2.0/?method=album.getinfo&api_key=" + MY_API_KEY + artist + album);

            // A null reply skips parsing and returns null.
            if (xml != null) {
                Document doc = parser.getDomElement(xml);
                NodeList nl = doc.getElementsByTagName("image");

                // The loop does not break, so if several image elements have size "large" the
                // value of the last one is kept.
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    if (e.getAttribute("size").contentEquals("large")) {
                        albumArtUrl = parser.getElementValue(e);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return albumArtUrl;
    }
}
