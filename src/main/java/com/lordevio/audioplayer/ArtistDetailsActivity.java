/*
 * Builds the details screen for one artist. onCreate works out the artist title and launch source
 * from the saved bundle, the intent extras or shared preferences, in that order, and writes them
 * back to preferences. It then shows song and album counts from the database, loads the artist
 * image in the background from a local folder or a web lookup, and sets up a songs tab and an
 * albums tab. The sort popup and onResume talk to those tabs only through local broadcasts. The
 * shuffle button rebuilds the selected-songs table and starts playback, and a registered receiver
 * reacts to song-position messages while the activity lives.
 */
package com.lordevio.audioplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.abstractclasses.MyActivity;
import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;
import com.nortatro.utils.XMLParser;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Subclass of MyActivity; the overridden getters below hand this screen's own views to it, so
 * every view they return must be bound in onCreate before anything calls them.
 */
public class ArtistDetailsActivity extends MyActivity {
    private TextView songTitle;
    private TextView songArtist;
    private RelativeLayout contextButtonsHolder;
    private RelativeLayout contextOptionsHolder;
    private RelativeLayout upperHolder;
    private ImageView albumArtSmallImage;
    private ImageView blurredImage;
    private ImageView playPauseButton;
    private ImageView showHideButton;
    private ImageView fastForwardButton;
    private ImageView fastBackwardButton;
    private LinearLayout gradientBackground;
    private LinearLayout fragmentContainer;
    private LinearLayout nowPlayingFragmentHolder;
    private RelativeLayout mainLayout;
    private RelativeLayout moreButtonHolder;
    private ImageView sortButton;
    /**
     * Read from preferences in both onCreate and onResume; when true, the blurred image and the
     * gradient layer are both hidden.
     */
    private boolean isUseTransparency;
    /**
     * Read only in onCreate, so a change to this preference takes effect only when the activity is
     * created again, not in onResume.
     */
    private boolean isBckImageBlurRemoved;
    /**
     * Preference value that picks a branch in setTheme; "pinktheme" is used when the preference is
     * absent.
     */
    private String theme;
    private Tracker mTracker;
    private Typeface typefaceLight;
    private RelativeLayout backButtonHolder;
    private TextView artistTextDetailsTextView;
    private ImageView artistImageView;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * A new PopupMenu is built on every sort-button click and replaces the previous one here.
     */
    private PopupMenu popup;
    private ImageView shuffleButton;
    /**
     * Created by setupViewPager; the sort button asks it which tab fragment is currently shown.
     */
    private ViewPagerAdapter adapter;
    private TextView artistTitleTextView;
    /**
     * Title used for the database queries, the image lookup and the header; restored on recreation
     * from the bundle or from the "artiststitleartistdetails" preference.
     */
    private String artistTitle = null;
    /**
     * Only stored and restored here (bundle key "started_from", preference
     * "artistdetaislstartedfrom"); nothing in this class reads it to change behaviour.
     */
    private String startedFrom = null;


