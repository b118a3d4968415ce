/*
 * Shows every song from the database as a list that the user can sort by artist, title, album or
 * duration, filter with a search term, and start playing either from a tapped row or from a random
 * row. onCreate reads the display preferences and either restores or sets up the start source,
 * sort mode, search flag and search term. It then fills the list from a search or from a sorted
 * full query. Tapping a row or shuffle copies the current listOfSongs into the selected-songs
 * table, stores the position in default shared preferences, starts MusicService with
 * PLAY_FROM_START and opens NowPlayingActivity. A local broadcast from the service reports the
 * playing position back, and the receiver stores it and updates play statistics. listOfSongs,
 * songsListAdapter, sortMode and isSearchVisible are shared by all of these paths, and every sort
 * or search replaces both the list and its adapter.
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
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.abstractclasses.MyActivity;
import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.SongsListAdapter;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;

import java.util.ArrayList;
import java.util.Random;

/**
 * The overridden getters supply the views and flags that MyActivity declares, so code holding this
 * activity as a MyActivity reaches its now-playing controls through them.
 */
public class SongsActivity extends MyActivity {

    /*
    Variable declarations
     */
    private ArrayList<SongModel> listOfSongs = new ArrayList<>();
    private TextView songsTitle;
    private EditText searchText;
    private ImageView searchButton;
    /**
     * True while the search input replaces the header controls; saved in onSaveInstanceState and
     * checked again in onCreate and onResume to rebuild the search layout.
     */
    private boolean isSearchVisible = false;
    private ImageView shuffleButton;
    /**
     * Taken from the STARTED_FROM extra, a saved state or a preference, and written back by
     * writeToSharedPreferences under nowplayingstartedfromstring.
     */
    private String startedFrom = null;
    /**
     * One of the four songsortmode keys that sortSongs switches on; onCreate replaces an empty
     * value with the artist mode before any sort runs.
     */
    private String sortMode = null;
    private RelativeLayout backHolderRelativeLayout;
    private LinearLayout gradientBackground;
    private ListView songsList;
    /**
     * Recreated on every sort and search and set on songsList, so always read this field rather
     * than a cached reference. It stays null if onCreate took the search branch with a null term.
     */
    private SongsListAdapter songsListAdapter;
    private ImageView showHideButton;
    /**
     * Hidden while search is open and shown again when search closes or the activity resumes.
     */
    private RelativeLayout moreButtonHolder;
    private LinearLayout nowPlayingFragmentHolder;
    private TextView songTitle;
    private TextView songArtist;
    private ImageView playPauseButton;
    private RelativeLayout optionsHolder;
    private com.google.android.gms.ads.AdView mAdView;
    private String theme;
    private RelativeLayout contextOptionsHolder;
    private ImageView albumArtSmallImage;
    private ImageView blurredImage;
    /**
     * Looked up with the same view id as contextOptionsHolder, so hiding either field hides the
     * same view.
     */
    private RelativeLayout optionsBlurredBackground;
    private RelativeLayout optionsContextButtonHolder;
    /**
     * Rebuilt on each sort button press; the field only keeps the latest popup.
     */
    private PopupMenu popup;
    private Tracker mTracker;
    private ImageView fastForwardButton;
    private ImageView fastBackwardButton;
    private RelativeLayout mainLayout;
    private boolean isUseTransparency;
    /**
     * Read once in onCreate; onResume reuses this value without reading the preference again.
     */
    private boolean isBckImageBlurRemoved;
    private ImageView searchContextButton;
    /**
     * Last text typed into the search field. It is saved across recreation and fed back into
     * searchSongs when search is reopened.
     */
    private String searchTerm;
    private ImageView sortButton;

