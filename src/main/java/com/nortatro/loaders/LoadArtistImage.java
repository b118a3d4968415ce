/*
 * Finds a picture for one artist and loads it into the given ImageView. The background step first
 * looks for a file named after the artist in the MusicPlayerData folder on external storage; when
 * none exists it asks the audioscrobbler artist.getinfo service for the extralarge image URL and
 * starts SaveArtistImage with it. On the UI thread a URL or cached path is loaded through Picasso,
 * and a null result shows the default artist drawable. An artist titled "Unknown" gets no lookup
 * and always ends with the default image.
 */
package com.nortatro.loaders;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.nortatro.model.ArtistModel;
import com.nortatro.utils.XMLParser;
import com.squareup.picasso.Picasso;
import com.lordevio.audioplayer.R;

import java.io.File;
import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoadArtistImage extends AsyncTask<Void, Void, String> {
    private ArtistModel artist = null;
    private ImageView imageView = null;
    private Activity context = null;
    /**
     * Cache folder for artist images; each file is named by the artist title with every '/'
     * removed.
     */
    private String folder_path = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/MusicPlayerData";

    public LoadArtistImage(ArtistModel artist, Activity context, ImageView imageView) {
        this.artist = artist;
        this.context = context;
        this.imageView = imageView;
    }

    @Override
    protected String doInBackground(Void... params) {
        String bitmapPath = null;
        Log.e("Loader Artist", "Started getting image for artist: " + artist.getTitle());

        try {
            if (!artist.getTitle().equals("Unknown")) {
                // Removing '/' keeps the title a single file name, e.g. "A/B" is looked up and
                // saved as "AB".
                String artistTitle = artist.getTitle().replace("/", "");
                Log.e("Loader Artist", "Try get image from SD Card for artist: " + artist.getTitle());
                File dir = new File(folder_path);
                boolean isFileExists = false;
                if (dir.exists()) {
                    File image = new File(folder_path + "/" + artistTitle);
                    if (image.exists()) {
                        isFileExists = true;
                        bitmapPath = folder_path + "/" + artistTitle;
                        Log.e("Loader Artist", "Image from SD Card loaded for artist: " + artist.getTitle());
                    }
                }

                // Also reached when the cache folder itself does not exist.
                if (!isFileExists) {
                    Log.e("Loader Artist", "Try get image from WEB image for artist: " + artist.getTitle());
                    String artistPhotoUrl = getArtistImageURL(artistTitle);

                    if (artistPhotoUrl != null)
                        bitmapPath = artistPhotoUrl;

                    // saveArtistBitmap does nothing for null, so a failed web lookup starts no
                    // save.
                    saveArtistBitmap(bitmapPath, artistTitle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapPath;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            Log.e("Loader Artist", "Setting image for artist: " + artist.getTitle());
            // The result is a web URL or a cached local path; each loads as what it is.
            if (result.startsWith("http")) {
                Picasso.with(context).load(result).into(imageView);
            } else {
                Picasso.with(context).load(new File(result)).into(imageView);
            }
        } else {
            Log.e("Loader Artist", "Setting default artist image for artist: " + artist.getTitle());
            Picasso.with(context).load(R.drawable.defartist).into(imageView);
        }
    }

    private String getArtistImageURL(String artistTitle) {
        String artistPhotoUrl = null;

        try {
            String artistToFind;
            artistToFind = "&artist=" + URLEncoder.encode(artistTitle, "UTF-8");
            final String MY_API_KEY = "YOUR_LASTFM_API_KEY";

            XMLParser parser = new XMLParser();
            String xml = parser.getXmlFromUrl("http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&api_key=" + MY_API_KEY + artistToFind);

            if (xml != null) {
                Document doc = parser.getDomElement(xml);
                NodeList nl = doc.getElementsByTagName("image");

                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    // Unlike the album lookup, this stops at the first image whose size is
                    // "extralarge".
                    if (e.getAttribute("size").contentEquals("extralarge")) {
                        artistPhotoUrl = parser.getElementValue(e);

                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return artistPhotoUrl;
    }

    private void saveArtistBitmap(String bitmapPath, String artistName) {
        if (bitmapPath != null) {
            new SaveArtistImage(bitmapPath, artistName).execute();
        }
    }
}
