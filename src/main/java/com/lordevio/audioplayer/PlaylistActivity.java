/*
 * Shows the stored playlists in a themed list screen with a now-playing bar and a banner ad, and
 * lets the user open, create, rename or delete playlists. onCreate reads display preferences,
 * binds every view, works out and persists where the screen was started from, loads playlists from
 * DatabaseHandler into a PlaylistsListAdapter and registers a local broadcast receiver. onResume
 * reloads the list and reapplies theme and transparency. Each playlist change goes through a
 * dialog whose ok callback writes to the database and then replaces both the playlists field and
 * the adapter with a fresh query. The receiver stores the current song position and updates that
 * song's play statistics.
 */
package com.lordevio.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.abstractclasses.MyActivity;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.dialogs.AddPlaylistsNameDialog;
import com.nortatro.dialogs.DeletePlaylistDialog;
import com.nortatro.interfaces.IAddPlaylistDialogListener;
import com.nortatro.interfaces.IDeletePlaylist;
import com.nortatro.listadapters.PlaylistsListAdapter;
import com.nortatro.model.PlaylistModel;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;

import java.util.ArrayList;

public class PlaylistActivity extends MyActivity {
    private ImageView fastBackwardButton, fastForwardButton, addNewPlaylist, albumArtSmallImage;
    private ImageView playPauseButton, showHideButton, blurredImage;
    private TextView songTitle, songArtist;
    private RelativeLayout backButton, optionsButtonsHolder;
    private RelativeLayout optionsHolder, contextSongListHolder, mainLayout;
    private RelativeLayout optionsMoreButtonHolder;
    private LinearLayout nowPlayingFragmentHolder, gradientBackground;
    private TextView activityTitle;
    private ListView listOfPlaylists;
    /**
     * Rows currently shown, in the order getAllPlaylists returned them. Positions from taps and
     * context menus index straight into this list, so it is always replaced together with the
     * adapter, never edited in place.
     */
    private ArrayList<PlaylistModel> playlists;
    private PlaylistsListAdapter adapter;
    /**
     * Display flags read from default preferences; together they decide whether the blurred album
     * image and the gradient overlay are visible. Only isUseTransparency is reread in onResume.
     */
    private boolean isUseTransparency, isBckImageBlurRemoved;
    /**
     * Key that setTheme switches on to pick colours and drawables; it defaults to "pinktheme" when
     * no preference is stored.
     */
    private String theme;
    /**
     * Caller-supplied origin of this screen. It is resolved in onCreate, saved in the instance
     * state and persisted to preferences, but nothing in this class branches on its value.
     */
    private String startedFrom = null;
    /**
     * Analytics tracker taken from the application object; it receives one screen-view hit per
     * onCreate and event hits for list taps and the add button.
     */
    private Tracker mTracker;

    /**
     * The public overrides below return views bound in onCreate and the two display flags, so code
     * that knows this screen only as a MyActivity can reach its player controls; any view getter
     * returns null if called before onCreate binds it.
     */
    @Override
    public ImageView getFastForward(){
        return fastForwardButton;
    }
    @Override
    public ImageView getFastBackward(){
        return fastBackwardButton;
    }

    @Override
    public ImageView getAlbumArtSmallImage(){
        return albumArtSmallImage;
    }

    @Override
    public ImageView getBlurredImage(){
        return blurredImage;
    }

    @Override
    public  RelativeLayout getContextOptionsHolder(){
        return contextSongListHolder;
    }

    @Override
    public LinearLayout getNowPlayingFragmentHolder() {
        return nowPlayingFragmentHolder;
    }

    @Override
    public TextView getSongArtist(){
        return songArtist;
    }

    @Override
    public TextView getSongTitle(){
        return songTitle;
    }

    @Override
    public ImageView getPlayPauseButton(){
        return playPauseButton;
    }

    @Override
    public ImageView getShowHideButton(){
        return showHideButton;
    }

    /**
     * Returns the value last read from preferences, which onResume refreshes every time the screen
     * comes back.
     */
    @Override
    public boolean getIsUseTransparency(){
        return isUseTransparency;
    }