    /*
    Broadcast receiver
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Handles the service's position broadcast. It saves the position and the playing song's
        // path to preferences, refreshes the list and the now-playing fragment, then bumps the
        // play counter and play date for that song. The song is looked up in the selected-songs
        // table, which the row tap or shuffle has filled in the same order as the list.
        @Override
        public void onReceive(Context context, Intent intent) {
            //get information from service to update now playing fragment
            int songPosition = intent.getExtras().getInt("songPosition");
            //save song position to shared preferences
            SharedPreferences SharedPreferencesGeneral = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
            // Both preference writes go through this one editor and only take effect at the apply
            // call further down.
            SharedPreferences.Editor SharedPreferencesGeneralEditor = SharedPreferencesGeneral.edit();
            SharedPreferencesGeneralEditor.putInt("songpositionnowplaying", songPosition);
            //get song from repository
            DatabaseHandler databaseHandler = new DatabaseHandler(SongsActivity.this);
            // The count decides how the playing song is picked from the table, and it bounds the
            // path scan below.
            int numberOfSelectedSongs = databaseHandler.getNumberOfSelectedSongs();
            ArrayList<SongModel> songs = databaseHandler.getAllSelectedSongs();
            SongModel playingSong;
            // With a single selected song the position is ignored. For example, count 1 with
            // position 3 still gives index 0, so a stale position cannot index past the one entry.
            if (numberOfSelectedSongs == 1) {
                playingSong = songs.get(0);
            } else {
                playingSong = songs.get(songPosition);
            }
            // Scans the selected songs for an entry with the same path as playingSong and stores
            // that path under previouslyclickedsonglistitem at the first match.
            for (int i = 0; i < numberOfSelectedSongs; i++) {
                if (songs.get(i).getSongPath().equals(playingSong.getSongPath())) {
                    SharedPreferencesGeneralEditor.putString("previouslyclickedsonglistitem", playingSong.getSongPath());
                    break;
                }
            }
            //apply edits
            SharedPreferencesGeneralEditor.apply();
            // songsListAdapter is still null if onCreate went down the search branch with a null
            // term, as onResume notes.
            if (songsListAdapter != null) {
                // Rebinds the visible rows after the preferences above have been applied.
                songsListAdapter.notifyDataSetChanged();
            }
            //update now playing fragment
            Utils.getInstance().displayNowPlayingFragment(SongsActivity.this);
            //played the song update
            SongModel song;
            // Repeats the one-song rule from above so the counters are updated for the same entry
            // that was chosen as playingSong.
            if (numberOfSelectedSongs == 1) {
                song = songs.get(0);
            } else {
                song = songs.get(songPosition);
            }
            // Both statistics are written through the handler before it is closed on the next
            // lines.
            databaseHandler.incrementSongsPlayCounter(song);
            databaseHandler.addNowPlayDate(song);
            //close database
            databaseHandler.close();
        }
    };

    @Override
    public ImageView getAlbumArtSmallImage() {
        return albumArtSmallImage;
    }

    @Override
    public ImageView getBlurredImage() {
        return blurredImage;
    }

    @Override
    public RelativeLayout getContextOptionsHolder() {
        return contextOptionsHolder;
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

    @Override
    public ImageView getShowHideButton() {
        return showHideButton;
    }

    /**
     * Reflects usetransparencyvalue as read in onCreate and read again on every onResume.
     */
    @Override
    public boolean getIsUseTransparency() {
        return isUseTransparency;
    }

    /**
     * Returns optionsBlurredBackground, not moreButtonHolder, as the options holder.
     */
    @Override
    public RelativeLayout getOptionsButtonHolder() {
        return optionsBlurredBackground;
    }

    @Override
    public ImageView getFastForward() {
        return fastForwardButton;
    }

    @Override
    public ImageView getFastBackward() {
        return fastBackwardButton;
    }

    /**
     * Reflects removebckimageblurvalue as read in onCreate only.
     */
    @Override
    public boolean getIsBckImageBlurRemoved() {
        return isBckImageBlurRemoved;
    }

