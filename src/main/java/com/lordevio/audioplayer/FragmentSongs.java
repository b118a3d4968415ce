/*
 * Lists every song in a chosen sort order, with a shuffle button and a sort menu above the list.
 * onCreate picks the sort mode in this order: saved state first, then the songsortmode preference,
 * then artist order as the default. It loads the songs in that order and builds the adapter before
 * onCreateView attaches it. Tapping a song or the shuffle button copies listOfSongs into the
 * selected-songs table, stores a position in shared preferences, starts MusicService with
 * PLAY_FROM_START and opens NowPlayingActivity at that position. Each sort choice reloads the
 * list, swaps in a new adapter and saves the mode. setTheme colours the button bar from the
 * apptheme preference when the view is created and on every resume.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.SongsListAdapter;
import com.nortatro.model.SongModel;

import java.util.ArrayList;
import java.util.Random;

public class FragmentSongs extends Fragment {

    /**
     * Holds the songs in the current sort order. Rows are looked up in it by position, so every
     * sort method replaces it together with the adapter.
     */
    private ArrayList<SongModel> listOfSongs = new ArrayList<>();
    private SongsListAdapter songsListAdapter;
    private ListView songsList;
    private ImageView shuffleButton;
    private ImageView sortButton;
    /**
     * Holds one of the keys passed to getSongsSortedBy, such as songsortmodebyartist. It is also
     * saved to the bundle and to the songsortmode preference.
     */
    private String sortMode = null;
    private PopupMenu popup;
    private RelativeLayout optionsHolder;
    /**
     * Holds the apptheme preference value, with pinktheme as the default. setTheme switches on it
     * to pick colours and icons.
     */
    private String theme;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_songs, container, false);

        shuffleButton = (ImageView) view.findViewById(R.id.shuffle_button_songs_fragment);
        sortButton = (ImageView) view.findViewById(R.id.sort_button_songs_fragment);
        optionsHolder = (RelativeLayout) view.findViewById(R.id.options_buttons_holder_songs_fragment);
        songsList = (ListView) view.findViewById(R.id.songs_songs_list_fragment);
        // songsListAdapter was already built in onCreate, which runs before onCreateView, so the
        // list is filled as soon as it is inflated.
        songsList.setAdapter(songsListAdapter);
        theme = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("apptheme", "pinktheme");
        // setTheme reads theme and changes shuffleButton, sortButton and optionsHolder, so it has
        // to run after all four are set above.
        setTheme();

        songsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the recent screen, this handler keeps db open until the song has been
                // read back from the selected table below.
                DatabaseHandler db = new DatabaseHandler(getActivity());
                // The previous selection is cleared and the full list is added in its current sort
                // order, so row N here matches position N in the selected table.
                db.deleteAllSelectedSongs();
                db.addSelectedSongs(listOfSongs);
                db.addNowPlayDate(listOfSongs.get(position));

                // Remember the clicked song and its position
                SharedPreferences preferences = PreferenceManager
                        .getDefaultSharedPreferences(MusicPlayer.getContext());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("musicservicesongposition", position);
                editor.putString("previouslyclickedsonglistitem",
                        listOfSongs.get(position).getSongPath());
                editor.apply();

                Intent i = new Intent(getActivity(), MusicService.class);
                i.setAction("PLAY_FROM_START");
                // sets the general sound state to true when the user selects
                // item from Songs fragment
                editor.putBoolean("issongplayinggeneral", true);
                // putBoolean comes after the first apply, so the editor is applied again to write
                // issongplayinggeneral.
                editor.apply();
                // The song is read back from the selected-songs table at the clicked index, after
                // listOfSongs was copied into it above.
                i.putExtra("SONG", db.getAllSelectedSongs().get(position));
                db.close();
                getContext().startService(i);

                Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
                intent.putExtra("SONG_POSITION", position);
                intent.putExtra("IS_LIST_VISIBLE", true);
                intent.putExtra("IS_SONG_PLAYING", true);
                intent.putExtra("REGULAR_GO_BACK", true);
                startActivity(intent);
            }
        });

        // Shuffle plays from the whole list in its current sort order, with a random starting
        // song.
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleAllSongs();
            }
        });

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the instance of PopupMenu
                popup = new PopupMenu(getActivity(), v);
                //Inflating the Popup using xml file
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.sort_songs_menu, popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean isItemHandled = false;
                        // One handler is opened per menu choice and passed to the sort method,
                        // which reads the newly sorted songs from it. It is closed once the switch
                        // is done.
                        DatabaseHandler db = new DatabaseHandler(getActivity());
                        switch (item.getItemId()) {
                            case R.id.sort_by_artist:
                                isItemHandled = true;
                                sortByArtist(db);
                                break;
                            case R.id.sort_by_title:
                                isItemHandled = true;
                                sortByTitle(db);
                                break;
                            case R.id.sort_by_album:
                                isItemHandled = true;
                                sortByAlbum(db);
                                break;
                            case R.id.sort_by_duration:
                                sortByDuration(db);
                        }
                        db.close();

                        // Returning true tells the menu that the click was consumed.
                        return isItemHandled;
                    }
                });

                popup.show();//showing popup menu
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check if a saved state exists
        if (savedInstanceState != null) {
            // A saved mode takes priority over the preference, so a recreated fragment keeps the
            // sort it was showing.
            sortMode = savedInstanceState.getString("sort_mode");
        }
        else {
            sortMode = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getString("songsortmode", "");
        }
        // Only an empty string is mapped to artist order. For example, on first launch the
        // preference lookup returns its "" default, so the list loads sorted by artist and
        // sortMode becomes songsortmodebyartist.
        if (sortMode != null && sortMode.equals(""))
            sortMode = "songsortmodebyartist";

        DatabaseHandler db = new DatabaseHandler(getActivity());
        // The songs are loaded in the sort mode read above.
        listOfSongs = db.getSongsSortedBy(sortMode);
        db.close();

        // Built here so that onCreateView can attach it as soon as the list view exists.
        songsListAdapter = new SongsListAdapter(getActivity(), listOfSongs);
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

        // Reload the theme
        theme = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString("apptheme", "pinktheme");
        // Reading apptheme again on resume picks up a theme changed on another screen while this
        // fragment was paused.
        setTheme();
    }

    /**
     * Shuffles all the songs and starts the NowPlayingActivity.
     */
    private void shuffleAllSongs() {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        // The selection is replaced by the whole list in its current order, and a start position
        // in that order is chosen at random.
        db.deleteAllSelectedSongs();
        db.addSelectedSongs(listOfSongs);

        Random r = new Random();
        // The count is read back from the table that was just filled.
        int numberOfSelectedSongs = db.getNumberOfSelectedSongs();
        // With 10 selected songs, nextInt(10) gives an index from 0 to 9. With 0 or 1 songs the
        // position is fixed at 0, which also avoids nextInt(0), since that throws
        // IllegalArgumentException.
        int songPosition;
        // nextInt(n) returns values from 0 to n - 1, so any song may be picked.
        if (numberOfSelectedSongs > 1)
            songPosition = r.nextInt(numberOfSelectedSongs);
        else
            songPosition = 0;

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(MusicPlayer.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        // save song position value in preferences.
        editor.putInt("musicservicesongposition", songPosition);
        // set shuffle flag to true.
        editor.putBoolean("nowplayingisshuffleengaged", true);
        // The shuffle flag and the start position are written together in one apply.
        editor.apply();

        Intent i = new Intent(getActivity(), MusicService.class);
        i.setAction("PLAY_FROM_START");
        // The song at the stored position is sent, and SONG_POSITION carries the same position.
        if (songPosition > 0)
            i.putExtra("SONG", db.getAllSelectedSongs().get(songPosition));
        else if (db.getAllSelectedSongs().size() == 0) {
            // Reached only when the selected table is empty. In that case the first song of the
            // whole library is sent, and if there are no songs at all the intent carries no SONG
            // extra.
            if (db.getAllSongs().size() > 0)
                i.putExtra("SONG", db.getAllSongs().get(0));
        }
        else
            i.putExtra("SONG", db.getAllSelectedSongs().get(0));
        db.close();

        getActivity().startService(i);

        Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
        // songPosition is never negative, so the screen opens at the randomly picked index, for
        // example 7 out of 10 songs, or at 0.
        if (songPosition > 0)
            intent.putExtra("SONG_POSITION", songPosition);
        else
            intent.putExtra("SONG_POSITION", 0);
        intent.putExtra("IS_LIST_VISIBLE", true);
        intent.putExtra("IS_SONG_PLAYING", true);
        intent.putExtra("REGULAR_GO_BACK", true);
        startActivity(intent);
    }

    /**
     * Writes the current sort mode to {@link SharedPreferences}
     */
    private void writeToSharedPreferences () {
        // This is the activity's default preference store, the same one onCreate reads
        // songsortmode from on a fresh start.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("songsortmode", sortMode);
        editor.apply();
    }

    /**
     * Sorts all the songs by artist name, shows them in a new adapter
     * and saves the sort mode.
     * @param db {@link DatabaseHandler}
     */
    public void sortByArtist(DatabaseHandler db) {

        // listOfSongs is replaced before the new adapter is built, so later taps index into the
        // new order.
        listOfSongs = db.getSongsSortedBy("songsortmodebyartist");
        songsListAdapter = new SongsListAdapter(getActivity(), listOfSongs);
        songsList.setAdapter(songsListAdapter);
        // Must be set before writeToSharedPreferences, which saves this field rather than taking
        // the mode as an argument.
        sortMode = "songsortmodebyartist";
        writeToSharedPreferences();
    }

    /**
     * Sorts all the songs by title, shows them in a new adapter
     * and saves the sort mode.
     * @param db {@link DatabaseHandler}
     */
    public void sortByTitle(DatabaseHandler db) {
        // Same steps as sortByArtist, using the title key: reload, new adapter, then save the
        // mode.
        listOfSongs = db.getSongsSortedBy("songsortmodebytitle");
        songsListAdapter = new SongsListAdapter(getActivity(), listOfSongs);
        songsList.setAdapter(songsListAdapter);
        sortMode = "songsortmodebytitle";
        writeToSharedPreferences();
    }

    /**
     * Sorts all the songs by album title, shows them in a new adapter
     * and saves the sort mode.
     * @param db {@link DatabaseHandler}
     */
    public void sortByAlbum(DatabaseHandler db) {
        // Same steps as sortByArtist, using the album key.
        listOfSongs = db.getSongsSortedBy("songsortmodebyalbum");
        songsListAdapter = new SongsListAdapter(getActivity(), listOfSongs);
        songsList.setAdapter(songsListAdapter);
        sortMode = "songsortmodebyalbum";
        writeToSharedPreferences();
    }

    /**
     * Sorts all the songs by duration, shows them in a new adapter
     * and saves the sort mode.
     * @param db {@link DatabaseHandler}
     */
    public void sortByDuration(DatabaseHandler db) {
        // Same steps as sortByArtist, using the duration key.
        listOfSongs = db.getSongsSortedBy("songsortmodebyduration");
        songsListAdapter = new SongsListAdapter(getActivity(), listOfSongs);
        songsList.setAdapter(songsListAdapter);
        sortMode = "songsortmodebyduration";
        writeToSharedPreferences();
    }

    /**
     * Sets the theme for this fragment.
     */
    private void setTheme () {

        // The icons are reset to white first, so switching away from whitteme brings them back.
        // Only the whitteme case swaps them to black.
        shuffleButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_white));
        sortButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sort_white));
        // A theme value that matches no case leaves the bar's background as it was.
        switch (theme) {
            case "bluegraytheme":
                optionsHolder.setBackgroundColor(
                        getResources().getColor(R.color.blue_gray_material_900_50_present));
                break;
            case "pinktheme":
                optionsHolder.setBackgroundColor(
                        getResources().getColor(R.color.pink_material_900_50_precent));
                break;
            case "bluepinktheme":
                optionsHolder.setBackgroundColor(
                        getResources().getColor(R.color.blue_material_900_50_precent));
                break;
            case "graytheme":
                optionsHolder.setBackgroundColor(
                        getResources().getColor(R.color.gray_material_900_50_present));
                break;
            case "tealtheme":
                optionsHolder.setBackgroundColor(
                        getResources().getColor(R.color.teal_material_900_50_precent));
                break;
            case "redtheme":
                optionsHolder.setBackgroundColor(
                        getResources().getColor(R.color.red_material_900_50_present));
                break;
            case "purpletheme":
                optionsHolder.setBackgroundColor(
                        getResources().getColor(R.color.purple_material_900_50_present));
                break;
            case "greentheme":
                optionsHolder.setBackgroundColor(
                        getResources().getColor(R.color.green_material_900_50_present));
                break;
            case "limetheme":
                optionsHolder.setBackgroundColor(
                        getResources().getColor(R.color.lime_material_900_50_present));
                break;
            case "yellowtheme":
                optionsHolder.setBackgroundColor(
                        getResources().getColor(R.color.yellow_material_900_50_present));
                break;
            case "blacktheme":
                optionsHolder.setBackgroundColor(
                        getResources().getColor(R.color.black_lighter));
                break;
            case "whitteme":
                optionsHolder.setBackgroundColor(
                        getResources().getColor(R.color.white_darker));
                shuffleButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_black));
                sortButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sort_black));
                break;
        }
    }
}
