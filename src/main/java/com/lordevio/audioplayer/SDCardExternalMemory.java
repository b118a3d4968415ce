/*
 * Lets the user walk the storage root named by the SECONDARY_STORAGE environment variable folder
 * by folder and start playback of the MP3 and FLAC files found there. selectedFolders works as a
 * stack of absolute paths whose top is the folder on screen: onCreate seeds or restores it,
 * onCreateView binds the list, and getFolders refills directoryList from the top path. A tap on a
 * list item either pushes a subfolder or hands the listing to playSongs, which matches files
 * against the database, stores them as the selected-songs queue and starts the music service and
 * the now-playing screen.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.FoldersListAdapter;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SDCardExternalMemory extends Fragment {
    private File file;
    /**
     * Stack of absolute folder paths: index 0 is the storage root and the last entry is the folder
     * listed on screen. It survives recreation under the "selectedFolderListExternal" key.
     */
    private ArrayList<String> selectedFolders = new ArrayList<>();
    /**
     * Bare names shown in the list. The adapter holds this same list object, so getFolders clears
     * and refills it in place; assigning a new list here would leave the adapter showing stale
     * data.
     */
    private ArrayList<String> directoryList = new ArrayList<>();
    private FoldersListAdapter adapter;
    private RelativeLayout parentUpButton;
    private ListView foldersList;
    private TextView parentFolderName;
    /**
     * Scratch list rebuilt on every playSongs call and then written to the database as the play
     * queue.
     */
    private ArrayList<SongModel> selectedSongs = new ArrayList<>();
    private ImageView folderUpImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sd_card_external_memory_tab_activity, container, false);
        // Starts hidden and becomes visible only when a root path exists; with an empty stack it
        // stays hidden.
        parentUpButton = (RelativeLayout) view.findViewById(R.id.up_parent_folder_info_external_memory_tab);
        parentUpButton.setVisibility(View.GONE);

        parentUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requiring more than one entry keeps index 0 on the stack, so going up stops at
                // the storage root.
                if(selectedFolders.size() > 1){
                    selectedFolders.remove(selectedFolders.size() - 1);
                    getFolders(selectedFolders.get(selectedFolders.size() - 1));
                }
            }
        });

        foldersList = (ListView) view.findViewById(R.id.directory_list_external_memory_tab);

        parentFolderName = (TextView) view.findViewById(R.id.parent_folder_name_external_memory_tab);
        parentFolderName.setTypeface(Utils.getInstance().getFont());
        folderUpImage = (ImageView) view.findViewById(R.id.up_button_external_memory_tab);

        // Must run after the three styled views are looked up, since it sets their colours and
        // icon.
        setTheme();

        // The stack is empty only when SECONDARY_STORAGE is unset and nothing was restored. The
        // list then gets no adapter and no click handler, so the tab stays blank and inert.
        if(selectedFolders.size() > 0){
            parentUpButton.setVisibility(View.VISIBLE);
            // The adapter has to exist before getFolders runs, because getFolders calls
            // notifyDataSetChanged on it.
            adapter = new FoldersListAdapter(getActivity(), directoryList);
            foldersList.setAdapter(adapter);

            getFolders(selectedFolders.get(selectedFolders.size() - 1));

            foldersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // These case-sensitive suffix tests mirror the filter in getFolders, so any
                    // listed name without one of them is treated as a folder to enter.
                    if(directoryList.get(position).endsWith(".mp3") || directoryList.get(position).endsWith(".FLAC")){
                        playSongs(directoryList, directoryList.get(position));
                    } else {
                        // Pushes the child path and lists it. Example: with "/storage/sdcard1" on
                        // top and "Music" tapped, "/storage/sdcard1/Music" is pushed and becomes
                        // the folder shown.
                        selectedFolders.add(selectedFolders.get(selectedFolders.size() - 1) + "/" + directoryList.get(position));
                        getFolders(selectedFolders.get(selectedFolders.size() - 1));
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This class never clears the flag, so the screen stays on for the host activity's window
        // after the flag is set.
        final boolean isAwakeGeneral = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("awakegeneral", false);
        if(isAwakeGeneral) {
            getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // onCreate runs before onCreateView, so the stack is already filled when the view decides
        // whether to bind the list.
        if(savedInstanceState != null){
            selectedFolders = savedInstanceState.getStringArrayList("selectedFolderListExternal");
        } else {
            // If this variable is unset, the stack stays empty and the tab shows nothing.
            String extStore = System.getenv("SECONDARY_STORAGE");
            if(extStore != null){
                selectedFolders.add(extStore);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("selectedFolderListExternal", selectedFolders);
    }

    private void getFolders(String selectedFolder){
        file = new File(selectedFolder);
        final File[] list = file.listFiles();
        // listFiles returns null for an unreadable or missing path; the previous listing and title
        // then stay on screen, and the path leaves the stack again, so its top stays the folder
        // shown.
        if(list != null) {
            // File ordering compares whole paths, and these all share one parent, so entries come
            // out ordered by name, with folders and files mixed together.
            Arrays.sort(list);
            directoryList.clear();
            for (int i = 0; i < list.length; i++) {
                // Keeps every directory, but only files ending in ".FLAC" or ".mp3" in exactly
                // that letter case.
                if (list[i].getName().endsWith(".FLAC") || list[i].getName().endsWith(".mp3") || (list[i].isDirectory())) {
                    directoryList.add(list[i].getName());
                }
            }
            // The title shows the full path of the folder now listed.
            parentFolderName.setText(selectedFolder);
            adapter.notifyDataSetChanged();
        } else if(selectedFolders.size() > 1) {
            selectedFolders.remove(selectedFolders.size() - 1);
        }
    }

    /**
     * fileNames holds bare names from the folder listing. Only files the database holds become
     * part of the play queue, so unknown files are skipped and the tapped song's index comes from
     * the filtered list.
     */
    private void playSongs(ArrayList<String> fileNames, String tappedFileName){
        if(getActivity() != null) {
            DatabaseHandler db = new DatabaseHandler(getActivity());
            selectedSongs.clear();
            // This is the folder on screen, and fileNames came from its listing, so joining the
            // two gives each file's full path.
            String folder = selectedFolders.get(selectedFolders.size() - 1);
            for (String fileName : fileNames) {
                // Only the listed files are queued, each by its path in the folder shown, so
                // subfolders and same-named files elsewhere stay out.
                SongModel s = fileName.endsWith(".mp3") || fileName.endsWith(".FLAC")
                        ? db.getSongByPath(folder + "/" + fileName) : null;
                if(s != null) {
                    selectedSongs.add(s);
                }
            }

            if(selectedSongs.size() != 0) {
                // Replaces the stored queue wholesale with the matched songs, kept in listing
                // order.
                db.deleteAllSelectedSongs();
                db.addSelectedSongs(selectedSongs);
                // Falls back to the first queued song when none has the tapped file's path, e.g.
                // when the tapped file itself is not in the database.
                int position = 0;
                // Example: a listing ["Album", "a.mp3", "b.FLAC", "c.mp3"] where only a.mp3 and
                // c.mp3 are in the database gives the queue [a, c]. Tapping c.mp3 sets position 1.
                for(int i = 0; i < selectedSongs.size(); i++){
                    if(selectedSongs.get(i).getSongPath().equals(folder + "/" + tappedFileName)){
                        position = i;
                        break;
                    }
                }
                db.addNowPlayDate(selectedSongs.get(position));

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
                SharedPreferences.Editor editor = preferences.edit();
                // Hands the queue index to MusicService under "musicservicesongposition".
                editor.putInt("musicservicesongposition", position);
                editor.apply();
                Intent serviceIntent = new Intent(getActivity(), MusicService.class);
                serviceIntent.setAction("PLAY_FROM_START");
                // The song is read back from the stored queue, so position must match the order
                // addSelectedSongs wrote. The database is closed only after this read.
                serviceIntent.putExtra("SONG", db.getAllSelectedSongs().get(position));
                db.close();
                getActivity().startService(serviceIntent);

                Intent nowPlayingIntent = new Intent(getActivity(), NowPlayingActivity.class);
                // Passes the now-playing screen the same index that the service was given.
                nowPlayingIntent.putExtra("SONG_POSITION", position);
                nowPlayingIntent.putExtra("IS_LIST_VISIBLE", true);
                nowPlayingIntent.putExtra("IS_SONG_PLAYING", true);
                nowPlayingIntent.putExtra("REGULAR_GO_BACK", true);
                startActivity(nowPlayingIntent);

            } else {
                db.close();
                // Reached when none of the listed song files has a database entry.
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.sd_card_activity_problem_reading_songs), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setTheme() {
        // Falls back to "pinktheme" when no theme is stored.
        String theme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("apptheme", "pinktheme");

        // White icon and white title are the defaults; only "whitteme" swaps them for dark ones. A
        // theme name matching no case leaves the bar's background unchanged.
        folderUpImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_folder_up_white));
        parentFolderName.setTextColor(getResources().getColor(R.color.white_color));

        switch (theme) {
            case "bluegraytheme":
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_50_present));
                break;
            case "pinktheme":
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.pink_material_900_50_precent));
                break;
            case "bluepinktheme":
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.blue_material_900_50_precent));
                break;
            case "graytheme":
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.gray_material_900_50_present));
                break;
            case "tealtheme":
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.teal_material_900_50_precent));
                break;
            case "redtheme":
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.red_material_900_50_present));
                break;
            case "purpletheme":
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.purple_material_900_50_present));
                break;
            case "greentheme":
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.green_material_900_50_present));
                break;
            case "limetheme":
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.lime_material_900_50_present));
                break;
            case "yellowtheme":
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_50_present));
                break;
            case "blacktheme":
                // The black theme on this tab uses black_color, while the phone-memory tab uses
                // black_lighter.
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.black_color));
                break;
            case "whitteme":
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.white_darker));
                folderUpImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_folder_up_black));
                parentFolderName.setTextColor(getResources().getColor(R.color.black_color));
                break;
        }
    }
}