    /**
     * Order matters here: every view is looked up before setTheme and the state restore use it.
     * The start source, sort mode and search state then come from either the saved bundle or the
     * intent and preferences. The list is filled from a search or a sorted full query, and the
     * listeners and receiver are attached last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.songs_activity);
        //Obtain the shared Tracker instance to send analytics reports to.
        MusicPlayer application = (MusicPlayer) getApplication();
        // The tracker is kept in a field because every button and list handler below sends events
        // through it.
        mTracker = application.getDefaultTracker();
        //Name screen for Google Analytics
        mTracker.setScreenName("Songs Activity");
        //Send screen view
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        //get values from shared preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Display preferences default to off, and the theme key defaults to pinktheme when it has
        // never been saved.
        boolean isAwakeGeneral = pref.getBoolean("awakegeneral", false);
        isUseTransparency = pref.getBoolean("usetransparencyvalue", false);
        isBckImageBlurRemoved = pref.getBoolean("removebckimageblurvalue", false);
        theme = pref.getString("apptheme", "pinktheme");
        // The keep-screen-on flag is added only when awakegeneral is set; nothing here clears it
        // again.
        if (isAwakeGeneral) {
            //noinspection ResourceType
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        //get all the references
        searchContextButton = (ImageView) findViewById(R.id.search_button_songs);
        // Opens search from the header button. It hides the options overlay, the menu button, the
        // now-playing bar, shuffle, back and the ad, then shows and focuses the input, forces the
        // keyboard open and shows the close icon. Finally it reruns the last term; a null term
        // leaves the list as it is.
        searchContextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //clear all options menu content
                optionsBlurredBackground.clearAnimation();
                optionsBlurredBackground.setVisibility(View.GONE);
                //close menu
                moreButtonHolder.setVisibility(View.GONE);
                //set all visibilities
                nowPlayingFragmentHolder.setVisibility(View.GONE);
                shuffleButton.setVisibility(View.GONE);
                backHolderRelativeLayout.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
                isSearchVisible = true;
                searchButton.setVisibility(View.VISIBLE);
                searchText.setVisibility(View.VISIBLE);
                searchText.setFocusableInTouchMode(true);
                searchText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard open until it is closed explicitly, unlike the
                // implicit request made later in onCreate.
                imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                // Only the whitteme theme uses the black icon set; every other theme, including
                // unknown names, gets the white icons.
                if (theme.equals("whitteme")) {
                    searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_black));
                } else {
                    searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_white));
                }
                //search with the current term
                searchSongs(searchTerm);
            }
        });
        fastForwardButton = (ImageView) findViewById(R.id.fast_forward_button_songs);
        fastBackwardButton = (ImageView) findViewById(R.id.fast_rewind_button_songs);
        optionsContextButtonHolder = (RelativeLayout) findViewById(R.id.options_buttons_holder_songs);
        sortButton = (ImageView) findViewById(R.id.sort_button_songs);
        moreButtonHolder = (RelativeLayout) findViewById(R.id.options_button_holder_songs);
        // This id is the same as the one looked up for contextOptionsHolder a few lines below.
        optionsBlurredBackground = (RelativeLayout) findViewById(R.id.context_song_list_holder_songs_activity);
        albumArtSmallImage = (ImageView) findViewById(R.id.album_art_songs);
        showHideButton = (ImageView) findViewById(R.id.show_context_song_list_button_songs_activity);
        songTitle = (TextView) findViewById(R.id.song_title_songs);
        songArtist = (TextView) findViewById(R.id.song_artist_songs);
        playPauseButton = (ImageView) findViewById(R.id.play_pause_button_songs);
        optionsHolder = (RelativeLayout) findViewById(R.id.options_holder_songs_activity);
        mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView_songs_activity);
        contextOptionsHolder = (RelativeLayout) findViewById(R.id.context_song_list_holder_songs_activity);
        // Starts hidden; a tap on the holder collapses it again and clears any running animation
        // first.
        contextOptionsHolder.setVisibility(View.GONE);
        contextOptionsHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //collapse menu
                contextOptionsHolder.clearAnimation();
                contextOptionsHolder.setVisibility(View.GONE);
            }
        });
        mainLayout = (RelativeLayout) findViewById(R.id.songs_main_layout);
        gradientBackground = (LinearLayout) findViewById(R.id.gradient_background_songs_activity);
        searchButton = (ImageView) findViewById(R.id.search_button_songs_activity);
        // The search icon and the input start hidden and only appear once search is opened.
        searchButton.setVisibility(View.GONE);
        searchText = (EditText) findViewById(R.id.search_input_songs_activity);
        searchText.setVisibility(View.GONE);
        nowPlayingFragmentHolder = (LinearLayout) findViewById(R.id.fragment_container_songs);
        songsList = (ListView) findViewById(R.id.songs_songs_list);
        backHolderRelativeLayout = (RelativeLayout) findViewById(R.id.songs_back_button);
        // Goes through onBackPressed so the start source and sort mode are written to preferences
        // before leaving.
        backHolderRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        shuffleButton = (ImageView) findViewById(R.id.shuffle_button_songs_activity);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Set analytics
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Songs Activity").setAction("Button press").setLabel("Shuffle songs").build());
                //shuffle songs
                shuffleAllSongs();
            }
        });
        songsTitle = (TextView) findViewById(R.id.songs_title);
        blurredImage = (ImageView) findViewById(R.id.blurred_album_art_songs_activity);
        //change propeties of main layout depending what is selected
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
        // setTheme touches most of the fields looked up above, so it has to run after all of those
        // lookups.
        setTheme();
        // SHOW_IMPLICIT toggles the keyboard on or off.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
        //set fonts
        songsTitle.setTypeface(Utils.getInstance().getFont());
        //check extras
        if (savedInstanceState != null) {
            //saved instance state not empty
            startedFrom = savedInstanceState.getString("started_from");
            sortMode = savedInstanceState.getString("sort_mode");
            //get saved search state
            isSearchVisible = savedInstanceState.getBoolean("isSearchVisible");
            searchTerm = savedInstanceState.getString("searchTerm");
        } else {
            //saved state empty
            //regular method of instantiation
            //check extra - started from string
            if (getIntent() != null && getIntent().getExtras() != null) {
                // On a fresh start the STARTED_FROM extra wins. When it is missing, the
                // songsactivitstartedfrom preference is used, which falls back to an empty string.
                startedFrom = getIntent().getExtras().getString("STARTED_FROM");
            }
            if (startedFrom == null) {
                //unexpected start
                //place holder
                startedFrom = PreferenceManager.getDefaultSharedPreferences(this).getString("songsactivitstartedfrom", "");
            }
            //check sort type
            sortMode = PreferenceManager.getDefaultSharedPreferences(this).getString("songsortmode", "");
        }
        // Rebuilds the open search layout after recreation and reruns the saved term. With a null
        // term no adapter is set, so the list stays empty until text is typed.
        if (isSearchVisible) {
            //clear all options menu content
            optionsBlurredBackground.clearAnimation();
            optionsBlurredBackground.setVisibility(View.GONE);
            //close menu
            moreButtonHolder.setVisibility(View.GONE);
            //set all visibilities
            searchButton.setVisibility(View.VISIBLE);
            nowPlayingFragmentHolder.setVisibility(View.GONE);
            shuffleButton.setVisibility(View.GONE);
            backHolderRelativeLayout.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);
            isSearchVisible = true;
            searchText.setVisibility(View.VISIBLE);
            searchText.setFocusableInTouchMode(true);
            searchText.requestFocus();
            imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            if (theme.equals("whitteme")) {
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_black));
            } else {
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_white));
            }
            searchSongs(searchTerm);
        } else {
            //if there is nothing specific about sort mode sort by artist
            if (sortMode.equals("")) {
                sortMode = "songsortmodebyartist";
            }
            // Persists the settled sort mode and start source. Then the full song list is loaded
            // and wrapped in an adapter, and sortSongs replaces both with the sorted query. The
            // adapter set on the list is therefore the sorted one that sortSongs stored in the
            // field.
            writeToSharedPreferences();
            //establish database connection
            DatabaseHandler databaseHandler = new DatabaseHandler(this);
            //get all the songs
            listOfSongs = databaseHandler.getAllSongs();
            //close the database connection
            databaseHandler.close();
            //instantiate adapter
            songsListAdapter = new SongsListAdapter(this, listOfSongs);
            //sort the songs
            sortSongs();
            //populate list view
            songsList.setAdapter(songsListAdapter);
        }
        //set on list item click listener
        songsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position indexes listOfSongs, which holds the current sort or search result.
            // That whole list is copied into the selected-songs table, so the same position
            // addresses the same song in the queue. For example, tapping the second of three
            // search hits sends position 1 with a three-song queue.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //Send analytics event
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Songs Activity").setAction("List item press").setLabel("Songs list item press").build());
                // hide keyboard
                try {
                    InputMethodManager inputManager = (InputMethodManager) SongsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus() returns null when no view has focus; the catch absorbs the
                    // resulting exception so the tap still goes on to start playback.
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //delete old songs from selected songs table
                DatabaseHandler databaseHandler = new DatabaseHandler(SongsActivity.this);
                // The table is emptied before the current list is added, so the queue holds
                // exactly this list in this order.
                databaseHandler.deleteAllSelectedSongs();
                //put selected songs in the table selected songs
                databaseHandler.addSelectedSongs(listOfSongs);
                //mark song as played
                databaseHandler.addNowPlayDate(listOfSongs.get(position));
                //close database
                databaseHandler.close();
                //get shared prefs
                SharedPreferences SharedPreferencesGeneral = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
                // This editor is applied once here and again after issongplayinggeneral is added
                // below.
                SharedPreferences.Editor SharedPreferencesGeneralEditor = SharedPreferencesGeneral.edit();
                //set the id
                SharedPreferencesGeneralEditor.putInt("musicservicesongposition", position);
                //save song path in shared prefs
                SharedPreferencesGeneralEditor.putString("previouslyclickedsonglistitem", listOfSongs.get(position).getSongPath());
                //apply edits
                SharedPreferencesGeneralEditor.apply();
                //send on intent to start music service
                Intent startMusicService = new Intent(SongsActivity.this, MusicService.class);
                //mark action
                startMusicService.setAction("PLAY_FROM_START");
                //save state of now playing
                SharedPreferencesGeneralEditor.putBoolean("issongplayinggeneral", true);
                //apply edit
                SharedPreferencesGeneralEditor.apply();
                //put song as extra
                startMusicService.putExtra("SONG", databaseHandler.getAllSelectedSongs().get(position));
                //send it
                startService(startMusicService);
                //start now playing activity
                Intent nowPlayingIntent = new Intent(SongsActivity.this, NowPlayingActivity.class);
                //set position for now playing
                nowPlayingIntent.putExtra("SONG_POSITION", position);
                // NowPlayingActivity receives the position plus flags that mark the list as
                // visible, the song as playing and a regular back navigation.
                nowPlayingIntent.putExtra("IS_LIST_VISIBLE", true);
                nowPlayingIntent.putExtra("IS_SONG_PLAYING", true);
                nowPlayingIntent.putExtra("REGULAR_GO_BACK", true);
                startActivity(nowPlayingIntent);
            }
        });
        //set on click listener for sort button
        sortButton.setOnClickListener(new View.OnClickListener() {
            // Builds a fresh sort popup on each press. Each menu choice opens a handler, passes it
            // to the matching sort method and closes it afterwards.
            @Override
            public void onClick(View v) {
                //Send analytics event
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Songs Activity").setAction("Button press").setLabel("More button").build());
                // The popup is anchored to the pressed sort button.
                popup = new PopupMenu(SongsActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.sort_songs_menu, popup.getMenu());
                //set on menu item click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        DatabaseHandler databaseHandler = new DatabaseHandler(SongsActivity.this);
                        // The handler is passed into the sort method, which uses it; it is
                        // closed here after the sort.
                        switch (item.getItemId()) {
                            // Each case logs its own analytics label before sorting; the chosen
                            // sort also becomes the persisted sort mode.
                            case R.id.sort_by_artist:
                                //Send analytics event
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("Songs Activity").setAction("Button press").setLabel("More - Sort by artist").build());
                                //sort by artist
                                sortByArtist(databaseHandler);
                                databaseHandler.close();
                                return true;
                            case R.id.sort_by_title:
                                //Send analytics event
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("Songs Activity").setAction("Button press").setLabel("More - Sort by title").build());
                                //sort by title
                                sortByTitle(databaseHandler);
                                databaseHandler.close();
                                return true;
                            case R.id.sort_by_album:
                                //Send analytics event
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("Songs Activity").setAction("Button press").setLabel("More - Sort by album").build());
                                //sort by album
                                sortByAlbum(databaseHandler);
                                databaseHandler.close();
                                return true;
                            case R.id.sort_by_duration:
                                //Send analytics event
                                mTracker.send(new HitBuilders.EventBuilder().setCategory("Songs Activity").setAction("Button press").setLabel("More - Sort by duration").build());
                                //sort by duration
                                sortByDuration(databaseHandler);
                                databaseHandler.close();
                                return false;
                            default:
                                return false;
                        }
                    }
                });
                popup.show();
            }
        });
        // Toggles search. Closing restores the header, menu, now-playing bar and ad, hides the
        // keyboard and reloads the full list in the current sort mode. Opening shows and focuses
        // the input and forces the keyboard open.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Send analytics event
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Songs Activity").setAction("Button press").setLabel("Search button").build());
                //get search visibility
                if (isSearchVisible) {
                    //clear all options menu content
                    optionsBlurredBackground.clearAnimation();
                    // The overlay is cleared first so no half-finished options animation remains
                    // over the restored header.
                    optionsBlurredBackground.setVisibility(View.GONE);
                    //show menu button
                    moreButtonHolder.setVisibility(View.VISIBLE);
                    //set all visibilities
                    searchButton.setVisibility(View.GONE);
                    nowPlayingFragmentHolder.setVisibility(View.VISIBLE);
                    shuffleButton.setVisibility(View.VISIBLE);
                    backHolderRelativeLayout.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.VISIBLE);
                    isSearchVisible = false;
                    searchText.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), 0);
                    if (theme.equals("whitteme")) {
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));
                    } else {
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));
                    }
                    //reset list view
                    DatabaseHandler databaseHandler = new DatabaseHandler(SongsActivity.this);
                    // The search result is discarded by reloading every song, and sortSongs then
                    // replaces this list with the sorted query.
                    listOfSongs = databaseHandler.getAllSongs();
                    //close sql
                    databaseHandler.close();
                    //instantiate list adapter
                    songsListAdapter = new SongsListAdapter(SongsActivity.this, listOfSongs);
                    //sort songs
                    sortSongs();
                    //set list adapter
                    songsList.setAdapter(songsListAdapter);
                } else {
                    //set all visibilities
                    nowPlayingFragmentHolder.setVisibility(View.GONE);
                    // Unlike the header search button, this path neither hides the menu button nor
                    // reruns the saved term, so the list keeps its current content until text
                    // changes.
                    shuffleButton.setVisibility(View.GONE);
                    backHolderRelativeLayout.setVisibility(View.GONE);
                    mAdView.setVisibility(View.GONE);
                    isSearchVisible = true;
                    searchText.setVisibility(View.VISIBLE);
                    searchText.setFocusableInTouchMode(true);
                    searchText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    if (theme.equals("whitteme")) {
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_black));
                    } else {
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_white));
                    }
                }
            }
        });
        // The receiver is registered only here, at the end of onCreate, and unregistered in
        // onDestroy. Its handler refreshes the list only when an adapter exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("musicservicetonaowplaying"));
    }

    /**
     * Unregistering here matches the registration at the end of onCreate, so the receiver lives
     * exactly as long as this activity instance.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Refreshes the now-playing fragment every time the activity becomes visible. The ad is loaded
     * only when a network is available and hidden otherwise.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //update now playing fragment
        Utils.getInstance().displayNowPlayingFragment(this);
        if (Utils.getInstance().isNetworkAvailable(SongsActivity.this)) {
            //show ad View and load the ad
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            //interner connection is absent hide ad View
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the two album-art bitmaps while the activity is not visible; onStart calls
     * displayNowPlayingFragment again on return.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //do some memory management
        getBlurredImage().setImageBitmap(null);
        getAlbumArtSmallImage().setImageBitmap(null);
    }

    /**
     * These four keys are the ones onCreate reads back when savedInstanceState is not null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sort_mode", sortMode);
        outState.putString("started_from", startedFrom);
        outState.putBoolean("isSearchVisible", isSearchVisible);
        outState.putString("searchTerm", searchTerm);
    }

    /**
     * The start source and sort mode are persisted on every back press, including presses routed
     * from the back holder.
     */
    @Override
    public void onBackPressed() {
        //write values before going back
        writeToSharedPreferences();
        super.onBackPressed();
    }

