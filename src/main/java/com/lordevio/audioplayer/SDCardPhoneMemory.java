/*
 * Browses device storage from the root named by the EXTERNAL_STORAGE environment variable and
 * plays the MP3 and FLAC files it lists. selectedFolders holds the path stack whose last entry is
 * the folder on screen: onCreate fills or restores it, onCreateView wires the list and its taps,
 * and getFolders turns the top path into the names in directoryList. Tapping a song passes the
 * listing to playSongs, which resolves names to database songs, saves them as the selected-songs
 * queue and starts the music service and the now-playing screen. The up bar pops paths but keeps
 * the root.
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

public class SDCardPhoneMemory extends Fragment {
    private File file;
    /**
     * Path stack whose first entry is the storage root and whose last entry is the folder shown.
     * It is saved and restored under "selectedFolderListPhone".
     */
    private ArrayList<String> selectedFolders = new ArrayList<>();
    /**
     * The adapter keeps a reference to this exact list, so it is only ever cleared and refilled,
     * never reassigned, and notifyDataSetChanged then redraws it.
     */
    private ArrayList<String> directoryList = new ArrayList<>();
    private FoldersListAdapter adapter;
    private RelativeLayout parentUpButton;
    private ListView foldersList;
    private TextView parentFolderName;
    /**
     * Rebuilt on each playSongs call before it is stored as the database queue.
     */
    private ArrayList<SongModel> selectedSongs = new ArrayList<>();
    private ImageView folderUpIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sd_card_phone_memory_tab_activity, container, false);
        parentUpButton = (RelativeLayout) view.findViewById(R.id.up_parent_folder_info_phone_memory_tab);
        // Stays hidden unless the stack has a root path to show.
        parentUpButton.setVisibility(View.GONE);

        parentUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single entry left, the tap does nothing, so the root path is never
                // popped.
                if(selectedFolders.size() > 1){
                    selectedFolders.remove(selectedFolders.size() - 1);
                    getFolders(selectedFolders.get(selectedFolders.size() - 1));
                }
            }
        });

        foldersList = (ListView) view.findViewById(R.id.directory_list_phone_memory_tab);

        parentFolderName = (TextView) view.findViewById(R.id.parent_folder_name_phone_memory_tab);
        parentFolderName.setTypeface(Utils.getInstance().getFont());
        folderUpIcon = (ImageView) view.findViewById(R.id.up_button_phone_memory_tab);

        // Depends on the up icon, title and bar having been found above, since it styles all
        // three.
        setTheme();

        // With an empty stack, for example when EXTERNAL_STORAGE is unset and no state was
        // restored, neither adapter nor tap handler is set and the tab stays blank.
        if(selectedFolders.size() > 0) {
            parentUpButton.setVisibility(View.VISIBLE);
            // Created before getFolders, which notifies this adapter and would otherwise hit a
            // null field.
            adapter = new FoldersListAdapter(getActivity(), directoryList);
            foldersList.setAdapter(adapter);

            getFolders(selectedFolders.get(selectedFolders.size() - 1));

            foldersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Same case-sensitive suffixes as the filter in getFolders; every other listed
                    // name is entered as a subfolder.
                    if (directoryList.get(position).endsWith(".mp3") || directoryList.get(position).endsWith(".FLAC")) {
                        playSongs(directoryList, directoryList.get(position));
                    } else {
                        // Example: tapping "Download" while "/storage/emulated/0" is on top pushes
                        // "/storage/emulated/0/Download" and lists it.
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
        // Once set, the keep-screen-on flag is not removed anywhere in this class.
        boolean isAwakeGeneral = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("awakegeneral", false);
        if(isAwakeGeneral) {
            getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Because onCreate precedes onCreateView, the stack is settled before the view checks
        // whether it is empty.
        if(savedInstanceState != null){
            selectedFolders = savedInstanceState.getStringArrayList("selectedFolderListPhone");
        } else {
            // A missing variable leaves the stack empty.
            String secStore = System.getenv("EXTERNAL_STORAGE");
            if(secStore != null){
                selectedFolders.add(secStore);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("selectedFolderListPhone", selectedFolders);
    }

    private void getFolders(String selectedFolder){
        file = new File(selectedFolder);
        final File[] list = file.listFiles();
        // On a null listing (unreadable or missing path) the old listing and title remain, and the
        // path leaves the stack again, so its top stays the folder shown.
        if(list != null) {
            // Sorting by full path with a common parent orders the entries by name, without
            // grouping folders first.
            Arrays.sort(list);
            directoryList.clear();
            for (int i = 0; i < list.length; i++) {
                // Directories always pass; files pass only with the exact-case suffix ".FLAC" or
                // ".mp3", so ".flac" or ".MP3" files are hidden.
                if (list[i].getName().endsWith(".FLAC") || list[i].getName().endsWith(".mp3") || (list[i].isDirectory())) {
                    directoryList.add(list[i].getName());
                }
            }
            // Titles the list with the full path just listed.
            parentFolderName.setText(selectedFolder);
            adapter.notifyDataSetChanged();
        } else if(selectedFolders.size() > 1) {
            selectedFolders.remove(selectedFolders.size() - 1);
        }
    }

    /**
     * Builds the play queue from the database matches of the listed files; unmatched files are
     * dropped, so the index refers to the filtered list, not to directoryList.
     */
    private void playSongs(ArrayList<String> fileNames, String tappedFileName){
        if(getActivity() != null) {
            DatabaseHandler db = new DatabaseHandler(getActivity());
            selectedSongs.clear();
            // Top of the stack, the folder the names in fileNames were listed from.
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
                // Clears the old queue and writes the matched songs in the order they were listed.
                db.deleteAllSelectedSongs();
                db.addSelectedSongs(selectedSongs);
                // Stays 0 when no queued song has the tapped file's path, so the first queued song
                // plays.
                int position = 0;
                // Example: with "x.mp3" and "z.mp3" matched and "y.mp3" unknown, the queue is [x,
                // z]; tapping z.mp3 gives position 1 even though it was third in the listing.
                for(int i = 0; i < selectedSongs.size(); i++){
                    if(selectedSongs.get(i).getSongPath().equals(folder + "/" + tappedFileName)){
                        position = i;
                        break;
                    }
                }

                db.addNowPlayDate(selectedSongs.get(position));

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
                SharedPreferences.Editor editor = preferences.edit();
                // MusicService reads the current queue index from this preference.
                editor.putInt("musicservicesongposition", position);
                editor.apply();
                Intent serviceIntent = new Intent(getActivity(), MusicService.class);
                serviceIntent.setAction("PLAY_FROM_START");
                // Fetches the song from the stored queue by the same index, so the queue order and
                // position must agree. The database closes only after this read.
                serviceIntent.putExtra("SONG", db.getAllSelectedSongs().get(position));
                db.close();
                getActivity().startService(serviceIntent);

                Intent nowPlayingIntent = new Intent(getActivity(), NowPlayingActivity.class);
                // The now-playing screen opens at the queue index the service starts from.
                nowPlayingIntent.putExtra("SONG_POSITION", position);
                nowPlayingIntent.putExtra("IS_LIST_VISIBLE", true);
                nowPlayingIntent.putExtra("IS_SONG_PLAYING", true);
                nowPlayingIntent.putExtra("REGULAR_GO_BACK", true);
                startActivity(nowPlayingIntent);

            } else {
                db.close();
                // Shown when no listed song file could be found in the database.
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.sd_card_activity_problem_reading_songs), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void setTheme() {
        // Uses "pinktheme" when the preference is unset.
        String theme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("apptheme", "pinktheme");

        // Defaults are a white icon and white title, changed only by "whitteme". An unmatched
        // theme name keeps whatever background the layout gave the bar.
        folderUpIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_folder_up_white));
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
                // On this tab the black theme uses black_lighter, not black_color.
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                break;
            case "whitteme":
                parentUpButton.setBackgroundColor(getResources().getColor(R.color.white_darker));
                folderUpIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_folder_up_black));
                parentFolderName.setTextColor(getResources().getColor(R.color.black_color));
                break;
        }
    }
}
