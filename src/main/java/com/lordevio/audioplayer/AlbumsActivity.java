/*
 * Shows the library's albums in a grid loaded through DatabaseHandler, with a sort popup, a search
 * mode and a now-playing bar whose views are passed to MyActivity through the overridden getters.
 * onCreate looks up the views and applies the colour theme. It then resolves startedFrom and
 * sortMode from saved state, the launching intent or default preferences, and fills the grid from
 * either the saved search term or a sorted full list. Every path that reloads albums (sortAlbums,
 * searchAlbums, closing search) replaces the albums list and the adapter together, so a grid
 * position always indexes the album it shows. Search mode is the single flag isSearchVisible,
 * which onCreate, onResume and the two search buttons turn into one fixed set of view
 * visibilities, while a local broadcast receiver, live from onCreate to onDestroy, records each
 * newly playing song.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.abstractclasses.MyActivity;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.AlbumsGridListAdapter;
import com.nortatro.model.AlbumModel;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;

import java.util.ArrayList;

/**
 * Overrides MyActivity's view and flag getters, so code typed against MyActivity can reach this
 * layout's now-playing bar and background views.
 */
public class AlbumsActivity extends MyActivity {

    private RelativeLayout mainLayout;
    private RelativeLayout optionsHolder;
    private RelativeLayout backHolderRelativeLayout;
    private LinearLayout gradientBackground;
    private ImageView searchButton;
    private EditText searchText;
    private ImageView blurredImage;
    private ImageView sortButton;
    private ImageView contextSearchButton;
    private TextView activityTitle;
    private GridView grid;
    /**
     * Backing list of the grid. Every reload assigns a new list here and builds a fresh adapter
     * from it, and the item click handler indexes it by grid position.
     */
    private ArrayList<AlbumModel> albums;
    /**
     * Theme name from the "apptheme" preference, default "pinktheme". It is compared against the
     * literal names in setTheme and in every search icon choice, where only "whitteme" gets dark
     * icons.
     */
    private String theme;
    /**
     * True while the search field is shown. It is saved under "isSearchVisible" and replayed in
     * both onCreate and onResume.
     */
    private boolean isSearchVisible = false;
    /**
     * Looked up with the same id as contextSongListHolder, so both fields refer to one overlay
     * view.
     */
    private RelativeLayout optionsBlurredBackground;
    private RelativeLayout optionsButtonHolder;
    private RelativeLayout moreButtonHolder;
    private AdView mAdView;
    private PopupMenu popup;
    private ImageView albumArtSmallImage;
    private ImageView showHideButton;
    private TextView songTitle;
    private TextView songArtist;
    private ImageView playPauseButton;
    private RelativeLayout contextSongListHolder;
    private LinearLayout nowPlayingFragmentHolder;
    private ImageView fastBackwardButton;
    private ImageView fastForwardButton;
    /**
     * When true, the blurred art and gradient are hidden. It is read in onCreate and read again in
     * onResume.
     */
    private boolean isUseTransparency;
    /**
     * Where the screen was opened from. It comes from the "STARTED_FROM" extra or, failing that,
     * the "albumssongsstartedfrom" preference, and writeToSharedPreferences writes it back.
     */
    private String startedFrom = null;
    /**
     * Holds "albumssortmodebytitle", "albumssortmodebyartist" or another value such as the empty
     * preference default, which sortAlbums treats as leaving the order unchanged.
     */
    private String sortMode = null;
    private AlbumsGridListAdapter adapter;
    /**
     * Last text typed in the search field. It stays null until the text watcher first fires, and
     * searchAlbums ignores null.
     */
    private String searchTerm;
    private Tracker mTracker;
    /**
     * Read only in onCreate. When true, the gradient stays hidden even when transparency is off.
     */
    private boolean isBckImageBlurRemoved;


    /**
     * Each override returns a field assigned in onCreate, so the view getters return null if
     * called before the lookups there have run.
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
    public RelativeLayout getContextOptionsHolder() {
        return contextSongListHolder;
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
     * Reflects the value last read from preferences in onCreate or onResume.
     */
    @Override
    public boolean getIsUseTransparency() {
        return isUseTransparency;
    }

