/*
 * Shows the artists stored in the app database as a themed list, lets the user filter them by
 * name, and opens ArtistDetailsActivity for a tapped artist. The artists field and the list
 * adapter are replaced together: in onCreate, when the search is closed, and in searchArtists. As
 * a result, a tapped position always indexes the list on screen. Search mode is a flag plus the
 * last typed term. Both are saved in onSaveInstanceState and read back in onCreate, and the search
 * layout is rebuilt in onCreate and again on every onResume. A receiver registered in onCreate and
 * removed in onDestroy handles the music service's now-playing broadcast: it stores the position
 * and updates play statistics.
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
import android.text.Editable;
import android.text.TextWatcher;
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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.abstractclasses.MyActivity;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.ArtistsListAdapter;
import com.nortatro.model.ArtistModel;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;

import java.util.ArrayList;

/**
 * Extends MyActivity and fills in its accessors with the views of the artists layout. The
 * remaining fields hold search mode, theme and list state, which the lifecycle methods and click
 * handlers share.
 */
public class ArtistsActivity extends MyActivity {
    private RelativeLayout contextOptionsHolderBackground;
    private RelativeLayout contextOptionsButtonHolder;
    private ImageView albumArtSmallImage;
    private ImageView blurredImage;
    private ImageView showHideButton;
    private TextView songTitle;
    private TextView songArtist;
    private ImageView playPauseButton;
    private ImageView fastForwardButton;
    private ImageView fastBackwardButton;
    private RelativeLayout contextMoreButtonHolder;
    private RelativeLayout optionsHolder;
    private AdView mAdView;
    private Tracker mTracker;
    private RelativeLayout mainLayout;
    private LinearLayout gradientBackground;
    private ListView listView;
    private ImageView searchButton;
    private EditText searchText;
    /**
     * Set from the "usetransparencyvalue" preference in onResume and returned by
     * getIsUseTransparency. It is false until the first onResume, because onCreate reads the same
     * key into a local variable of the same name.
     */
    private boolean isUseTransparency;
    private RelativeLayout backHolderRelativeLayout;
    /**
     * Read once in onCreate. onResume reuses this value without reading the preference again, so a
     * change to it shows only after the activity is created anew.
     */
    private boolean isBckImageBlurRemoved;
    /**
     * True while the search field is shown. Together with searchTerm, it is saved across
     * recreation and decides whether onCreate and onResume build the search layout or the full
     * list.
     */
    private boolean isSearchVisible = false;
    private TextView activityTitle;
    /**
     * The list behind the current adapter. onItemClick indexes it by position, so it must only be
     * replaced together with the adapter. It stays null when the activity is recreated in search
     * mode with no saved term.
     */
    private ArrayList<ArtistModel> artists;
    /**
     * Preference value naming the color theme. In the search handlers, "whitteme" picks the black
     * close and search icons and every other value picks the white ones.
     */
    private String theme;
    private LinearLayout nowPlayingFragmentHolder;
    private ArtistsListAdapter adapter;
    /**
     * The last text of the search field, set by the TextWatcher. It is null until the user types,
     * and searchArtists ignores null, so opening search before typing leaves the current list on
     * screen.
     */
    private String searchTerm;
    private ImageView contextMenuSearchButton;
    // Broadcast from the music service about the song now playing
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int whichSong = intent.getExtras().getInt("songPosition");

            // Store the position of the song that is now playing
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
            // apply writes the preference in the background, so onReceive does not wait for the
            // disk.
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("songpositionnowplaying", whichSong);
            edit.apply();

            // Display the fragment
            Utils.getInstance().displayNowPlayingFragment(ArtistsActivity.this);