    @Override
    public RelativeLayout getOptionsButtonHolder(){
        return optionsButtonsHolder;
    }

    @Override
    public boolean getIsBckImageBlurRemoved(){
        return isBckImageBlurRemoved;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlists_activity);

        // The screen view is sent on every creation, so a recreated activity, for example after
        // rotation, reports another view.
        MusicPlayer application = (MusicPlayer) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Playlist Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Preference defaults are transparency off, background blur kept, and the pink theme.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isAwakeGeneral  = pref.getBoolean("awakegeneral", false);
        isUseTransparency = pref.getBoolean("usetransparencyvalue", false);
        isBckImageBlurRemoved = pref.getBoolean("removebckimageblurvalue", false);
        theme = pref.getString("apptheme", "pinktheme");

        // The keep-screen-on flag is only ever added here, never cleared, and applies while this
        // window is shown.
        if(isAwakeGeneral){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        fastForwardButton = (ImageView)findViewById(R.id.fast_forward_button_playlist);
        fastBackwardButton = (ImageView)findViewById(R.id.fast_rewind_button_playlist);
        addNewPlaylist = (ImageView)findViewById(R.id.add_new_playlist);
        addNewPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewPlaylist();
            }
        });
        albumArtSmallImage = (ImageView)findViewById(R.id.album_art_playlist);
        showHideButton = (ImageView)findViewById(R.id.show_context_song_list_button_playlsit);
        songTitle = (TextView)findViewById(R.id.song_title_playlist);
        songArtist = (TextView)findViewById(R.id.song_artist_playlist);
        playPauseButton = (ImageView)findViewById(R.id.play_pause_button_playlist);
        optionsHolder = (RelativeLayout)findViewById(R.id.options_holder_playlist_activity);
        contextSongListHolder = (RelativeLayout)findViewById(R.id.context_song_list_holder_playlist_activity);
        // The context song list panel starts hidden. Tapping it cancels any animation still
        // running on it before hiding it again.
        contextSongListHolder.setVisibility(View.GONE);
        contextSongListHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contextSongListHolder.clearAnimation();
                contextSongListHolder.setVisibility(View.GONE);
            }
        });
        mainLayout = (RelativeLayout)findViewById(R.id.playlists_main_layout);
        gradientBackground = (LinearLayout)findViewById(R.id.gradient_background_playlist_activity);
        activityTitle = (TextView)findViewById(R.id.playlists_title);
        // The title uses the shared font held by the Utils singleton.
        activityTitle.setTypeface(Utils.getInstance().getFont());
        nowPlayingFragmentHolder = (LinearLayout)findViewById(R.id.fragment_container_playlist);

        backButton = (RelativeLayout)findViewById(R.id.playlists_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        listOfPlaylists = (ListView)findViewById(R.id.playlists_playlist_list);
        blurredImage = (ImageView)findViewById(R.id.blurred_album_art_playlist_activity);
        optionsButtonsHolder = (RelativeLayout)findViewById(R.id.options_buttons_holder_playlist);
        optionsMoreButtonHolder = (RelativeLayout)findViewById(R.id.options_button_holder_playlist);
        // setTheme dereferences nearly every view field, so it must run only after all the
        // findViewById calls above have bound them.
        setTheme();

        // Transparency hides both background layers. Otherwise the blurred image is shown and the
        // gradient is shown unless blur removal is set. Example: transparency false and blur
        // removed true leaves the blurred image visible and the gradient gone.
        if(isUseTransparency){
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
            if(isBckImageBlurRemoved){
                gradientBackground.setVisibility(View.GONE);
            }
        }

        // startedFrom is resolved in this order: saved instance state, then the "STARTED_FROM"
        // intent extra, then the last value persisted under "playlistsstartedfrom", defaulting to
        // "". A fresh launch with no extra and nothing stored therefore ends with "".
        if(savedInstanceState!=null){
            startedFrom  = savedInstanceState.getString("started_from");
        } else {
            if(getIntent()!=null && getIntent().getExtras()!=null){
                startedFrom = getIntent().getExtras().getString("STARTED_FROM");
            }

            if(startedFrom==null){
                startedFrom = pref.getString("playlistsstartedfrom", "");
            }
        }

        // Persists the resolved value so a later launch without the extra falls back to it.
        writeToSharedPreferences();

        // The database handle is closed right after the query; the adapter works only from the
        // returned list. onResume runs next and performs the same load again.
        DatabaseHandler db = new DatabaseHandler(this);
        playlists = db.getAllPlaylists();
        db.close();
        adapter = new PlaylistsListAdapter(this, playlists);
        listOfPlaylists.setAdapter(adapter);
        // Enables long-press on list rows; the menu itself is built in onCreateContextMenu.
        registerForContextMenu(listOfPlaylists);

        // A tap logs the playlist's name, then opens PlaylistDetailsActivity with its name and id.
        // The position indexes playlists, which is why that list must match the adapter currently
        // set.
        listOfPlaylists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Playlist Activity")
                        .setAction("List item press")
                        .setLabel("Playlist selected: " + playlists.get(position).getName())
                        .build());
                Intent intent = new Intent(PlaylistActivity.this, PlaylistDetailsActivity.class);
                intent.putExtra("PL_NAME", playlists.get(position).getName());
                intent.putExtra("PL_ID", playlists.get(position).getId());
                startActivity(intent);
            }
        });
        // The receiver is registered here and unregistered only in onDestroy, so it keeps handling
        // "musicservicetonaowplaying" broadcasts while the activity is stopped in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("musicservicetonaowplaying"));
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Shows the now-playing fragment each time the screen becomes visible; onResume makes the
        // same call again right after.
        Utils.getInstance().displayNowPlayingFragment(this);

        // Look up the AdView as a resource and load a request.
        AdView mAdView = (AdView) findViewById(R.id.adView_playlist_activity);
        // An ad is requested only when Utils reports a network connection. Otherwise the ad view
        // is set to GONE so it takes no space.
        if (Utils.getInstance().isNetworkAvailable(this)){
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops this activity's references to the album art bitmaps while it is not visible,
        // leaving both image views empty.
        getBlurredImage().setImageBitmap(null);
        getAlbumArtSmallImage().setImageBitmap(null);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume picks up changes made in other screens, such as the playlist
        // created in addNewPlaylist before the user was sent to PlaylistAddSongsToList.
        DatabaseHandler db = new DatabaseHandler(this);
        playlists = db.getAllPlaylists();
        db.close();
        adapter = new PlaylistsListAdapter(this, playlists);
        listOfPlaylists.setAdapter(adapter);

        // Rereads transparency and theme in case they were changed in settings. isBckImageBlurRemoved
        // is read only in onCreate, so a change to it takes effect only after the activity is
        // recreated.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        isUseTransparency = pref.getBoolean("usetransparencyvalue", false);
        theme = pref.getString("apptheme", "pinktheme");
        setTheme();

        // The same visibility rule as onCreate, applied with the freshly read transparency value
        // and the blur flag from onCreate.
        if(isUseTransparency){
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
            if(isBckImageBlurRemoved){
                gradientBackground.setVisibility(View.GONE);
            }
        }

        Utils.getInstance().displayNowPlayingFragment(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so a destroyed or turned screen no
        // longer counts plays.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under a different key from the intent extra; onCreate prefers this saved value
        // over the intent whenever a saved state exists.
        outState.putString("started_from", startedFrom);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is built only for the playlist list. Each item's id equals its index in
        // playlist_operations_menu, and onContextItemSelected relies on that to map the id back to
        // a name.
        if (v.getId()==R.id.playlists_playlist_list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The first four entries are not offered the rename/delete operations
            if(info.position>=4){
                menu.setHeaderTitle(getResources().getString(R.string.playlist_operations));
                String[] menuItems = getResources().getStringArray(R.array.playlist_operations_menu);
                for (int i = 0; i<menuItems.length; i++) {
                    menu.add(Menu.NONE, i, i, menuItems[i]);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is used as an index into the same string array, and the resulting name is
        // compared with the literals "Rename" and "Delete". The method returns true for every
        // item, so the selection is always treated as handled here.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();

        String[] menuItems = getResources().getStringArray(R.array.playlist_operations_menu);
        String menuItemName = menuItems[menuItemIndex];

        if(menuItemName.equals("Rename")){
            renamePlaylist(info.position);
        }

        if(menuItemName.equals("Delete")){
            deletePlaylist(info.position);
        }
        return true;
    }

    /**
     * Saves startedFrom under "playlistsstartedfrom" using apply, which commits asynchronously.
     * Per SharedPreferences.Editor, a null value removes the key instead of storing it.
     */
    private void writeToSharedPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("playlistsstartedfrom", startedFrom);
        editor.apply();
    }

    /**
     * Logs the button press, then opens an empty name dialog. On ok it inserts the playlist and
     * goes straight to PlaylistAddSongsToList with the new row id. The list here is not refreshed;
     * onResume reloads it when the user returns. Cancel does nothing.
     */
    private void addNewPlaylist(){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Playlist Activity")
                .setAction("Button press")
                .setLabel("Add new playlist")
                .build());
        AddPlaylistsNameDialog dialog = new AddPlaylistsNameDialog(this, "", "", new IAddPlaylistDialogListener() {
            @Override
            public void ok(String name, String description) {
                DatabaseHandler db = new DatabaseHandler(PlaylistActivity.this);
                long id = db.addPlaylist(name, description);
                db.close();
                Intent intent = new Intent(PlaylistActivity.this, PlaylistAddSongsToList.class);
                intent.putExtra("PL_ID", id);
                startActivity(intent);
            }

            @Override
            public void cancel() {

            }
        });
        dialog.setTitle(getResources().getString(R.string.playlists_create_new_playlist));
        dialog.show();
    }

    /**
     * The id, name and description are read before the dialog opens. The dialog is prefilled with
     * the current values, and the callback edits the row by that captured id, so it targets the
     * same playlist even if the list is reloaded while the dialog is open.
     */
    private void renamePlaylist(int position){
        final int id = playlists.get(position).getId();
        String title = playlists.get(position).getName();
        String desc = playlists.get(position).getDescription();

        AddPlaylistsNameDialog dialog = new AddPlaylistsNameDialog(this, title, desc, new IAddPlaylistDialogListener() {
            @Override
            public void ok(String name, String description) {
                // After the edit, all playlists are queried again and a new adapter is set,
                // because the name order or contents of the list may have changed.
                DatabaseHandler db = new DatabaseHandler(PlaylistActivity.this);
                db.editPlaylist(name, description, id);
                playlists = db.getAllPlaylists();
                adapter = new PlaylistsListAdapter(PlaylistActivity.this, playlists);
                listOfPlaylists.setAdapter(adapter);
                db.close();
            }

            @Override
            public void cancel() {

            }
        });
        dialog.setTitle(getResources().getString(R.string.playlists_edit_playlist));
        dialog.show();
    }

    /**
     * The id is captured before the confirmation dialog, so ok deletes the playlist that was
     * long-pressed. The list is then reloaded and the adapter rebuilt, keeping positions
     * consistent with the remaining rows.
     */
    private void deletePlaylist(int position){
        final int id = playlists.get(position).getId();
        DeletePlaylistDialog dialog = new DeletePlaylistDialog(this, new IDeletePlaylist() {
            @Override
            public void ok() {
                DatabaseHandler db = new DatabaseHandler(PlaylistActivity.this);
                db.deletePlaylist(id);
                playlists = db.getAllPlaylists();
                db.close();
                adapter = new PlaylistsListAdapter(PlaylistActivity.this, playlists);
                listOfPlaylists.setAdapter(adapter);
            }

            @Override
            public void cancel() {

            }
        });
        dialog.setTitle(getResources().getString(R.string.playlists_delete_playlist));
        dialog.show();
    }

    /**
     * First sets white text and icons as defaults, then the switch sets backgrounds for the chosen
     * theme; only "whitteme" switches text and icons to black. Because the defaults come first,
     * going from the white theme to another one in onResume turns the title back to white. An
     * unrecognised theme matches no case, so only the white defaults change and all backgrounds
     * keep their previous values.
     */
    private void setTheme() {
        activityTitle.setTextColor(getResources().getColor(R.color.white_color));
        songTitle.setTextColor(getResources().getColor(R.color.white_color));
        showHideButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_vert_white));
        backButton.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed));
        addNewPlaylist.setImageDrawable(getResources().getDrawable(R.mipmap.ic_add_white));
        fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_white));
        fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_white));

        switch(theme){
            case "graytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gray_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_gray));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
                optionsMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_gray));
                optionsButtonsHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_50_present));
                break;
            case "pinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.pink_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_pink));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
                optionsMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_pink));
                optionsButtonsHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900_50_precent));
                break;
            case "bluepinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.blue_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_blue));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
                optionsMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_blue));
                optionsButtonsHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_50_precent));
                break;
            case "tealtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.teal_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_teal));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
                optionsMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_teal));
                optionsButtonsHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_50_precent));
                break;
            case "bluegraytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
                optionsMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_blue_gray));
                optionsButtonsHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_50_present));
                break;
            case "redtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.red_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_red));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.red_material_800));
                optionsMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_red));
                optionsButtonsHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_50_present));
                break;
            case "purpletheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.purple_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_purple));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
                optionsMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_purple));
                optionsButtonsHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_50_present));
                break;
            case "greentheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.green_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_green));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.green_material_800));
                optionsMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_green));
                optionsButtonsHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_50_present));
                break;
            case "limetheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.lime_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_lime));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
                optionsMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_lime));
                optionsButtonsHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_50_present));
                break;
            case "yellowtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.yellow_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_yellow));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
                optionsMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_yellow));
                optionsButtonsHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_50_present));
                break;
            // The black theme, like the white one, gives the now-playing holder a plain colour
            // rather than a themed drawable.
            case "blacktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.black_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.black_color));
                optionsMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_black));
                optionsButtonsHolder.setBackgroundColor(getResources().getColor(R.color.black_color));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.black_color_50_precent));
                break;
            case "whitteme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.white_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                optionsMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_white));
                optionsButtonsHolder.setBackgroundColor(getResources().getColor(R.color.white_color));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.white_color_50_present));
                activityTitle.setTextColor(getResources().getColor(R.color.black_color));
                songTitle.setTextColor(getResources().getColor(R.color.black_color));
                backButton.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed_black));
                addNewPlaylist.setImageDrawable(getResources().getDrawable(R.mipmap.ic_add_black));
                showHideButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_vert_black));
                fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_black));
                fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_black));
                break;
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads "songPosition" from the broadcast and stores it under "songpositionnowplaying"
            // in the application context's default preferences, then refreshes the now-playing
            // fragment.
            int songPosition = intent.getExtras().getInt("songPosition");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt("songpositionnowplaying", songPosition);
            editor.apply();

            Utils.getInstance().displayNowPlayingFragment(PlaylistActivity.this);
            // Picks the song whose statistics are updated. With exactly one selected song, index 0
            // is used whatever position arrived. Example: position 7 with one selected song counts
            // songs.get(0). With five selected songs and position 3, it counts songs.get(3). That
            // song's play counter is incremented and its now-play date recorded before the handle
            // is closed.
            DatabaseHandler db = new DatabaseHandler(PlaylistActivity.this);
            ArrayList<SongModel> songs = db.getAllSelectedSongs();
            SongModel song;
            if(db.getNumberOfSelectedSongs()==1){
                song = songs.get(0);
            } else {
                song = songs.get(songPosition);
            }
            db.incrementSongsPlayCounter(song);
            db.addNowPlayDate(song);
            db.close();
        }
    };
}
