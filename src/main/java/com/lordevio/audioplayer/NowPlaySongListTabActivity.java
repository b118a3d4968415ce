/*
 * Lists the selected songs from the database and, when a row is tapped, asks MusicService to play
 * that song from the start. onResume reloads listOfSongs and sets a fresh adapter, and the click
 * listener set in onCreateView indexes the same list by row position. playSongFromList saves the
 * position, starts the service with the SongModel, bumps the play counter and play date, then
 * records the now-playing state in preferences. That state includes the "songpositionnowplaying"
 * index the album art tab reads.
 */
package com.lordevio.audioplayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.NowPlayingSongsListAdapter;
import com.nortatro.model.SongModel;

import java.util.ArrayList;

public class NowPlaySongListTabActivity extends Fragment {

    private ListView listView;
    private NowPlayingSongsListAdapter listAdapter;
    /**
     * Starts empty and is replaced in every onResume. Row positions from the list view index into
     * it, so it must be the list the adapter shows.
     */
    private ArrayList<SongModel> listOfSongs = new ArrayList<>();
    private Tracker mTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.now_play_song_list_tab_activity, container, false);
        listView = (ListView) view.findViewById(R.id.list_of_songs_now_playing);
        // The adapter is built and set in onResume.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // mTracker is assigned in onCreate, which runs before any row can be tapped.
                mTracker.send(new HitBuilders.EventBuilder().setCategory("NowPlaying Activity").setAction("List item press").setLabel("Play song").build());
                // Plays first, then stores the tapped song's path and the playing flag.
                playSongFromList(position, "PLAY_FROM_START");
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
                SharedPreferences.Editor editor = prefs.edit();
                // Reads the in-memory list that playSongFromList plays from.
                editor.putString("previouslyclickedsonglistitem", listOfSongs.get(position).getSongPath());
                editor.putBoolean("issongplayinggeneral", true);
                editor.apply();
            }
        });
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the selection on every resume, so a queue changed on another screen shows and a
        // tapped row plays that row's song.
        DatabaseHandler db = new DatabaseHandler(getActivity());
        listOfSongs = db.getAllSelectedSongs();
        db.close();
        listAdapter = new NowPlayingSongsListAdapter(getActivity(), listOfSongs);
        listView.setAdapter(listAdapter);
    }

    private void playSongFromList(int songPosition, String playAction) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Saved under "musicservicesongposition", a separate key from the "songpositionnowplaying"
        // written at the end of this method.
        editor.putInt("musicservicesongposition", songPosition);
        editor.apply();

        // Call the music service and play the song at the selected position
        Intent serviceIntent = new Intent(getActivity(), MusicService.class);

        // Only "PLAY" and "PLAY_FROM_START" set an action; any other value starts the service with
        // no action. This class passes only "PLAY_FROM_START".
        if (playAction.equals("PLAY")) {
            serviceIntent.setAction("PLAY");
        }
        if (playAction.equals("PLAY_FROM_START")) {
            serviceIntent.setAction("PLAY_FROM_START");
        }
        // The song comes from listOfSongs, the list the row was tapped in, which the count and
        // the date below read too.
        serviceIntent.putExtra("SONG", listOfSongs.get(songPosition));
        getActivity().startService(serviceIntent);
        // The counter and play date are updated after the service is started, each through its own
        // short-lived database handler.
        incrementSongPlayCount(songPosition);
        addNowPlayDateToSong(songPosition);
        writeToSharedPreferences(songPosition);
    }

    private void writeToSharedPreferences(int songPosition) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        // Read back by the album art tab's onCreate to pick which song it shows.
        editor.putInt("songpositionnowplaying", songPosition);
        editor.putBoolean("issongplayinggeneral", true);
        // Both flags are set to true on every play; nothing in this class sets them false.
        editor.putBoolean("issongloaded", true);
        editor.apply();
    }

    // increment the number of times a song is played
    private void incrementSongPlayCount(int position) {

        DatabaseHandler db = new DatabaseHandler(getActivity());
        // Passes the SongModel at the position, not just the index, so the list must still hold
        // that row.
        db.incrementSongsPlayCounter(listOfSongs.get(position));
        db.close();
    }

    private void addNowPlayDateToSong(int position) {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        db.addNowPlayDate(listOfSongs.get(position));
        db.close();
    }
}
