/*
 * The playlists tab lists every playlist, opens one on tap, and creates new ones from a button on
 * a themed options bar. onCreateView only finds the views and wires the listeners. onResume loads
 * the playlists, builds the adapter and applies the "apptheme" preference, so the list and colors
 * are fresh each time the tab comes back into view. Creating a playlist asks for a name and a
 * description in a dialog. It then inserts the playlist and goes straight to the add-songs screen
 * with the new id.
 */
package com.lordevio.audioplayer;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nortatro.database.DatabaseHandler;
import com.nortatro.dialogs.AddPlaylistsNameDialog;
import com.nortatro.interfaces.IAddPlaylistDialogListener;
import com.nortatro.listadapters.PlaylistsListAdapter;
import com.nortatro.model.PlaylistModel;

import java.util.ArrayList;

public class FragmentPlaylists extends Fragment {

    private ListView listOfPlaylists;
    /**
     * Filled in onResume. Rows exist only once the adapter is set from this same list, so a tap's
     * position always indexes it.
     */
    private ArrayList<PlaylistModel> playlists;
    private PlaylistsListAdapter adapter;
    private ImageView addNewPlaylist;
    private RelativeLayout optionsHolder;
    private String theme;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        listOfPlaylists = (ListView) view.findViewById(R.id.playlists_playlist_list_fragment);
        // The adapter is built and set in onResume.
        listOfPlaylists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), PlaylistDetailsActivity.class);
                // The detail screen gets both the name and the id of the playlist at the tapped
                // position.
                intent.putExtra("PL_NAME", playlists.get(position).getName());
                intent.putExtra("PL_ID", playlists.get(position).getId());
                startActivity(intent);
            }
        });
        optionsHolder = (RelativeLayout) view.findViewById(R.id.options_buttons_holder_playlist_fragment);
        addNewPlaylist = (ImageView) view.findViewById(R.id.add_new_playlist_fragment);
        addNewPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewPlaylist();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the list on every resume, so a playlist made from this tab shows when the user
        // returns.
        DatabaseHandler db = new DatabaseHandler(getActivity());
        playlists = db.getAllPlaylists();
        db.close();
        // Each resume builds a new adapter instead of updating the old one, because playlists now
        // refers to a newly loaded list.
        adapter = new PlaylistsListAdapter(getActivity(), playlists);
        listOfPlaylists.setAdapter(adapter);
        theme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("apptheme", "pinktheme");
        setTheme();
    }

    private void addNewPlaylist(){
        AddPlaylistsNameDialog dialog = new AddPlaylistsNameDialog(getContext(), "", "", new IAddPlaylistDialogListener() {
            @Override
            public void ok(String title, String desc) {
                DatabaseHandler db = new DatabaseHandler(getActivity());
                // The id returned by addPlaylist is passed as "PL_ID", so the next screen works on
                // the playlist just created. cancel does nothing, so no row is added.
                long id = db.addPlaylist(title, desc);
                db.close();
                Intent intent = new Intent(getContext(), PlaylistAddSongsToList.class);
                intent.putExtra("PL_ID", id);
                startActivity(intent);
            }
            @Override
            public void cancel() {}
        });
        // The title is set before show, so the dialog opens with it.
        dialog.setTitle(getResources().getString(R.string.playlists_create_new_playlist));
        dialog.show();
    }

    private void setTheme(){
        // The add icon is reset to white before the switch, so only "whitteme" shows the black
        // icon. A theme name with no case keeps the bar's current color.
        addNewPlaylist.setImageDrawable(getResources().getDrawable(R.mipmap.ic_add_white));
        switch (theme){
            case "bluegraytheme":
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_50_present));
                break;
            case "pinktheme":
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900_50_precent));
                break;
            case "bluepinktheme":
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_50_precent));
                break;
            case "graytheme":
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_50_present));
                break;
            case "tealtheme":
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_50_precent));
                break;
            case "redtheme":
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_50_present));
                break;
            case "purpletheme":
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_50_present));
                break;
            case "greentheme":
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_50_present));
                break;
            case "limetheme":
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_50_present));
                break;
            case "yellowtheme":
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_50_present));
                break;
            case "blacktheme":
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                break;
            case "whitteme":
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                addNewPlaylist.setImageDrawable(getResources().getDrawable(R.mipmap.ic_add_black));
                break;
        }
    }
}