    /**
     * These accessors return fields assigned by findViewById in onCreate, so each returns null if
     * called before onCreate has bound the views.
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
        // Returns contextButtonsHolder (the options_buttons_holder view), not moreButtonHolder,
        // which is a different view.
        return contextButtonsHolder;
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
        return contextOptionsHolder;
    }

    @Override
    public LinearLayout getNowPlayingFragmentHolder() {
        // nowPlayingFragmentHolder and fragmentContainer are found by the same view id, so this
        // returns the same view that setTheme styles as fragmentContainer.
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

    @Override
    public boolean getIsUseTransparency() {
        return isUseTransparency;
    }

    @Override
    public boolean getIsBckImageBlurRemoved() {
        return isBckImageBlurRemoved;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, otherwise every lookup
        // returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artist_details_activity);
        //Get the tracker
        MusicPlayer application = (MusicPlayer) getApplication();
        // Tracker comes from the application object, so getApplication() must return the
        // MusicPlayer class or this cast throws ClassCastException.
        mTracker = application.getDefaultTracker();

        //Track the screen
        mTracker.setScreenName("Artist Details Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // All four preference reads default to off and the pink theme when the keys have never
        // been written.
        final boolean isAwakeGeneral = pref.getBoolean("awakegeneral", false);
        isUseTransparency = pref.getBoolean("usetransparencyvalue", false);
        isBckImageBlurRemoved = pref.getBoolean("removebckimageblurvalue", false);
        theme = pref.getString("apptheme", "pinktheme");

        if (isAwakeGeneral) {
            // Keeps the display awake for as long as this window is shown; the flag is never
            // cleared in this class.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        fastForwardButton = (ImageView) findViewById(R.id.fast_forward_button_artist_details);
        fastBackwardButton = (ImageView) findViewById(R.id.fast_rewind_button_artist_details);
        moreButtonHolder = (RelativeLayout) findViewById(R.id.options_button_holder_artist_details);
        sortButton = (ImageView) findViewById(R.id.sort_artist_details);
        albumArtSmallImage = (ImageView) findViewById(R.id.album_art_artist_details);
        showHideButton = (ImageView) findViewById(R.id.show_context_song_list_button_artist_details_activity);
        songTitle = (TextView) findViewById(R.id.song_title_artist_details);
        songArtist = (TextView) findViewById(R.id.song_artist_artist_details);
        playPauseButton = (ImageView) findViewById(R.id.play_pause_button_artist_details);
        fragmentContainer = (LinearLayout) findViewById(R.id.fragment_container_artist_details);
        contextButtonsHolder = (RelativeLayout) findViewById(R.id.options_buttons_holder_artist_details);
        contextOptionsHolder = (RelativeLayout) findViewById(R.id.context_song_list_holder_artist_details_activity);
        // Starts hidden; tapping the overlay anywhere hides it again, and clearAnimation first
        // stops any animation still running on it so the view does not keep animating after being
        // set to GONE.
        contextOptionsHolder.setVisibility(View.GONE);
        contextOptionsHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contextOptionsHolder.clearAnimation();
                contextOptionsHolder.setVisibility(View.GONE);
            }
        });
        // Loaded once per creation and applied to the title and the details line.
        typefaceLight = Typeface.createFromAsset(getAssets(),
                "Roboto-Light.ttf");
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout_artists_details_activity);
        gradientBackground = (LinearLayout) findViewById(R.id.gradient_background_artist_details_activity);
        nowPlayingFragmentHolder = (LinearLayout) findViewById(R.id.fragment_container_artist_details);
        backButtonHolder = (RelativeLayout) findViewById(R.id.back_button_artists_details_activity);
        backButtonHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistDetailsActivity.this.onBackPressed();
            }
        });

        artistTextDetailsTextView = (TextView) findViewById(R.id.details_artist_details_activity);
        artistImageView = (ImageView) findViewById(R.id.artist_image_artist_details_activity);
        upperHolder = (RelativeLayout) findViewById(R.id.upper_holder_artists_details_activity);
        // Raises the upper holder above its siblings in the parent's drawing order so it is not
        // covered by views declared later in the layout.
        upperHolder.bringToFront();

        shuffleButton = (ImageView) findViewById(R.id.shuffle_button_artist_details_activity);
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs shuffleSongs, which replaces the whole selected-songs table with this
                // artist's songs and starts playback.
                shuffleSongs();
            }
        });

        blurredImage = (ImageView) findViewById(R.id.blurred_album_art_artist_details_activity);

        //Set right theme for user
        setTheme();

        // Three outcomes: transparency on hides both layers; transparency off with blur removal
        // shows only the blurred image; both off shows the image and the gradient. onResume
        // repeats the same logic.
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


        // With a saved bundle both values come only from it and no fallback runs; without one,
        // intent extras are tried first and preferences second.
        if (savedInstanceState != null) {
            startedFrom = savedInstanceState.getString("started_from");
            artistTitle = savedInstanceState.getString("artist_title");
        } else {
            if (getIntent() != null && getIntent().getExtras() != null) {
                artistTitle = getIntent().getExtras().getString("ARTIST_TITLE");
            }

            // Fallback when the intent has no ARTIST_TITLE extra; if the preference was never
            // written the title becomes the empty string.
            if (artistTitle == null) {
                //If activity was recreated => get values from shared preferences
                artistTitle = PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("artiststitleartistdetails", "");
            }

            if (getIntent() != null && getIntent().getExtras() != null) {
                startedFrom = getIntent().getExtras().getString("STARTED_FROM");
            }

            // Same fallback for the launch source; the empty string is used if nothing was ever
            // stored.
            if (startedFrom == null) {
                //If activity was recreated => get values from shared preferences
                startedFrom = PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("artistdetaislstartedfrom", "");
            }

        }
        // Persisting here lets a later launch without extras show the same artist again through
        // the preference fallback above.
        writeToSharedPreferences();

        artistTitleTextView = (TextView) findViewById(R.id.title_artist_details_activity);
        artistTitleTextView.setText(artistTitle);
        artistTitleTextView.setTypeface(typefaceLight);

        // The task runs its lookup off the main thread and sets artistImageView when it finishes,
        // so the header image can appear after the rest of the screen.
        LoadArtistImageArtistDetails loader = new LoadArtistImageArtistDetails(artistTitle, this);
        loader.execute();

        DatabaseHandler db = new DatabaseHandler(this);
        // Only the list sizes are used, so the sort keys passed here do not change the counts.
        int numSongs = db.getAllSongsByArtist(artistTitle, "artistsongssortbytitle").size();
        int numAlbums = db.getAllAlbumsByArtist(artistTitle, "artistalbumssotrtbytitle").size();
        // The handler is opened and closed locally; nothing here keeps a database connection
        // across lifecycle calls.
        db.close();

        // Joins the two labels with the counts, with three spaces between the parts; for 12 songs
        // and 3 albums it reads "<songs label> 12   <albums label> 3".
        final CharSequence text = getResources().getString(R.string.songs_artist_details_activity) + " " + String.format("%d", numSongs) + "   " + getResources().getString(R.string.albums_artist_details_activity) + " " + String.format("%d", numAlbums);

        artistTextDetailsTextView.setText(text);
        artistTextDetailsTextView.setTypeface(typefaceLight);

        toolbar = (Toolbar) findViewById(R.id.toolbar_artist_details_activity);
        viewPager = (ViewPager) findViewById(R.id.viewpager_artist_details_activity);
        // The adapter has to be attached before setupWithViewPager so the tabs can take their
        // titles from getPageTitle.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs_artist_details_activity);
        tabLayout.setupWithViewPager(viewPager);

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //Creating the instance of PopupMenu
                popup = new PopupMenu(ArtistDetailsActivity.this, v);
                //Inflating the Popup using xml file
                MenuInflater inflater = popup.getMenuInflater();


                // The current fragment is set only once the pager has called setPrimaryItem; if it
                // is still null, neither branch runs and an empty popup is shown.
                Fragment fragment = adapter.getCurrentFragment();
                if (fragment instanceof ArtistSongsTabActivity) {
                    inflater.inflate(R.menu.sort_artist_songs_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The handler returns true for the three song sort items and false for
                            // any other item id.
                            boolean flag = true;
                            switch (item.getItemId()) {
                                case R.id.sort_by_title_artist_songs:
                                    // Each song sort choice is passed to sortMode, which sends it
                                    // to the songs tab by broadcast.
                                    sortMode("artistsongssortbytitle");
                                    break;
                                case R.id.sort_by_album_artist_songs:
                                    sortMode("artistsongssortbyalbum");
                                    break;
                                case R.id.sort_by_duration_artist_songs:
                                    sortMode("artistsongssortbyduration");
                                    break;
                                default:
                                    flag = false;
                                    break;
                            }
                            return flag;
                        }

                    });
                }
                if (fragment instanceof ArtistAlbumTabActivity) {
                    inflater.inflate(R.menu.sort_artist_albums_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Same pattern for the albums tab, with two sort choices; any other id
                            // returns false.
                            boolean flag = true;
                            switch (item.getItemId()) {

                                case R.id.sort_by_title_artist_albums:
                                    // This key string has to match the one in sortMode exactly, as
                                    // does the one used for the album count in onCreate.
                                    sortMode("artistalbumssotrtbytitle");
                                    break;
                                case R.id.sort_by_duration_artist_albums:
                                    sortMode("artistalbumssortbyduration");
                                    break;
                                default:
                                    flag = false;
                                    break;
                            }
                            return flag;
                        }

                    });
                }


                popup.show();//showing popup menu
            }
        });
        // Registered in onCreate and removed in onDestroy, so messages on this action are handled
        // for the whole lifetime of the activity, including while it is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("musicservicetonaowplaying"));
    }

    @Override
    protected void onDestroy() {
        // Unregistering before the superclass call means no message reaches the receiver while the
        // activity is being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //display LayoutFragment with current song thumbnail and title plus song artist
        Utils.getInstance().displayNowPlayingFragment(this);
        
        // The ad view is shown and an ad requested only when the network check passes; otherwise
        // it is collapsed with GONE so it takes no space.
        AdView mAdView = (AdView) findViewById(R.id.adView_artists_details_activity);
        if (Utils.getInstance().isNetworkAvailable(this)) {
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
        // Drops both bitmaps while the screen is not visible; onStart calls
        // displayNowPlayingFragment again when the screen comes back.
        getBlurredImage().setImageBitmap(null);
        getAlbumArtSmallImage().setImageBitmap(null);
    }

    @Override
    public void onBackPressed() {
        // Stores the title and launch source before leaving so the preference fallback in onCreate
        // has current values.
        writeToSharedPreferences();
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreate reads when savedInstanceState is not null.
        outState.putString("started_from", startedFrom);
        outState.putString("artist_title", artistTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Transparency and theme are read again so changes made on another screen are applied on
        // return; the blur-removal flag keeps its onCreate value.
        isUseTransparency = pref.getBoolean("usetransparencyvalue", false);
        theme = pref.getString("apptheme", "pinktheme");

        //Set right theme for user
        setTheme();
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

        //display LayoutFragment with current song thumbnail and title plus song artist
        Utils.getInstance().displayNowPlayingFragment(this);

        // Asks the songs tab to reload; the "refresh" extra is the string "true", not a boolean.
        Intent intent = new Intent("artistdetailstosongstab");
        intent.putExtra("refresh", "true");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Callback then intent of MusicService receive play position from last played list.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Loads the whole selected-songs list so the position sent by the service can be
            // turned into a song.
            DatabaseHandler db = new DatabaseHandler(ArtistDetailsActivity.this);
            ArrayList<SongModel> songs = db.getAllSelectedSongs();
            // getExtras() is dereferenced directly, so every broadcast on this action has to carry
            // extras with "songPosition"; a missing key reads as 0.
            int songPosition = intent.getExtras().getInt("songPosition");

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
            SharedPreferences.Editor editor = pref.edit();
            // Nothing is saved until apply() runs further down, so the position and the
            // clicked-song path are written together.
            editor.putInt("songpositionnowplaying", songPosition);

            Intent intent1 = new Intent("artistdetailstosongstab");
            intent1.putExtra("refresh", "true");
            // Tells the songs tab to refresh so it can show the new current song.
            LocalBroadcastManager.getInstance(ArtistDetailsActivity.this).sendBroadcast(intent1);

            //display LayoutFragment with current song thumbnail and title plus song artist
            Utils.getInstance().displayNowPlayingFragment(ArtistDetailsActivity.this);
            SongModel song;
            // With exactly one selected song, index 0 is used whatever the position; otherwise the
            // position indexes the list, so position 3 with five songs picks the fourth entry.
            if (db.getNumberOfSelectedSongs() == 1) {
                song = songs.get(0);
            } else {
                song = songs.get(songPosition);
            }

            // Stores the playing song's path and updates its play count and last-played date in
            // the database before closing the handler.
            editor.putString("previouslyclickedsonglistitem", song.getSongPath());
            editor.apply();
            db.incrementSongsPlayCounter(song);
            db.addNowPlayDate(song);
            db.close();

        }
    };

    private void setupViewPager(ViewPager viewPager) {
        // Tab order is fixed by the order of addFragment calls: position 0 is songs, position 1 is
        // albums.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ArtistSongsTabActivity(), getResources().getString(R.string.songs_activity_title));
        adapter.addFragment(new ArtistAlbumTabActivity(), getResources().getString(R.string.albums_activity_title));
        viewPager.setAdapter(adapter);
    }

    private void sortMode(String sortMode) {
        // Hides both the context overlay and the button holder before any sort is applied.
        contextOptionsHolder.clearAnimation();
        contextOptionsHolder.setVisibility(View.GONE);
        contextButtonsHolder.setVisibility(View.GONE);
        Intent intent = null;
        // Song keys are sent on the songs-tab action and album keys on the albums-tab action, with
        // the key itself as the "sortMode" extra.
        switch (sortMode) {
            case "artistsongssortbytitle":
                intent = new Intent("artistdetailstosongstab");
                intent.putExtra("sortMode", "artistsongssortbytitle");
                break;
            case "artistsongssortbyalbum":
                intent = new Intent("artistdetailstosongstab");
                intent.putExtra("sortMode", "artistsongssortbyalbum");
                break;
            case "artistsongssortbyduration":
                intent = new Intent("artistdetailstosongstab");
                intent.putExtra("sortMode", "artistsongssortbyduration");
                break;
            case "artistalbumssotrtbytitle":
                intent = new Intent("artistdetailstoalbumstab");
                intent.putExtra("sortMode", "artistalbumssotrtbytitle");
                break;
            case "artistalbumssortbyduration":
                intent = new Intent("artistdetailstoalbumstab");
                intent.putExtra("sortMode", "artistalbumssortbyduration");
                break;
            default:
                break;
        }
        // The intent is sent as built; the five keys above are the only ones that create one.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void writeToSharedPreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        // Either value can be null when it came from a bundle that had none; putString stores that
        // as a missing value.
        editor.putString("artiststitleartistdetails", artistTitle);
        editor.putString("artistdetaislstartedfrom", startedFrom);
        editor.apply();
    }

    /**
     * Holds the prebuilt tab fragments and their titles in two parallel lists indexed by position,
     * and remembers which one the pager last made primary.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        /**
         * Updated only from setPrimaryItem; the sort button reads it to decide which menu to
         * inflate.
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
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in setupViewPager rather than a new one; the position
            // must be within the list size.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Both lists grow together, so index i in each always refers to the same tab; call it
         * before the adapter is attached to the pager.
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

    private void shuffleSongs() {
        // Clears the selected-songs table and refills it with all of this artist's songs, sorted
        // by title, which defines the positions used below.
        DatabaseHandler db = new DatabaseHandler(this);
        db.deleteAllSelectedSongs();

        ArrayList<SongModel> all_songs = db.getAllSongsByArtist(artistTitle, "artistsongssortbytitle");

        db.addSelectedSongs(all_songs);

        //generate random position to start song from
        Random r = new Random();
        int rand;
        // The count is read back from the table after the insert rather than from the list size.
        int numberOfSelectedSongs = db.getNumberOfSelectedSongs();
        // nextInt(n) returns 0 to n - 1. For example, with 5 songs the value is 0 to 4.
        if (numberOfSelectedSongs > 1) {
            rand = r.nextInt(numberOfSelectedSongs);
        } else {
            // With zero or one song the start position is 0; nextInt needs a positive bound, so it
            // is only called when there are at least two songs.
            rand = 0;
        }
        db.close();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
        SharedPreferences.Editor editor = pref.edit();
        // Stores the start position and turns the shuffle flag on before the service is started.
        editor.putInt("musicservicesongposition", rand);
        editor.putBoolean("nowplayingisshuffleengaged", true);
        editor.apply();
        //play on random position
        Intent i = new Intent(this, MusicService.class);
        // The service is started with the PLAY_FROM_START action and, as "SONG", the selected song
        // at the chosen position.
        i.setAction("PLAY_FROM_START");
        // The song at the stored position is sent, and the same position is passed to the
        // now-playing screen below.
        if (rand > 0) {
            i.putExtra("SONG", db.getAllSelectedSongs().get(rand));
        } else {
            i.putExtra("SONG", db.getAllSelectedSongs().get(0));
        }
        startService(i);

        // Opens the now-playing screen at the same start position, with the song list shown and
        // playing marked as active.
        Intent intent = new Intent(this, NowPlayingActivity.class);
        if (rand > 0) {
            intent.putExtra("SONG_POSITION", rand);
        } else {
            intent.putExtra("SONG_POSITION", 0);
        }

        intent.putExtra("IS_LIST_VISIBLE", true);
        intent.putExtra("IS_SONG_PLAYING", true);
        intent.putExtra("REGULAR_GO_BACK", true);
        startActivity(intent);
    }

    private void setTheme() {
        // These five lines reset text and icon colours to white each time, so leaving the
        // "whitteme" branch on a later call puts them back.
        songTitle.setTextColor(getResources().getColor(R.color.white_color));
        sortButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sort_white));
        showHideButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_vert_white));
        fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_white));
        fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_white));

        // Each branch sets the gradient, the now-playing container, the main background, the
        // overlay and both button holders; a value with no matching case keeps the previous
        // backgrounds and only the white defaults above.
        switch (theme) {
            case "bluegraytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_blue_gray));
                contextButtonsHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900));
                break;
            case "pinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.pink_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_pink));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_pink));
                contextButtonsHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900));
                break;
            case "bluepinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.blue_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_blue));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_50_precent));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_blue));
                contextButtonsHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900));
                break;
            case "graytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gray_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_gray));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_gray));
                contextButtonsHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900));
                break;
            case "tealtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.teal_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_teal));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_50_precent));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_teal));
                contextButtonsHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900));
                break;
            case "redtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.red_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_red));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.red_material_800));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_red));
                contextButtonsHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900));
                break;
            case "purpletheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.purple_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_purple));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_purple));
                contextButtonsHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900));
                break;
            case "greentheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.green_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_green));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.green_material_800));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_green));
                contextButtonsHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900));
                break;
            case "limetheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.lime_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_lime));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_lime));
                contextButtonsHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900));
                break;
            case "yellowtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.yellow_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_yellow));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_yellow));
                contextButtonsHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900));
                break;
            case "blacktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.black_gradient_background));
                // This branch and the next set the now-playing container to a plain colour instead
                // of a drawable.
                fragmentContainer.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.black_color));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.black_color_50_precent));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_black));
                contextButtonsHolder.setBackgroundColor(getResources().getColor(R.color.black_color));
                break;
            // Only this branch also switches the title text and the four icons to their black
            // variants, so they stay readable on the light background.
            case "whitteme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.white_gradient_background));
                fragmentContainer.setBackgroundColor(getResources().getColor(R.color.white_darker));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                contextOptionsHolder.setBackgroundColor(getResources().getColor(R.color.white_color_50_present));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_white));
                contextButtonsHolder.setBackgroundColor(getResources().getColor(R.color.white_color));
                songTitle.setTextColor(getResources().getColor(R.color.black_color));
                sortButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_sort_black));
                showHideButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_vert_black));
                fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_black));
                fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_black));
                break;
        }
    }

    private class LoadArtistImageArtistDetails extends AsyncTask<Void, Void, String> {
        /**
         * Cache folder on external storage where an artist image is looked for under a file named
         * after the artist.
         */
        private String folder_path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + "MusicPlayerData";
        private Activity context;
        private String artist;

