/*
 * Runs the now-playing screen, with transport buttons, a seek bar, a favorite heart, repeat and
 * shuffle toggles, a two-tab pager and a searchable song list, and drives playback by sending
 * action intents to MusicService. Most handlers share one piece of state, songPosition, an index
 * into the database's selected-song list. That index, the play flag and the toggles are mirrored
 * into default SharedPreferences so a later launch without extras can resume from them. Track
 * changes arrive from the service as a local broadcast, which reloads art, restarts the progress
 * poll and records a play. A runnable posted on a Handler polls the service's position to move the
 * seek bar and the elapsed-time label.
 */
package com.lordevio.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.abstractclasses.MyActivity;
import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.dialogs.AddSongToCustomPLDialog;
import com.nortatro.listadapters.NowPlayingSongsListAdapter;
import com.nortatro.loaders.LoadAlbumArt;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the seek-bar listener itself, so a drag can stop the progress poll and send a seek to
 * the service. The three getters that follow override MyActivity and expose the blurred art view,
 * the small art view of the album tab and the blur-removed flag.
 */
public class NowPlayingActivity extends MyActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Each view is looked up once in onCreate. The shuffle, repeat, search, more and favorite
     * icons switch between white and black versions depending on whether theme equals "whitteme".
     */
    private ImageView playPauseImage, fastForward, fastRewind,
            shuffleListButton,repeatSongButton, blurredAlbumArt, searchButton, moreButton,favoritesButton;
    private SeekBar seekBar;
    private RelativeLayout backButton,seekBarHolder,addHolder;
    private LinearLayout songControl,gradientBackground;
    private TextView currentSongTime,totalSongTime;
    /**
     * totalSongDuration is the track length in milliseconds, which the poll uses to turn the
     * current position into a seek-bar percentage. oldCurrentDuration holds the last position the
     * poll saw, so the poll can stop rescheduling once the position stops changing.
     */
    private long totalSongDuration, oldCurrentDuration = -1;
    /**
     * Created on the thread that builds the activity, which is the main thread, so the runnables
     * posted to it may touch views.
     */
    private Handler mHandler = new Handler();
    private NowPlaySongListTabActivity nowPlaySongListTabActivity;
    private NowPlayAlbumArtTabActivity nowPlayAlbumArtTabActivity;
    private NowPlayingSongsListAdapter listAdapter;
    private ListView searchListView;
    private ViewPagerAdapter adapter;
    /**
     * isListVisible acts as a request for the next showSearchList call rather than as the current
     * display state. That method opens the list when the flag is true and then sets it to false,
     * and closes the list when it is false and then sets it to true.
     */
    private boolean isListVisible, isSongPLaying, isRepeatEngaged, isShuffleEngaged, isRegularBack, isBckImageBlurRemoved;
    private String theme;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AdView mAdView;
    private EditText searchText;
    private boolean isSearchVisible = false;
    /**
     * songPosition indexes the selected-song list in the database. fastForwardCounter counts skips
     * forward, so the interstitial is offered on every tenth skip.
     */
    private int songPosition = 0, fastForwardCounter = 0;
    /**
     * startedFrom is only carried through saved state and preferences in this class. searchTerm
     * keeps the last typed query so that a recreated instance can run it again.
     */
    private String startedFrom = null, searchTerm;
    /**
     * Holds the songs the search list shows: either the full selection loaded by showSearchList or
     * the matches found by searchSongs. The item-click handler indexes into this list, so it has
     * to be the same list the current adapter displays.
     */
    private ArrayList<SongModel> searchListOfSongs = new ArrayList<SongModel>();
    private InterstitialAd mInterstitialAd;
    private PopupMenu popup;
    private Tracker mTracker;

    /**
     * Returns null if called before onCreate reaches the lookup of the blurred view.
     */
    @Override
    public ImageView getBlurredImage() {
        return blurredAlbumArt;
    }

    @Override
    public ImageView getAlbumArtSmallImage() {
        // Delegates to whichever album-art tab fragment the field holds at the moment of the call.
        return nowPlayAlbumArtTabActivity.getNowPlayingAlbumArt();
    }

    @Override
    public boolean getIsBckImageBlurRemoved() {
        // Read from preferences in onCreate, and false until then.
        return isBckImageBlurRemoved;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.now_playing_activity);
        // This handler stays open through most of onCreate and is closed only after the favorite
        // icon is chosen and the adapter's list has been read.
        DatabaseHandler db = new DatabaseHandler(this);

        MusicPlayer application = (MusicPlayer) getApplication();
        // Every screen view and button press below is reported to this tracker under the
        // "NowPlaying Activity" category.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("NowPlay Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        //INTERSTITAL AD
        mInterstitialAd = new InterstitialAd(this);
        // The ad is loaded once per creation. The fast-forward handler shows it only if loading
        // has finished; otherwise that tenth skip passes without an ad, and the counter still
        // resets.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.abmob_fast_forward_button_interstitial));
        AdRequest adRequestInt = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestInt);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // If either keep-awake preference is set, the screen stays on while this activity is in
        // front.
        boolean isAwake = pref.getBoolean("awakenowplay",false);
        boolean isAwakeGeneral = pref.getBoolean("awakegeneral",false);
        // With the background image blur removed, the gradient overlay is hidden.
        isBckImageBlurRemoved = pref.getBoolean("removebckimageblurvalue",false);
        // theme selects the colors applied in setTheme. "pinktheme" is the default, and only
        // "whitteme" switches the icons to their black versions.
        theme = pref.getString("apptheme", "pinktheme");
        if(isAwake || isAwakeGeneral){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar_now_playing_activity);
        viewPager = (ViewPager) findViewById(R.id.viewpager_now_playing_activity);
        nowPlayAlbumArtTabActivity = new NowPlayAlbumArtTabActivity();
        nowPlaySongListTabActivity = new NowPlaySongListTabActivity();
        // The fragments are built here and kept in fields, so getAlbumArtSmallImage can reach the
        // album-art tab's view; after a turn the adapter puts the restored tab in the field.
        setupViewPager(viewPager,nowPlayAlbumArtTabActivity,nowPlaySongListTabActivity);
        tabLayout = (TabLayout) findViewById(R.id.tabs_now_playing_activity);
        // The tab labels come from the adapter's getPageTitle, in the order the tabs were added.
        tabLayout.setupWithViewPager(viewPager);

        // This screen hides the shared title text.
        findViewById(R.id.activity_title_now_playing).setVisibility(View.GONE);
        addHolder = (RelativeLayout) findViewById(R.id.add_container_now_play_activity);
        searchListView = (ListView) findViewById(R.id.search_list_of_songs_now_playing);
        // The search list starts hidden; showSearchList and the search button toggle it.
        searchListView.setVisibility(View.GONE);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NowPlaying Activity")
                        .setAction("Search List item press")
                        .setLabel("Play song")
                        .build());
                DatabaseHandler db = new DatabaseHandler(NowPlayingActivity.this);
                // position indexes searchListOfSongs, which may be a filtered subset. The loop
                // maps the tapped song back to its index in the full selected list by comparing
                // file paths. If no path matches, songPosition keeps its old value and the
                // previous current song is the one that plays.
                SongModel song = searchListOfSongs.get(position);
                int numberOfSelectedSongs = db.getNumberOfSelectedSongs();
                for(int i=0;i<numberOfSelectedSongs;i++){
                    if(db.getAllSelectedSongs().get(i).getSongPath().equals(song.getSongPath())){
                        songPosition = i;
                        break;
                    }
                }
                db.close();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard that the search field opened.
                imm.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), 0);
                playSongFromList(songPosition,"PLAY_FROM_START");
                // playSongFromList has just set isListVisible to true. Resetting it to false here
                // makes showSearchList take its closing branch, which restores the player controls
                // and closes search.
                isListVisible = false;
                showSearchList();
            }
        });
        seekBar = (SeekBar) findViewById(R.id.song_progress_bar_now_playing);
        // The activity is the listener; only touch start and touch stop do any work.
        seekBar.setOnSeekBarChangeListener(this);
        seekBarHolder = (RelativeLayout)findViewById(R.id.seek_bar_holder_now_playing);
        currentSongTime = (TextView) findViewById(R.id.song_current_duration_label_now_playing);
        totalSongTime = (TextView) findViewById(R.id.song_total_duration_label_now_playing);
        gradientBackground = (LinearLayout) findViewById(R.id.gradient_background_now_play_activity);
        if(isBckImageBlurRemoved){
            gradientBackground.setVisibility(View.GONE);
        }else{
            gradientBackground.setVisibility(View.VISIBLE);
        }
        mAdView = (AdView) findViewById(R.id.adView_now_play_activity);
        searchButton = (ImageView) findViewById(R.id.search_button_now_playing_activity);
        searchText = (EditText) findViewById(R.id.search_input_now_playing_activity);
        searchText.setVisibility(View.GONE);
        songControl = (LinearLayout) findViewById(R.id.song_control_now_playing);
        backButton = (RelativeLayout) findViewById(R.id.back_button_now_playing);
        // Routes through onBackPressed, so this button gets the same preference save and the same
        // choice of destination as the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        playPauseImage = (ImageView) findViewById(R.id.play_pause_image_now_playing);
        playPauseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NowPlaying Activity")
                        .setAction("Button press")
                        .setLabel("Play-Pause button")
                        .build());
                // The play flag decides the action. Playing sends the "PLAY" action for the song
                // at songPosition, not the "PLAY_FROM_START" action that the skip buttons use.
                if(isSongPLaying){
                    pauseCurrentlyPlayedSong();
                }else{
                    playSongFromList(songPosition,"PLAY");
                }
            }
        });
        repeatSongButton = (ImageView) findViewById(R.id.repeat_song_now_playing);
        repeatSongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NowPlaying Activity")
                        .setAction("Button press")
                        .setLabel("Repeat song")
                        .build());
               // repeatSong only flips the flag, swaps the icon and saves preferences; nothing is
               // sent to the service from this handler.
               repeatSong();
            }
        });
        shuffleListButton = (ImageView) findViewById(R.id.shuffle_list_now_playing);
        shuffleListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NowPlaying Activity")
                        .setAction("Button press")
                        .setLabel("Shuffle song")
                        .build());
                // As with repeat, this only flips the shuffle flag, swaps the icon and saves
                // preferences.
                shuffleList();
            }
        });
        moreButton = (ImageView) findViewById(R.id.more_button_now_playing);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NowPlaying Activity")
                        .setAction("Button press")
                        .setLabel("More button")
                        .build());
                // A new popup is built on each tap and anchored to the tapped button.
                popup = new PopupMenu(NowPlayingActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.now_playing_menu, popup.getMenu());
                // The favorites entry is hidden in this menu because the heart button toggles
                // favorites on this screen.
                popup.getMenu().findItem(R.id.add_remove_from_favorites_now_playing).setVisible(false);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Each handled item returns true to consume the click; an unknown id falls
                        // through to false.
                        switch (menuItem.getItemId()){
                            case R.id.add_to_playlist_now_playing :
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("NowPlaying Activity")
                                        .setAction("Button press")
                                        .setLabel("More - Add to custom playlist")
                                        .build());
                                // Like the album and artist handlers, this reads the song at
                                // songPosition from a fresh copy of the selected list.
                                addToCustomPlaylist();
                                return true;
                            case R.id.go_to_album_now_playing :
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("NowPlaying Activity")
                                        .setAction("Button press")
                                        .setLabel("More - Go to album")
                                        .build());
                                goToAlbum();
                                return true;
                            case R.id.go_to_artist_now_playing :
                               mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("NowPlaying Activity")
                                        .setAction("Button press")
                                        .setLabel("More - Go to artist")
                                        .build());
                                goToArtist();
                                return true;
                            default: return false;
                        }
                    }
                });
                popup.show();
            }
        });
        favoritesButton = (ImageView) findViewById(R.id.favorite_now_playing);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    DatabaseHandler db = new DatabaseHandler(NowPlayingActivity.this);
                    ArrayList<SongModel> songs = db.getAllSelectedSongs();
                    SongModel song;
                    // With exactly one selected song, index 0 is used whatever songPosition holds;
                    // otherwise songPosition must be in range.
                    if(db.getNumberOfSelectedSongs()==1){
                        song = songs.get(0);
                    }else{
                        song = songs.get(songPosition);
                    }
                // The current state is inverted. A favorite gets the outline icon and loses the
                // flag; any other song gets the filled icon and gains the flag.
                if(song.isInFavorites()){
                    if(theme.equals("whitteme")){
                        favoritesButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_favorite_black_outlined));
                    }else{
                        favoritesButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_favorite_white_outline));
                    }
                    Toast.makeText(NowPlayingActivity.this, R.string.now_playing_activity_song_removed_from_favorites,Toast.LENGTH_SHORT).show();
                    song.setIsInFavorites(false);
                }else{
                    if(theme.equals("whitteme")){
                        favoritesButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_favorite_black));
                    }else{
                        favoritesButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_favorite_white));
                    }
                    Toast.makeText(NowPlayingActivity.this, R.string.now_playing_activity_song_added_to_favorites,Toast.LENGTH_SHORT).show();
                    song.setIsInFavorites(true);
                }

                // Writes the changed flag back through changeSong; until then the change exists
                // only in this in-memory copy of the song.
                db.changeSong(song,true);
                db.close();
            }
        });
        fastForward = (ImageView) findViewById(R.id.fast_forward_image_now_playing);
        fastForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NowPlaying Activity")
                        .setAction("Button press")
                        .setLabel("FastForward")
                        .build());
                DatabaseHandler db = new DatabaseHandler(NowPlayingActivity.this);
                // Wraps past the end to index 0. For example, with 5 selected songs position 4
                // becomes 5, which equals the count, so it resets to 0.
                songPosition=songPosition+1;
                if(songPosition == db.getNumberOfSelectedSongs()){
                    songPosition = 0;
                }
                db.close();
                playSongFromList(songPosition,"PLAY_FROM_START");
                fastForwardCounter++;
                // Every tenth tap resets the counter and shows the interstitial if it has finished
                // loading.
                if(fastForwardCounter==10){
                    fastForwardCounter=0;
                    if(mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            }
        });
        fastRewind = (ImageView) findViewById(R.id.fast_rewind_image_now_playing);
        fastRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NowPlaying Activity")
                        .setAction("Button press")
                        .setLabel("FastRewind")
                        .build());
                DatabaseHandler db = new DatabaseHandler(NowPlayingActivity.this);
                // Wraps below zero to the last index. For example, with 5 songs position 0 becomes
                // -1 and then 4. With an empty selection it becomes -1, and playSongFromList then
                // only shows its error toast.
                songPosition=songPosition-1;
                if(songPosition < 0){
                    songPosition = db.getNumberOfSelectedSongs()-1;
                }
                db.close();
                playSongFromList(songPosition,"PLAY_FROM_START");
            }
        });
        // Looked up before anything reads it. getBlurredImage hands this view out to MyActivity.
        blurredAlbumArt = (ImageView) findViewById(R.id.blured_album_art_now_playing);

        // setTheme restyles views found above, so it has to run after every lookup.
        setTheme();

        // The font is loaded from the app's assets on each creation and used for both time labels.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        currentSongTime.setTypeface(typeface);
        totalSongTime.setTypeface(typeface);

        // Restored state takes precedence over intent extras and preferences. Writing it back
        // keeps the preferences in step with the restored instance.
        if (savedInstanceState != null) {
            songPosition = savedInstanceState.getInt("song_position");
            isListVisible = savedInstanceState.getBoolean("is_list_visible");
            isSongPLaying = savedInstanceState.getBoolean("is_song_playing");
            startedFrom = savedInstanceState.getString("started_from");
            isRepeatEngaged = savedInstanceState.getBoolean("is_repeat_engaged");
            isShuffleEngaged = savedInstanceState.getBoolean("is_shuffle_engaged");
            isRegularBack = savedInstanceState.getBoolean("is_regular_back");
            isSearchVisible = savedInstanceState.getBoolean("isSearchVisible");
            searchTerm = savedInstanceState.getString("searchTerm");
            writeToSharedPreferences();
        }else{
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Any extras at all mean another screen launched this one, and each value is then read
            // from the intent, falling back to false or 0 when its key is missing. With no extras,
            // the values last saved in preferences are used.
            if(getIntent() != null && getIntent().getExtras() != null){
                isRegularBack = getIntent().getExtras().getBoolean("REGULAR_GO_BACK");
            }else{
                isRegularBack = preferences.getBoolean("nowplayingisregularback",false);
            }

            if(getIntent() != null && getIntent().getExtras() != null){
                songPosition = getIntent().getExtras().getInt("SONG_POSITION");
            }else{
                songPosition = preferences.getInt("songpositionnowplaying", 0);
            }

            if(getIntent() != null && getIntent().getExtras() != null){
                isSongPLaying = getIntent().getExtras().getBoolean("IS_SONG_PLAYING");
            }else{
                isSongPLaying = preferences.getBoolean("issongplayinggeneral",false);
            }

            if(getIntent() != null && getIntent().getExtras() != null){
                isListVisible = getIntent().getExtras().getBoolean("IS_LIST_VISIBLE");
            }else{
                isListVisible = preferences.getBoolean("islistvisiblenowplaying",false);
            }

            if(getIntent() != null && getIntent().getExtras() != null){
                startedFrom = getIntent().getExtras().getString("STARTED_FROM");
            }
            // A missing "STARTED_FROM" extra falls back to the saved string, which defaults to
            // empty.
            if(startedFrom == null){
                startedFrom = preferences.getString("nowplayingstartedfromstring", "");
            }

            // On a fresh start, repeat and shuffle always come from preferences, never from the
            // intent.
            isRepeatEngaged = preferences.getBoolean("nowplayingisrepeatengaged",false);
            isShuffleEngaged = preferences.getBoolean("nowplayingisshuffleengaged",false);

            // Saving right away also sets "issongloaded" to true, the flag onStart reads when it
            // places the banner.
            writeToSharedPreferences();
        }

        // Picks the song whose favorite state decides the heart icon. If the selection is empty
        // but the library is not, the whole library becomes the selection and its first song is
        // used.
        SongModel song = null;
        int numberOfSelectedSongs = db.getNumberOfSelectedSongs();
        if(numberOfSelectedSongs==0 && db.getAllSongs().size()!=0){
            ArrayList<SongModel> allSongs = db.getAllSongs();
            db.addSelectedSongs(allSongs);
            song = db.getAllSongs().get(0);
        }
        // A position at or past the selection's size, including any position when the selection is
        // empty, falls back to the library's first song and index 0. If the library is empty too,
        // song stays null and the heart icon is left unchanged.
        if(songPosition>=db.getNumberOfSelectedSongs()){
            if(db.getAllSongs().size()!=0) {
                song = db.getAllSongs().get(0);
                songPosition = 0;
            }
        }else{
            song = db.getAllSelectedSongs().get(songPosition);
        }

        if(song != null) {
            if (song.isInFavorites()) {
                if (theme.equals("whitteme")) {
                    favoritesButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_favorite_black));
                } else {
                    favoritesButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_favorite_white));
                }
            } else {
                if (theme.equals("whitteme")) {
                    favoritesButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_favorite_black_outlined));
                } else {
                    favoritesButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_favorite_white_outline));
                }
            }
        }

        // Rebuilds the open-search state after recreation. It follows the search button's opening
        // branch, except that the list view is made visible here.
        if(isSearchVisible){
            mAdView.setVisibility(View.GONE);
            searchText.setVisibility(View.VISIBLE);
            searchText.setFocusableInTouchMode(true);
            searchText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED,0);
            if(theme.equals("whitteme")) {
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_black));
            }else{
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_white));
            }
            // Setting this to true makes showSearchList take its opening branch, which also
            // reloads searchListOfSongs with the full selection.
            isListVisible = true;
            searchListView.setVisibility(View.VISIBLE);
            favoritesButton.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            seekBarHolder.setVisibility(View.GONE);
            showSearchList();
            // searchTerm is null if nothing was typed before the state was saved; the whole queue
            // that showSearchList loaded then stays.
            if(searchTerm != null){
                searchSongs(searchTerm);
            }
        }

        // The amber icon marks an engaged toggle in every theme. A disengaged toggle gets the
        // white or black icon that matches the theme.
        if(isRepeatEngaged){
            repeatSongButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat_amber_500));
        }else{
            if(theme.equals("whitteme")) {
                repeatSongButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat_black));
            }else{
                repeatSongButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat_white));
            }
        }
        if(isShuffleEngaged){
            shuffleListButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_amber_500));
        }else{
            if(theme.equals("whitteme")) {
                shuffleListButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_black));
            }else{
                shuffleListButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_white));
            }
        }
        // With search open, the list shows the restored results that a tap indexes.
        listAdapter = new NowPlayingSongsListAdapter(NowPlayingActivity.this,
                isSearchVisible ? searchListOfSongs : db.getAllSelectedSongs());
        if(song!=null){
            // Starts the seek-bar poll with the chosen song's length.
            updateProgressBar(song.getDurationInt());
        }
        db.close();
        searchListView.setAdapter(listAdapter);
        // Each creation counts one play of the song at songPosition and stamps its play date.
        // Track-change broadcasts and playSongFromList do the same.
        incrementSongPlayCount();
        addNowPlayDateToSong();
        // The icon shows the next action: pause while playing, play otherwise.
        if(isSongPLaying){
            playPauseImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_full_pause));
        }else{
            playPauseImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_full_play_icon));
        }
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("NowPlaying Activity")
                        .setAction("Button press")
                        .setLabel("Search button")
                        .build());
                // Closing puts the full selection back into the adapter and forces the closing
                // branch of showSearchList.
                if (isSearchVisible) {
                    isSearchVisible = false;
                    searchText.setVisibility(View.GONE);
                    mAdView.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), 0);
                    if(theme.equals("whitteme")) {
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));
                    }else{
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));
                    }
                    DatabaseHandler db = new DatabaseHandler(NowPlayingActivity.this);
                    listAdapter = new NowPlayingSongsListAdapter(NowPlayingActivity.this,db.getAllSelectedSongs());
                    db.close();
                    searchListView.setAdapter(listAdapter);
                    isListVisible = false;
                    favoritesButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    seekBarHolder.setVisibility(View.VISIBLE);
                    showSearchList();
                } else {
                    // Opening hides the list view and sets isListVisible to true. showSearchList
                    // then takes its opening branch, makes the list visible again and reloads
                    // searchListOfSongs with the full selection.
                    isSearchVisible = true;
                    mAdView.setVisibility(View.GONE);
                    searchText.setVisibility(View.VISIBLE);
                    searchText.setFocusableInTouchMode(true);
                    searchText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED,0);
                    if(theme.equals("whitteme")) {
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_black));
                    }else{
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_white));
                    }
                    isListVisible = true;
                    searchListView.setVisibility(View.GONE);
                    favoritesButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    seekBarHolder.setVisibility(View.GONE);
                    showSearchList();
                }
            }
        });
        // Registered on every creation and unregistered in onDestroy, so track-change messages
        // from the service reach this instance for as long as it exists, including while it is
        // stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("musicservicetonaowplaying"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        DatabaseHandler db = new DatabaseHandler(this);
        SongModel song = null;
        // A single selected song is always read from index 0. Otherwise songPosition is read only
        // when it is in range; an empty selection (an empty library) has no song and no art.
        if(db.getNumberOfSelectedSongs()==1){
            song = db.getAllSelectedSongs().get(0);
        }else if(db.getNumberOfSelectedSongs() > songPosition){
            song = db.getAllSelectedSongs().get(songPosition);
        }
        db.close();
        if(song != null) {
            // Album art is loaded again each time the screen becomes visible.
            new LoadAlbumArt(this,song.getAlbum()).execute();
        }
        // With a network, the banner is shown and a new ad is requested, and it is pinned to the
        // bottom if no song has been loaded yet. Without a network the banner is removed and the
        // seek-bar holder takes the bottom edge.
        if(Utils.getInstance().isNetworkAvailable(this)) {
            mAdView.setVisibility(View.VISIBLE);
            boolean isSongLoaded = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("issongloaded",false);
            if(!isSongLoaded){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mAdView.setLayoutParams(params);
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        }else{
            mAdView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seekBarHolder.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            seekBarHolder.setLayoutParams(params);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The framework restores the saved field text in onRestoreInstanceState, which runs before
        // onPostCreate. Because the watcher is added afterwards, that restore does not trigger it;
        // onCreate reruns the search explicitly from searchTerm.
        super.onPostCreate(savedInstanceState);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Every edit reruns the search and stores the term for onSaveInstanceState.
                // Clearing the field stores an empty term.
                searchTerm = s.toString();
                searchSongs(s.toString());
            }
        });
    }

    /**
     * Handles the service's track-change message. songPosition is taken from the extras. With one
     * selected song the song is read at index 0, and a position equal to the count is read as the
     * last index: with 5 songs, position 5 loads the song at index 4.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            songPosition = intent.getExtras().getInt("songPosition");
            DatabaseHandler db = new DatabaseHandler(NowPlayingActivity.this);
            SongModel song;
            int numberOfSelectedSongs = db.getNumberOfSelectedSongs();
            if(numberOfSelectedSongs==1){
                song = db.getAllSelectedSongs().get(0);
            }else{
                if(songPosition==numberOfSelectedSongs) {
                    song = db.getAllSelectedSongs().get(songPosition-1);
                }else{
                    song = db.getAllSelectedSongs().get(songPosition);
                }
            }
            db.close();
            LoadAlbumArt loader = new LoadAlbumArt(NowPlayingActivity.this,song.getAlbum());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NowPlayingActivity.this);
            // The play flag is read back from preferences, not from the message. Only the pause
            // icon is set here, so when the flag is false the icon already shown stays.
            isSongPLaying = preferences.getBoolean("issongplayinggeneral",false);
            if(isSongPLaying){
                playPauseImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_full_pause));
            }
            loader.execute();
            // The song length carried in the message restarts the seek-bar poll.
            updateProgressBar(intent.getExtras().getInt("songDuration"));
            incrementSongPlayCount();
            addNowPlayDateToSong();
            // Saves the new position and play state so the next launch without extras resumes from
            // them.
            writeToSharedPreferences();
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // State is saved first. Unless isRegularBack is set, back opens LibraryActivity on top of
        // this screen without finishing it. When the flag is set, it is cleared in preferences
        // before the normal back, so a later launch without extras defaults to opening the
        // library.
        writeToSharedPreferences();

        if(!isRegularBack){
            Intent intent = new Intent(this,LibraryActivity.class);
            startActivity(intent);
        }else{
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NowPlayingActivity.this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("nowplayingisregularback",false);
            editor.apply();
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume, so the preference overrides the value taken from the intent or
        // saved state. onCreate has already stored that value through writeToSharedPreferences, so
        // on the first resume the two agree.
        isRegularBack = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("nowplayingisregularback",false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads when savedInstanceState is not null.
        super.onSaveInstanceState(outState);
        outState.putInt("song_position", songPosition);
        outState.putBoolean("is_list_visible", isListVisible);
        outState.putBoolean("is_song_playing", isSongPLaying);
        outState.putString("started_from", startedFrom);
        outState.putBoolean("is_repeat_engaged", isRepeatEngaged);
        outState.putBoolean("is_shuffle_engaged", isShuffleEngaged);
        outState.putBoolean("is_regular_back", isRegularBack);
        outState.putBoolean("isSearchVisible", isSearchVisible);
        outState.putString("searchTerm",searchTerm);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the poll while the finger is down, so it does not move the thumb during the drag.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The length of the song at songPosition is read fresh from the database. The thumb's
        // progress is converted to a position with it, the service gets a "SEEK" intent carrying
        // that position, and the poll restarts.
        mHandler.removeCallbacks(mUpdateTimeTask);
        if(this!=null){
            DatabaseHandler db = new DatabaseHandler(NowPlayingActivity.this);
            int totalDuration = db.getAllSelectedSongs().get(songPosition).getDurationInt();
            db.close();
            int currentPosition = Utils.getInstance().progressToTimer(seekBar.getProgress(), totalDuration);
            Intent serviceIntent = new Intent(this,MusicService.class);
            serviceIntent.setAction("SEEK");
            serviceIntent.putExtra("seekTo",currentPosition);
            startService(serviceIntent);
            updateProgressBar(totalDuration);
        }
    }

    /**
     * Sets the total-time label and schedules the first poll tick 100 ms later. Setting
     * oldCurrentDuration to 666 makes that first tick redraw unless the service reports exactly
     * that position.
     */
    public void updateProgressBar(int songDuration) {
        totalSongDuration = 0;
        totalSongDuration = songDuration;
        totalSongTime.setText(Utils.getInstance().milliSecondsToTimer(totalSongDuration));
        oldCurrentDuration = 666;
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Each tick reads the service's position in milliseconds. If it changed, the tick updates the
     * label and the percentage and posts itself again one second later. When two readings match,
     * for example while paused, it stops posting itself, and only updateProgressBar starts it
     * again.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            long currentDuration = MusicService.returnCurrentSongMiliseconds();
            if(oldCurrentDuration != currentDuration){
                oldCurrentDuration=currentDuration;
                currentSongTime.setText(Utils.getInstance().milliSecondsToTimer(currentDuration));
                int progress = Utils.getInstance().getProgressPercentage(currentDuration, totalSongDuration);
                seekBar.setProgress(progress);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Sends the chosen song to the service and updates this screen's state. The pause icon is set
     * first, even when the selection turns out to be empty and only the error toast appears. The
     * parameter hides the field of the same name; the field is set from it after the service
     * starts.
     */
    private void playSongFromList(int songPosition,String mode) {
        playPauseImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_full_pause));
        DatabaseHandler db = new DatabaseHandler(this);
        if(db.getNumberOfSelectedSongs() != 0) {
            SongModel song;
            // With one selected song, the album art is taken from index 0.
            if(db.getNumberOfSelectedSongs()==1){
                song = db.getAllSelectedSongs().get(0);
            }else{
                song = db.getAllSelectedSongs().get(songPosition);
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
            SharedPreferences.Editor editor = preferences.edit();
            // The index is written before the service is started.
            editor.putInt("musicservicesongposition",songPosition);
            editor.apply();
            Intent serviceIntent = new Intent(this, MusicService.class);
            // Only "PLAY" and "PLAY_FROM_START" set an action; any other mode starts the service
            // with no action.
            if(mode.equals("PLAY")) {
                serviceIntent.setAction("PLAY");
            }
            if(mode.equals("PLAY_FROM_START")){
                serviceIntent.setAction("PLAY_FROM_START");
            }
            serviceIntent.putExtra("SONG",db.getAllSelectedSongs().get(songPosition));
            startService(serviceIntent);
            isSongPLaying = true;
            this.songPosition = songPosition;
            // Setting this to true means a following showSearchList call opens the list. The
            // search-item click sets it back to false before making that call.
            isListVisible = true;
            new LoadAlbumArt(this,song.getAlbum()).execute();
            db.close();
            // Counting the play, stamping the date and saving all use the field updated above, so
            // they apply to the chosen song.
            incrementSongPlayCount();
            addNowPlayDateToSong();
            writeToSharedPreferences();
        }else{
            Toast.makeText(this,R.string.now_playing_activity_song_play_error,Toast.LENGTH_SHORT).show();
        }
    }

    private void pauseCurrentlyPlayedSong() {
        // Only the play flag is saved here, not the full state that writeToSharedPreferences
        // writes.
        Intent serviceIntent = new Intent(this, MusicService.class);
        serviceIntent.setAction("PAUSE");
        startService(serviceIntent);
        playPauseImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_full_play_icon));
        isSongPLaying = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("issongplayinggeneral",isSongPLaying);
        editor.apply();
    }

    private void writeToSharedPreferences() {
        // Mirrors the screen's state into default preferences, which onCreate reads on a launch
        // without extras. Every call also sets "issongloaded" to true. apply() updates the
        // in-memory values at once and writes to disk in the background.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("songpositionnowplaying",songPosition);
        editor.putBoolean("issongplayinggeneral",isSongPLaying);
        editor.putBoolean("islistvisiblenowplaying",isListVisible);
        editor.putString("nowplayingstartedfromstring",startedFrom);
        editor.putBoolean("nowplayingisrepeatengaged",isRepeatEngaged);
        editor.putBoolean("nowplayingisshuffleengaged",isShuffleEngaged);
        editor.putBoolean("issongloaded",true);
        editor.putBoolean("nowplayingisregularback",isRegularBack);
        editor.apply();
    }

    private void repeatSong(){
        // Flips the flag, sets the matching icon and shows a toast. Only the disengaged icon
        // depends on the theme.
        if(isRepeatEngaged){
            isRepeatEngaged = false;
            if(theme.equals("whitteme")) {
                repeatSongButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat_black));
            }else{
                repeatSongButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat_white));
            }
            Toast.makeText(this,R.string.now_playing_activity_repeat_song_off,Toast.LENGTH_SHORT).show();
        }else{
            isRepeatEngaged = true;
            repeatSongButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat_amber_500));
            Toast.makeText(this,R.string.now_playing_activity_repeat_song_on,Toast.LENGTH_SHORT).show();
        }
        writeToSharedPreferences();
    }

    private void shuffleList(){
        // The same toggle pattern as repeatSong, applied to shuffle.
        if(isShuffleEngaged){
            isShuffleEngaged = false;
            if(theme.equals("whitteme")) {
                shuffleListButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_black));
            }else{
                shuffleListButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_white));
            }
            Toast.makeText(this,R.string.now_playing_activity_shuffle_off,Toast.LENGTH_SHORT).show();
        }else{
            isShuffleEngaged = true;
            shuffleListButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_amber_500));
            Toast.makeText(this,R.string.now_playing_activity_shuffle_on,Toast.LENGTH_SHORT).show();
        }
        writeToSharedPreferences();
    }

    private void incrementSongPlayCount(){
        DatabaseHandler db = new DatabaseHandler(this);
        // Picks the current song the same way the other lookups do: one selected song is index 0,
        // and otherwise songPosition is used if it is in range. A position out of range or an
        // empty selection counts nothing.
        ArrayList<SongModel> songs = db.getAllSelectedSongs();
        SongModel song = null;
        if(db.getNumberOfSelectedSongs()==1){
            song = songs.get(0);
        }else if(songs.size() > songPosition) {
            song = songs.get(songPosition);
        }else if(songs.size() == 1){
            song = songs.get(0);
        }
        if(song != null) {
            db.incrementSongsPlayCounter(song);
        }
        db.close();
    }

    private void addNowPlayDateToSong(){
        DatabaseHandler db = new DatabaseHandler(this);
        // Uses the same song choice as incrementSongPlayCount, and records a play date for that
        // song.
        ArrayList<SongModel> songs = db.getAllSelectedSongs();
        SongModel song = null;
        if(db.getNumberOfSelectedSongs()==1){
            song = songs.get(0);
        }else if(songs.size() > songPosition) {
            song = songs.get(songPosition);
        }else if(songs.size() == 1){
            song = songs.get(0);
        }
        if(song != null) {
            db.addNowPlayDate(song);
        }
        db.close();
    }

    private void showSearchList(){
        // Acts on isListVisible and then inverts it. The opening branch hides the controls,
        // toolbar, tabs and pager, shows the list and reloads searchListOfSongs with the full
        // selection, leaving the adapter as it was. The closing branch restores the player and
        // resets the whole search UI, including isSearchVisible.
        if(isListVisible){
            blurredAlbumArt.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.VISIBLE);
            songControl.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            isListVisible = false;
            DatabaseHandler db = new DatabaseHandler(this);
            searchListOfSongs = db.getAllSelectedSongs();
            db.close();
        }else{
            blurredAlbumArt.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
            songControl.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            isListVisible = true;
            backButton.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            // Search is closed: the heart, the seek bar and the banner come back.
            favoritesButton.setVisibility(View.VISIBLE);
            seekBarHolder.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);
            isSearchVisible = false;
            searchText.setVisibility(View.GONE);
            if(theme.equals("whitteme")) {
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));
            }else{
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));
            }
        }
    }

    private void addToCustomPlaylist(){
        // Hands the path of the song at songPosition to the playlist dialog.
        DatabaseHandler db = new DatabaseHandler(this);
        String songPath = db.getAllSelectedSongs().get(songPosition).getSongPath();
        db.close();
        AddSongToCustomPLDialog dialog = new AddSongToCustomPLDialog(this,songPath);
        dialog.setTitle(getResources().getString(R.string.now_playing_activity_select_custom_playlist));
        dialog.show();
    }

    private void goToAlbum(){
        // Opens the album screen for the current song's album, with an empty "STARTED_FROM".
        DatabaseHandler db = new DatabaseHandler(this);
        String albumTitle = db.getAllSelectedSongs().get(songPosition).getAlbum();
        db.close();
        Intent intent = new Intent(this,AlbumsSongsActivity.class);
        intent.putExtra("STARTED_FROM","");
        intent.putExtra("ALBUMS_TITLE",albumTitle);
        startActivity(intent);
    }

    private void goToArtist(){
        // Opens the artist screen for the current song's artist, with an empty "STARTED_FROM".
        DatabaseHandler db = new DatabaseHandler(this);
        String artistTitle = db.getAllSelectedSongs().get(songPosition).getArtist();
        db.close();
        Intent intent = new Intent(this,ArtistDetailsActivity.class);
        intent.putExtra("STARTED_FROM","");
        intent.putExtra("ARTIST_TITLE",artistTitle);
        startActivity(intent);
    }

    private void searchSongs(String term){
        // A null or empty term empties the results. Any other term replaces searchListOfSongs with
        // the database's name matches. A new adapter is set each time, so a tap indexes the same
        // list the adapter shows.
        if(term == null || term.isEmpty()){
           searchListOfSongs.clear();
        }else{
            DatabaseHandler db = new DatabaseHandler(this);
            searchListOfSongs = db.getSelectedSongByNameOrPartOfName(term);
            db.close();
        }
        listAdapter = new NowPlayingSongsListAdapter(NowPlayingActivity.this,searchListOfSongs);
        searchListView.setAdapter(listAdapter);
    }

    private void setupViewPager(ViewPager viewPager, NowPlayAlbumArtTabActivity nowPlayAlbumArtTabActivity,
                                NowPlaySongListTabActivity nowPlaySongListTabActivity) {
        // The order of the tabs fixes their positions: 0 is the album-art tab and 1 is the song
        // list. The pager opens on 0.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(nowPlayAlbumArtTabActivity, getResources().getString(R.string.now_playing_activity_song_info_tab_title));
        adapter.addFragment(nowPlaySongListTabActivity, getResources().getString(R.string.now_playing_activity_song_list_tab_title));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    private void setTheme(){
        // Applies white defaults to every control first. Each theme case then sets the gradient,
        // the search field, the bar backgrounds and the thumb. An unknown theme keeps the white
        // defaults and sets none of these.
        searchText.setTextColor(getResources().getColor(R.color.white_color));
        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));
        moreButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_vert_white));
        backButton.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed));
        shuffleListButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_white));
        repeatSongButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat_white));
        fastForward.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_white));
        fastRewind.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_white));
        seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
        currentSongTime.setTextColor(getResources().getColor(R.color.white_color));
        totalSongTime.setTextColor(getResources().getColor(R.color.white_color));
        seekBar.setBackgroundColor(getResources().getColor(R.color.white_color));
        switch (theme){
            case "bluegraytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gradient_background));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization));
                songControl.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_30_present));
                seekBarHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_30_present));
                seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_tumb_blue_gray));
                addHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_30_present));
                break;
            case "pinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.pink_gradient_background));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_pink));
                songControl.setBackgroundColor(getResources().getColor(R.color.pink_material_900_30_precent));
                seekBarHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900_30_precent));
                seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_tumb_pink));
                addHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900_30_precent));
                break;
            case "bluepinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.blue_gradient_background));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_blue));
                songControl.setBackgroundColor(getResources().getColor(R.color.blue_material_900_30_precent));
                seekBarHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_30_precent));
                seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_tumb_blue));
                addHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_30_precent));
                break;
            case "graytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gray_gradient_background));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_gray));
                songControl.setBackgroundColor(getResources().getColor(R.color.gray_material_900_30_present));
                seekBarHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_30_present));
                seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_tumb_gray));
                addHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_30_present));
                break;
            case "tealtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.teal_gradient_background));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_teal));
                songControl.setBackgroundColor(getResources().getColor(R.color.teal_material_900_30_precent));
                seekBarHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_30_precent));
               seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_tumb_teal));
                addHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_30_precent));
                break;
            case "redtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.red_gradient_background));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_red));
                songControl.setBackgroundColor(getResources().getColor(R.color.red_material_900_30_present));
                seekBarHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_30_present));
                seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_tumb_red));
                addHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_30_present));
                break;
            case "purpletheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.purple_gradient_background));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_purple));
                songControl.setBackgroundColor(getResources().getColor(R.color.purple_material_900_30_present));
                seekBarHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_30_present));
                seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_tumb_purple));
                addHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_30_present));
                break;
            case "greentheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.green_gradient_background));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_green));
                songControl.setBackgroundColor(getResources().getColor(R.color.green_material_900_30_present));
                seekBarHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_30_present));
                seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_tumb_green));
                addHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_30_present));
                break;
            case "limetheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.lime_gradient_background));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_lime));
                songControl.setBackgroundColor(getResources().getColor(R.color.lime_material_900_30_present));
                seekBarHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_30_present));
                seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_tumb_lime));
                addHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_30_present));
                break;
            case "yellowtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.yellow_gradient_background));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_yellow));
                songControl.setBackgroundColor(getResources().getColor(R.color.yellow_material_700_30_present));
                seekBarHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_700_30_present));
                seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_tumb_yellow));
                addHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_700_30_present));
                break;
            case "blacktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.black_gradient_background));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_black));
                songControl.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                seekBarHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_tumb_black));
                addHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                break;
            // Overrides the white defaults set above. Other methods compare theme with this same
            // string so that they also keep choosing black icons.
            case "whitteme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.white_gradient_background));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_white));
                songControl.setBackgroundColor(getResources().getColor(R.color.white_darker));
                seekBarHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                addHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                seekBar.setThumb(getResources().getDrawable(R.drawable.seek_bar_tumb_white));
                seekBar.setBackgroundColor(getResources().getColor(R.color.black_color));
                seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress_white));
                currentSongTime.setTextColor(getResources().getColor(R.color.black_color));
                totalSongTime.setTextColor(getResources().getColor(R.color.black_color));
                searchText.setTextColor(getResources().getColor(R.color.black_color));
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));
                moreButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_vert_black));
                backButton.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed_black));
                shuffleListButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_black));
                repeatSongButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_repeat_black));
                fastForward.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_black));
                fastRewind.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_black));
                break;
        }
    }

    /**
     * Holds the two tabs in order, with their titles. FragmentPagerAdapter keeps its fragments in
     * the FragmentManager and calls getItem only when that manager has none for a position.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
        private final List<String> mFragmentTitleList = new ArrayList<String>();
        /**
         * Tracks the fragment the pager reports as primary through setPrimaryItem.
         */
        private Fragment mCurrentFragment;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment)object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a turn the FragmentManager hands back the tab it restored, not the one added
            // here, so the field follows the tab that is shown.
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof NowPlayAlbumArtTabActivity) {
                nowPlayAlbumArtTabActivity = (NowPlayAlbumArtTabActivity) fragment;
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the FragmentManager holds no fragment for this position, so after a
            // restore the fragments built in onCreate may never be attached.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Titles are stored in the same order as the fragments, so one position indexes both
         * lists.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
