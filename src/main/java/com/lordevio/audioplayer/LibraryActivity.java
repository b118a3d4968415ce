/*
 * Runs the music library home screen. On create it reads the display preferences, binds the views,
 * and shows either a six-tab pager of library fragments or a tile grid, depending on the layout
 * preference; setTheme then colours the views. Search mode hides the tabs, tiles, now-playing bar
 * and banner, and shows an input whose text watcher calls searchAll, which fills song, album and
 * artist results from DatabaseHandler. isSearchVisible and searchTerm survive rotation through the
 * saved-instance bundle, and onCreate and onResume rebuild search mode from them. Tapping a song
 * replaces the database's selected songs with the results, asks MusicService to play it and opens
 * NowPlayingActivity. A local broadcast receiver saves the now-playing position, refreshes the
 * now-playing bar and records a play for the song at that position.
 */
package com.lordevio.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.abstractclasses.MyActivity;
import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.dialogs.RateAppDialog;
import com.nortatro.listadapters.AlbumsRecentGridListAdapter;
import com.nortatro.listadapters.ArtistSearchResultListAdapter;
import com.nortatro.listadapters.RecentSongListAdapter;
import com.nortatro.model.AlbumModel;
import com.nortatro.model.ArtistModel;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends MyActivity and overrides the view getters that MyActivity declares; each getter returns
 * a field bound in onCreate, so it yields null if called before onCreate has run its findViewById
 * calls.
 */
public class LibraryActivity extends MyActivity {

    /**
     * Opens the context song list; whenever that list is closed its icon goes back to the
     * more-vert drawable, black for the whitteme theme and white otherwise.
     */
    private ImageView showHideButton;
    private ImageView emailButton;
    private ImageView moreAppsButton;
    private ImageView settingsButton;
    private ImageView optionsSearchButton;
    /**
     * Returned through getPlayPauseButton; this class sets no listener on it.
     */
    private ImageView playPauseButton;
    private ImageView fastBackwardButton;
    private ImageView fastForwardButton;
    private ImageView searchButton;
    private ImageView sdCardIcon;
    private ImageView playlistIcon;
    private ImageView recentIcon;
    private ImageView artistIcon;
    private ImageView albumsIcon;
    private ImageView songsIcon;
    /**
     * Result views for search mode; their item click listeners index into listOfSongs, albums and
     * artists by position.
     */
    private ListView songsList;
    private ListView artistsList;
    private GridView albumsGrid;
    /**
     * Now-playing bar container; it is hidden on entering search mode and shown again when the
     * close button leaves search.
     */
    private LinearLayout nowPlayingFragmentHolder;
    private EditText searchText;
    /**
     * Overlay that starts hidden and is hidden again on resume, on entering search and on a tap on
     * itself; clearAnimation runs before each hide so any animation still attached stops before
     * the visibility change.
     */
    private RelativeLayout contextSongListHolder;
    /**
     * Two similar names: optionsButtonsHolder (plural) is returned by getOptionsButtonHolder and
     * hidden in onResume, while optionsButtonHolder (singular) is hidden and shown with search
     * mode.
     */
    private RelativeLayout optionsButtonsHolder;
    private RelativeLayout optionsButtonHolder;
    private RelativeLayout optionsHolder;
    private RelativeLayout mainLayout;
    private TextView songsTitle;
    private TextView albumsTitle;
    private TextView artistTitle;
    private TextView playlistTitle;
    private TextView recentTitle;
    private TextView sdCardTitle;
    private TextView songTitle;
    private TextView songArtist;
    private TextView libraryTitle;
    private RelativeLayout songsCardRelativeLayout;
    private RelativeLayout albumsCardRelativeLayout;
    private RelativeLayout artistCardRelativeLayout;
    private RelativeLayout sdCardRelativeLayout;
    private RelativeLayout playlistsCardRelativeLayout;
    private RelativeLayout recentCardRelativeLayout;
    /**
     * Visible only in search mode; entering search shows it and the close button hides it.
     */
    private LinearLayout searchResultsHolder;
    /**
     * Tile grid, shown only when layoutSelection is 1 and search mode is off.
     */
    private LinearLayout libraryTilesHolder;
    private LinearLayout gradientBackground;
    private ImageView blurredImage;
    private ImageView albumArtSmallImage;

    /**
     * True while search mode is on; onSaveInstanceState saves it, onCreate reads it back, and both
     * onCreate and onResume rebuild the search layout when it is set.
     */
    private boolean isSearchVisible = false;
    /**
     * Last text taken from the search field in afterTextChanged; it is null until the user types,
     * and searchAll does nothing for null.
     */
    private String searchTerm;

    /**
     * Read from preferences in onCreate and refreshed in onResume; when true, both the blurred
     * image and the gradient are hidden.
     */
    private boolean isUseTransparency;
    /**
     * Consulted only when transparency is off; it then hides the gradient and leaves the blurred
     * image visible.
     */
    private boolean isBckImageBlurRemoved;
    /**
     * Value of the apptheme preference, pinktheme by default; setTheme switches on it, and the
     * close-search icons use black drawables only for whitteme.
     */
    private String theme;
    /**
     * Value 1 shows the tile grid and title, value 2 shows the toolbar, tabs and pager; any other
     * value leaves those views as they already were.
     */
    private int layoutSelection = 2;

    /**
     * Analytics tracker from the MusicPlayer application; a screen view is sent in onCreate and an
     * event on each navigation button.
     */
    private Tracker mTracker;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Pager adapter built in setupViewPager; it holds the six fragment instances created in
     * onCreate.
     */
    private ViewPagerAdapter adapter;
    private Toolbar toolbar;

    /**
     * Fragment instances created once per onCreate and passed to setupViewPager in tab order.
     */
    private FragmentSongs fragmentSongs;
    private FragmentAlbums fragmentAlbums;
    private FragmentArtist fragmentArtist;
    private FragmentSDCard fragmentSDCard;
    private FragmentPlaylists fragmentPlaylists;

    private FragmentRecent fragmentRecent;

    /**
     * Result adapters, rebuilt from scratch on every searchAll call that gets a non-null term.
     */
    private RecentSongListAdapter songAdapter;
    private AlbumsRecentGridListAdapter albumsAdapter;
    private ArtistSearchResultListAdapter artistAdapter;

    /**
     * Search results backing the three result views. searchAll clears these lists for an empty
     * term and replaces them with the database's lists otherwise, so a click position always
     * refers to the list the current adapter was built from.
     */
    private ArrayList<SongModel> listOfSongs = new ArrayList<>();
    private ArrayList<AlbumModel> albums = new ArrayList<>();
    private ArrayList<ArtistModel> artists = new ArrayList<>();

    // banner ads
    private AdView mAdView;