        public LoadArtistImageArtistDetails(String artist, Activity context) {
            this.artist = artist;
            this.context = context;


        }

        protected String doInBackground(Void... voids) {
            String bitmapPath = null;
            Log.e("Loader Artist private", "Started getting image for artist: " + this.artist);
            try {
                // The literal "Unknown" skips both lookups, which leaves the result null so the
                // default drawable is shown.
                if (!artist.equals("Unknown")) {
                    // Slashes are removed so the title can serve as a file name; "AC/DC" becomes
                    // "ACDC", and the same form is sent to the web lookup.
                    String artistTitle = artist.replace("/", "");
                    Log.e("Loader Artist private", "Try get image from SD Card for artist: " + artist);
                    boolean isLoadedFromSD = false;
                    File dir = new File(folder_path);
                    if (dir.exists()) {
                        // The file name is the cleaned title with no extension, directly inside
                        // the cache folder.
                        File image = new File(folder_path + "/" + artistTitle);
                        if (image.exists()) {
                            isLoadedFromSD = true;
                            bitmapPath = (folder_path + "/" + artistTitle);
                            Log.e("Loader Artist private", "Image from SD Card loaded for artist: " + artist);
                        }
                    }
                    // The web lookup runs only when no cached file was found; a null URL leaves
                    // the result null.
                    if (!isLoadedFromSD) {
                        Log.e("Loader Artist private", "Try get image from WEB image for artist: " + artist);
                        String url = getArtistImageURL(artistTitle);
                        if (url != null) {
                            bitmapPath = url;
                        }
                    }
                }
            } catch (Exception e1) {
                // Any exception in the lookup is printed and the method returns whatever path was
                // set before it, possibly null.
                e1.printStackTrace();
            }

            return bitmapPath;
        }

