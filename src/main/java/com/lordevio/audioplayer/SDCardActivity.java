/*
 * Shows a screen with two tabs, one for phone memory and one for external memory, under a toolbar
 * and a now-playing bar. Its colours and background come from saved preferences. onCreate reads
 * the preferences, binds the views, builds the pager and tabs, applies the theme and background
 * visibility, and registers a local broadcast receiver. onStart shows the now-playing fragment and
 * loads an ad only when a network is available, and onResume rereads transparency and theme and
 * applies them again. Each broadcast stores the new song position, refreshes the now-playing bar,
 * and records a play and its date in the database. The overridden accessors expose the bound views
 * and the two flags through the MyActivity type.
 */
package com.lordevio.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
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
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every view field below is null until onCreate has called setContentView and findViewById, so
 * nothing may touch them earlier in the lifecycle.
 */
public class SDCardActivity extends MyActivity {

    /**
     * When true, both the blurred album art and the gradient overlay are hidden. It is read in
     * onCreate and read again in onResume, so a change made on another screen shows up when the
     * user returns.
     */
    private boolean isUseTransparency;
    /**
     * Read from preferences only in onCreate; onResume keeps the value from creation, so a change
     * to it appears only after the activity is created again.
     */
    private boolean isBckImageBlurRemoved;
    /**
     * Key string that picks a case in setTheme. A value that matches no case leaves only the
     * common white text and icons that setTheme sets before its switch.
     */
    private String theme;

    /**
     * Holds the two tab fragments built in setupViewPager.
     */
    private ViewPagerAdapter adapter;
    private Toolbar toolbar;
    /**
     * Loaded from the app's assets once per creation and applied only to the activity title.
     */
    private Typeface typefaceLight;
    /**
     * Analytics tracker taken from the application object; it sends a single screen-view hit per
     * creation.
     */
    private Tracker mTracker;

    //UI Elements
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView fastForwardButton;
    private ImageView fastBackwardButton;
    private ImageView albumArtSmallImage;
    private TextView songTitle;
    private TextView songArtist;
    private ImageView playPauseButton;
    private RelativeLayout optionsHolder;
    private RelativeLayout backButton;
    private RelativeLayout mainLayout;
    private TextView activityTitle;
    private ImageView moreButton;
    /**
     * Container returned by getNowPlayingFragmentHolder; setTheme gives it a drawable or a plain
     * colour depending on the theme.
     */
    private LinearLayout nowPlayingFragmentHolder;
    private ImageView blurredImage;
    private LinearLayout gradientBackground;

    /**
     * Accessors like this one override MyActivity's and return the views bound in onCreate, or
     * null if they are called before onCreate.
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
    public ImageView getFastForward (){
        return fastForwardButton;
    }
    @Override
    public ImageView getFastBackward (){
        return fastBackwardButton;
    }

    /**
     * Returns the flag as last read from preferences, in onCreate or onResume.
     */
    @Override
    public boolean getIsUseTransparency (){
        return isUseTransparency;
    }
    /**
     * Returns the value read in onCreate, because onResume does not refresh this flag.
     */
    @Override
    public boolean getIsBckImageBlurRemoved (){
        return isBckImageBlurRemoved;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.sd_card_activity);

        // The cast assumes the application class declared for the app is MusicPlayer; any other
        // application type throws ClassCastException here.
        MusicPlayer application = (MusicPlayer) getApplication();
        mTracker = application.getDefaultTracker();

