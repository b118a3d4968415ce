/*
 * Shows the recently played songs in a list and the recent albums in a grid, both read once from
 * DatabaseHandler in onCreate, on a background themed from the shared preferences. Tapping a song
 * replaces the stored selection with the whole recent list, records the song's play date, saves
 * its position to preferences, starts MusicService with a PLAY_FROM_START intent and opens
 * NowPlayingActivity. Tapping an album opens AlbumsSongsActivity by its title. A local broadcast
 * receiver, registered in onCreate and removed in onDestroy, follows song changes, refreshes the
 * now playing bar and updates the new song's play counter and date. The getters hand the bar's
 * views to code that works through MyActivity, so they return null until onCreate has found them.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.AlbumsRecentGridListAdapter;
import com.nortatro.listadapters.RecentSongListAdapter;
import com.nortatro.model.AlbumModel;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;

import java.util.ArrayList;

/**
 * This activity is used for displaying list of most recent played songs and albums
 */
public class RecentActivity extends MyActivity {

    /**
     * Both lists start empty and are replaced in onCreate; the click listeners index them by
     * adapter position, so they must stay the same lists, in the same order, as those given to the
     * adapters.
     */
    private ArrayList<SongModel> listOfSongs = new ArrayList<>();
    private ArrayList<AlbumModel> albums = new ArrayList<>();
    private RecentSongListAdapter songAdapter;
    private AlbumsRecentGridListAdapter adapter;
    private LinearLayout nowPlayingFragmentHolder, gradientBackground;
    private ImageView fastForwardButton, fastBackwardButton, albumArtSmallImage, playPauseButton, moreButton, blurredImage;
    private TextView songTitle, songArtist, activityTitle;
    private RelativeLayout optionsHolder, mainLayout, backHolderRelativeLayout;
    /**
     * Read from preferences in onCreate; onResume reads isUseTransparency again but keeps the
     * isBckImageBlurRemoved value from onCreate.
     */
    private boolean isUseTransparency, isBckImageBlurRemoved;
    /**
     * Key that setTheme switches on; defaults to pinktheme when the preference is missing.
     */
    private String theme;
    private ListView songList;
    private GridView albumsList;
    /**
     * Shared analytics tracker taken from the application object in onCreate.
     */
    private Tracker mTracker;

    /**
     * Hands the view found in onCreate to code that drives the now playing bar through MyActivity;
     * like the other view getters it returns null before onCreate.
     */
    @Override
    public ImageView getFastForward() {
        return fastForwardButton;
    }

    @Override
    public ImageView getFastBackward() {
        return fastBackwardButton;
    }

    @Override
    public ImageView getAlbumArtSmallImage() {
        return albumArtSmallImage;
    }

    @Override
    public ImageView getBlurredImage() {
        return blurredImage;
    }

    @Override
    public LinearLayout getNowPlayingFragmentHolder() {
        return nowPlayingFragmentHolder;
    }

    @Override
    public TextView getSongArtist() {
        return songArtist;
    }

    @Override
    public TextView getSongTitle() {
        return songTitle;
    }

    @Override
    public ImageView getPlayPauseButton() {
        return playPauseButton;
    }

    /**
     * Returns the flag as last read from preferences, in onCreate or onResume.
     */
    @Override
    public boolean getIsUseTransparency() {
        return isUseTransparency;
    }

    /**
     * Set only in onCreate, so a change to this preference takes effect here only after the
     * activity is recreated.
     */
    @Override
    public boolean getIsBckImageBlurRemoved() {
        return isBckImageBlurRemoved;
    }