    @Override
    public RelativeLayout getOptionsButtonHolder() {
        // Returns the overlay that onCreate also stores as contextSongListHolder, since both
        // fields are found by the same view id.
        return optionsBlurredBackground;
    }

    @Override
    public boolean getIsBckImageBlurRemoved() {
        return isBckImageBlurRemoved;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albums_activity);

        // Reports a screen view to the Analytics tracker held by the application object.
        MusicPlayer application = (MusicPlayer) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Albums Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The keep-screen-on flag is read and applied only here, so changing it takes effect only
        // when the activity is recreated.
        boolean isAwakeGeneral = pref.getBoolean("awakegeneral",false);
        isUseTransparency = pref.getBoolean("usetransparencyvalue", false);
        isBckImageBlurRemoved = pref.getBoolean("removebckimageblurvalue",false);

        // An unknown theme value matches no case in setTheme's switch and keeps only the white
        // base styling.
        theme = pref.getString("apptheme", "pinktheme");

        if(isAwakeGeneral){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        fastForwardButton = (ImageView) findViewById(R.id.fast_forward_button_albums);
        fastBackwardButton = (ImageView) findViewById(R.id.fast_rewind_button_albums);

        sortButton = (ImageView) findViewById(R.id.sort_button_albums);
        // Each tap builds a fresh popup from sort_albums_menu. Choosing an entry sets sortMode and
        // reloads through sortAlbums, which also saves the choice.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup = new PopupMenu(AlbumsActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.sort_albums_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.sort_by_title_albums_menu:
                                sortMode = "albumsortmodebytitle";
                                sortAlbums();
                                return true;
                            case R.id.sort_by_artist_albums_menu:
                                sortMode = "albumsortmodebyartist";
                                sortAlbums();
                                return true;
                        }
                        // Any other menu id is reported as not handled.
                        return false;
                    }
                });
                popup.show();
            }
        });

        contextSearchButton = (ImageView) findViewById(R.id.search_button_albums);
        // Enters search mode. It hides the now-playing bar, back button, options overlay, more
        // button and ad, shows and focuses the field, forces the keyboard up and swaps in a close
        // icon.
        contextSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowPlayingFragmentHolder.setVisibility(View.GONE);
                backHolderRelativeLayout.setVisibility(View.GONE);
                optionsBlurredBackground.clearAnimation();
                optionsBlurredBackground.setVisibility(View.GONE);
                moreButtonHolder.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);
                isSearchVisible = true;
                searchText.setVisibility(View.VISIBLE);
                searchText.setFocusableInTouchMode(true);
                searchText.requestFocus();
                searchButton.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

                // Only the white theme uses dark icons; every other theme gets the white close
                // icon.
                if(theme.equals("whitteme")){
                    searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_black));
                }else{
                    searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_white));
                }

                // Reapplies the last term. If nothing was typed yet, searchTerm is null and the
                // grid keeps its current list; if the field was last cleared, the grid empties.
                searchAlbums(searchTerm);
            }
        });

        // These lookups must come before setTheme and before the search-mode block below, both of
        // which dereference these views.
        optionsBlurredBackground = (RelativeLayout) findViewById(R.id.context_song_list_holder_albums_activity);
        optionsButtonHolder = (RelativeLayout) findViewById(R.id.options_buttons_holder_albums);
        moreButtonHolder = (RelativeLayout) findViewById(R.id.options_button_holder_albums);
        albumArtSmallImage = (ImageView) findViewById(R.id.album_art_albums);
        showHideButton = (ImageView) findViewById(R.id.show_context_song_list_button_albums_activity);
        songTitle = (TextView) findViewById(R.id.song_title_albums);
        songArtist = (TextView) findViewById(R.id.song_artist_albums);
        playPauseButton = (ImageView) findViewById(R.id.play_pause_button_albums);
        optionsHolder =  (RelativeLayout) findViewById(R.id.options_holder_albums_activity);

        mAdView = (AdView) findViewById(R.id.adView_albums_activity);
        contextSongListHolder = (RelativeLayout) findViewById(R.id.context_song_list_holder_albums_activity);
        contextSongListHolder.setVisibility(View.GONE);
        // The overlay starts hidden, and tapping it dismisses it. Any running animation is cleared
        // first so it stops before the view is hidden.
        contextSongListHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contextSongListHolder.clearAnimation();
                contextSongListHolder.setVisibility(View.GONE);
            }
        });

        mainLayout = (RelativeLayout) findViewById(R.id.main_layout_albums_activity);
        gradientBackground = (LinearLayout) findViewById(R.id.gradient_background_albums_activity);

        searchButton = (ImageView) findViewById(R.id.search_button_albums_activity);
        searchButton.setVisibility(View.GONE);//set the value of search button to gone;
        searchText = (EditText) findViewById(R.id.search_input_albums_activity);
        // INVISIBLE rather than GONE keeps the field's space in the layout while it is hidden.
        searchText.setVisibility(View.INVISIBLE);

        nowPlayingFragmentHolder = (LinearLayout) findViewById(R.id.fragment_container_albums);

        backHolderRelativeLayout = (RelativeLayout) findViewById(R.id.back_button_albums_activity);
        // Routes through onBackPressed so startedFrom and sortMode are written before the activity
        // finishes.
        backHolderRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        blurredImage = (ImageView) findViewById(R.id.blurred_album_art_albums_activity);

        activityTitle = (TextView) findViewById(R.id.title_album_activity);
        activityTitle.setTypeface(Utils.getInstance().getFont());

        grid = (GridView) findViewById(R.id.albums_grid_view_albums_activity);
        grid.setVisibility(View.VISIBLE);

        // Hides a keyboard that was shown implicitly, for example by initial focus.
        // HIDE_IMPLICIT_ONLY leaves a forced keyboard alone.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Starts empty so that on the search-restore path the grid has a list that searchAlbums
        // can clear or replace.
        albums = new ArrayList<>();

        // setTheme needs every view lookup above and resets the search button to a search icon, so
        // search-mode code that runs later sets the close icon again.
        setTheme();
        // Transparency hides both background layers. Without it, the blurred art shows, and the
        // gradient shows unless background blur removal is on.
        if (isUseTransparency) {
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
            if(isBckImageBlurRemoved){
                gradientBackground.setVisibility(View.GONE);
            }
        }

        // Saved state takes precedence over the intent and preferences, so a rotation keeps the
        // sort order, search flag and search term as they were.
        if (savedInstanceState != null) {
            startedFrom = savedInstanceState.getString("started_from");
            sortMode = savedInstanceState.getString("sort_mode");
            isSearchVisible = savedInstanceState.getBoolean("isSearchVisible");
            searchTerm = savedInstanceState.getString("searchTerm");
        } else {
            if(getIntent() != null && getIntent().getExtras() != null){
                startedFrom = getIntent().getExtras().getString("STARTED_FROM");
            }
            // Fallback for launches without the extra. The empty-string default keeps startedFrom
            // non-null here.
            if(startedFrom == null){
                startedFrom = PreferenceManager.getDefaultSharedPreferences(this).getString("albumssongsstartedfrom", "");
            }
            // The sort mode is never taken from the intent. With no stored value it is the empty
            // string, which sortAlbums leaves unsorted.
            sortMode = PreferenceManager.getDefaultSharedPreferences(this).getString("albumssortmode", "");
        }
        // Persists the resolved values at once, so a later launch without extras falls back to
        // them.
        writeToSharedPreferences();

        // Restoring search mode skips the full load, and the grid is filled only by searchAlbums.
        // With a null term no adapter is attached and the grid stays empty until the user types.
        if (isSearchVisible) {
            nowPlayingFragmentHolder.setVisibility(View.GONE);
            backHolderRelativeLayout.setVisibility(View.GONE);
            optionsBlurredBackground.clearAnimation();
            optionsBlurredBackground.setVisibility(View.GONE);
            moreButtonHolder.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.GONE);
            isSearchVisible = true;
            searchText.setVisibility(View.VISIBLE);
            searchText.setFocusableInTouchMode(true);
            searchText.requestFocus();

            imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

            if(theme.equals("whitteme")){
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_black));
            }else{
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_white));
            }

            searchAlbums(searchTerm);
        }
        else {
            // Normal path: load every album, then let sortAlbums reorder them and attach the
            // adapter. The adapter built here is replaced inside sortAlbums.
            DatabaseHandler db = new DatabaseHandler(this);
            albums = db.getAllAlbums();
            db.close();
            adapter = new AlbumsGridListAdapter(this, albums);
            sortAlbums();
        }

        // Opens AlbumsSongsActivity for the tapped album, passing its title and "Albums" as the
        // origin. When search is open, the keyboard is hidden first.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSearchVisible) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), 0);
                }

                Intent intent = new Intent(AlbumsActivity.this, AlbumsSongsActivity.class);
                intent.putExtra("STARTED_FROM","Albums");
                // Relies on albums being the list the current adapter was built from, so position
                // selects the album that was tapped.
                intent.putExtra("ALBUMS_TITLE",albums.get(position).getTitle());
                startActivity(intent);
            }
        });

        // Toggles search mode. The same button closes search when it is open and opens it
        // otherwise.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSearchVisible) {

                    // Leaving search restores the bars and the ad, hides the field and shows the
                    // plain search icon. searchTerm is not reset, so reopening through
                    // contextSearchButton filters by the old term again.
                    nowPlayingFragmentHolder.setVisibility(View.VISIBLE);
                    backHolderRelativeLayout.setVisibility(View.VISIBLE);
                    moreButtonHolder.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.GONE);
                    isSearchVisible = false;
                    searchText.setVisibility(View.INVISIBLE);

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), 0);

                    if(theme.equals("whitteme")){
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));
                    }else{
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));
                    }

                    // Drops any filtered results and reloads the full album list, ordered by the
                    // current sortMode.
                    DatabaseHandler db = new DatabaseHandler(AlbumsActivity.this);
                    albums = db.getAllAlbums();
                    db.close();
                    adapter = new AlbumsGridListAdapter(AlbumsActivity.this, albums);
                    grid = (GridView) findViewById(R.id.albums_grid_view_albums_activity);
                    sortAlbums();
                    grid.setAdapter(adapter);
                } else {
                    // Same steps as contextSearchButton's handler, except that it does not rerun
                    // the previous search, so the grid keeps the full list until the user types.
                    nowPlayingFragmentHolder.setVisibility(View.GONE);
                    backHolderRelativeLayout.setVisibility(View.GONE);
                    optionsBlurredBackground.clearAnimation();
                    optionsBlurredBackground.setVisibility(View.GONE);
                    moreButtonHolder.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                    mAdView.setVisibility(View.GONE);
                    isSearchVisible = true;
                    searchText.setVisibility(View.VISIBLE);
                    searchText.setFocusableInTouchMode(true);
                    searchText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

                    if(theme.equals("whitteme")){
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_black));
                    }else{
                        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_white));
                    }
                }
            }
        });

        // Registered here and removed in onDestroy, so broadcasts still arrive while this activity
        // is stopped behind AlbumsSongsActivity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("musicservicetonaowplaying"));
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Redraws the now-playing bar each time the activity becomes visible, after onStop cleared
        // its images.
        Utils.getInstance().displayNowPlayingFragment(this);

        // Check if the user has an access to the internet
        // and decide if the advertisement could be displayed
        if(Utils.getInstance().isNetworkAvailable(this)){
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }else{
            // With no network, the ad view is removed from the layout rather than left blank.
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the bitmap references while the screen is hidden. onStart calls
        // displayNowPlayingFragment again when the activity returns.
        getBlurredImage().setImageBitmap(null);
        getAlbumArtSmallImage().setImageBitmap(null);
    }

    @Override
    public void onBackPressed() {
        // Saves startedFrom and sortMode before leaving, whether through the system back key or
        // the on-screen back holder.
        writeToSharedPreferences();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads in its restore branch.
        outState.putString("sort_mode", sortMode);
        outState.putString("started_from",startedFrom);
        outState.putBoolean("isSearchVisible",isSearchVisible);
        outState.putString("searchTerm",searchTerm);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Only transparency and theme are re-read on resume. isBckImageBlurRemoved and the
        // keep-screen-on flag keep the values read in onCreate until the activity is recreated.
        isUseTransparency = pref.getBoolean("usetransparencyvalue", false);

        // A theme changed in settings takes effect on return because setTheme runs again here.
        theme = pref.getString("apptheme", "pinktheme");

        setTheme();
        if (isUseTransparency) {
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
            if(isBckImageBlurRemoved){
                gradientBackground.setVisibility(View.GONE);
            }
        }

        // Hides an implicitly shown keyboard. A forced keyboard from search mode is then shown
        // again by the block below when search is open.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        Utils.getInstance().displayNowPlayingFragment(this);

        // onResume runs after onCreate on every start, so restored search mode is also applied
        // here. Because setTheme above reset the search icon, the close icon is chosen again
        // below.
        if (isSearchVisible) {
            nowPlayingFragmentHolder.setVisibility(View.GONE);
            backHolderRelativeLayout.setVisibility(View.GONE);
            optionsBlurredBackground.clearAnimation();
            optionsBlurredBackground.setVisibility(View.GONE);
            moreButtonHolder.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.GONE);
            isSearchVisible = true;
            searchText.setVisibility(View.VISIBLE);
            searchText.setFocusableInTouchMode(true);
            searchText.requestFocus();

            imm.toggleSoftInputFromWindow(searchText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

            if(theme.equals("whitteme")){
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_black));
            }else{
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_close_search_white));
            }

            // Refilters by the stored term, so the grid matches the field after returning from
            // another screen.
            searchAlbums(searchTerm);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Attached after onCreate has finished its view setup. From then on, each edit to the
        // field triggers a fresh search.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the text so onSaveInstanceState can keep it, then requeries at once.
                // Clearing the field empties the grid rather than showing all albums.
                searchTerm = s.toString();
                searchAlbums(s.toString());
            }
        });
    }

    /**
     * Reloads albums in the order named by sortMode, builds a new adapter for the grid, then
     * persists sortMode. The options overlay is hidden first, so picking a sort order
     * also dismisses it.
     */
    public void sortAlbums() {
        optionsBlurredBackground.clearAnimation();
        optionsBlurredBackground.setVisibility(View.GONE);
        DatabaseHandler db = new DatabaseHandler(this);
        // For example, "albumsortmodebyartist" replaces albums with db.getAlbumsSortedBy on that
        // same key. Any other value, such as the empty preference default, falls to default and
        // keeps whatever albums already holds, such as the list onCreate just loaded.
        switch (sortMode) {
            case "albumsortmodebytitle":
                albums = db.getAlbumsSortedBy("albumsortmodebytitle");
                break;
            case "albumsortmodebyartist":
                albums = db.getAlbumsSortedBy("albumsortmodebyartist");
                break;
            default:
                break;
        }
        db.close();
        // A new adapter is attached each time instead of notifying the old one, which keeps
        // adapter and albums in step for the click handler.
        adapter = new AlbumsGridListAdapter(this, albums);
        grid.setAdapter(adapter);
        // Saving here makes the chosen order survive restarts through the "albumssortmode"
        // preference.
        writeToSharedPreferences();
    }

    /**
     * Writes startedFrom and sortMode under the keys onCreate falls back to. apply() queues the
     * write without waiting for it to finish.
     */
    private void writeToSharedPreferences() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("albumssongsstartedfrom",startedFrom);
        editor.putString("albumssortmode", sortMode);
        editor.apply();
    }

    /**
     * Filters the grid by input. Null leaves everything untouched, empty clears the current list,
     * and any other text goes to getAlbumsBySearchTerm. For example, typing "ab" and then deleting
     * both characters ends with an empty grid, not the full list.
     */
    private void searchAlbums(String input) {
        if(input == null){
            return;
        }
        if (input.isEmpty()) {
            // clear() empties the existing list object in place, which may still be the list the
            // previous adapter holds.
            albums.clear();
        } else {
            DatabaseHandler db = new DatabaseHandler(this);
            albums = db.getAlbumsBySearchTerm(input);
            db.close();
        }
        // The grid always gets an adapter over the current albums, even when it is empty.
        adapter = new AlbumsGridListAdapter(this, albums);
        grid.setAdapter(adapter);
    }

    private void setTheme() {
        // Set the textcolor of the textviews in the now playing fragment and of the context
        // option list.
        songTitle.setTextColor(getResources().getColor(R.color.white_color));
        // These base colours and icons apply to every theme, and only the "whitteme" case
        // overrides them, so the switch must stay after this block.
        activityTitle.setTextColor(getResources().getColor(R.color.white_color));
        searchText.setTextColor(getResources().getColor(R.color.white_color));
        searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));
        showHideButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_vert_white));
        sortButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sort_white));
        contextSearchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_white));
        backHolderRelativeLayout.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed));
        fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_white));
        fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_white));
        // Each case sets the same eight backgrounds. A case that skipped one would leave that view
        // with the previous theme's background after a switch at runtime.
        switch (theme) {
            case "pinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.pink_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_pink));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_pink));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900_50_precent));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_pink));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900));
                break;
            case "tealtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.teal_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_teal));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_teal));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_50_precent));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_teal));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900));
                break;
            case "graytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gray_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_gray));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_gray));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_gray));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900));
                break;
            case "bluepinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.blue_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_blue));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_blue));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_50_precent));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_blue));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900));
                break;
            case "bluegraytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_blue_gray));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900));
                break;
            case "redtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.red_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_red));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_red));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.red_material_800));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_red));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900));
                break;
            case "purpletheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.purple_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_purple));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_purple));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_purple));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900));
                break;
            case "greentheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.green_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_green));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_green));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.green_material_800));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_green));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900));
                break;
            case "limetheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.lime_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_lime));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_lime));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_lime));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900));
                break;
            case "yellowtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.yellow_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_yellow));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_yellow));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_yellow));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900));
                break;
            case "blacktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.black_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                // The black and white themes tint the now-playing holder with a plain colour
                // rather than a drawable.
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_black));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.black_color));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.black_color_50_precent));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_black));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.black_color));
                break;
            case "whitteme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.white_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                searchText.setBackground(getResources().getDrawable(R.drawable.search_field_costumization_white));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.white_color_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_white));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.white_color));
                // Only the white theme switches text and icons to black, for contrast on its light
                // backgrounds.
                songTitle.setTextColor(getResources().getColor(R.color.black_color));
                activityTitle.setTextColor(getResources().getColor(R.color.black_color));
                searchText.setTextColor(getResources().getColor(R.color.black_color));
                searchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));
                showHideButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_vert_black));
                sortButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sort_black));
                contextSearchButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_search_black));
                backHolderRelativeLayout.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed_black));
                fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_black));
                fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_black));
                break;
        }
    }

    /**
     * Handles the "musicservicetonaowplaying" local broadcast. It stores the playing position,
     * refreshes the now-playing fragment, then bumps the play counter and play date of that song.
     * It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry extras. Bundle.getInt returns 0 if "songPosition" is missing.
            int songPosition = intent.getExtras().getInt("songPosition");

            // Stored in the default preferences under "songpositionnowplaying" before the fragment
            // is redrawn.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("songpositionnowplaying", songPosition);
            editor.apply();

            Utils.getInstance().displayNowPlayingFragment(AlbumsActivity.this);
            DatabaseHandler db = new DatabaseHandler(AlbumsActivity.this);
            ArrayList<SongModel> songs = db.getAllSelectedSongs();
            SongModel song;
            // With exactly one selected song, index 0 is used whatever songPosition says.
            // Otherwise songPosition must be a valid index: with 5 selected songs, songPosition 3
            // picks songs.get(3).
            if(db.getNumberOfSelectedSongs() == 1){
                song = songs.get(0);
            }else{
                song = songs.get(songPosition);
            }
            db.incrementSongsPlayCounter(song);
            db.addNowPlayDate(song);
            // The handle is closed only after both the play counter and the play date are updated.
            db.close();
        }
    };
}
