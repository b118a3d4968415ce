/*
 * Shows one artist's albums as a grid inside the artist details screen, and opens an album's song
 * list when a cell is tapped. onCreate settles the artist title and the sort mode before any view
 * exists, taking them from the saved state after a rotation and otherwise from shared preferences.
 * It also registers for local broadcasts named "artistdetailstoalbumstab". onCreateView then loads
 * the albums from the database with those two values. Each broadcast carries a new sort mode,
 * reloads the list, rebuilds the adapter and stores the mode again.
 */
package com.lordevio.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.AlbumsGridListAdapter;
import com.nortatro.model.AlbumModel;

import java.util.ArrayList;

public class ArtistAlbumTabActivity extends Fragment {

    /**
     * The click listener reads this list by grid position, so it must always be the list behind
     * the current adapter; onReceive replaces both together.
     */
    private ArrayList<AlbumModel> albums;
    private AlbumsGridListAdapter adapter;
    private GridView grid;
    private String artistTitle = null;
    private String sortMode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.artists_albums_tab_activity, container, false);
        albums = new ArrayList<>();
        DatabaseHandler db = new DatabaseHandler(getActivity());
        albums = db.getAllAlbumsByArtist(artistTitle, sortMode);
        db.close();
        adapter = new AlbumsGridListAdapter(getActivity(), albums);
        grid = (GridView) view.findViewById(R.id.albums_grid_view_artist_albums_tab_activity);
        // Two columns in portrait and four in landscape. A rotation recreates the view, so the
        // count is chosen again each time.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            grid.setNumColumns(2);
        }else{
            grid.setNumColumns(4);
        }
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AlbumsSongsActivity.class);
                // "Artist" is the value passed as STARTED_FROM, next to the title of the album at
                // the tapped position.
                intent.putExtra("STARTED_FROM", "Artist");
                intent.putExtra("ALBUMS_TITLE", albums.get(position).getTitle());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean isAwakeGeneral = pref.getBoolean("awakegeneral", false);
        if(isAwakeGeneral) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if(savedInstanceState != null) {
            sortMode = savedInstanceState.getString("sort_mode");
            //this is for rotating purposes
            artistTitle = savedInstanceState.getString("artist_title");
        }else {
            // This branch runs only on a fresh create. A title already set is kept; otherwise it
            // comes from "artiststitleartistdetails", or is "" when nothing is stored.
            if (artistTitle == null) {
                artistTitle = pref.getString("artiststitleartistdetails", "");
            }
            sortMode = pref.getString("artistalbumssortmode", "");
        }
        // Writing the mode back at once keeps the stored preference equal to the mode in use,
        // including when it came from the saved state.
        writeToSharedPreferences();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("artistdetailstoalbumstab"));

    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so the receiver stops with the fragment and no
        // broadcast reaches it after destroy.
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
        editor.putString("artistalbumssortmode", sortMode);
        editor.apply();
    }

    /**
     * Expects a "sortMode" extra. It uses grid, so it needs onCreateView to have run. A new
     * adapter is built instead of notifying the old one, because the query returns a new list
     * object.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sortMode = intent.getExtras().getString("sortMode");
            DatabaseHandler db = new DatabaseHandler(getActivity());
            albums = db.getAllAlbumsByArtist(artistTitle, sortMode);
            db.close();
            adapter = new AlbumsGridListAdapter(getActivity(), albums);
            grid.setAdapter(adapter);
            writeToSharedPreferences();
        }
    };
}