        /**
         * Runs on the main thread, so it can set artistImageView directly through Picasso.
         */
        protected void onPostExecute(String bitmapPath) {
            if (bitmapPath != null) {
                Log.e("Loader Artist private", "Setting image for artist: " + artist);
                // the path is either a cached file or a web URL
                if (bitmapPath.startsWith("http")) {
                    Picasso.with(context).load(bitmapPath).into(artistImageView);
                } else {
                    Picasso.with(context).load(new File(bitmapPath)).into(artistImageView);
                }
            } else {
                Log.e("Loader Artist private", "Setting default artist image for artist: " + artist);
                // Used when both lookups returned nothing.
                Picasso.with(context).load(R.drawable.defartist).into(artistImageView);
            }
        }

        private String getArtistImageURL(String artist) {
            String artistPhotoUrl = null;
            try {
                // The title is URL-encoded as UTF-8, so "Daft Punk" becomes "Daft+Punk" in the
                // query.
                String artistToFind = "&artist=" + URLEncoder.encode(artist, "UTF-8");
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl("http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&api_key=YOUR_API_KEY" + artistToFind);
                if (xml != null) {
                    // The first image element with size attribute "extralarge" wins and its text
                    // is returned; null results if there is no such element, no XML, or an
                    // exception occurs.
                    NodeList nl = parser.getDomElement(xml).getElementsByTagName("image");
                    for (int j = 0; j < nl.getLength(); ++j) {
                        Element e = (Element) nl.item(j);
                        if (e.getAttribute("size").contentEquals("extralarge")) {
                            artistPhotoUrl = parser.getElementValue(e);
                            return artistPhotoUrl;
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return artistPhotoUrl;
        }
    }
}
