/*
 * The top-level albums tab: a grid of every album, a sort popup, and a bar of option buttons
 * colored by the app theme. onCreate settles the sort mode, from the saved state first and then
 * the "albumssortmode" preference, and loads the albums and the adapter before any view exists.
 * onCreateView only attaches that adapter and the listeners. Picking a sort sets the mode,
 * reloads, swaps the adapter and saves the mode. onResume rereads "apptheme" so a theme changed
 * elsewhere shows on return.
 */
package com.lordevio.audioplayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.AlbumsGridListAdapter;
import com.nortatro.model.AlbumModel;

import java.util.ArrayList;

public class FragmentAlbums extends Fragment {

    /**
     * The click listener reads this by grid position, so it must be the list behind the current
     * adapter; sortAlbums replaces both together.
     */
    private ArrayList<AlbumModel> albums;
    private GridView grid;
    private AlbumsGridListAdapter adapter;
    private String sortMode = null;
    /**
     * A new menu is built on each tap of the sort button; this field keeps only the latest one.
     */
    private PopupMenu popup;
    private RelativeLayout optionsHolder;
    private ImageView sortButton;
    private String theme;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        grid = (GridView) view.findViewById(R.id.albums_grid_view_albums_fragment);
        grid.setVisibility(View.VISIBLE);
        // The adapter was built in onCreate, which runs before onCreateView, so no query is needed
        // here.
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AlbumsSongsActivity.class);
                // "Albums" is passed as STARTED_FROM here, where the artist tab passes "Artist".
                intent.putExtra("STARTED_FROM", "Albums");
                intent.putExtra("ALBUMS_TITLE", albums.get(position).getTitle());
                startActivity(intent);
            }
        });
        sortButton = (ImageView) view.findViewById(R.id.sort_button_albums_fragment);
        optionsHolder = (RelativeLayout) view.findViewById(R.id.options_buttons_holder_albums_fragment);
        // "pinktheme" is used when no theme is stored. setTheme needs sortButton and
        // optionsHolder, so it must come after the two lookups above.
        theme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("apptheme", "pinktheme");
        setTheme();
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup = new PopupMenu(getActivity(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.sort_albums_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Stays true for the two sort items and becomes false for any other id, so
                        // other menu items are left to default handling.
                        boolean handled = true;
                        switch (menuItem.getItemId()) {

                            case R.id.sort_by_artist_albums_menu:
                                sortMode = "albumsortmodebyartist";
                                sortAlbums();
                                handled = true;
                                break;

                            case R.id.sort_by_title_albums_menu:
                                sortMode = "albumsortmodebytitle";
                                sortAlbums();
                                handled = true;
                                break;
                            default:
                                handled = false;
                                break;
                        }
                        return handled;
                    }
                });
                popup.show();
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            sortMode = savedInstanceState.getString("sort_mode");
        }else {
            sortMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("albumssortmode", "");
        }
        // A saved state without "sort_mode" gives null, which skips this check; the preference
        // read above falls back to "" instead.
        if(sortMode != null){
            //an empty value means no sort mode has been saved yet
            if(sortMode.equals("")){
                sortMode = "songsortmodebyartist";
            }
        }
        albums = new ArrayList<>();
        DatabaseHandler db = new DatabaseHandler(getActivity());
        // The albums are loaded in the sort mode read above.
        albums = db.getAlbumsSortedBy(sortMode);
        db.close();
        adapter = new AlbumsGridListAdapter(getActivity(), albums);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, so a turned screen keeps its sort.
        outState.putString("sort_mode", sortMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume so the options bar follows a theme changed while the fragment
        // was paused.
        theme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("apptheme", "pinktheme");
        setTheme();
    }

    /**
     * Needs onCreateView to have run, since it sets the grid's adapter. Only the two album modes
     * query the database. With any other mode, the previous albums list is shown again and the
     * mode is still saved.
     */
    public void sortAlbums(){
        DatabaseHandler db = new DatabaseHandler(getActivity());
        switch (sortMode){
            case "albumsortmodebyartist":
                albums = db.getAlbumsSortedBy("albumsortmodebyartist");
                break;
            case "albumsortmodebytitle":
                albums = db.getAlbumsSortedBy("albumsortmodebytitle");
                break;
        }
        db.close();
        adapter = new AlbumsGridListAdapter(getActivity(), albums);
        grid.setAdapter(adapter);
        // Saving after the reload makes the next fresh onCreate start with this order.
        writeToSharedPreferences();
    }

    /**
     * The key is "albumssortmode", the same one onCreate reads when there is no saved state.
     */
    private void writeToSharedPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("albumssortmode", sortMode);
        editor.apply();
    }

    /**
     * The icon is reset to white first, so only "whitteme" ends with the black icon, even when the
     * theme changes between resumes. A theme name that matches no case leaves the bar's color as
     * it was.
     */
    private void setTheme(){
        sortButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sort_white));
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
                sortButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sort_black));
                break;
        }
    }
}