        mTracker.setScreenName("SDCard Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults: screen may sleep, transparency and blur removal off, and the pink theme when
        // nothing has been saved.
        boolean isAwakeGeneral = pref.getBoolean("awakegeneral",false);
         isUseTransparency = pref.getBoolean("usetransparencyvalue",false);
        isBckImageBlurRemoved = pref.getBoolean("removebckimageblurvalue", false);
        theme = pref.getString("apptheme","pinktheme");

        // The keep-screen-on flag is only ever added and is decided once at creation, so turning
        // the preference off takes effect only for a new instance.
        if (isAwakeGeneral){
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        fastForwardButton = (ImageView) findViewById(R.id.fast_forward_button_sd_card_activity);
        fastBackwardButton = (ImageView) findViewById(R.id.fast_rewind_button_sd_card_activity);

        albumArtSmallImage = (ImageView) findViewById(R.id.album_art_sd_card);
        songTitle = (TextView) findViewById(R.id.song_title_sd_card);
        songArtist = (TextView) findViewById(R.id.song_artist_sd_card);
        playPauseButton = (ImageView) findViewById(R.id.play_pause_button_sd_card);
        toolbar = (Toolbar) findViewById(R.id.toolbar_sd_card_activity);

        viewPager = (ViewPager) findViewById(R.id.viewpager_sd_card_activity);
        // The adapter must be attached before setupWithViewPager so that the tabs can take their
        // labels from the adapter's getPageTitle.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs_sd_card_activity);
        tabLayout.setupWithViewPager(viewPager);

        optionsHolder = (RelativeLayout) findViewById(R.id.options_holder_sdcard_activity);

        typefaceLight = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

        mainLayout = (RelativeLayout) findViewById(R.id.sd_card_main_layout);

        gradientBackground = (LinearLayout) findViewById(R.id.gradient_background_sd_card_activity);

        activityTitle = (TextView) findViewById(R.id.sd_card_title);
        activityTitle.setTypeface(typefaceLight);

        moreButton = (ImageView) findViewById(R.id.more_button_sd_card_activity);
        // The more button has no role on this screen and stays hidden.
        moreButton.setVisibility(View.GONE);

        backButton = (RelativeLayout) findViewById(R.id.sd_card_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        nowPlayingFragmentHolder = (LinearLayout) findViewById(R.id.fragment_container_sd_card);
        blurredImage = (ImageView) findViewById(R.id.blurred_album_art_sd_card_activity);

        // Must run after all nine views it touches are bound: the back button, both titles, the
        // two seek buttons, the gradient, the options holder, the now-playing holder and the main
        // layout. Calling it any earlier would throw a NullPointerException.
        setTheme();

        // Three outcomes. With transparency on, both views are gone. With transparency off and
        // blur removed, the blurred image shows and the gradient is gone. With both flags off,
        // both views show.
        if (isUseTransparency == true) {
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
            if (isBckImageBlurRemoved == true) {
                gradientBackground.setVisibility(View.GONE);
            }
        }


        // Listens only on the local broadcast channel with this action name, so the service must
        // send with the same string for the bar to follow track changes. Unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("musicservicetonaowplaying"));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so that no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The now-playing bar is rebuilt each time the activity becomes visible, after onStop has
        // cleared its images.
        Utils.getInstance().displayNowPlayingFragment(SDCardActivity.this);
        AdView mAdView = (AdView) findViewById(R.id.adView_sd_card_activity);

        // With no network the ad view is set to GONE, so it takes up no space and no request is
        // made.
        if (Utils.getInstance().isNetworkAvailable(SDCardActivity.this) == true) {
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

        // Both album-art bitmaps are dropped while the screen is not visible; onStart and onResume
        // rebuild the bar when it returns.
        getBlurredImage().setImageBitmap(null);
        getAlbumArtSmallImage().setImageBitmap(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Only transparency and theme are reread here; the blur-removal flag keeps its value from
        // onCreate.
        isUseTransparency = pref.getBoolean("usetransparencyvalue",false);
        theme = pref.getString("apptheme","pinktheme");

        // setTheme first restores the common white text and icons and then applies the chosen
        // theme. Because of that, switching away from the white theme undoes its black text and
        // icons.
        setTheme();

        if (isUseTransparency == true){
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        } else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);
            if (isBckImageBlurRemoved == true){
                gradientBackground.setVisibility(View.GONE);
            }
        }

        Utils.getInstance().displayNowPlayingFragment(SDCardActivity.this);
    }

    /**
     * Runs on each broadcast with the action registered in onCreate, for as long as the activity
     * exists, including while it is in the background.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bundle.getInt returns 0 when the key is absent, so a broadcast without a position is
            // treated as position 0.
            int songPosition = intent.getExtras().getInt("songPosition");

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
            SharedPreferences.Editor editor = pref.edit();

            // Saved under this key so that displayNowPlayingFragment, called next, and other
            // screens read the current track position from preferences.
            editor.putInt("songpositionnowplaying", songPosition);
            editor.apply();

            Utils.getInstance().displayNowPlayingFragment(SDCardActivity.this);

            //DatabaseFunctions
            DatabaseHandler db = new DatabaseHandler(SDCardActivity.this);
            ArrayList<SongModel> songs = db.getAllSelectedSongs();
            SongModel song;
            // When exactly one song is selected, index 0 is used whatever position was sent.
            // Otherwise the position must lie between 0 and the list size minus 1; for example,
            // with three selected songs, position 2 picks the third entry and position 3 throws.
            if (db.getNumberOfSelectedSongs() == 1) {
                song = songs.get(0);
            } else {
                song = songs.get(songPosition);
            }

            // Each broadcast counts as one play and stamps the play date. A second broadcast for
            // the same song counts it again.
            db.incrementSongsPlayCounter(song);
            db.addNowPlayDate(song);

            // A new handler is opened and closed for every broadcast.
            db.close();
        }
    };



    /**
     * The order of addFragment calls sets the tab order: index 0 is phone memory and index 1 is
     * external memory.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new SDCardPhoneMemory(), getResources().getString(R.string.sd_card_activity_phone_memory));
        adapter.addFragment(new SDCardExternalMemory(), getResources().getString(R.string.sd_card_activity_external_memory));

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two parallel lists that share indexes, and records which
     * fragment is currently in front.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private Fragment mCurrentFragment;

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        /**
         * The pager calls this when the visible page settles. The reference comparison skips the
         * cast when the same fragment stays current.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        /**
         * The two lists stay the same length because addFragment is the only method that adds to
         * them.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * The position is between 0 and getCount() minus 1. The fragment returned is the same
         * instance that was passed to addFragment.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * All calls to this happen in setupViewPager before the adapter is attached, so the pager
         * never sees a count that changes after it is attached.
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
     * Each call first resets the back button, title colours and seek icons to their white
     * variants. The switch then sets the four theme backgrounds, and only the white theme replaces
     * those white defaults.
     */
    private void setTheme (){
        backButton.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed));
        songTitle.setTextColor(getResources().getColor(R.color.white_color));
        activityTitle.setTextColor(getResources().getColor(R.color.white_color));
        fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_white));
        fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_white));

        // Keys must match exactly as stored in preferences. For example, a stored "tealtheme" sets
        // the teal gradient, teal options tint, teal now-playing drawable and teal main
        // background.
        switch (theme){
            case "bluegraytheme": {
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
            }
            break;
            case "pinktheme": {
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.pink_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_pink));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
            }
            break;

            case "bluepinktheme":{
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.blue_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_blue));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
            }
            break;

            case "graytheme": {
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gray_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_gray));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
            }
            break;

            case "tealtheme": {
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.teal_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_teal));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
            }
            break;

            case "redtheme": {
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.red_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_red));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.red_material_800));
            }
            break;

            case "purpletheme": {
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.purple_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_purple));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
            }
            break;

            case "greentheme": {
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.green_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_green));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.green_material_800));
            }
            break;

            case "limetheme": {
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.lime_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_lime));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
            }
            break;

            case "yellowtheme": {
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.yellow_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_yellow));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
            }
            break;

            // The black theme, like the white theme, gives the now-playing holder a plain colour
            // instead of a shaped drawable.
            case "blacktheme": {
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.black_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.black_color));
            }
            break;

            // This is the only branch that reverses the common settings, switching to the dark
            // back-button image, black titles and black seek icons so they show on the white
            // background.
            case "whitteme": {
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.white_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                backButton.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed_black));
                songTitle.setTextColor(getResources().getColor(R.color.black_color));
                activityTitle.setTextColor(getResources().getColor(R.color.black_color));
                fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_black));
                fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_black));
            }
            break;
            // An unknown key changes no background, so the views keep whatever the layout or an
            // earlier call gave them.
            default:
                break;
        }
    }
}