            // Increase the number of plays
            final DatabaseHandler db = new DatabaseHandler(ArtistsActivity.this);
            ArrayList<SongModel> songs = db.getAllSelectedSongs();
            SongModel song;
            // With a single selected song, take the first one
            if(db.getNumberOfSelectedSongs() == 1){
                song = songs.get(0);
            } else {
                // With five selected songs and position 3, this picks the fourth entry. With a
                // single selected song, any position, even 3, resolves to index 0 in the branch
                // above.
                song = songs.get(whichSong);
            }
            // Both updates use the same SongModel, so the play count and the play-date entry
            // always refer to one song.
            db.incrementSongsPlayCounter(song);
            // add into played songs
            db.addNowPlayDate(song);
            db.close();
        }
    };

    /**
     * The MyActivity accessors below return the views looked up in onCreate. Each returns null if
     * called before onCreate assigns it.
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
    public RelativeLayout getOptionsButtonHolder() {
        return contextOptionsButtonHolder;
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
    public RelativeLayout getContextOptionsHolder() {
        return contextOptionsHolderBackground;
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
     * Returns the field, which stays false until the first onResume reads the preference.
     */
    @Override
    public boolean getIsUseTransparency() {
        return isUseTransparency;
    }

    /**
     * Returns the value read from "removebckimageblurvalue" in onCreate.
     */
    @Override
    public boolean getIsBckImageBlurRemoved() {
        return isBckImageBlurRemoved;
    }

    /**
     * Builds the screen in a fixed order: read preferences, look up views, wire click handlers,
     * apply the theme and transparency, then either restore search mode or load all artists, and
     * finally register the receiver. setTheme and the search restore touch most of the views, so
     * the lookups must stay above them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artists_activity);

        // Obtain the shared Tracker instance.
        MusicPlayer application = (MusicPlayer) getApplication();
        // One screen-view hit is sent per onCreate, so a rotation that recreates the activity
        // sends another.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Artist Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isAwakeGeneral = pref.getBoolean("awakegeneral", false);
        // This local decides the transparency layout in onCreate only. The field of the same name
        // is read from the same key in onResume.
        boolean isUseTransparency = pref.getBoolean("usetransparencyvalue", false);
        isBckImageBlurRemoved = pref.getBoolean("removebckimageblurvalue", false);
        // Falls back to "pinktheme" when no theme has been saved.
        theme = pref.getString("apptheme", "pinktheme");

        if (isAwakeGeneral) {
            // FLAG_KEEP_SCREEN_ON keeps the display on while this window is visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        fastForwardButton = (ImageView) findViewById(R.id.fast_forward_button_artist);
        fastBackwardButton = (ImageView) findViewById(R.id.fast_rewind_button_artist);

        // open a search field
        contextMenuSearchButton = (ImageView) findViewById(R.id.show_search_artist);
        // Enters search mode. It hides the options button, context menu, now-playing holder, ad
        // and back button. It shows and focuses the search field with the keyboard forced up, and
        // turns searchButton into a close button. The handler uses fields assigned further down in
        // onCreate; that works because it runs only on a click, after onCreate has finished.
        contextMenuSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contextMoreButtonHolder.setVisibility(View.GONE);

                // hide the context menu
                contextOptionsHolderBackground.clearAnimation();
                contextOptionsHolderBackground.setVisibility(View.GONE);

                nowPlayingFragmentHolder.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
                backHolderRelativeLayout.setVisibility(View.GONE);
                isSearchVisible = true;
                searchText.setVisibility(View.VISIBLE);
                searchText.setFocusableInTouchMode(true);
                searchText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

                searchButton.setVisibility(View.VISIBLE);

                // Only the "whitteme" theme gets the black close icon, matching the dark icons
                // setTheme gives that theme.
                if(theme.equals("whitteme")){
                    searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_black));
                } else {
                    searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_white));
                }

                // call search method
                searchArtists(searchTerm);
            }
        });

        contextMoreButtonHolder = (RelativeLayout) findViewById(R.id.options_button_holder_artist);
        contextOptionsButtonHolder = (RelativeLayout) findViewById(R.id.options_buttons_holder_artist);
        albumArtSmallImage = (ImageView) findViewById(R.id.album_art_artist);
        showHideButton = (ImageView) findViewById(R.id.show_context_song_list_button_artist_activity);
        songTitle = (TextView) findViewById(R.id.song_title_artist);
        songArtist = (TextView) findViewById(R.id.song_artist_artist);
        playPauseButton = (ImageView) findViewById(R.id.play_pause_button_artist);
        optionsHolder = (RelativeLayout) findViewById(R.id.options_holder_artist_activity);
        mAdView = (AdView) findViewById(R.id.adView_artists_activity);
        contextOptionsHolderBackground = (RelativeLayout) findViewById(R.id.context_song_list_holder_artist_activity);
        // initially it should be hidden
        contextOptionsHolderBackground.setVisibility(View.GONE);
        // Tapping the backdrop closes the context menu. clearAnimation stops any animation still
        // running on it before it is hidden.
        contextOptionsHolderBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide the context menu
                contextOptionsHolderBackground.clearAnimation();
                contextOptionsHolderBackground.setVisibility(View.GONE);
            }
        });

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout_artists_activity);
        gradientBackground = (LinearLayout) findViewById(R.id.gradient_background_artist_activity);
        searchButton = (ImageView) findViewById(R.id.search_button_artist_activity);
        // searchButton and searchText start hidden and appear only in search mode.
        searchButton.setVisibility(View.GONE);

        searchText = (EditText) findViewById(R.id.search_input_artist_activity);
        // INVISIBLE rather than GONE keeps the field's space in the layout while search is closed.
        searchText.setVisibility(View.INVISIBLE);

        activityTitle = (TextView) findViewById(R.id.title_artist_activity);
        activityTitle.setTypeface(Utils.getInstance().getFont());
        nowPlayingFragmentHolder = (LinearLayout) findViewById(R.id.fragment_container_artist);
        backHolderRelativeLayout = (RelativeLayout) findViewById(R.id.back_button_artists_activity);
        // Routes the back button to the normal back navigation. This holder is hidden in search
        // mode, where searchButton acts as the close control.
        backHolderRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        blurredImage = (ImageView) findViewById(R.id.blurred_album_art_artists_activity);
        listView = (ListView) findViewById(R.id.artists_list_artist_activity);
        // toggle the soft keyboard
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // imm is reused below when a saved search is restored.
        imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);

        // Set the theme to the activity
        setTheme();

        // Set up transparency
        if (isUseTransparency) {
            // Transparency on hides both background layers. Transparency off shows the blurred
            // image and shows the gradient only if the blur is kept. For example, transparency off
            // with the blur removed leaves only blurredImage visible.
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
            // Hide the gradient when the background blur is removed
            if (isBckImageBlurRemoved) {
                gradientBackground.setVisibility(View.GONE);
            }
        }

        // Restores the search state written by onSaveInstanceState. On a fresh start, the flag
        // keeps its false initial value and searchTerm stays null.
        if (savedInstanceState != null) {
            isSearchVisible = savedInstanceState.getBoolean("isSearchVisible");
            searchTerm = savedInstanceState.getString("searchTerm");
        }
        // Rebuilds the layout of the search-open click handler. If the saved term is null,
        // searchArtists does nothing, so artists and the adapter stay unset until text is typed.
        // An empty saved term shows an empty list.
        if (isSearchVisible) {
            contextMoreButtonHolder.setVisibility(View.GONE);

            // hide the context menu
            contextOptionsHolderBackground.clearAnimation();
            contextOptionsHolderBackground.setVisibility(View.GONE);

            nowPlayingFragmentHolder.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);
            backHolderRelativeLayout.setVisibility(View.GONE);
            isSearchVisible = true;
            searchText.setVisibility(View.VISIBLE);
            searchText.setFocusableInTouchMode(true);
            searchText.requestFocus();
            imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

            searchButton.setVisibility(View.VISIBLE);

            // setTheme above has just set searchButton to a search icon, so the close icon must be
            // set again here.
            if (theme.equals("whitteme")) {
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_black));
            } else {
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_white));
            }

            // call search method
            searchArtists(searchTerm);

        } else {
            // create adapter and set to listview fo this activity
            DatabaseHandler db = new DatabaseHandler(this);
            artists = db.getAllArtists();
            setArtistsCounts(db);
            db.close();
            adapter = new ArtistsListAdapter(this, artists);
            listView.setAdapter(adapter);
        }

        // Position i indexes artists, which matches the adapter on screen because both are always
        // replaced together. In search mode, the keyboard is hidden before the details screen is
        // started.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // hide the keyboard when searching
                if (isSearchVisible) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), 0);
                }

                // open the ArtistDetailsActivity
                Intent intent = new Intent(ArtistsActivity.this, ArtistDetailsActivity.class);
                intent.putExtra("STARTED_FROM", "");
                // Only the artist's title is passed to the details screen.
                intent.putExtra("ARTIST_TITLE", artists.get(i).getTitle());
                startActivity(intent);

            }
        });

        // Toggles search mode. Closing restores the hidden views, hides the field and keyboard,
        // resets the icon and reloads every artist with counts. Opening shows the field but,
        // unlike the context-menu button, neither hides the context menu nor runs a search until
        // the text changes.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSearchVisible) {
                    contextMoreButtonHolder.setVisibility(View.VISIBLE);
                    nowPlayingFragmentHolder.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.VISIBLE);
                    backHolderRelativeLayout.setVisibility(View.VISIBLE);
                    isSearchVisible = false;
                    searchText.setVisibility(View.INVISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), 0);

                    if (theme.equals("whitteme")) {
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));
                    } else {
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));
                    }

                    searchButton.setVisibility(View.GONE);

                    // Reloading from the database drops the filter. The artists field and the
                    // adapter are replaced together so item clicks keep indexing the shown list.
                    DatabaseHandler db = new DatabaseHandler(ArtistsActivity.this);
                    artists = db.getAllArtists();
                    setArtistsCounts(db);
                    db.close();
                    adapter = new ArtistsListAdapter(ArtistsActivity.this, artists);
                    listView.setAdapter(adapter);

                } else {
                    // This branch leaves searchButton's visibility unchanged and only swaps its
                    // icon to the close variant.
                    contextMoreButtonHolder.setVisibility(View.GONE);
                    nowPlayingFragmentHolder.setVisibility(View.GONE);
                    mAdView.setVisibility(View.GONE);
                    backHolderRelativeLayout.setVisibility(View.GONE);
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

        // Registered with the local broadcast manager, so only broadcasts from inside this app
        // arrive. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("musicservicetonaowplaying"));
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver added in onCreate before the base class finishes teardown, so
        // no now-playing broadcast reaches this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Runs after onCreate and before onResume, and again each time the activity returns from
        // being stopped.
        super.onStart();

        // Display apps fragment
        Utils.getInstance().displayNowPlayingFragment(this);

        // Check if the ad should be displayed
        if (Utils.getInstance().isNetworkAvailable(ArtistsActivity.this)) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // Drops the bitmaps of the two images while the activity is not visible. On return,
        // onStart calls displayNowPlayingFragment again.
        super.onStop();

        // Clear bitmaps when the activity is stopped
        getBlurredImage().setImageBitmap(null);
        getAlbumArtSmallImage().setImageBitmap(null);
    }

    @Override
    protected void onResume() {
        // Re-reads transparency and theme on every resume so that preference changes show on
        // return, then reapplies them and redisplays the now-playing fragment. If search mode is
        // on, it rebuilds the search layout and reruns the search with searchTerm.
        super.onResume();

        // hide context menu on start up
        contextOptionsButtonHolder.setVisibility(View.GONE);

        // hide the context menu
        contextOptionsHolderBackground.clearAnimation();
        contextOptionsHolderBackground.setVisibility(View.GONE);

        // get data from shared preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // This is where the field read by getIsUseTransparency is first set.
        isUseTransparency = pref.getBoolean("usetransparencyvalue", false);
        theme = pref.getString("apptheme", "pinktheme");
        setTheme();

        // Set up transparency
        if (isUseTransparency) {
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
            // Hide the gradient when the background blur is removed
            if (isBckImageBlurRemoved) {
                gradientBackground.setVisibility(View.GONE);
            }
        }

        // Display apps fragment
        Utils.getInstance().displayNowPlayingFragment(ArtistsActivity.this);

        // Repeats the search-mode layout after each resume. searchButton's visibility is left as
        // it was: the context-menu handler and the restore in onCreate both made it visible.
        if(isSearchVisible) {
            contextOptionsButtonHolder.setVisibility(View.GONE);

            // hide the context menu
            contextOptionsHolderBackground.clearAnimation();
            contextOptionsHolderBackground.setVisibility(View.GONE);

            nowPlayingFragmentHolder.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);
            backHolderRelativeLayout.setVisibility(View.GONE);
            isSearchVisible = true;
            searchText.setVisibility(View.VISIBLE);
            searchText.setFocusableInTouchMode(true);
            searchText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

            // setTheme earlier in this method reset searchButton to a search icon, so the close
            // icon is set again.
            if(theme.equals("whitteme")){
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_black));
            } else {
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_white));
            }

            // call search method
            searchArtists(searchTerm);

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the two values that onCreate reads back. A null searchTerm is stored as null and
        // restored as null.
        outState.putBoolean("isSearchVisible", isSearchVisible);
        outState.putString("searchTerm", searchTerm);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attached in onPostCreate, which runs after onRestoreInstanceState. Text restored into
        // the field therefore does not fire this watcher; the saved searchTerm carries the search
        // across recreation instead.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit runs a new search. Typing "abc" searches "a", then "ab", then "abc",
                // and each search also costs two count queries per artist found.
                searchTerm = editable.toString();
                searchArtists(editable.toString());
            }
        });

    }

    /** Stores album and song counts on each artist of the list, as every load of it does. */
    private void setArtistsCounts(DatabaseHandler db) {
        // Works on the artists field, so callers assign it first and pass an open handler that
        // they close afterwards. Each artist costs two queries whose result lists are only
        // counted; 30 artists make 60 queries.
        for ( ArtistModel art: artists){
            art.setNumberOfAlbums(db.getAllAlbumsByArtist(art.getTitle(), "artistalbumssotrtbytitle").size());
            art.setNumberOfSongs(db.getAllSongsByArtist(art.getTitle(), "artistsongssortbytitle").size());
        }
    }

    private void searchArtists(String term) {
        // A null term changes nothing, which is the case when search is opened before any text is
        // typed.
        if (term != null) {

            // An empty term empties the list, so clearing the field shows no artists rather than
            // all of them.
            if (term.isEmpty()) {
                // the list is not loaded yet when the search is restored after recreation
                if (artists == null) {
                    artists = new ArrayList<>();
                } else {
                    // clear empties the same list object the previous adapter holds; a new adapter
                    // is set right after.
                    artists.clear();
                }
            } else {
                DatabaseHandler db = new DatabaseHandler(this);
                // Replaces artists with the result of getArtistByNameOrPartOfName before the
                // counts are filled in, because setArtistsCounts reads the field.
                artists = db.getArtistByNameOrPartOfName(term);
                setArtistsCounts(db);
                db.close();
            }

            // A new adapter is built even when the list object is the same one just cleared,
            // keeping the adapter and the artists field paired.
            adapter = new ArtistsListAdapter(this, artists);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Starts with white text and white icons as defaults, then the switch sets backgrounds per
     * theme. Only "whitteme" overrides the defaults with black text and icons. A theme string that
     * matches no case keeps the defaults and leaves the eight backgrounds as they were.
     */
    private void setTheme() {
        activityTitle.setTextColor(getResources().getColor(R.color.white_color));
        songTitle.setTextColor(getResources().getColor(R.color.white_color));
        searchText.setTextColor(getResources().getColor(R.color.white_color));
        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));
        showHideButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_vert_white));
        contextMenuSearchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));
        fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_white));
        fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_white));
        backHolderRelativeLayout.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed));

        switch (theme) {
            // Each case sets the same eight backgrounds, from resources named after its theme.
            case "bluegraytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_30_present));
                // setBackgroundDrawable and setBackground are both used in this method to set view
                // backgrounds.
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
                contextMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_blue_gray));
                contextOptionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900));
                contextOptionsHolderBackground.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_50_present));
                break;
            case "pinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.pink_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_pink));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_pink));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
                contextMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_pink));
                contextOptionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900));
                contextOptionsHolderBackground.setBackgroundColor(getResources().getColor(R.color.pink_material_900_50_precent));
                break;
            case "bluepinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.blue_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_blue));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_blue));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
                contextMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_blue));
                contextOptionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900));
                contextOptionsHolderBackground.setBackgroundColor(getResources().getColor(R.color.blue_material_900_50_precent));
                break;
            case "graytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gray_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_gray));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_gray));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
                contextMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_gray));
                contextOptionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900));
                contextOptionsHolderBackground.setBackgroundColor(getResources().getColor(R.color.gray_material_900_50_present));
                break;
            case "tealtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.teal_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_teal));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_teal));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
                contextMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_teal));
                contextOptionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900));
                contextOptionsHolderBackground.setBackgroundColor(getResources().getColor(R.color.teal_material_900_50_precent));
                break;
            case "redtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.red_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_red));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_red));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.red_material_800));
                contextMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_red));
                contextOptionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900));
                contextOptionsHolderBackground.setBackgroundColor(getResources().getColor(R.color.red_material_900_50_present));
                break;
            case "purpletheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.purple_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_purple));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_purple));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
                contextMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_purple));
                contextOptionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900));
                contextOptionsHolderBackground.setBackgroundColor(getResources().getColor(R.color.purple_material_900_50_present));
                break;
            case "greentheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.green_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_green));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_green));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.green_material_800));
                contextMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_green));
                contextOptionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900));
                contextOptionsHolderBackground.setBackgroundColor(getResources().getColor(R.color.green_material_900_50_present));
                break;
            case "limetheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.lime_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_lime));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_lime));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
                contextMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_lime));
                contextOptionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900));
                contextOptionsHolderBackground.setBackgroundColor(getResources().getColor(R.color.lime_material_900_50_present));
                break;
            case "yellowtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.yellow_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_yellow));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_yellow));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
                contextMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_yellow));
                contextOptionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900));
                contextOptionsHolderBackground.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_50_present));
                break;
            // The black theme sets a plain color on the now-playing holder instead of a drawable,
            // as does the "whitteme" case below.
            case "blacktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.black_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_black));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.black_color));
                contextMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_black));
                contextOptionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.black_color));
                contextOptionsHolderBackground.setBackgroundColor(getResources().getColor(R.color.black_color_50_precent));
                break;
            // The only case that also changes text colors, icons and the back button background,
            // replacing the white defaults set before the switch.
            case "whitteme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.white_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_white));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                contextMoreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_white));
                contextOptionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.white_color));
                contextOptionsHolderBackground.setBackgroundColor(getResources().getColor(R.color.white_color_50_present));
                activityTitle.setTextColor(getResources().getColor(R.color.black_color));
                songTitle.setTextColor(getResources().getColor(R.color.black_color));
                searchText.setTextColor(getResources().getColor(R.color.black_color));
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));
                showHideButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_vert_black));
                contextMenuSearchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));
                fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_black));
                fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_black));
                backHolderRelativeLayout.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed_black));

                break;

        }

    }
}
