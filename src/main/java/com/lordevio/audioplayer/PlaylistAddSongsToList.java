/*
 * Shows every song returned by the database with a flag for whether it belongs to one playlist. On
 * the done button it saves the flagged song paths to that playlist and leaves the screen. The
 * playlist ID comes from saved state, else the "PL_ID" intent extra, else the
 * "playlistaddsongstolistplid" preference, and is written back to that preference each time. The
 * song list is restored from saved state so unsaved toggles survive a rotation, and is rebuilt
 * from the database only when empty. Theme colors and the transparency choice are applied in
 * onCreate and again in onResume.
 */
package com.lordevio.audioplayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.AddSongsToPlaylistListAdapter;
import com.nortatro.model.AddSongToPlaylistModel;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;

import java.util.ArrayList;

/**
 * Allows the user to add songs in an existing playlist or remove songs from a playlist
 */

public class PlaylistAddSongsToList extends Activity {

    /**
     * Built over listOfSongs itself, and the done handler reads isInPlaylist from that same list.
     */
    private AddSongsToPlaylistListAdapter adapter;
    private ListView songsList;
    private RelativeLayout doneButton, doneButtonImage, mainLayout;
    private LinearLayout gradientBackground;
    private ArrayList<AddSongToPlaylistModel> listOfSongs = new ArrayList<>();
    private ImageView blurredImage;
    private TextView activityTitle, doneButtonText;
    private String theme;
    /**
     * 0 when neither the intent nor the preference supplies an ID.
     */
    private long playListID;
    private boolean isUseTransparency;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_add_songs_to_list_activity);

        // [START shared_tracker]

        // Obtain the shared Tracker instance.

        MusicPlayer application = (MusicPlayer) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Playlist Add Songs To List Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END shared_tracker]

        // Retrieve an instance of the SharedPreferences object.

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Both settings default to false, and the theme to "pinktheme", when never saved.
        boolean isKeepScreenAwakeValue = preferences.getBoolean("awakegeneral", false);
        isUseTransparency = preferences.getBoolean("usetransparencyvalue", false);
        theme = preferences.getString("apptheme", "pinktheme");

        if (isKeepScreenAwakeValue) {
            // Keeps the display on while this window is shown, when the "awakegeneral" setting is
            // on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        doneButtonImage = (RelativeLayout) findViewById(R.id.playlists_add_songs_done_button);
        mainLayout = (RelativeLayout) findViewById(R.id.playlists_add_songs_main_layout);
        gradientBackground = (LinearLayout) findViewById(R.id.gradient_background_add_song_to_playlist_activity);
        blurredImage = (ImageView) findViewById(R.id.blurred_album_art_playlist_add_songs_activity);
        activityTitle = (TextView) findViewById(R.id.playlists_add_songs_title);
        activityTitle.setTypeface(Utils.getInstance().getFont());
        doneButtonText = (TextView) findViewById(R.id.back_button_text_songs_activity);
        doneButtonText.setTypeface(Utils.getInstance().getFont());
        // setTheme uses the title, both done button views, the gradient and the main layout, so it
        // must come after all five are bound.
        setTheme();

        // With transparency on, the blurred art and gradient layers are hidden; mainLayout keeps
        // the color setTheme gave it.
        if(isUseTransparency) {
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
        }

        // The following code is used to re-create our activity from a saved state, such as after configuration changes like screen rotation occur.

        if (savedInstanceState != null) {
            // A rebuilt activity takes the ID and the toggled list from the bundle filled by
            // onSaveInstanceState, then re-saves the ID to the preference.
            playListID = savedInstanceState.getLong("playlistId");
            listOfSongs = (ArrayList<AddSongToPlaylistModel>) savedInstanceState.getSerializable("songList");
            writeToSharedPreferences();
        } else {
            // When the activity is first created we see if someone passed us an intent and then create on start.
            // If there is no data in the intent then we obtain it and store it for later use.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // Extras without a "PL_ID" entry give 0 from getLong. With no extras at all, the
            // preference saved on an earlier visit is used, defaulting to 0.
            if (getIntent() != null && getIntent().getExtras() != null) {
                playListID = getIntent().getExtras().getLong("PL_ID");
            }  else {
                playListID = prefs.getLong("playlistaddsongstolistplid",0);
            }
            writeToSharedPreferences();
        }

        songsList = (ListView) findViewById(R.id.playlists_add_songs_songs_list);
        doneButton = (RelativeLayout) findViewById(R.id.playlists_add_songs_back_holder);

        // A restored non-empty list skips this reload, so the user's unsaved toggles are kept. A
        // fresh start, or a restored empty list, loads from the database.
        if (listOfSongs.size()==0) {

            DatabaseHandler db = new DatabaseHandler(PlaylistAddSongsToList.this);
            // Replaces the empty list with the database's song models; the handler is closed
            // before the matching loop, which needs no database.
            listOfSongs = db.getAllSongsPlaylistModel();
            // Paths of the songs already stored in this playlist.
            ArrayList<String> playlistSongs = db.getAllPlaylistsSongs(playListID);
            db.close();

            // Marks each model whose path equals a stored path. The check costs songs times paths,
            // so 500 songs and 20 playlist paths mean 10,000 string comparisons. Models with no
            // match keep the flag the database gave them.
            if (playlistSongs.size() > 0) {
                for (AddSongToPlaylistModel model : listOfSongs) {
                    for (String path : playlistSongs) {
                        if (model.getSongPath().equals(path)) {
                            model.setIsInPlaylist(true);
                        }
                    }
                }
            }
        }

        // Titles are added in list order, so title i belongs to song i in the adapter.
        ArrayList<String> listOfSongNames = new ArrayList<>();
        for (SongModel model : listOfSongs) {
            listOfSongNames.add(model.getTitle());
        }

        // The theme is passed once here; onResume later updates the screen colors but not this
        // adapter.
        adapter = new AddSongsToPlaylistListAdapter(PlaylistAddSongsToList.this, listOfSongs, listOfSongNames, theme);
        songsList.setAdapter(adapter);

        /**
         * On done button click write selection to database
         */
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collects the paths of flagged songs in list order; with nothing flagged, an
                // empty list is passed on.
                ArrayList<String> checkedSongPaths = new ArrayList<>();
                DatabaseHandler db;

                for (AddSongToPlaylistModel model : listOfSongs) {
                    if (model.isInPlaylist()) {
                        checkedSongPaths.add(model.getSongPath());
                    }
                }
                db = new DatabaseHandler(PlaylistAddSongsToList.this);
                db.addSongsToPlaylist(playListID, checkedSongPaths);
                db.close();
                // Leaves the screen right after the database write.
                onBackPressed();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Key read back in onCreate when the activity is recreated.
        outState.putLong("playlistId", playListID);
        outState.putSerializable("songList", listOfSongs); // this saves the modified list of songs + selection to saved state bundle
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Retrieve an instance of the SharedPreferences object.

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Re-read on every resume so a theme or transparency change made on another screen shows
        // on return.
        isUseTransparency = preferences.getBoolean("usetransparencyvalue", false);
        theme = preferences.getString("apptheme", "pinktheme");
        setTheme();

        if(isUseTransparency) {
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
        }
    }

    private void writeToSharedPreferences() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Lets a later launch without extras reopen the same playlist.
        editor.putLong("playlistaddsongstolistplid", playListID);
        editor.apply();
    }

    private void setTheme() {

        // Defaults for every theme: white title and button text and the plain done drawable. Only
        // "whitteme" overrides them below.
        activityTitle.setTextColor(getResources().getColor(R.color.white_color));
        doneButtonImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.done_button_image_costumization));
        doneButtonText.setTextColor(getResources().getColor(R.color.white_color));

        // A theme value with no case leaves the gradient and main layout backgrounds as they were,
        // while the defaults above still apply.
        switch (theme) {

            case "bluegraytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
                break;

            case "pinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.pink_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
                break;

            case "bluepinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.blue_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
                break;

            case "graytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gray_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
                break;

            case "tealtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.teal_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
                break;

            case "redtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.red_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.red_material_800));
                break;

            case "purpletheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.purple_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
                break;

            case "greentheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.green_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.green_material_800));
                break;

            case "limetheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.lime_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
                break;

            case "yellowtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.yellow_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
                break;

            case "blacktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.black_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.black_color));
                break;

            // The white theme also switches the title and button text to black and uses the black
            // done drawable.
            case "whitteme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.white_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                activityTitle.setTextColor(getResources().getColor(R.color.black_color));
                doneButtonImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.done_button_image_costumization_black));
                doneButtonText.setTextColor(getResources().getColor(R.color.black_color));
                break;
        }
    }
}