    /**
     * First of the MyActivity accessors; like the ones below, it only returns the field bound in
     * onCreate.
     */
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
        return contextSongListHolder;
    }

    @Override
    public LinearLayout getNowPlayingFragmentHolder() {
        return nowPlayingFragmentHolder;
    }

    @Override
    public RelativeLayout getOptionsButtonHolder() {
        return optionsButtonsHolder;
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
     * Returns the flag as it was last read from preferences; onResume rereads it, so its value can
     * change between calls.
     */
    @Override
    public boolean getIsUseTransparency() {
        return isUseTransparency;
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
     * Returns the blur-removal flag as last read in onCreate or onResume.
     */
    @Override
    public boolean getIsBckImageBlurRemoved() {
        return isBckImageBlurRemoved;
    }

    /**
     * Listens for the musicservicetonaowplaying local broadcast. It is registered in onCreate and
     * unregistered in onDestroy, so it also fires while the activity is stopped but not destroyed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Saves the reported position, refreshes the now-playing bar, then looks up the selected
        // songs and bumps the play counter and now-play date of the song at that position.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            int songPosition = intent.getExtras().getInt("songPosition");

            // save position of current playing song
            SharedPreferences sharedPreferences
                    = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
            // Stored under songpositionnowplaying; apply writes to disk asynchronously, but the
            // in-memory value is updated at once for later reads.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("songpositionnowplaying", songPosition);
            editor.apply();

            // call singleton to update UI for now playing fragment
            Utils.getInstance()
                    .displayNowPlayingFragment(LibraryActivity.this);

            // add song to history
            DatabaseHandler db = new DatabaseHandler(LibraryActivity.this);
            // Selected songs in the order the database returns them; songPosition is used as an
            // index into this list.
            ArrayList<SongModel> list = db.getAllSelectedSongs();

            // With 0 selected songs nothing is recorded. With exactly 1, that song is counted
            // whatever songPosition says. With more, a song is counted only when songPosition is
            // below the count: for 5 songs, position 4 records the fifth song and position 5
            // records nothing.
            if (db.getNumberOfSelectedSongs() == 0)
                ;
            else if (db.getNumberOfSelectedSongs() == 1) {
                SongModel model = list.get(0);
                db.incrementSongsPlayCounter(model);
                db.addNowPlayDate(model);
            } else if (songPosition < db.getNumberOfSelectedSongs()) {
                SongModel model = list.get(songPosition);
                db.incrementSongsPlayCounter(model);
                db.addNowPlayDate(model);
            }
            // Closes the handler opened for this broadcast; a new one is opened on each receive.
            db.close();
        }
    };

    /**
     * Order matters: preferences are read first so theme and layoutSelection are known, saved
     * state is read before the search-restore block at the end, and all views are bound before
     * setTheme and the layout switch use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_activity);

        // for google analytics tracking
        MusicPlayer application = (MusicPlayer) getApplication();
        // Cast to MusicPlayer, the application class, which provides the shared analytics tracker.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Library Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // get the preferences
        SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(this);
        // The keep-screen-on preference is read only here, so changing it takes effect on the next
        // onCreate.
        boolean isAwake = sharedPreferences.getBoolean("awakegeneral", false);

        isUseTransparency = sharedPreferences.getBoolean("usetransparencyvalue", false);
        isBckImageBlurRemoved = sharedPreferences.getBoolean("removebckimageblurvalue", false);

        // get the value of the rateCount preferences
        int rateCount = sharedPreferences.getInt("asktoratecount", 0);

        // get the theme preference
        theme = sharedPreferences.getString("apptheme", "pinktheme");

        // get which layout to be displayed
        layoutSelection = sharedPreferences.getInt("layoutselection", 2);

        // check if we should display dialog that asks to rate the app
        checkRating(rateCount);

        // Adds FLAG_KEEP_SCREEN_ON for this window only; nothing in this class clears it.
        if (isAwake)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // check if there is saved state to be restored
        if (savedInstanceState != null) {
            // there is saved state, restore state
            isSearchVisible = savedInstanceState.getBoolean("isSearchVisible");
            // Can be null when the activity was saved before any text was typed; searchAll then
            // leaves the results untouched.
            searchTerm = savedInstanceState.getString("searchTerm");
        }

        // get the references to all interactive buttons
        songsIcon = (ImageView)findViewById(R.id.songs_icon_library_activity);
        albumsIcon = (ImageView)findViewById(R.id.albums_icon_library_activity);
        artistIcon = (ImageView)findViewById(R.id.artist_icon_library_activity);
        playlistIcon = (ImageView)findViewById(R.id.playlist_icon_library_activity);
        sdCardIcon = (ImageView)findViewById(R.id.sd_card_icon_library_activity);
        recentIcon = (ImageView)findViewById(R.id.recent_icon_library_activity);

        // get references to now playing fragment
        fastForwardButton = (ImageView)findViewById(R.id.fast_forward_button_library);
        fastBackwardButton = (ImageView)findViewById(R.id.fast_rewind_button_library);
        albumArtSmallImage = (ImageView)findViewById(R.id.album_art_library);
        showHideButton = (ImageView)findViewById(R.id.show_context_song_list_button_library);
        songTitle = (TextView)findViewById(R.id.song_title_library);
        songArtist = (TextView)findViewById(R.id.song_artist_library);
        playPauseButton = (ImageView)findViewById(R.id.play_pause_button_library);

        // banner ad reference
        mAdView = (AdView) findViewById(R.id.adView_library_activity);

        // Root layout; setTheme paints its background colour for each theme.
        mainLayout = (RelativeLayout)findViewById(R.id.library_main_layout);

        // gradient background
        gradientBackground = (LinearLayout) findViewById(R.id.gradient_background_library_activity);

        // blurred image
        blurredImage = (ImageView) findViewById(R.id.blurred_album_art_library_activity);

        // Three outcomes: transparency on hides both views; transparency off with blur removed
        // shows only the blurred image; transparency off otherwise shows both. onResume repeats
        // this logic.
        if (isUseTransparency) {
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
            if (isBckImageBlurRemoved)
                gradientBackground.setVisibility(View.GONE);
        }

        // The plural holder is the options panel returned by getOptionsButtonHolder; the singular
        // one is the button that is toggled with search mode.
        optionsButtonsHolder = (RelativeLayout) findViewById(R.id.options_buttons_holder_library) ;
        optionsButtonHolder = (RelativeLayout) findViewById(R.id.options_button_holder_library) ;
        optionsHolder
                = (RelativeLayout) findViewById(R.id.options_holder_library_activity);

        settingsButton = (ImageView) findViewById(R.id.settings_library);
        // Each of the three option buttons sends an analytics event and opens its target from a
        // private method.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSettingsActivity();
            }
        });

        emailButton = (ImageView) findViewById(R.id.email_library);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailUs();
            }
        });

        moreAppsButton = (ImageView) findViewById(R.id.more_apps_library);
        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreApps();
            }
        });

        optionsSearchButton = (ImageView) findViewById(R.id.search_library);
        // Enters search mode. It hides the toolbar, pager, tabs, options button, now-playing bar,
        // context list and banner, shows and focuses the input, forces the keyboard up and shows
        // searchButton with a close icon.
        optionsSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);

                optionsButtonHolder.setVisibility(View.GONE);
                nowPlayingFragmentHolder.setVisibility(View.GONE);
                contextSongListHolder.clearAnimation();
                contextSongListHolder.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);

                isSearchVisible = true;

                searchText.setVisibility(View.VISIBLE);
                // Focusable in touch mode is required for requestFocus to take focus on a touch
                // device; without it the keyboard has no target.
                searchText.setFocusableInTouchMode(true);
                searchText.requestFocus();

                // show keyboard
                InputMethodManager imm
                        = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard up until it is explicitly hidden, which the close
                // button and the result click listeners do.
                imm.toggleSoftInputFromWindow(
                        searchText.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);

                searchButton.setVisibility(View.VISIBLE);

                // setTheme sets a search icon for searchButton; this replaces it with the close
                // icon, black only for the whitteme theme.
                if (theme.equals("whitteme"))
                    searchButton.setImageDrawable(
                            getResources().getDrawable(R.mipmap.ic_close_search_black));
                else
                    searchButton.setImageDrawable(
                            getResources().getDrawable(R.mipmap.ic_close_search_white));

                // Tiles and title are hidden whatever layoutSelection is, so only the results
                // show.
                libraryTilesHolder.setVisibility(View.GONE);
                libraryTitle.setVisibility(View.GONE);

                searchResultsHolder.setVisibility(View.VISIBLE);
            }
        });

        // Tapping the overlay itself closes it and resets the show-hide icon, the same reset the
        // close-search button does.
        contextSongListHolder
                = (RelativeLayout) findViewById(R.id.context_song_list_holder_library);
        // Starts hidden; it appears only when shown by code outside this class.
        contextSongListHolder.setVisibility(View.GONE);
        contextSongListHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contextSongListHolder.clearAnimation();
                contextSongListHolder.setVisibility(View.GONE);
                // whitteme takes the black icon from mipmap, and every other theme takes the white
                // one from drawable.
                if (theme.equals("whitteme")) {
                    ImageView imageView = (ImageView)findViewById(R.id.show_context_song_list_button_library);
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_vert_black));
                } else {
                    ImageView imageView = (ImageView)findViewById(R.id.show_context_song_list_button_library);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_vert_white));
                }
            }
        });

        libraryTilesHolder = (LinearLayout) findViewById(R.id.library_tiles_holder);
        // Hidden here; the layoutSelection switch below shows it when the value is 1.
        libraryTilesHolder.setVisibility(View.GONE);

        searchResultsHolder = (LinearLayout) findViewById(R.id.search_result_library);
        // Hidden until search mode is entered, either by the options search button or by the
        // restore blocks.
        searchResultsHolder.setVisibility(View.GONE);

        // The albums grid and the artists list share a slot: searchAll shows the artists list when
        // there are artists and the albums grid otherwise.
        albumsGrid = (GridView) findViewById(R.id.search_albums_grid_view_library_activity);

        songsList = (ListView) findViewById(R.id.search_songs_list_library_activity);

        artistsList = (ListView) findViewById(R.id.search_artists_grid_view_library_activity);

        nowPlayingFragmentHolder = (LinearLayout) findViewById(R.id.fragment_container);

        songsCardRelativeLayout = (RelativeLayout) findViewById(R.id.library_songs_card_view);
        albumsCardRelativeLayout = (RelativeLayout) findViewById(R.id.library_albums_card_view);
        artistCardRelativeLayout = (RelativeLayout) findViewById(R.id.library_artist_card_view);
        playlistsCardRelativeLayout = (RelativeLayout) findViewById(R.id.library_playlist_card_view);
        sdCardRelativeLayout = (RelativeLayout) findViewById(R.id.library_sc_card_card_view);
        recentCardRelativeLayout = (RelativeLayout) findViewById(R.id.library_recent_card_view);

        searchButton = (ImageView) findViewById(R.id.search_button_library);
        // Hidden until search mode; it then doubles as the close button.
        searchButton.setVisibility(View.GONE);

        searchText = (EditText) findViewById(R.id.search_input_library_activity);
        // INVISIBLE rather than GONE, so the field keeps its space in the layout while hidden.
        searchText.setVisibility(View.INVISIBLE);

        songsTitle = (TextView)findViewById(R.id.library_songs_card_title);
        albumsTitle = (TextView)findViewById(R.id.library_albums_card_title);
        artistTitle = (TextView)findViewById(R.id.library_artist_card_title);
        playlistTitle = (TextView)findViewById(R.id.library_playlist_card_title);
        sdCardTitle = (TextView)findViewById(R.id.library_artist_sd_text_holder);
        recentTitle = (TextView) findViewById(R.id.library_recent_card_title);

        libraryTitle = (TextView) findViewById(R.id.library_title);
        libraryTitle.setVisibility(View.GONE);

        // Hides any keyboard left up on launch; HIDE_IMPLICIT_ONLY does not close a keyboard that
        // was shown explicitly. The same imm is reused by the search-restore block below.
        InputMethodManager imm
                = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                searchText.getApplicationWindowToken(),
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        // set the custom font
        songsTitle.setTypeface(Utils.getInstance().getFont());
        albumsTitle.setTypeface(Utils.getInstance().getFont());
        artistTitle.setTypeface(Utils.getInstance().getFont());
        playlistTitle.setTypeface(Utils.getInstance().getFont());
        sdCardTitle.setTypeface(Utils.getInstance().getFont());
        recentTitle.setTypeface(Utils.getInstance().getFont());
        libraryTitle.setTypeface(Utils.getInstance().getFont());

        // Fresh instances on every onCreate, including after rotation; the pager adapter receives
        // these six.
        fragmentSongs = new FragmentSongs();
        fragmentAlbums = new FragmentAlbums();
        fragmentArtist = new FragmentArtist();
        fragmentSDCard = new FragmentSDCard();
        fragmentPlaylists = new FragmentPlaylists();
        fragmentRecent = new FragmentRecent();

        toolbar = (Toolbar) findViewById(R.id.toolbar_library_activity);

        viewPager = (ViewPager) findViewById(R.id.viewpager_library_activity);
        // Must run before setupWithViewPager, because the tabs read page titles and count from the
        // adapter set here.
        setupViewPager(viewPager, fragmentSongs, fragmentAlbums, fragmentArtist,
                fragmentSDCard, fragmentPlaylists, fragmentRecent);

        tabLayout = (TabLayout) findViewById(R.id.tabs_library_activity);
        tabLayout.setupWithViewPager(viewPager);

        // Chooses between the tile layout and the tabbed layout; onResume and the close-search
        // button repeat this switch.
        if (layoutSelection == 1) {
            toolbar.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);

            libraryTilesHolder.setVisibility(View.VISIBLE);
            libraryTitle.setVisibility(View.VISIBLE);
        } else if (layoutSelection == 2) {
            toolbar.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);

            libraryTilesHolder.setVisibility(View.GONE);
            libraryTitle.setVisibility(View.GONE);
        }

        // set the colors of the theme
        setTheme();

        // Each tile opens its screen through a private method that sends an analytics event first.
        songsCardRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSongsActivity();
            }
        });

        albumsCardRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAlbumsActivity();
            }
        });

        artistCardRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startArtistsActivity();
            }
        });

        playlistsCardRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlaylistActivity();
            }
        });

        sdCardRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSDCardActivity();
            }
        });

        recentCardRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecentActivity();
            }
        });

        // In search mode this is the close button: it restores the layout chosen by
        // layoutSelection and shows the now-playing bar, options button and banner. It hides the
        // keyboard, the input and the results, but it leaves searchTerm and the field text as they
        // were.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Library Activity")
                        .setAction("Button press")
                        .setLabel("Search button")
                        .build());

                if (layoutSelection == 1) {
                    toolbar.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.GONE);

                    libraryTilesHolder.setVisibility(View.VISIBLE);
                    libraryTitle.setVisibility(View.VISIBLE);
                } else if (layoutSelection == 2) {
                    toolbar.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);

                    libraryTilesHolder.setVisibility(View.GONE);
                    libraryTitle.setVisibility(View.GONE);
                }

                nowPlayingFragmentHolder.setVisibility(View.VISIBLE);
                optionsButtonHolder.setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.VISIBLE);

                isSearchVisible = false;

                // hide the keyboard
                View view = LibraryActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm
                            = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                searchText.setVisibility(View.INVISIBLE);

                searchButton.setVisibility(View.GONE);

                searchResultsHolder.setVisibility(View.GONE);

                if (theme.equals("whitteme")) {
                    ImageView imageView = (ImageView)findViewById(R.id.show_context_song_list_button_library);
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_vert_black));
                } else {
                    ImageView imageView = (ImageView)findViewById(R.id.show_context_song_list_button_library);
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_vert_white));
                }
            }
        });

        // Plays the tapped search result. It replaces the selected-songs table with the whole
        // result list, so the tapped position indexes the same song for the service, stores the
        // position, starts MusicService and opens NowPlayingActivity.
        songsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // hide the keyboard
                InputMethodManager imm
                        = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        searchText.getApplicationWindowToken(), 0);

                DatabaseHandler databaseHandler = new DatabaseHandler(LibraryActivity.this);
                // Deleting before adding leaves only the current results in the table; with 3
                // results and a tap at position 2, the third result becomes the playing song.
                databaseHandler.deleteAllSelectedSongs();
                databaseHandler.addSelectedSongs(listOfSongs);
                databaseHandler.addNowPlayDate(listOfSongs.get(position));
                databaseHandler.close();

                SharedPreferences sharedPreferences
                        = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Saved under musicservicesongposition, a different key from the
                // songpositionnowplaying key written by the receiver.
                editor.putInt("musicservicesongposition", position);
                editor.apply();

                // create an intent to inform the service that new song has been selected
                Intent i = new Intent(LibraryActivity.this, MusicService.class);
                // The PLAY_FROM_START action and the SONG extra are the command read by
                // MusicService, with the song at the tapped position.
                i.setAction("PLAY_FROM_START");
                i.putExtra("SONG", databaseHandler.getAllSelectedSongs().get(position));
                startService(i);

                Intent intent = new Intent(LibraryActivity.this, NowPlayingActivity.class);

                // These extras give NowPlayingActivity the position and tell it to show the
                // context list, treat the song as playing and use the regular back behaviour.
                intent.putExtra("SONG_POSITION", position);

                // you should show the contextOptionsHolder
                intent.putExtra("IS_LIST_VISIBLE", true);

                // song should be playing
                intent.putExtra("IS_SONG_PLAYING", true);

                intent.putExtra("REGULAR_GO_BACK", true);

                startActivity(intent);
            }
        });

        // Opens the album's songs by title; STARTED_FROM is set to Recent, the value
        // AlbumsSongsActivity receives for this path.
        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // hide the keyboard
                InputMethodManager imm
                        = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        searchText.getApplicationWindowToken(), 0);

                // open a new activity with album
                Intent i = new Intent(LibraryActivity.this, AlbumsSongsActivity.class);
                // albums.get(position) relies on the grid adapter having been built from the
                // current albums list in searchAll.
                i.putExtra("STARTED_FROM", "Recent");
                i.putExtra("ALBUMS_TITLE", albums.get(position).getTitle());
                startActivity(i);
            }
        });

        // Opens the artist's details by title, with an empty STARTED_FROM value.
        artistsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // hide the keyboard
                InputMethodManager imm
                        = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        searchText.getApplicationWindowToken(), 0);

                Intent i = new Intent(LibraryActivity.this, ArtistDetailsActivity.class);
                i.putExtra("STARTED_FROM", "");
                i.putExtra("ARTIST_TITLE", artists.get(position).getTitle());
                startActivity(i);
            }
        });

        // Registered once per onCreate; onDestroy unregisters the same receiver object.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("musicservicetonaowplaying"));

        // Rebuilds search mode after a saved-state restore, such as rotation, with the same steps
        // as the options search button, then reruns the search with the saved term.
        if (isSearchVisible) {
            toolbar.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);

            libraryTitle.setVisibility(View.GONE);

            optionsButtonHolder.setVisibility(View.GONE);
            nowPlayingFragmentHolder.setVisibility(View.GONE);
            contextSongListHolder.clearAnimation();
            contextSongListHolder.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);

            isSearchVisible = true;

            searchText.setVisibility(View.VISIBLE);
            searchText.setFocusableInTouchMode(true);
            searchText.requestFocus();

            // show keyboard
            imm.toggleSoftInputFromWindow(
                    searchText.getApplicationWindowToken(),
                    InputMethodManager.SHOW_FORCED, 0);

            searchButton.setVisibility(View.VISIBLE);

            if (theme.equals("whitteme"))
                searchButton.setImageDrawable(
                        getResources().getDrawable(R.mipmap.ic_close_search_black));
            else
                searchButton.setImageDrawable(
                        getResources().getDrawable(R.mipmap.ic_close_search_white));

            libraryTilesHolder.setVisibility(View.GONE);

            searchResultsHolder.setVisibility(View.VISIBLE);

            // For a null saved term nothing is searched, and the new instance's lists are still
            // empty.
            searchAll(searchTerm);
        }

        // In landscape all six tile titles are hidden and only the icons remain.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            songsTitle.setVisibility(View.GONE);
            albumsTitle.setVisibility(View.GONE);
            sdCardTitle.setVisibility(View.GONE);
            playlistTitle.setVisibility(View.GONE);
            artistTitle.setVisibility(View.GONE);
            recentTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the now-playing bar each time the activity becomes visible, which matters after
     * onStop has cleared its images.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // call singleton that updates the UI of the fragment
        Utils.getInstance().displayNowPlayingFragment(this);

        // The ad is requested only when Utils reports a network; otherwise the banner is hidden so
        // no empty slot shows.
        if (Utils.getInstance().isNetworkAvailable(this)) {
            mAdView.setVisibility(View.VISIBLE);

            // load the banner
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else
            mAdView.setVisibility(View.GONE);
    }

    /**
     * Clears both album-art bitmaps while the screen is not visible; onStart calls
     * displayNowPlayingFragment again before the activity is shown.
     */
    @Override
    protected void onStop() {
        super.onStop();

        getBlurredImage().setImageBitmap(null);
        getAlbumArtSmallImage().setImageBitmap(null);
    }

    /**
     * Rereads the theme, layout and transparency preferences on every resume, so changes made in
     * another activity apply on return without recreating this one.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Both the options panel and the context list start closed on each resume.
        optionsButtonsHolder.setVisibility(View.GONE);
        contextSongListHolder.clearAnimation();
        contextSongListHolder.setVisibility(View.GONE);

        // get the preferences
        SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(this);

        isUseTransparency = sharedPreferences.getBoolean("usetransparencyvalue", false);
        isBckImageBlurRemoved = sharedPreferences.getBoolean("removebckimageblurvalue", false);

        // get the theme preference
        theme = sharedPreferences.getString("apptheme", "pinktheme");

        // get which layout should be displayed
        layoutSelection = sharedPreferences.getInt("layoutselection", 2);

        // Same layout switch as in onCreate, driven by the value just reread.
        if (layoutSelection == 1) {
            toolbar.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);

            libraryTilesHolder.setVisibility(View.VISIBLE);
            libraryTitle.setVisibility(View.VISIBLE);
        } else if (layoutSelection == 2) {
            toolbar.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);

            libraryTilesHolder.setVisibility(View.GONE);
            libraryTitle.setVisibility(View.GONE);
        }

        // set the colors of the theme
        setTheme();

        // Same three-way background rule as in onCreate, using the reread flags.
        if (isUseTransparency) {
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
            if (isBckImageBlurRemoved)
                gradientBackground.setVisibility(View.GONE);
        }

        // When search mode is on it is rebuilt after the layout switch and setTheme, which could
        // otherwise have shown the tabs or tiles and reset the search icon.
        if (isSearchVisible) {
            toolbar.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);

            libraryTitle.setVisibility(View.GONE);

            nowPlayingFragmentHolder.setVisibility(View.GONE);
            contextSongListHolder.clearAnimation();
            contextSongListHolder.setVisibility(View.GONE);
            mAdView.setVisibility(View.GONE);

            isSearchVisible = true;

            searchText.setVisibility(View.VISIBLE);
            searchText.setFocusableInTouchMode(true);
            searchText.requestFocus();

            // show keyboard
            InputMethodManager imm
                    = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(
                    searchText.getApplicationWindowToken(),
                    InputMethodManager.SHOW_FORCED, 0);

            // Runs after setTheme, which set the plain search icon, so the close icon replaces it
            // here.
            if (theme.equals("whitteme"))
                searchButton.setImageDrawable(
                        getResources().getDrawable(R.mipmap.ic_close_search_black));
            else
                searchButton.setImageDrawable(
                        getResources().getDrawable(R.mipmap.ic_close_search_white));

            libraryTilesHolder.setVisibility(View.GONE);

            searchResultsHolder.setVisibility(View.VISIBLE);

            // Reruns the search with the last term, so the results reflect any database changes
            // made while the activity was paused.
            searchAll(searchTerm);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, so a destroyed or turned screen no
        // longer counts plays.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Sends the user to the home screen instead of finishing, so this activity stays in its task.
     * FLAG_ACTIVITY_NEW_TASK is set because the launch goes through the application context rather
     * than an activity.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MusicPlayer.getContext().startActivity(startMain);
    }

    /**
     * Stores only the search flag and term; the views are rebuilt from them in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save the state on rotation
        outState.putBoolean("isSearchVisible", isSearchVisible);
        outState.putString("searchTerm", searchTerm);
    }

    /**
     * Attaches the watcher after onCreate and after onRestoreInstanceState. The framework's
     * restore of the EditText text happens before this point, so that restore does not trigger a
     * search.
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
                libraryTilesHolder.setVisibility(View.GONE);
                libraryTitle.setVisibility(View.GONE);
                toolbar.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchTerm = s.toString();
                searchResultsHolder.setVisibility(View.VISIBLE);
                searchAll(s.toString());
            }
        });
    }

    /**
     * Sends an analytics event, then opens SongsActivity only if the database holds songs;
     * otherwise it shows the no-songs toast. The handler is closed on both paths.
     */
    private void startSongsActivity()
    {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Library Activity")
                .setAction("Button press")
                .setLabel("Start Song Activity")
                .build());

        // before we start activity check that we have some songs
        DatabaseHandler db = new DatabaseHandler(LibraryActivity.this);

        // check how many songs we have
        if (db.getNumberOfSongs() != 0) {
            // songs exist, we can start the SongActivity
            Intent intent = new Intent(LibraryActivity.this, SongsActivity.class);
            intent.putExtra("STARTED_FROM", "");
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.library_activity_no_songs, Toast.LENGTH_LONG).show();
        }

        // free the resources
        db.close();
    }

    /**
     * Same pattern for albums: it opens AlbumsActivity only when the album count is nonzero and
     * shows the no-albums toast otherwise.
     */
    private void startAlbumsActivity()
    {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Library Activity")
                .setAction("Button press")
                .setLabel("Start Albums Activity")
                .build());

        // before we start activity check that we have some albums
        DatabaseHandler db = new DatabaseHandler(LibraryActivity.this);

        // check how many albums we have
        if (db.getNumberOfAlbums() != 0) {
            // albums exist, we can start the AlbumsActivity
            Intent intent = new Intent(LibraryActivity.this, AlbumsActivity.class);
            intent.putExtra("STARTED_FROM", "");
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.library_activity_no_albums, Toast.LENGTH_LONG).show();
        }

        // free the resources
        db.close();
    }

    /**
     * Sends an analytics event, then opens ArtistsActivity or shows the no-artists toast depending
     * on the database count, closing the handler on both paths.
     */
    private void startArtistsActivity()
    {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Library Activity")
                .setAction("Button press")
                .setLabel("Start Artist Activity")
                .build());

        // before we start activity check that we have some albums
        DatabaseHandler db = new DatabaseHandler(LibraryActivity.this);

        // check how many albums we have
        if (db.getNumberOfAlbums() != 0) {
            // albums exist, we can start the ArtistActivity
            Intent intent = new Intent(LibraryActivity.this, ArtistsActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.library_activity_no_artists, Toast.LENGTH_LONG).show();
        }

        // free the resources
        db.close();
    }

    /**
     * Opens SDCardActivity with no database check and no extras.
     */
    private void startSDCardActivity()
    {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Library Activity")
                .setAction("Button press")
                .setLabel("Start SD Card Activity")
                .build());

        Intent intent = new Intent(LibraryActivity.this, SDCardActivity.class);
        startActivity(intent);
    }

    /**
     * Opens RecentActivity with no database check.
     */
    private void startRecentActivity()
    {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Library Activity")
                .setAction("Button press")
                .setLabel("Start Recent Activity")
                .build());

        Intent intent = new Intent(LibraryActivity.this, RecentActivity.class);
        startActivity(intent);
    }

    /**
     * Opens PlaylistActivity with an empty STARTED_FROM extra and no database check.
     */
    private void startPlaylistActivity()
    {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Library Activity")
                .setAction("Button press")
                .setLabel("Start Playlist Activity")
                .build());

        Intent intent = new Intent(LibraryActivity.this, PlaylistActivity.class);
        intent.putExtra("STARTED_FROM", "");
        startActivity(intent);
    }

    /**
     * Opens SettingsActivity; onResume rereads the preferences it can change.
     */
    private void startSettingsActivity()
    {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Library Activity")
                .setAction("Button press")
                .setLabel("Start Settings Activity")
                .build());

        Intent intent = new Intent(LibraryActivity.this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Sends an analytics event and opens SendEmailActivity.
     */
    private void emailUs()
    {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Library Activity")
                .setAction("Button press")
                .setLabel("Start Email Activity")
                .build());

        Intent intent = new Intent(LibraryActivity.this, SendEmailActivity.class);
        startActivity(intent);
    }

    /**
     * Opens a market-scheme search URI; the catch reports with a toast when startActivity fails,
     * for example when no installed app handles the URI.
     */
    private void openNewAppOnStore()
    {
        Uri uri = Uri.parse("market://search?q=pub:sampledev.sudoku");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Library Activity")
                    .setAction("Button press")
                    .setLabel("New App Banner pressed")
                    .build());

            startActivity(goToMarket);
        } catch (Exception e) {
            Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as openNewAppOnStore but with a different search query and analytics label; it is bound
     * to the more-apps button.
     */
    private void openMoreApps()
    {
        Uri uri = Uri.parse("market://search?q=pub:sampledev");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Library Activity")
                    .setAction("Button press")
                    .setLabel("More apps pressed")
                    .build());

            startActivity(goToMarket);
        } catch (Exception e) {
            Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
        }
    }

    // search the database and load the songs, albums & artists
    private void searchAll(String term)
    {
        // A null term changes nothing: the lists and adapters keep their previous contents.
        if (term != null) {
            // An empty term clears the lists in place, and the adapters built below then show
            // nothing.
            if (term.isEmpty()) {
                listOfSongs.clear();
                albums.clear();
                artists.clear();
            } else {
                DatabaseHandler db = new DatabaseHandler(LibraryActivity.this);

                // Each query returns a new list that replaces the field, so earlier adapters still
                // hold the old lists until they are replaced below.
                listOfSongs = db.getSongByNameOrPartOfName(term);
                albums = db.getAlbumsByName(term);
                artists = db.getArtistByNameOrPartOfName(term);

                db.close();
            }

            // Exactly one of the two views is shown. For a term with 0 artists and 3 albums, the
            // grid shows 3 albums; with 1 artist, the artists list shows and the albums stay
            // hidden.
            if (artists.size() == 0) {
                albumsGrid.setVisibility(View.VISIBLE);
                artistsList.setVisibility(View.GONE);

                albumsAdapter = new AlbumsRecentGridListAdapter(LibraryActivity.this, albums);
                albumsGrid.setAdapter(albumsAdapter);
            } else {
                // we have some artists
                albumsGrid.setVisibility(View.GONE);
                artistsList.setVisibility(View.VISIBLE);

                artistAdapter
                        = new ArtistSearchResultListAdapter(LibraryActivity.this, artists);
                artistsList.setAdapter(artistAdapter);
            }
            // The song adapter is rebuilt on every non-null search, whichever of the two views was
            // chosen above.
            songAdapter = new RecentSongListAdapter(LibraryActivity.this, listOfSongs);
            songsList.setAdapter(songAdapter);
        }
    }

    /**
     * Pager adapter that keeps its fragments and titles in two parallel lists, so index i gives
     * both the page fragment and its tab title.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The order of addFragment calls is the tab order; getItem and getPageTitle read these
         * lists by the same index.
         */
        private final List<Fragment> mFragmentList
                = new ArrayList<>();
        private final List<String> mFragmentTitleList
                = new ArrayList<>();
        /**
         * Fragment the pager last reported as primary; null until setPrimaryItem first runs.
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
            // Reference comparison; the cast assumes the pager hands back one of the Fragment
            // objects this adapter supplied.
            if (getCurrentFragment() != object)
                mCurrentFragment = (Fragment) object;

            // The superclass call is still needed, since FragmentPagerAdapter updates fragment
            // menu and visibility hints there.
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Indices come from the pager, within 0 to getCount minus 1.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Must be called before viewPager.setAdapter; adding later would change getCount without
         * any notifyDataSetChanged.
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

    /**
     * Builds the adapter with six pages in this order: songs, albums, artists, SD card, playlists,
     * recent; titles come from string resources.
     */
    private void setupViewPager(ViewPager viewPager, FragmentSongs songsFra,
                                FragmentAlbums albumsFra, FragmentArtist artistFra,
                                FragmentSDCard sdCardFra, FragmentPlaylists playlistsFra,
                                FragmentRecent recentFra) {

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // add songs fragment
        adapter.addFragment(songsFra,
                getResources().getString(R.string.library_activity_songs));
        // add albums fragment
        adapter.addFragment(albumsFra,
                getResources().getString(R.string.library_activity_albums));
        // add artists fragment
        adapter.addFragment(artistFra,
                getResources().getString(R.string.library_activity_artists));
        // add SD card fragment
        adapter.addFragment(sdCardFra,
                getResources().getString(R.string.library_activity_sd_card));
        // add playlist fragment
        adapter.addFragment(playlistsFra,
                getResources().getString(R.string.library_activity_playlists));
        // add recent fragment
        adapter.addFragment(recentFra,
                getResources().getString(R.string.library_activity_recent));

        // Setting the adapter creates the first pages; setCurrentItem(0) opens on the songs tab.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Applies white text and icons to everything first, then the theme switch sets backgrounds;
     * only whitteme overrides the text and icons back to black. An unknown theme value keeps the
     * white defaults and leaves the backgrounds as they were.
     */
    private void setTheme() {
        // set correct color
        songsTitle.setTextColor(getResources().getColor(R.color.white_color));
        albumsTitle.setTextColor(getResources().getColor(R.color.white_color));
        artistTitle.setTextColor(getResources().getColor(R.color.white_color));
        playlistTitle.setTextColor(getResources().getColor(R.color.white_color));
        sdCardTitle.setTextColor(getResources().getColor(R.color.white_color));
        recentTitle.setTextColor(getResources().getColor(R.color.white_color));
        libraryTitle.setTextColor(getResources().getColor(R.color.white_color));
        songTitle.setTextColor(getResources().getColor(R.color.white_color));

        songsIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_songs_icon_selector));
        albumsIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_albums_icon_selector));
        artistIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_artists_icon_selector));
        playlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_playlists_icon_selector));
        sdCardIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_sd_card_icon_selector));
        recentIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_recent_icon_selector));

        searchText.setTextColor(getResources().getColor(R.color.white_color));

        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));

        optionsSearchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));

        showHideButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_vert_white));

        emailButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_email_white));

        moreAppsButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_apps_white));

        settingsButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_settings_white));

        fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_white));

        fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_white));

        // Each case sets the gradient, the options and now-playing containers, the search field,
        // the context list, both options holders, the main layout and, in most cases, the
        // album-art background.
        switch (theme) {
            case "bluegraytheme":
                // set the color of the gradient
                gradientBackground.setBackground(
                        getResources().getDrawable(R.drawable.gradient_background));

                optionsHolder.setBackgroundColor(getResources().getColor(
                        R.color.blue_gray_material_900_30_present));

                nowPlayingFragmentHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.now_play_fragment_costumization));

                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization));

                contextSongListHolder.setBackgroundColor(
                        getResources().getColor(R.color.blue_gray_material_900_50_present));

                optionsButtonHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.options_button_costumization_blue_gray));

                optionsButtonsHolder.setBackgroundColor(
                        getResources().getColor(R.color.blue_gray_material_900));

                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));

                albumArtSmallImage.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800_50_present));
                break;
            case "pinktheme":
                // set the color of the gradient
                gradientBackground.setBackground(
                        getResources().getDrawable(R.drawable.pink_gradient_background));

                optionsHolder.setBackgroundColor(getResources().getColor(
                        R.color.pink_material_900_30_precent));

                nowPlayingFragmentHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.now_play_fragment_costumization_pink));

                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_pink));

                contextSongListHolder.setBackgroundColor(
                        getResources().getColor(R.color.pink_material_900_50_precent));

                optionsButtonHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.options_button_costumization_pink));

                optionsButtonsHolder.setBackgroundColor(
                        getResources().getColor(R.color.pink_material_900));

                mainLayout.setBackgroundColor(getResources().getColor(R.color.pink_material_800));

                albumArtSmallImage.setBackgroundColor(getResources().getColor(R.color.pink_material_800_50_precent));
                break;
            case "bluepinktheme":
                // set the color of the gradient
                gradientBackground.setBackground(
                        getResources().getDrawable(R.drawable.blue_gradient_background));

                optionsHolder.setBackgroundColor(getResources().getColor(
                        R.color.blue_material_900_30_precent));

                nowPlayingFragmentHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.now_play_fragment_costumization_blue));

                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_blue));

                contextSongListHolder.setBackgroundColor(
                        getResources().getColor(R.color.blue_material_900_50_precent));

                optionsButtonHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.options_button_costumization_blue));

                optionsButtonsHolder.setBackgroundColor(
                        getResources().getColor(R.color.blue_material_900));

                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_material_800));

                albumArtSmallImage.setBackgroundColor(getResources().getColor(R.color.blue_material_800_50_precent));
                break;
            case "graytheme":
                // set the color of the gradient
                gradientBackground.setBackground(
                        getResources().getDrawable(R.drawable.gray_gradient_background));

                optionsHolder.setBackgroundColor(getResources().getColor(
                        R.color.gray_material_900_30_present));

                nowPlayingFragmentHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.now_play_fragment_costumization_gray));

                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_gray));

                contextSongListHolder.setBackgroundColor(
                        getResources().getColor(R.color.gray_material_900_50_present));

                optionsButtonHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.options_button_costumization_gray));

                optionsButtonsHolder.setBackgroundColor(
                        getResources().getColor(R.color.gray_material_900));

                mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_material_800));

                albumArtSmallImage.setBackgroundColor(getResources().getColor(R.color.gray_material_800_50_present));
                break;
            case "tealtheme":
                // set the color of the gradient
                gradientBackground.setBackground(
                        getResources().getDrawable(R.drawable.teal_gradient_background));

                optionsHolder.setBackgroundColor(getResources().getColor(
                        R.color.teal_material_900_30_precent));

                nowPlayingFragmentHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.now_play_fragment_costumization_teal));

                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_teal));

                contextSongListHolder.setBackgroundColor(
                        getResources().getColor(R.color.teal_material_900_transparent));

                optionsButtonHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.options_button_costumization_teal));

                optionsButtonsHolder.setBackgroundColor(
                        getResources().getColor(R.color.teal_material_900));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.teal_material_800_50_precent));
                break;
            case "redtheme":
                // set the color of the gradient
                gradientBackground.setBackground(
                        getResources().getDrawable(R.drawable.red_gradient_background));

                optionsHolder.setBackgroundColor(getResources().getColor(
                        R.color.red_material_900_30_present));

                nowPlayingFragmentHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.now_play_fragment_costumization_red));

                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_red));

                contextSongListHolder.setBackgroundColor(
                        getResources().getColor(R.color.red_material_900_50_present));

                optionsButtonHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.options_button_costumization_red));

                optionsButtonsHolder.setBackgroundColor(
                        getResources().getColor(R.color.red_material_900));

                mainLayout.setBackgroundColor(getResources().getColor(R.color.red_material_800));

                albumArtSmallImage.setBackgroundColor(getResources().getColor(R.color.red_material_800_50_present));
                break;
            case "purpletheme":
                // set the color of the gradient
                gradientBackground.setBackground(
                        getResources().getDrawable(R.drawable.purple_gradient_background));

                optionsHolder.setBackgroundColor(getResources().getColor(
                        R.color.purple_material_900_30_present));

                nowPlayingFragmentHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.now_play_fragment_costumization_purple));

                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_purple));

                contextSongListHolder.setBackgroundColor(
                        getResources().getColor(R.color.purple_material_900_50_present));

                optionsButtonHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.options_button_costumization_purple));

                optionsButtonsHolder.setBackgroundColor(
                        getResources().getColor(R.color.purple_material_900));

                mainLayout.setBackgroundColor(getResources().getColor(R.color.purple_material_800));

                albumArtSmallImage.setBackgroundColor(getResources().getColor(R.color.purple_material_800_50_present));
                break;
            case "greentheme":
                // set the color of the gradient
                gradientBackground.setBackground(
                        getResources().getDrawable(R.drawable.green_gradient_background));

                optionsHolder.setBackgroundColor(getResources().getColor(
                        R.color.green_material_900_30_present));

                nowPlayingFragmentHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.now_play_fragment_costumization_green));

                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_green));

                contextSongListHolder.setBackgroundColor(
                        getResources().getColor(R.color.green_material_900_50_present));

                optionsButtonHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.options_button_costumization_green));

                optionsButtonsHolder.setBackgroundColor(
                        getResources().getColor(R.color.green_material_900));

                mainLayout.setBackgroundColor(getResources().getColor(R.color.green_material_800));

                albumArtSmallImage.setBackgroundColor(getResources().getColor(R.color.green_material_800_50_present));
                break;
            case "limetheme":
                // set the color of the gradient
                gradientBackground.setBackground(
                        getResources().getDrawable(R.drawable.lime_gradient_background));

                optionsHolder.setBackgroundColor(getResources().getColor(
                        R.color.lime_material_900_30_present));

                nowPlayingFragmentHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.now_play_fragment_costumization_lime));

                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_lime));

                contextSongListHolder.setBackgroundColor(
                        getResources().getColor(R.color.lime_material_900_50_present));

                optionsButtonHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.options_button_costumization_lime));

                optionsButtonsHolder.setBackgroundColor(
                        getResources().getColor(R.color.lime_material_900));

                mainLayout.setBackgroundColor(getResources().getColor(R.color.lime_material_800));

                albumArtSmallImage.setBackgroundColor(getResources().getColor(R.color.lime_material_800_50_present));
                break;
            case "yellowtheme":
                // set the color of the gradient
                gradientBackground.setBackground(
                        getResources().getDrawable(R.drawable.yellow_gradient_background));

                optionsHolder.setBackgroundColor(getResources().getColor(
                        R.color.yellow_material_900_30_present));

                nowPlayingFragmentHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.now_play_fragment_costumization_yellow));

                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_yellow));

                contextSongListHolder.setBackgroundColor(
                        getResources().getColor(R.color.yellow_material_900_50_present));

                optionsButtonHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.options_button_costumization_yellow));

                optionsButtonsHolder.setBackgroundColor(
                        getResources().getColor(R.color.yellow_material_900));

                mainLayout.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));

                albumArtSmallImage.setBackgroundColor(getResources().getColor(R.color.yellow_material_800_50_present));
                break;
            // blacktheme gives the now-playing holder a plain colour instead of a customized
            // drawable.
            case "blacktheme":
                // set the color of the gradient
                gradientBackground.setBackground(
                        getResources().getDrawable(R.drawable.black_gradient_background));

                optionsHolder.setBackgroundColor(getResources().getColor(
                        R.color.black_lighter));

                nowPlayingFragmentHolder.setBackgroundColor(
                        getResources().getColor(R.color.black_lighter));

                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_black));

                contextSongListHolder.setBackgroundColor(
                        getResources().getColor(R.color.black_color_50_precent));

                optionsButtonHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.options_button_costumization_black));

                optionsButtonsHolder.setBackgroundColor(
                        getResources().getColor(R.color.black_color));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.black_color));

                albumArtSmallImage.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                break;
            // whitteme is the only case that, after its backgrounds, switches titles, icons and
            // search text to black so they show on the light background.
            case "whitteme":
                // set the color of the gradient
                gradientBackground.setBackground(
                        getResources().getDrawable(R.drawable.white_gradient_background));

                optionsHolder.setBackgroundColor(getResources().getColor(
                        R.color.white_darker));

                nowPlayingFragmentHolder.setBackgroundColor(
                        getResources().getColor(R.color.white_darker));

                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_white));

                contextSongListHolder.setBackgroundColor(
                        getResources().getColor(R.color.white_color_50_present));

                optionsButtonHolder.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.options_button_costumization_white));

                optionsButtonsHolder.setBackgroundColor(
                        getResources().getColor(R.color.white_color));

                mainLayout.setBackgroundColor(getResources().getColor(R.color.white_color));

                albumArtSmallImage.setBackgroundColor(getResources().getColor(R.color.white_darker));

                // set correct color
                songsTitle.setTextColor(getResources().getColor(R.color.black_color));
                albumsTitle.setTextColor(getResources().getColor(R.color.black_color));
                artistTitle.setTextColor(getResources().getColor(R.color.black_color));
                playlistTitle.setTextColor(getResources().getColor(R.color.black_color));
                sdCardTitle.setTextColor(getResources().getColor(R.color.black_color));
                recentTitle.setTextColor(getResources().getColor(R.color.black_color));
                libraryTitle.setTextColor(getResources().getColor(R.color.black_color));
                songTitle.setTextColor(getResources().getColor(R.color.black_color));

                songsIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_songs_icon_selector_black));
                albumsIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_albums_icon_selector_black));
                artistIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_artists_icon_selector_black));
                playlistIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_playlists_icon_selector_black));
                sdCardIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_sd_card_icon_selector_black));
                recentIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_recent_icon_selector_black));

                searchText.setTextColor(getResources().getColor(R.color.black_color));

                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));

                optionsSearchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));

                showHideButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_vert_black));

                settingsButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_settings_black));

                emailButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_email_black));

                moreAppsButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_apps_black));

                fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_black));

                fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_black));
                break;
        }
    }

    /**
     * Shows the rate dialog only when rateCount is exactly 10; 100 and every other value do
     * nothing. This class only reads the count, so whatever changes it lies outside this file.
     */
    private void checkRating(int rateCount) {

        if (rateCount == 100) {
            // do nothing
        } else if (rateCount == 10) {
            // ShowDialog
            RateAppDialog dialog = new RateAppDialog(this);
            dialog.show();
        }
    }
}
