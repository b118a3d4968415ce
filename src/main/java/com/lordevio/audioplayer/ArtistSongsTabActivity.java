/*
 * Lists one artist's songs inside the artist details screen and starts playback of a tapped song.
 * onCreate fixes the artist title and the sort mode from the saved state or from shared
 * preferences, and onCreateView loads the songs with them. A tap replaces the database's selected
 * songs with this whole list and records the play. It then stores the position and path in
 * preferences, starts MusicService with "PLAY_FROM_START" and opens NowPlayingActivity at the same
 * position. Local broadcasts named "artistdetailstosongstab" either change the sort and reload, or
 * only redraw the list.
 */
package com.lordevio.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.SongsListAdapter;
import com.nortatro.model.SongModel;

import java.util.ArrayList;

public class ArtistSongsTabActivity extends Fragment{

    private ListView songsList;
    /**
     * Order matters here: a tap's position indexes this list, the selected songs built from it and
     * the position saved for the service, so all three must stay in the same order.
     */
    private ArrayList<SongModel> songs;
    private SongsListAdapter songsListAdapter;
    private String artistTitle = null;
    private String sortMode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.artists_songs_tab_activity, container, false);
        songsList = (ListView) view.findViewById(R.id.songs_list_artists_songs_tab_activity);
        songs = new ArrayList<>();
        DatabaseHandler db = new DatabaseHandler(getActivity());
        songs = db.getAllSongsByArtist(artistTitle, sortMode);
        db.close();
        songsListAdapter = new SongsListAdapter(getActivity(), songs);
        songsList.setAdapter(songsListAdapter);
        songsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //add the selected song in the db table so the player can access it from there
                DatabaseHandler db = new DatabaseHandler(getActivity());
                // The delete runs before the add so that a position taken from this list also fits
                // the selected songs read back below; for [A, B, C], a tap on B gives position 1
                // in both.
                db.deleteAllSelectedSongs();
                db.addSelectedSongs(songs);
                //add song to song history
                db.addNowPlayDate(songs.get(position));
                db.close();

                //write new info in shared preferences
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("musicservicesongposition", position);
                editor.putString("previouslyclickedsonglistitem", songs.get(position).getSongPath());
                editor.apply();

                Intent serviceIntent = new Intent(getActivity(), MusicService.class);
                serviceIntent.setAction("PLAY_FROM_START");
                // The song sent to the service is read back from the selected songs at the same
                // position, not taken from the local list.
                serviceIntent.putExtra("SONG", db.getAllSelectedSongs().get(position));
                getActivity().startService(serviceIntent);

                //now start the NowPlayingActivity
                Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
                // NowPlayingActivity gets the same position the service was given, along with
                // flags that a song is playing and that the list is shown.
                intent.putExtra("SONG_POSITION", position);
                intent.putExtra("IS_LIST_VISIBLE", true);
                intent.putExtra("IS_SONG_PLAYING", true);
                intent.putExtra("REGULAR_GO_BACK", true);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isAwakeGeneral = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("awakegeneral", false);
        if(isAwakeGeneral) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if(savedInstanceState != null) {
            artistTitle = savedInstanceState.getString("artist_title");
            sortMode = savedInstanceState.getString("sort_mode");
        }else {
            // This runs only on a fresh create. The title falls back to
            // "artiststitleartistdetails", or "" if nothing is stored. The sort key
            // "artistsongssortmode" is separate from the albums tab's key, so each tab keeps its
            // own order.
            if (artistTitle == null) {
                artistTitle = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("artiststitleartistdetails", "");
            }
            sortMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("artistsongssortmode", "");
        }
        // Saves the mode at once so the preference matches the one in use, including when it came
        // from the saved state.
        writeToSharedPreferences();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("artistdetailstosongstab"));
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so the receiver ends with the fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sort_mode", sortMode);
        outState.putString("artist_title", artistTitle);
    }

    private void writeToSharedPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("artistsongssortmode", sortMode);
        editor.apply();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry extras, or getExtras() returns null here.
            //without a sort mode the broadcast only asks for a refresh of the list, and sortMode
            //stays as it is
            if (intent.getExtras().getString("sortMode") != null) {
                sortMode = intent.getExtras().getString("sortMode");
                DatabaseHandler db = new DatabaseHandler(getActivity());
                songs = db.getAllSongsByArtist(artistTitle, sortMode);
                db.close();
                // A new adapter is needed because songs now refers to the new list returned by the
                // query.
                songsListAdapter = new SongsListAdapter(getActivity(), songs);
                songsList.setAdapter(songsListAdapter);
                writeToSharedPreferences();
            }else if (intent.getExtras().getString("refresh") != null) {
                // Only redraws the rows from the current list and adapter; no query runs, so the
                // list keeps the same songs.
                songsListAdapter.notifyDataSetChanged();
            }
        }
    };
}