    /**
     * The watcher is attached after onCreate and onStart, and after onRestoreInstanceState has put
     * back any saved field text. That restore therefore does not trigger a search, and the saved
     * term is applied explicitly instead.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit stores the full text as searchTerm and reruns the search. Deleting the
            // last character passes an empty string, which clears the list.
            @Override
            public void afterTextChanged(Editable s) {
                //keep track of search term
                searchTerm = s.toString();
                //start searching songs
                searchSongs(s.toString());
            }
        });
    }

    /**
     * Re-reads the transparency and theme preferences and reapplies them, refreshes the
     * now-playing fragment and the list rows, and rebuilds the search layout when search was open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //clear all options menu content
        optionsBlurredBackground.clearAnimation();
        optionsBlurredBackground.setVisibility(View.GONE);
        //open menu
        moreButtonHolder.setVisibility(View.VISIBLE);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        isUseTransparency = pref.getBoolean("usetransparencyvalue", false);
        theme = pref.getString("apptheme", "pinktheme");
        // setTheme resets the search icon to the magnifier, so the search branch below sets the
        // close icon again afterwards.
        setTheme();
        //change propeties of main layout depending what is selected
        if (isUseTransparency) {
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
            // isBckImageBlurRemoved is not read again here; it keeps the value read in onCreate.
            if (isBckImageBlurRemoved) {
                gradientBackground.setVisibility(View.GONE);
            }
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
        //update now playing fragment
        Utils.getInstance().displayNowPlayingFragment(this);
        // The adapter may still be null after a restore whose search term was null.
        if (songsListAdapter != null) {
            songsListAdapter.notifyDataSetChanged();
        }
        // On a fresh start with a restored search, onCreate has already run this term once, so the
        // query runs a second time here.
        if (isSearchVisible) {
            //set all visibilities
            nowPlayingFragmentHolder.setVisibility(View.GONE);
            shuffleButton.setVisibility(View.GONE);
            backHolderRelativeLayout.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);
            isSearchVisible = true;
            searchText.setVisibility(View.VISIBLE);
            searchText.setFocusableInTouchMode(true);
            searchText.requestFocus();
            imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            if (theme.equals("whitteme")) {
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_black));
            } else {
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_white));
            }
            searchSongs(searchTerm);
        }
    }

    /**
     * Dispatches on sortMode to one sort method and owns the handler it passes in, closing it
     * afterwards. A value matching no case leaves the list untouched. sortMode must not be null,
     * because a switch on a null String throws NullPointerException.
     */
    public void sortSongs() {
        //clear context menu
        optionsBlurredBackground.clearAnimation();
        optionsBlurredBackground.setVisibility(View.GONE);
        //establish sql connection
        DatabaseHandler databaseHandler = new DatabaseHandler(this);
        switch (sortMode) {
            case "songsortmodebyartist":
                sortByArtist(databaseHandler);
                break;
            case "songsortmodebytitle":
                sortByTitle(databaseHandler);
                break;
            case "songsortmodebyalbum":
                sortByAlbum(databaseHandler);
                break;
            case "songsortmodebyduration":
                sortByDuration(databaseHandler);
                break;
        }
        //close database
        databaseHandler.close();
    }

