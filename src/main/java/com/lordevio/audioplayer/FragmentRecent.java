/*
 * Shows recently played songs in a list and recently played albums in a grid. Both are reloaded
 * from DatabaseHandler each time the fragment resumes. onCreateView only finds the two views and
 * wires their click handlers, and onResume fills them, so the lists the handlers index match the
 * adapters last set. A song tap copies the whole recent list into the selected-songs table, stores
 * the clicked position in shared preferences, starts MusicService with PLAY_FROM_START and opens
 * NowPlayingActivity. An album tap opens AlbumsSongsActivity for that album's title.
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
import android.widget.GridView;
import android.widget.ListView;

import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.AlbumsRecentGridListAdapter;
import com.nortatro.listadapters.RecentSongListAdapter;
import com.nortatro.model.AlbumModel;
import com.nortatro.model.SongModel;

import java.util.ArrayList;

/**
 * Shows the albums and songs of the most recent played songs.
 * Extends {@link Fragment}
 */
public class FragmentRecent extends Fragment {

    /**
     * Replaced in onResume. The song click handler indexes it by the clicked row, so it has to be
     * the same list the song adapter was built from.
     */
    private ArrayList<SongModel> listOfSongs = new ArrayList<>();
    /**
     * Replaced in onResume and indexed by the album click handler to find the title of the clicked
     * album.
     */
    private ArrayList<AlbumModel> albums = new ArrayList<>();
    private ListView songList;
    private GridView albumsList;
    private AlbumsRecentGridListAdapter adapter;
    private RecentSongListAdapter songAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;

        view = inflater.inflate(R.layout.fragment_recent, container, false);

        songList = (ListView) view.findViewById(R.id.songs_list_recent_fragment);
        // The adapters are built and set in onResume.
        albumsList = (GridView) view.findViewById(R.id.albums_grid_view_recent_fragment);

        // The row position is used as the index both into listOfSongs and into the selected-songs
        // list copied from it, so both lists must keep the same order.
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DatabaseHandler db = new DatabaseHandler(getActivity());
                // The old selection is cleared before the recent list is added, so the lookup by
                // position below reads from the songs of this list.
                db.deleteAllSelectedSongs();
                db.addSelectedSongs(listOfSongs);
                // Stamps the clicked song as just played.
                db.addNowPlayDate(listOfSongs.get(position));
                db.close();

                // Remember the clicked song and its position
                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(MusicPlayer.getContext());
                SharedPreferences.Editor editor = preferences.edit();
                // The default preferences of the application context are the same per-package
                // store that the activities read. The position and the song path are stored under
                // these keys.
                editor.putInt("musicservicesongposition", position);
                editor.putString("previouslyclickedsonglistitem",
                        listOfSongs.get(position).getSongPath());
                editor.apply();

                Intent i = new Intent(getActivity(), MusicService.class);
                // The service gets the action plus the song itself in the SONG extra, taken from
                // the selected-songs table at the clicked position.
                i.setAction("PLAY_FROM_START");
                i.putExtra("SONG", db.getAllSelectedSongs().get(position));
                getContext().startService(i);

                Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
                // This is the same index that was written to preferences above, so the now-playing
                // screen opens at the clicked row.
                intent.putExtra("SONG_POSITION", position);
                intent.putExtra("IS_LIST_VISIBLE", true);
                intent.putExtra("IS_SONG_PLAYING", true);
                intent.putExtra("REGULAR_GO_BACK", true);
                startActivity(intent);
            }
        });

        albumsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AlbumsSongsActivity.class);
                intent.putExtra("STARTED_FROM", "Recent");
                // The album is passed by title only, together with STARTED_FROM set to Recent.
                intent.putExtra("ALBUMS_TITLE", albums.get(position).getTitle());
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gets the list of most recent played songs and albums on every resume, so a song just
        // played shows first when the user returns.
        DatabaseHandler db = new DatabaseHandler(getActivity());
        // Fresh lists are fetched and new adapters are built on each resume instead of updating
        // the old adapters. The fields are assigned before the adapters are set, so the click
        // handlers index the lists being shown.
        listOfSongs = db.getRecentPlayedSongs();
        albums = db.getAllRecentAlbums();
        db.close();
        adapter = new AlbumsRecentGridListAdapter(getActivity(), albums);
        songAdapter = new RecentSongListAdapter(getActivity(), listOfSongs);
        songList.setAdapter(songAdapter);
        albumsList.setAdapter(adapter);
    }

}