    /**
     * Method is called when activity is created
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for the activity
        setContentView(R.layout.recent_activity);
        // Obtain the shared Tracker instance.
        MusicPlayer application = (MusicPlayer) getApplication();
        mTracker = application.getDefaultTracker();
        // One screen view hit is sent per creation, so a recreation of the activity sends another.
        mTracker.setScreenName("Recent Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //Initializing shared preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Each missing key yields false, and the theme falls back to pinktheme.
        boolean isAwakeGeneral = pref.getBoolean("awakegeneral", false);
        isUseTransparency = pref.getBoolean("usetransparencyvalue", false);
        isBckImageBlurRemoved = pref.getBoolean("removebckimageblurvalue", false);
        theme = pref.getString("apptheme", "pinktheme");
        //Keep screen on if isAwakeGeneral=true (if it is checked in Preferences)
        if (isAwakeGeneral) {
            // The flag is only ever added here and the preference is read only at creation, so
            // unchecking it does not clear the flag on a live activity.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        //Getting views by finding by id
        fastForwardButton = (ImageView) findViewById(R.id.fast_forward_button_recent_activity);
        fastBackwardButton = (ImageView) findViewById(R.id.fast_rewind_button_recent_activity);
        albumArtSmallImage = (ImageView) findViewById(R.id.album_art_recent_activity);
        songTitle = (TextView) findViewById(R.id.song_title_recent_activity);
        songArtist = (TextView) findViewById(R.id.song_artist_recent_activity);
        playPauseButton = (ImageView) findViewById(R.id.play_pause_button_recent_activity);
        optionsHolder = (RelativeLayout) findViewById(R.id.options_holder_recent_activity);
        mainLayout = (RelativeLayout) findViewById(R.id.recent_main_layout);
        gradientBackground = (LinearLayout) findViewById(R.id.gradient_background_recent_activity);
        nowPlayingFragmentHolder = (LinearLayout) findViewById(R.id.now_playing_fragment_recent_activity);
        backHolderRelativeLayout = (RelativeLayout) findViewById(R.id.recent_back_button);
        // The back holder routes its clicks to onBackPressed, so it behaves exactly like the
        // system back key.
        backHolderRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        moreButton = (ImageView) findViewById(R.id.more_button_recent_activity);
        // The more button is hidden and gets no listener on this screen.
        moreButton.setVisibility(View.GONE);
        songList = (ListView) findViewById(R.id.songs_list_recent_activity);
        albumsList = (GridView) findViewById(R.id.albums_grid_view_recent_activity);
        activityTitle = (TextView) findViewById(R.id.activity_title_recent_activity);
        activityTitle.setTypeface(Utils.getInstance().getFont());
        blurredImage = (ImageView) findViewById(R.id.blurred_album_art_recent_activity);
        // setTheme must run after every view it touches has been found above; called earlier it
        // would throw on a null view.
        setTheme();
        // Three outcomes: transparency on hides both backgrounds; transparency off with blur
        // removed shows only the blurred image; both off shows the blurred image and the gradient.
        if (isUseTransparency) {
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
            if (isBckImageBlurRemoved) {
                gradientBackground.setVisibility(View.GONE);
            }
        }
        //Database handler
        DatabaseHandler db = new DatabaseHandler(this);
        // Loaded once, so songs played while this screen stays open do not appear in either list
        // until the activity is recreated.
        listOfSongs = db.getRecentPlayedSongs(); //Initializing value listOfSongs with list of recently played songs
        albums = db.getAllRecentAlbums();
        // The handler is closed straight after both reads, so it is not kept open for the life of
        // the activity.
        db.close();
        adapter = new AlbumsRecentGridListAdapter(this, albums);
        albumsList.setAdapter(adapter);
        songAdapter = new RecentSongListAdapter(this, listOfSongs);
        songList.setAdapter(songAdapter);
        // A fresh handler is opened per click, because the one from onCreate has already been
        // closed.
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Database handler
                DatabaseHandler db = new DatabaseHandler(RecentActivity.this);
                //Delete all selected songs from database
                db.deleteAllSelectedSongs();
                //Add to database selected songs
                db.addSelectedSongs(listOfSongs);
                // Only the tapped song gets a new play date here; its play counter is left to the
                // broadcast receiver, which increments it when a song change broadcast arrives.
                db.addNowPlayDate(listOfSongs.get(position));
                db.close();
                //Save clicked song position and path to shared prefs
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
                SharedPreferences.Editor editor = preferences.edit();
                // Tapping row 2 stores 2 and the path of listOfSongs.get(2), so the saved position
                // refers to the recent list that was just copied into the selection.
                editor.putInt("musicservicesongposition", position);
                editor.putString("previouslyclickedsonglistitem", listOfSongs.get(position).getSongPath());
                editor.apply();
                //Create an intent of MusicService and put in it info that action is PLAY_FROM_START
                Intent serviceIntent = new Intent(RecentActivity.this, MusicService.class);
                // The song sent to the service is read back from the stored selection at the
                // tapped position, relying on that selection having been rebuilt from listOfSongs
                // just above.
                serviceIntent.setAction("PLAY_FROM_START");
                //Put to intent SONG
                serviceIntent.putExtra("SONG", db.getAllSelectedSongs().get(position));
                // Start MusicService service
                startService(serviceIntent);
                // The extras tell NowPlayingActivity which position is playing and that playback
                // has just started.
                Intent intent = new Intent(RecentActivity.this, NowPlayingActivity.class);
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
                // The album is passed by title alone, together with the Recent origin marker,
                // which AlbumsSongsActivity receives as STARTED_FROM.
                Intent intent = new Intent(RecentActivity.this, AlbumsSongsActivity.class);
                intent.putExtra("STARTED_FROM", "Recent");
                intent.putExtra("ALBUMS_TITLE", albums.get(position).getTitle());
                startActivity(intent);
            }
        });
        //Initializing and registering broadcast receiver for changing value of now playing song
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("musicservicetonaowplaying"));
    }

    /**
     * Method is called when activity starts
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the now playing bar each time the activity becomes visible; onResume repeats
        // the call.
        Utils.getInstance().displayNowPlayingFragment(this);
        //Ads
        AdView mAdView = (AdView) findViewById(R.id.adView_recent_activity);
        // A new ad request is built on every start, but only while a network is available;
        // otherwise the ad view is hidden so it takes no space.
        if (Utils.getInstance().isNetworkAvailable(this)) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Method is called when activity is on stop
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Drops both bitmaps while the activity is hidden; the now playing bar is displayed again
        // from onStart and onResume.
        getBlurredImage().setImageBitmap(null);
        getAlbumArtSmallImage().setImageBitmap(null);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so a destroyed or turned screen no
        // longer counts plays.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Method is called when activity is resumed
     */
    @Override
    protected void onResume() {
        super.onResume();
        //Reading from shared preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme and transparency are read again so that changes made while another screen was in
        // front show here on return.
        isUseTransparency = pref.getBoolean("usetransparencyvalue", false);
        theme = pref.getString("apptheme", "pinktheme");
        setTheme();
        // Same visibility rules as in onCreate, reapplied because isUseTransparency may have
        // changed.
        if (isUseTransparency) {
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
            if (isBckImageBlurRemoved) {
                gradientBackground.setVisibility(View.GONE);
            }
        }
        Utils.getInstance().displayNowPlayingFragment(this);
    }