    /**
     * Loads the artist-ordered list from the caller's open handler and swaps in a new adapter. It
     * then records and persists the mode so the next launch sorts the same way.
     */
    public void sortByArtist(DatabaseHandler databaseHandler) {
        //clear all options menu content
        optionsBlurredBackground.clearAnimation();
        optionsBlurredBackground.setVisibility(View.GONE);
        listOfSongs = databaseHandler.getSongsSortedBy("songsortmodebyartist");
        songsListAdapter = new SongsListAdapter(this, listOfSongs);
        songsList.setAdapter(songsListAdapter);
        sortMode = "songsortmodebyartist";
        writeToSharedPreferences();
    }

    /**
     * Same steps as sortByArtist with the title key.
     */
    public void sortByTitle(DatabaseHandler databaseHandler) {
        //clear all options menu content
        optionsBlurredBackground.clearAnimation();
        optionsBlurredBackground.setVisibility(View.GONE);
        listOfSongs = databaseHandler.getSongsSortedBy("songsortmodebytitle");
        songsListAdapter = new SongsListAdapter(this, listOfSongs);
        songsList.setAdapter(songsListAdapter);
        sortMode = "songsortmodebytitle";
        writeToSharedPreferences();
    }

    /**
     * Same steps as sortByArtist with the album key.
     */
    public void sortByAlbum(DatabaseHandler databaseHandler) {
        //clear all options menu content
        optionsBlurredBackground.clearAnimation();
        optionsBlurredBackground.setVisibility(View.GONE);
        listOfSongs = databaseHandler.getSongsSortedBy("songsortmodebyalbum");
        songsListAdapter = new SongsListAdapter(this, listOfSongs);
        songsList.setAdapter(songsListAdapter);
        sortMode = "songsortmodebyalbum";
        writeToSharedPreferences();
    }

