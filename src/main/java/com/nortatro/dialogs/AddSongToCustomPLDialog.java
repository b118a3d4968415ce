/*
 * Lists the user's custom playlists from the database and adds a given song, identified by its
 * file path, to whichever playlist is tapped. onCreate inflates the layout, wires Cancel, applies
 * the theme from the "apptheme" preference and then loads the playlists through DatabaseHandler.
 * When there are none, an info message replaces the list. A tap opens its own DatabaseHandler,
 * looks the song up by path, asks the database to add it, shows a toast for the "added" or
 * "already present" result and closes the dialog. No listener is told of the outcome; only the
 * toasts report it.
 */
package com.nortatro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.PlaylistsListAdapter;
import com.nortatro.model.PlaylistModel;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Constants;
import com.nortatro.utils.Utils;
import com.lordevio.audioplayer.R;

import java.util.ArrayList;

/**
 * Custom dialog to show list of playlists to which user can add song
 */
public class AddSongToCustomPLDialog extends Dialog {
    private Context context;
    /**
     * Path used in the tap handler to look the song up again through getSongByPath.
     */
    private String songPath;
    private TextView infoMessageTextView;
    private ListView playListsListListView;
    private PlaylistsListAdapter adapter;
    /**
     * Starts as an empty list in the constructor and is replaced in onCreate by the database
     * result. The tap handler indexes this same list.
     */
    private ArrayList<PlaylistModel> playlists;
    private Button cancelButton;
    private RelativeLayout dialogBackground;

    public AddSongToCustomPLDialog(Context context, String pathToSong) {
        super(context);

        this.context = context;
        playlists = new ArrayList<>();
        songPath = pathToSong;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the findViewById calls, which depend on it.
        this.setContentView(R.layout.dialog_add_song_to_custom_playlist);
        dialogBackground = (RelativeLayout) findViewById(R.id.add_songs_to_custom_playlist_dialog);
        infoMessageTextView = (TextView) findViewById(R.id.no_playlists_now_playing_activity);
        infoMessageTextView.setTypeface(Utils.getInstance().getFont());
        playListsListListView = (ListView) findViewById(R.id.custom_playlists_now_playing_activity);
        cancelButton = (Button) findViewById(R.id.cancel_now_playing_activity);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Called after the lookups, because setTheme colours infoMessageTextView and sets
        // dialogBackground.
        setTheme();

        // This handler serves only the initial load and is closed at the end of onCreate. The tap
        // handler opens its own.
        DatabaseHandler db = new DatabaseHandler(context);

        playlists = db.getCustomPlaylists();

        // Zero playlists takes the else branch: the message is shown, the list is hidden, and no
        // adapter or click listener is set.
        if (playlists.size() != 0) {
            infoMessageTextView.setVisibility(View.GONE);
            // The cast requires the dialog's context to be an Activity. Any other Context throws
            // ClassCastException here.
            adapter = new PlaylistsListAdapter((Activity) context, playlists);
            playListsListListView.setAdapter(adapter);
            playListsListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // A fresh handler is needed because the one from onCreate is already closed by
                    // the time a tap happens.
                    DatabaseHandler db = new DatabaseHandler(context);
                    SongModel song = db.getSongByPath(songPath);

                    // Position i indexes the playlists list that was given to the adapter; for
                    // example, the third row maps to playlists.get(2). The path passed on is read
                    // back from the looked-up SongModel, not taken from songPath directly.
                    int response = db.addSongToPlaylist(playlists.get(i).getId(), song.getSongPath());
                    // Closed before the toasts, so the handler is released whatever the response
                    // was.
                    db.close();
                    // Any response other than these two shows no toast, but the dialog still
                    // closes below.
                    if (response == Constants.AddSongToPlaylistMessage.SONGADDED) {
                        String playlistName = playlists.get(i).getName();
                        Toast.makeText(context,
                                context.getResources().getString(R.string.now_playing_activity_song_added_to) + " " + playlistName + " " + context.getResources().getString(R.string.now_playing_activity_playlist), Toast.LENGTH_SHORT).show();
                    }else if(response == Constants.AddSongToPlaylistMessage.SONGALREADYINLIST){
                        Toast.makeText(context, context.getResources()
                                        .getString(R.string.now_playing_activity_song_already_in_playlist),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Closes after every tap, whatever the database answered.
                    dismiss();
                }
            });
        } else {
            infoMessageTextView.setVisibility(View.VISIBLE);
            playListsListListView.setVisibility(View.GONE);
        }
        // Closes the load-time handler. The click listener never uses it.
        db.close();
    }

    /**
     * this function will apply appropriate theme to dialog
     */
    private void setTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset preference gives "pinktheme".
        String appTheme = prefs.getString("apptheme", "pinktheme");
        // The message is white by default. Only "whitteme" turns it black.
        infoMessageTextView.setTextColor(context.getResources().getColor(R.color.white_color));
        // A theme string with no matching case keeps the layout's own background.
        switch (appTheme) {
            case "pinktheme": {
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.pink_gradient_background));
                break;
            }
            case "bluegraytheme": {
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.gradient_background));
                break;
            }
            case "bluepinktheme": {
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.blue_gradient_background));
                break;
            }
            case "graytheme": {
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.gray_gradient_background));
                break;
            }
            case "tealtheme": {
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.teal_gradient_background));
                break;
            }
            case "redtheme": {
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.red_gradient_background));
                break;
            }
            case "purpletheme": {
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.purple_gradient_background));
                break;
            }
            case "greentheme": {
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.green_gradient_background));
                break;
            }
            case "limetheme": {
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.lime_gradient_background));
                break;
            }
            case "yellowtheme": {
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.yellow_gradient_background));
                break;
            }
            case "blacktheme": {
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.black_gradient_background));
                break;
            }
            // Dark message text on the white gradient, the one case that changes the colour.
            case "whitteme": {
                infoMessageTextView.setTextColor(context.getResources().getColor(R.color.black_color));
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.white_gradient_background));
                break;
            }
        }
    }
}