    /**
     * Applies colors and backgrounds of the selected app theme
     */
    private void setTheme() {
        // The neutral values are set before the switch because setTheme also runs on every resume,
        // so leaving whitteme restores the white text, white icons and normal back background that
        // only that case overrides.
        activityTitle.setTextColor(getResources().getColor(R.color.white_color));
        songTitle.setTextColor(getResources().getColor(R.color.white_color));
        backHolderRelativeLayout.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed));
        fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_white));
        fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_white));
        // A theme string that matches no case changes nothing further, leaving the neutral values
        // above and whatever backgrounds were set before.
        switch (theme) {
            case "bluegraytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
                break;
            case "pinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.pink_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_pink));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
                break;
            case "bluepinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.blue_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_blue));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
                break;
            case "graytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gray_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_gray));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
                break;
            case "tealtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.teal_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_teal));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
                break;
            case "redtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.red_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_red));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.red_material_800));
                break;
            case "purpletheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.purple_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_purple));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
                break;
            case "greentheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.green_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_green));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.green_material_800));
                break;
            case "limetheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.lime_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_lime));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
                break;
            case "yellowtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.yellow_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_yellow));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
                break;
            // Unlike the colored themes, blacktheme and whitteme give the bar holder a plain color
            // instead of a shaped drawable.
            case "blacktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.black_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.black_color));
                break;
            // The only case that overrides the neutral values, switching the title, song title and
            // skip icons to black and using the black back background.
            case "whitteme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.white_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                activityTitle.setTextColor(getResources().getColor(R.color.black_color));
                songTitle.setTextColor(getResources().getColor(R.color.black_color));
                fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_black));
                fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_black));
                backHolderRelativeLayout.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed_black));
                break;
        }
    }

    /**
     * Broadcast receiver that receives intent when now playing song has changed
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //get songPosition from intent
            int songPosition = intent.getExtras().getInt("songPosition");
            //Share it to shared prefs
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("songpositionnowplaying", songPosition);
            editor.apply();
            //Calling refresh now playing fragment
            Utils.getInstance().displayNowPlayingFragment(RecentActivity.this);
            //Song database handler
            DatabaseHandler db = new DatabaseHandler(RecentActivity.this);
            //get the now playing song and update its play counter and play date
            ArrayList<SongModel> songs = db.getAllSelectedSongs();
            SongModel song;
            // With exactly one selected song the index is ignored, so songPosition 3 still reads
            // songs.get(0); otherwise songPosition must be below the number of stored songs.
            if (db.getNumberOfSelectedSongs() == 1) {
                song = songs.get(0);
            } else {
                song = songs.get(songPosition);
            }
            // Every broadcast this receiver gets adds one play and a new play date to the chosen
            // song.
            db.incrementSongsPlayCounter(song);
            db.addNowPlayDate(song);
            db.close();
        }
    };
}
