/*
 * Constructs a SongManager for the main activity off the UI thread and, if construction finishes
 * without an exception, calls songsAreLoaded on the activity.
 */
package com.nortatro.loaders;

import android.os.AsyncTask;

import com.nortatro.controllers.SongManager;
import com.lordevio.audioplayer.MainActivity;

public class LoadAllSongs extends AsyncTask<Void, Void, Boolean> {
    private MainActivity activity;

    public LoadAllSongs(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isLoaded = false;
        try {
            new SongManager(activity);
            isLoaded = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return isLoaded;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A thrown exception leaves the result false, so songsAreLoaded is not called.
        if (result) {
            activity.songsAreLoaded();
        }
    }
}