    /**
     * Same steps as sortByArtist with the duration key.
     */
    public void sortByDuration(DatabaseHandler databaseHandler) {
        //clear all options menu content
        optionsBlurredBackground.clearAnimation();
        optionsBlurredBackground.setVisibility(View.GONE);
        listOfSongs = databaseHandler.getSongsSortedBy("songsortmodebyduration");
        songsListAdapter = new SongsListAdapter(this, listOfSongs);
        songsList.setAdapter(songsListAdapter);
        sortMode = "songsortmodebyduration";
        writeToSharedPreferences();
    }

    /**
     * Saves the current start source and sort mode; apply writes asynchronously, so callers do not
     * wait on disk.
     */
    private void writeToSharedPreferences() {
        SharedPreferences SharedPreferencesGeneral = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor SharedPreferencesGeneralEditor = SharedPreferencesGeneral.edit();
        SharedPreferencesGeneralEditor.putString("nowplayingstartedfromstring", startedFrom);
        SharedPreferencesGeneralEditor.putString("songsortmode", sortMode);
        SharedPreferencesGeneralEditor.apply();
    }

    /**
     * Queues the current listOfSongs in its displayed order and picks a random start index. The
     * index is saved with the shuffle flag, the service is started on that song and the
     * now-playing screen opens at that position.
     */
    private void shuffleAllSongs() {
        //put all songs in playing queue and shuffle it
        DatabaseHandler databaseHandler = new DatabaseHandler(this);
        //clear all selected songs
        databaseHandler.deleteAllSelectedSongs();
        //add all songs
        databaseHandler.addSelectedSongs(listOfSongs);
        //randomize position to play
        Random r = new Random();
        // Random.nextInt needs a positive bound, so one or zero songs skip it and use 0. With 5
        // songs the start index is drawn from 0 to 4.
        int numberOfSelectedSongs = databaseHandler.getNumberOfSelectedSongs();
        int songPosition;
        if (numberOfSelectedSongs > 1) {
            songPosition = r.nextInt(numberOfSelectedSongs);
        } else {
            songPosition = 0;
        }
        //close sql connection
        databaseHandler.close();
        //get shared prefs
        SharedPreferences SharedPreferencesGeneral = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
        SharedPreferences.Editor SharedPreferencesGeneralEditor = SharedPreferencesGeneral.edit();
        //save position for music service
        SharedPreferencesGeneralEditor.putInt("musicservicesongposition", songPosition);
        //set shuffle in general shared preferences
        SharedPreferencesGeneralEditor.putBoolean("nowplayingisshuffleengaged", true);
        //apply edits
        SharedPreferencesGeneralEditor.apply();
        //send on intent to start music service
        Intent startMusicService = new Intent(SongsActivity.this, MusicService.class);
        //mark action
        startMusicService.setAction("PLAY_FROM_START");
        //put selected song from selected songs in db table
        if (songPosition > 0) {
            // Both branches read index songPosition, since the else branch only runs when it is 0.
            startMusicService.putExtra("SONG", databaseHandler.getAllSelectedSongs().get(songPosition));
        } else {
            startMusicService.putExtra("SONG", databaseHandler.getAllSelectedSongs().get(0));
        }
        //start music service
        startService(startMusicService);
        //start now playing activity
        Intent nowPlayingIntent = new Intent(SongsActivity.this, NowPlayingActivity.class);
        // As above, both branches put the same value, the chosen start index.
        if (songPosition > 0) {
            nowPlayingIntent.putExtra("SONG_POSITION", songPosition);
        } else {
            nowPlayingIntent.putExtra("SONG_POSITION", 0);
        }
        nowPlayingIntent.putExtra("IS_LIST_VISIBLE", true);
        nowPlayingIntent.putExtra("IS_SONG_PLAYING", true);
        nowPlayingIntent.putExtra("REGULAR_GO_BACK", true);
        //start activity
        startActivity(nowPlayingIntent);
    }

