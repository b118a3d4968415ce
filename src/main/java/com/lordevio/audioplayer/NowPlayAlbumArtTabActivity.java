/*
 * Shows the artist and title of one song from the database's selected songs, picked by a position
 * index. onCreate reads the starting index from the "songpositionnowplaying" preference and
 * registers a local broadcast receiver whose updates replace the index and redraw the text.
 * onCreateView binds the views, applies the font and theme color, and draws the current index.
 * displayNowPlayingSongData is the single drawing path and does nothing once the fragment has no
 * activity.
 */
package com.lordevio.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.model.SongModel;

public class NowPlayAlbumArtTabActivity extends Fragment {

    private ImageView nowPlayingAlbumArt;
    private TextView nowPlayingArtist, nowPlayingSongTitle;
    /**
     * Index into the selected songs. It is 0 until onCreate loads the saved preference, then each
     * broadcast replaces it, so a rebuilt view shows the latest song.
     */
    private int songPosition = 0;
    private Tracker mTracker;

    /**
     * Returns null until onCreateView has bound the view; this class never sets the image itself.
     */
    public ImageView getNowPlayingAlbumArt() {
        return nowPlayingAlbumArt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Landscape and portrait inflate the same layout resource, so orientation changes nothing
        // here.
        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view = inflater.inflate(R.layout.now_play_album_art_tab_activity, container, false);
        }

        else {
            view = inflater.inflate(R.layout.now_play_album_art_tab_activity, container, false);
        }

        nowPlayingAlbumArt = (ImageView) view.findViewById(R.id.album_art_now_playing);
        nowPlayingArtist = (TextView) view.findViewById(R.id.artist_title_now_playing);
        nowPlayingSongTitle = (TextView) view.findViewById(R.id.songs_title_now_playing);

        nowPlayingSongTitle.setSelected(true); // must be set selected for the marquee to work

        // The font is read from assets on every view creation and applied to both text views.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
        nowPlayingSongTitle.setTypeface(typeface);
        nowPlayingArtist.setTypeface(typeface);

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String theme = preference.getString("apptheme", "pinktheme");

        // Only the "whitteme" value turns the title black. Every other value, including the
        // "pinktheme" default, makes it white, and the artist color stays as the layout sets it.
        if (theme.equals("whitteme")) {
            nowPlayingSongTitle.setTextColor(getResources().getColor(R.color.black_color));
        } else nowPlayingSongTitle.setTextColor(getResources().getColor(R.color.white_color));

        // onCreate runs before onCreateView, so this draws the preference value or the last
        // broadcast rather than the initial 0.
        displayNowPlayingSongData(songPosition);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // [START shared_tracker]

        // Obtain the shared Tracker instance.

        MusicPlayer application = (MusicPlayer) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("NowPlay Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END shared_tracker]

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to 0, the first song, when no position was ever saved; the song list tab
        // writes this key when a row is played.
        songPosition = sharedPreferences.getInt("songpositionnowplaying", 0);

        // The receiver is registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("musicservicetonaowplaying"));
    }

    @Override
    public void onDestroy() {
        // Removes the receiver added in onCreate before the fragment is torn down.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    // Handler for song position updates sent by the music service
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            // Bundle.getInt yields 0 when the extra is missing, which redraws the first song. The
            // field is updated too, so a later onCreateView shows the same song.
            songPosition = bundle.getInt("songPosition");
            displayNowPlayingSongData(songPosition);
        }
    };

    private void displayNowPlayingSongData(int songPosition) {

        // Without an activity the database cannot be opened.
        if (getActivity() == null) {
        } // nothing to show once the fragment is no longer attached to an activity
        else {
            // Opens a new handler on each call and closes it after reading.
            DatabaseHandler songsDb = new DatabaseHandler(getActivity());
            SongModel songObject = null;
            int length = songsDb.getNumberOfSelectedSongs();

            // A position past the end, for example 5 with 3 selected songs, falls back to the
            // first song; an empty selection shows no song.
            if(length == 1 || (length != 0 && songPosition >= length)) {
                songObject = songsDb.getAllSelectedSongs().get(0);
            }
            else if(length != 0) songObject = songsDb.getAllSelectedSongs().get(songPosition);

            // With no song found, the text views keep what they showed before.
            if(songObject != null) {
                nowPlayingArtist.setText(songObject.getArtist());
                nowPlayingSongTitle.setText(songObject.getTitle());
            }
            songsDb.close();
        }
    }
}