    /**
     * A null term changes nothing, not even the adapter. An empty term empties the current list
     * object in place, and any other term replaces the list with the database's name or
     * partial-name matches. Both non-null cases install a new adapter.
     */
    private void searchSongs(String term) {
        if (term != null) {
            //an empty term clears the list
            if (term.isEmpty()) {
                listOfSongs.clear();
            } else {
                //instantiate database handler
                final DatabaseHandler databaseHandler = new DatabaseHandler(this);
                //get all songs that have the same name or part of the name
                listOfSongs = databaseHandler.getSongByNameOrPartOfName(term);
                databaseHandler.close();
            }
            //instantiate adapter
            songsListAdapter = new SongsListAdapter(SongsActivity.this, listOfSongs);
            //set list adapter
            songsList.setAdapter(songsListAdapter);
        }
    }

    /**
     * Applies the white base styling first, then lets the theme switch override backgrounds. A
     * theme name matching no case keeps only the base styling and leaves every background
     * unchanged.
     */
    private void setTheme() {
        //apply general color scheme
        songsTitle.setTextColor(getResources().getColor(R.color.white_color));
        songTitle.setTextColor(getResources().getColor(R.color.white_color));
        searchText.setTextColor(getResources().getColor(R.color.white_color));
        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));
        searchContextButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));
        showHideButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_vert_white));
        backHolderRelativeLayout.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed));
        shuffleButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_white));
        sortButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sort_white));
        fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_white));
        fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_white));
        // Each named theme sets the same nine backgrounds from its own colour and drawable set.
        switch (theme) {
            case "bluegraytheme":
                //apply blue gray color scheme
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
                optionsBlurredBackground.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_blue_gray));
                optionsContextButtonHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900));
                break;
            case "pinktheme":
                //apply pink color scheme
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.pink_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_pink));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_pink));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
                optionsBlurredBackground.setBackgroundColor(getResources().getColor(R.color.pink_material_900_50_precent));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_pink));
                optionsContextButtonHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900));
                break;
            case "bluepinktheme":
                //apply blue pink color scheme
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.blue_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_blue));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_blue));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
                optionsBlurredBackground.setBackgroundColor(getResources().getColor(R.color.blue_material_900_50_precent));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_blue));
                optionsContextButtonHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900));
                break;
            case "graytheme":
                //apply gray gradient
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gray_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_gray));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_gray));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
                optionsBlurredBackground.setBackgroundColor(getResources().getColor(R.color.gray_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_gray));
                optionsContextButtonHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900));
                break;
            case "tealtheme":
                //apply teal gradient
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.teal_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_teal));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_teal));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
                optionsBlurredBackground.setBackgroundColor(getResources().getColor(R.color.teal_material_900_50_precent));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_teal));
                optionsContextButtonHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900));
                break;
            case "redtheme":
                //apply red gradient
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.red_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_red));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_red));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.red_material_800));
                optionsBlurredBackground.setBackgroundColor(getResources().getColor(R.color.red_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_red));
                optionsContextButtonHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900));
                break;
            case "purpletheme":
                //apply purple gradient
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.purple_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_purple));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_purple));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
                optionsBlurredBackground.setBackgroundColor(getResources().getColor(R.color.purple_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_purple));
                optionsContextButtonHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900));
                break;
            case "greentheme":
                //apply green gradient
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.green_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_green));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_green));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.green_material_800));
                optionsBlurredBackground.setBackgroundColor(getResources().getColor(R.color.green_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_green));
                optionsContextButtonHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900));
                break;
            case "limetheme":
                //apply lime gradient
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.lime_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_lime));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_lime));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
                optionsBlurredBackground.setBackgroundColor(getResources().getColor(R.color.lime_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_lime));
                optionsContextButtonHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900));
                break;
            case "yellowtheme":
                //apply yellow gradient
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.yellow_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_yellow));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_yellow));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
                optionsBlurredBackground.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_yellow));
                optionsContextButtonHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900));
                break;
            case "blacktheme":
                //apply black gradient
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.black_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                // The black theme gives the now-playing bar a plain colour instead of a customised
                // drawable.
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_black));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.black_color));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.black_color));
                optionsBlurredBackground.setBackgroundColor(getResources().getColor(R.color.black_color_50_precent));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_black));
                optionsContextButtonHolder.setBackgroundColor(getResources().getColor(R.color.black_color));
                break;
            // whitteme is the only theme that also overrides the base white texts and icons with
            // black ones, after its backgrounds are set.
            case "whitteme":
                //apply white gradient
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.white_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_white));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.white_color));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                optionsBlurredBackground.setBackgroundColor(getResources().getColor(R.color.white_color_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_white));
                optionsContextButtonHolder.setBackgroundColor(getResources().getColor(R.color.white_color));
                songsTitle.setTextColor(getResources().getColor(R.color.black_color));
                songTitle.setTextColor(getResources().getColor(R.color.black_color));
                searchText.setTextColor(getResources().getColor(R.color.black_color));
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));
                searchContextButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));
                showHideButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_vert_black));
                backHolderRelativeLayout.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed_black));
                shuffleButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_black));
                sortButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sort_black));
                fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_black));
                fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_black));
                break;
        }
    }
}
