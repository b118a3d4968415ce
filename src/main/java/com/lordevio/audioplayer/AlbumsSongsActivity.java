/*
 * Shows one album's header and song list, and starts playback from it. onCreate takes the album
 * title and launch source from intent extras, or from saved preferences when the extras are
 * missing. It loads the album through DatabaseHandler, fills the header and list, and starts
 * LoadAlbumArtASA, which looks up the art path in MediaStore off the main thread and then draws a
 * blurred and a rounded copy with Picasso. Tapping a song or the shuffle button refills the
 * selected_songs table with this album's songs, stores a position in shared preferences, starts
 * MusicService with PLAY_FROM_START and opens NowPlayingActivity. A local broadcast receiver,
 * registered at the end of onCreate and removed in onDestroy, reacts to song changes from the
 * service. Theme and transparency preferences are applied in onCreate and applied again in
 * onResume.
 */
package com.lordevio.audioplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.nortatro.listadapters.SongsListAdapter;
import com.nortatro.model.AlbumModel;
import com.nortatro.model.SongModel;
import com.nortatro.utils.PicassoRoundedCorners;
import com.nortatro.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class AlbumsSongsActivity extends MyActivity {
    /**
     * Loaded by title in onCreate; the broadcast receiver, the list click listener and
     * shuffleSongs all read its title or path, so they rely on onCreate having filled it.
     */
    private AlbumModel album;

    private RelativeLayout backHolder;
    private ImageView shuffleButton;
    private ImageView moreButton;
    private ImageView albumArt;
    private ImageView albumArtSmallImage;
    private ListView albumSongs;
    private TextView albumTitle;
    private TextView albumArtist;
    private TextView albumLength;
    private TextView numOfTracks;

    private LinearLayout gradientBackground;
    private RelativeLayout mainLayout;

    private SongsListAdapter songsListAdapter;

    private LinearLayout fragmentContainer;

    private ImageView fastForwardButton;
    private ImageView fastBackwardButton;

    private TextView songTitle;
    private TextView songArtist;
    private ImageView playPauseButton;

    /**
     * Comes from the ALBUMS_TITLE extra, otherwise from the "albumtitlealbumssongs" preference,
     * which defaults to an empty string when nothing was saved.
     */
    private String alTitle = null;
    /**
     * Comes from the STARTED_FROM extra, otherwise from the "albumssongsstartedfrom" preference,
     * with an empty string as the default.
     */
    private String startedFrom = null;
    private ImageView blurredImage;

    /**
     * Value of the "apptheme" preference, "pinktheme" by default; setTheme picks its branch from
     * it.
     */
    private String theme;

    private ImageView blurredAlbumArt;
    /**
     * Read from the "usetransparencyvalue" preference in both onCreate and onResume; when true,
     * the blurred image and the gradient are hidden.
     */
    private boolean isUseTransparency = false;
    /**
     * Read from the "removebckimageblurvalue" preference only in onCreate, so changes made while
     * this activity stays alive are not picked up by onResume.
     */
    private boolean isBckImageBlurRemoved = false;

    /**
     * Receives "musicservicetonaowplaying" broadcasts after registration in onCreate. On each one
     * it records the now-playing position, refreshes the list, shows the now-playing bar and
     * updates the song's play statistics.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DatabaseHandler db = new DatabaseHandler(AlbumsSongsActivity.this);
            ArrayList<SongModel> songs = db.getAllSelectedSongs();

            // getInt returns 0 when the bundle has no "songPosition" key.
            int songPosition = intent.getExtras().getInt("songPosition");

            // get SharedPreferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
            SharedPreferences.Editor editor = preferences.edit();

            // Staged in the editor together with the path below; both are written by the single
            // apply call after the loop.
            editor.putInt("songpositionnowplaying", songPosition);

            int numberOfSelectedSongs = db.getNumberOfSelectedSongs();
            SongModel playingSong;
            // With exactly one selected song, index 0 is used whatever the broadcast says. For
            // example, a count of 1 and a songPosition of 3 still gives songs.get(0).
            if (numberOfSelectedSongs == 1) {
                playingSong = songs.get(0);
            } else {
                playingSong = songs.get(songPosition);
            }

            for (int i = 0; i < numberOfSelectedSongs; i++) {

                // Compares the album's path with the playing song's path. On a match, the album's
                // songs are scanned for that same path, and the path is stored under
                // "previouslyclickedsonglistitem".
                if (album.getPath().equals(playingSong.getSongPath())) {

                    int songsOnAlbum = db.getAllAlbumSongs(album.getTitle()).size();
                    ArrayList<SongModel> songsFromAlbum = db.getAllAlbumSongs(album.getTitle());

                    for (int j = 0; j < songsOnAlbum; j++) {
                        if (songsFromAlbum.get(j).getSongPath().equals(playingSong.getSongPath())) {
                            editor.putString("previouslyclickedsonglistitem", playingSong.getSongPath());
                            break;
                        }
                    }

                    break;
                }
            }
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background, so the values are already current when the list is refreshed below.
            editor.apply();

            // update listView
            songsListAdapter.notifyDataSetChanged();

            // show fragment when service is playing
            Utils.getInstance().displayNowPlayingFragment(AlbumsSongsActivity.this);

            // Chosen by the same single-song rule as playingSong above, so the counters are
            // applied to the song that was just recorded.
            SongModel song;
            if (numberOfSelectedSongs == 1) {
                song = songs.get(0);
            } else {
                song = songs.get(songPosition);
            }

            // increment song's "play_counter" value
            db.incrementSongsPlayCounter(song);
            // add now play date to database
            db.addNowPlayDate(song);
            // Closed only after the play counter and play date have been written.
            db.close();
        }
    };

    /**
     * The application's default analytics tracker; a single screen view is sent from onCreate.
     */
    private Tracker mTracker;

    /**
     * These overrides of MyActivity's accessors return views found in onCreate, so they return
     * null until findViewById has run there.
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
        return fragmentContainer;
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
     * Both flags reflect the preferences as read in onCreate, and in onResume for transparency
     * only.
     */
    @Override
    public boolean getIsUseTransparency() {
        return isUseTransparency;
    }

    @Override
    public boolean getIsBckImageBlurRemoved() {
        return isBckImageBlurRemoved;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, and all views must be found
        // before setTheme and the visibility logic use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albums_songs_activity);

        // Obtain the shared Tracker instance.
        MusicPlayer application = (MusicPlayer) getApplication();
        // The tracker is taken from the application object, so the cast needs the manifest
        // application class to be MusicPlayer.
        mTracker = application.getDefaultTracker();
        // Send a screen view when the Activity is displayed to the user.
        mTracker.setScreenName("Albums Details Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // When "awakegeneral" is set, the window keeps the screen on for as long as this activity
        // is shown.
        boolean isAwakeGeneral = pref.getBoolean("awakegeneral", false);
        isUseTransparency = pref.getBoolean("usetransparencyvalue", false);
        isBckImageBlurRemoved = pref.getBoolean("removebckimageblurvalue", false);
        theme = pref.getString("apptheme", "pinktheme");

        if (isAwakeGeneral) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        /*
         * get instances of different views
         *
         */

        // ImageView
        fastForwardButton = (ImageView) findViewById(R.id.fast_forward_button_albums_songs);
        fastBackwardButton = (ImageView) findViewById(R.id.fast_rewind_button_albums_songs);
        albumArtSmallImage = (ImageView) findViewById(R.id.album_art_albums_songs);
        // TextView
        songTitle = (TextView) findViewById(R.id.song_title_albums_songs);
        songArtist = (TextView) findViewById(R.id.song_artist_albums_songs);
        // ImageView
        playPauseButton = (ImageView) findViewById(R.id.play_pause_button_albums_songs);
        // LinearLayout
        fragmentContainer = (LinearLayout) findViewById(R.id.fragment_container_albums_songs);
        // RelativeLayout
        mainLayout = (RelativeLayout) findViewById(R.id.albums_songs_main_layout);

        gradientBackground = (LinearLayout) findViewById(R.id.gradient_background_albums_songs_activity);
        albumArt = (ImageView) findViewById(R.id.album_art_albums_songs_activity);
        albumTitle = (TextView) findViewById(R.id.album_title_albums_songs_activity);
        albumArtist = (TextView) findViewById(R.id.artist_title_albums_songs_activity);
        albumLength = (TextView) findViewById(R.id.length_albums_songs_activity);
        backHolder = (RelativeLayout) findViewById(R.id.back_button_albums_songs_activity);
        albumSongs = (ListView) findViewById(R.id.songs_list_albums_songs_activity);
        moreButton = (ImageView) findViewById(R.id.more_button_songs_activity);
        // The more button is hidden here and given no listener.
        moreButton.setVisibility(View.GONE);
        numOfTracks = (TextView) findViewById(R.id.number_of_tracks_albums_songs_activity);
        shuffleButton = (ImageView) findViewById(R.id.shuffle_button_songs_activity);
        // Shuffle replaces the selected queue with this album's songs and starts playing a random
        // one.
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleSongs();
            }
        });

        blurredImage = (ImageView) findViewById(R.id.blurred_album_art_albums_songs_activity);
        blurredAlbumArt = (ImageView) findViewById(R.id.album_image_albums_songs_activity);

        // set typefaces
        albumTitle.setTypeface(Utils.getInstance().getFont());
        albumArtist.setTypeface(Utils.getInstance().getFont());
        albumLength.setTypeface(Utils.getInstance().getFont());
        numOfTracks.setTypeface(Utils.getInstance().getFont());

        // Must run after every view it touches has been found: the song title, the rewind and
        // forward buttons, the gradient, the fragment container and the main layout.
        setTheme(); // set current app theme

        // Transparency wins over blur: both the blurred image and the gradient are hidden
        // regardless of isBckImageBlurRemoved.
        if (isUseTransparency) {
            // hide blur view
            blurredImage.setVisibility(View.GONE);
            // hide gradient background
            gradientBackground.setVisibility(View.GONE);
        } else {
            // show blur view
            blurredImage.setVisibility(View.VISIBLE);

            // show gradient background
            gradientBackground.setVisibility(View.VISIBLE);

            // hide gradient background if the blur is removed
            if (isBckImageBlurRemoved) {
                gradientBackground.setVisibility(View.GONE);
            }
        }

        backHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The intent extras take priority over the saved preference, so a fresh launch always
        // shows the album it was asked for.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            alTitle = extras.getString("ALBUMS_TITLE");
        }

        // check if album's title is null (if activity is restored, e.g. after orientation change)
        // or maybe phone suspended this activity if it was open in background
        // then get album's title from shared preferences
        if (alTitle == null) {
            // With no extra and no saved value, the title becomes an empty string and the database
            // lookup below uses it as given.
            alTitle = pref.getString("albumtitlealbumssongs", "");
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();

            startedFrom = extras.getString("STARTED_FROM");
        }

        // Same fallback pattern as the title, using its own preference key.
        if (startedFrom == null) {
            startedFrom = pref.getString("albumssongsstartedfrom", "");
        }

        // Saves the resolved title at once, so a recreated activity without extras can find it
        // again.
        writeToSharedPreferences();

        /*
         * get attributes
         *
         */

        // DatabaseHandler instance
        DatabaseHandler db = new DatabaseHandler(this);
        // get album by title
        album = db.getAllAlbumByTitle(alTitle);
        // get album art
        LoadAlbumArtASA loader = new LoadAlbumArtASA(this, album.getTitle());
        // The MediaStore query runs in doInBackground; the image views are set later on the main
        // thread in onPostExecute, so the header text below is filled before any art appears.
        loader.execute();
        // set album's title
        albumTitle.setText(album.getTitle());
        // set album's artist
        albumArtist.setText(album.getArtist());

        // set album's length
        String time = getResources().getString(R.string.time_albums_details_activity) + " " + album.getLength();
        // Built from a string resource label, a space and the album's stored length, shown as
        // stored.
        albumLength.setText(time);

        // get number of tracks from database
        String tracks = getResources().getString(R.string.num_of_tracks_albums_details_activity) + " " + db.getAllAlbumSongs(album.getTitle()).size();
        // The track count is the size of a separate getAllAlbumSongs query for the same title.
        numOfTracks.setText(tracks);

        // The adapter gets its own list from another getAllAlbumSongs call; the click listener
        // queries the album again instead of reading this list.
        songsListAdapter = new SongsListAdapter(this, db.getAllAlbumSongs(album.getTitle()));
        albumSongs.setAdapter(songsListAdapter);

        // The click listener and the receiver each open their own DatabaseHandler, so this one is
        // closed once the screen is built.
        db.close();

        // Tapping a row turns the whole album into the playback queue and starts it at the tapped
        // position.
        albumSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The old selection is deleted before the album's songs are added, so the queue
                // holds only this album. The tapped song also gets its now-play date here.
                DatabaseHandler db = new DatabaseHandler(AlbumsSongsActivity.this);

                // delete all values in selected_songs table
                db.deleteAllSelectedSongs();
                // add all songs to arraylist "selected_songs" table
                db.addSelectedSongs(db.getAllAlbumSongs(album.getTitle()));
                // add song to now playing
                db.addNowPlayDate(db.getAllAlbumSongs(album.getTitle()).get(position));

                db.close();

                // get SharedPreferences
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
                // The tapped position is stored under "musicservicesongposition", the same key
                // shuffleSongs uses for its random pick.
                SharedPreferences.Editor editor = preferences.edit();

                // store current song position
                editor.putInt("musicservicesongposition", position);

                editor.apply();

                // start service
                Intent serviceIntent = new Intent(AlbumsSongsActivity.this, MusicService.class);
                // PLAY_FROM_START is sent together with the song found at the tapped position in
                // the freshly refilled selected_songs table.
                serviceIntent.setAction("PLAY_FROM_START");
                serviceIntent.putExtra("SONG", db.getAllSelectedSongs().get(position));
                startService(serviceIntent);

                // open next activity
                Intent intent = new Intent(AlbumsSongsActivity.this, NowPlayingActivity.class);
                // The same four extras are sent by shuffleSongs; only SONG_POSITION differs
                // between the two.
                intent.putExtra("SONG_POSITION", position);
                intent.putExtra("IS_LIST_VISIBLE", true);
                intent.putExtra("IS_SONG_PLAYING", true);
                intent.putExtra("REGULAR_GO_BACK", true);
                startActivity(intent);
            }
        });

        // Registering BroadcastReceiver messages from MusicService
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mMessageReceiver, new IntentFilter("musicservicetonaowplaying"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate, so the receiver stops getting
        // broadcasts once the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // show fragment when service is playing
        Utils.getInstance().displayNowPlayingFragment(this);

        // loading AdView banner
        AdView mAdView = (AdView) findViewById(R.id.adView_albums_songs_activity);

        // The ad request is only built when a network is available; otherwise the banner is hidden
        // and takes no space.
        if (Utils.getInstance().isNetworkAvailable(this)) {
            mAdView.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            // hide AdView banner
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Drops the bitmaps from the blurred image and the small album art while the activity is
        // not visible.
        getBlurredImage().setImageBitmap(null);
        getAlbumArtSmallImage().setImageBitmap(null);
    }

    @Override
    public void onBackPressed() {
        // Saves the title again before the activity finishes, so the next open without extras
        // finds this album.
        writeToSharedPreferences();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Rereads only transparency and theme; isBckImageBlurRemoved keeps the value it got in
        // onCreate.
        super.onResume();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        isUseTransparency = pref.getBoolean("usetransparencyvalue", false);
        theme = pref.getString("apptheme", "pinktheme");

        // Reapplied so a theme changed on another screen shows up on return.
        setTheme();

        if (isUseTransparency) {
            // hide blur view
            blurredImage.setVisibility(View.GONE);
            // hide gradient background
            gradientBackground.setVisibility(View.GONE);
        } else {
            // show blur view
            blurredImage.setVisibility(View.VISIBLE);

            // show gradient background
            gradientBackground.setVisibility(View.VISIBLE);

            // hide gradient background if the blur is removed
            if (isBckImageBlurRemoved) {
                gradientBackground.setVisibility(View.GONE);
            }
        }

        // show fragment when service is playing
        Utils.getInstance().displayNowPlayingFragment(this);

        // update listView
        songsListAdapter.notifyDataSetChanged();
    }

    /**
     * Stores only the album title; the launch source key is read in onCreate but not written here.
     */
    private void writeToSharedPreferences() {
        // get SharedPreferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        // store the album title so it can be restored when the activity is recreated
        editor.putString("albumtitlealbumssongs", alTitle);

        editor.apply();
    }

    /**
     * Refills the selected_songs table with this album's songs, picks a random start index, and
     * starts playback and NowPlayingActivity the same way a row tap does.
     */
    private void shuffleSongs() {
        // add all songs to selected_songs table from database
        DatabaseHandler db = new DatabaseHandler(this);

        // delete all values in selected_songs table
        db.deleteAllSelectedSongs();

        // add all songs to arraylist "selected_songs" table
        db.addSelectedSongs(db.getAllAlbumSongs(album.getTitle()));

        // The count is read after the table has been refilled, so it equals the number of songs on
        // the album.
        int numberOfSelectedSongs = db.getNumberOfSelectedSongs();

        // An album with no songs shows a toast, and nothing is started.
        if (numberOfSelectedSongs != 0) {
            // generating random integer which will be the index in "songs" arraylist
            Random r = new Random();

            int songPosition;
            // nextInt(n) returns a value from 0 to n - 1. For example, 5 songs give an index from
            // 0 to 4, and a single song gets 0.
            if (numberOfSelectedSongs > 1) {
                // nextInt(n) returns 0 to n - 1, so any song can be picked.
                songPosition = r.nextInt(numberOfSelectedSongs);
            } else {
                // A single song gets position 0.
                songPosition = 0;
            }

            db.close();

            // get SharedPreferences
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
            SharedPreferences.Editor editor = preferences.edit();

            // Stores the position of the song that is sent below.
            editor.putInt("musicservicesongposition", songPosition);
            // Sets the shuffle flag along with the position, so other screens can see that shuffle
            // is on; both are written by the apply below.
            editor.putBoolean("nowplayingisshuffleengaged", true);

            editor.apply();

            // start service
            Intent serviceIntent = new Intent(this, MusicService.class);
            serviceIntent.setAction("PLAY_FROM_START");

            // The song at the stored position is sent.
            if (songPosition > 0) {
                serviceIntent.putExtra("SONG", db.getAllSelectedSongs().get(songPosition));
            } else {
                serviceIntent.putExtra("SONG", db.getAllSelectedSongs().get(0));
            }

            startService(serviceIntent);

            // open NowPlayingActivity
            Intent intent = new Intent(this, NowPlayingActivity.class);
            // As with the song extra, both branches pass songPosition, which is 0 in the else
            // case.
            if (songPosition > 0) {
                intent.putExtra("SONG_POSITION", songPosition);
            } else {
                intent.putExtra("SONG_POSITION", 0);
            }
            intent.putExtra("IS_LIST_VISIBLE", true);
            intent.putExtra("IS_SONG_PLAYING", true);
            intent.putExtra("REGULAR_GO_BACK", true);
            startActivity(intent);
        } else {
            // The message comes from the no_songs_in_album string resource.
            Toast.makeText(this, R.string.no_songs_in_album, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the theme background to the gradient, the now-playing container and the main layout,
     * and picks white or black icons and title text to match.
     */
    private void setTheme() {
        // The white title and white icons are set first, so only the "whitteme" branch overrides
        // them. Switching away from that theme restores white on the next call.
        songTitle.setTextColor(getResources().getColor(R.color.white_color));
        fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_white));
        fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_white));

        // A theme string that matches no case leaves the three backgrounds as they were before the
        // call.
        switch (theme) {
            case "bluegraytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
                break;
            case "pinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.pink_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_pink));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
                break;
            case "bluepinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.blue_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_blue));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
                break;
            case "graytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gray_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_gray));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
                break;
            case "tealtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.teal_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_teal));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
                break;
            case "redtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.red_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_red));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.red_material_800));
                break;
            case "purpletheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.purple_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_purple));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
                break;
            case "greentheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.green_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_green));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.green_material_800));
                break;
            case "limetheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.lime_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_lime));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
                break;
            case "yellowtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.yellow_gradient_background));
                fragmentContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.now_play_fragment_costumization_yellow));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
                break;
            // The black and white branches give the fragment container a plain color instead of a
            // drawable.
            case "blacktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.black_gradient_background));
                fragmentContainer.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.black_color));
                break;
            case "whitteme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.white_gradient_background));
                fragmentContainer.setBackgroundColor(getResources().getColor(R.color.white_darker));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                // On the white background, the black rewind and forward icons and black title text
                // replace the white defaults set above.
                fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_black));
                fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_black));
                songTitle.setTextColor(getResources().getColor(R.color.black_color));
                break;
        }
    }

    /*
     *
     * CLASS LoadAlbumArtASA
     *
     */

    public class LoadAlbumArtASA extends AsyncTask<Void, Void, String> {
        /**
         * The activity passed to the constructor; onPostExecute uses it as the Picasso context.
         * The target image views are read from the enclosing AlbumsSongsActivity.
         */
        private AlbumsSongsActivity activity;
        /**
         * The album name used as the ALBUM selection argument in the MediaStore query.
         */
        private String album;
        /**
         * Stays null when the cursor is null or empty, or when the query throws.
         */
        private String albumArtPath;

        public LoadAlbumArtASA(AlbumsSongsActivity activity, String albumName) {
            this.activity = activity;
            this.album = albumName;
        }

        /**
         * Queries MediaStore's external album table for rows whose ALBUM equals the name and takes
         * ALBUM_ART from the first row. If several albums share the name, only the first row's art
         * is used.
         */
        @Override
        protected String doInBackground(Void... voids) {
            try {
                Cursor cursor = activity.getContentResolver().query(
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        new String[]{
                                MediaStore.Audio.Albums._ID,
                                MediaStore.Audio.Albums.ALBUM_ART
                        },
                        MediaStore.Audio.Albums.ALBUM + "=?",
                        new String[]{String.valueOf(album)},
                        null
                );

                // query may return null, so the cursor is only read and closed when it is not
                // null.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        albumArtPath = cursor.getString(
                                cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART)
                        );
                    }
                    // Closed on this path whether or not a row was found.
                    cursor.close();
                }
            } catch (Exception e) {
                // Any exception is only printed, and the method returns whatever albumArtPath
                // holds, which may be null.
                e.printStackTrace();
            }

            // This value reaches onPostExecute as result; null or empty means no image is loaded.
            return albumArtPath;
        }

        @Override
        protected void onPostExecute(String result) {

            // The wasabeef BlurTransformation with radius 10; it is applied only to the background
            // copy.
            Transformation transformation = new BlurTransformation(activity, 10);

            if (result != null && !result.equals("") && activity != null) {
                if (blurredAlbumArt != null) {
                    // The background copy is decoded from the file path with the blur
                    // transformation and drawn into blurredAlbumArt.
                    Picasso
                            .with(activity)
                            .load(new File(albumArtPath))
                            .transform(transformation)
                            .into(blurredAlbumArt);
                }

                if (albumArt != null) {
                    // The header copy uses PicassoRoundedCorners and fit(), which scales the image
                    // to the view's size once it has been laid out.
                    Picasso
                            .with(activity)
                            .load(new File(albumArtPath))
                            .transform(new PicassoRoundedCorners(0, 20, Color.BLACK))
                            .fit()
                            .into(albumArt);
                }
            }
        }
    }

    /*
     *
     * END OF CLASS LoadAlbumArtASA
     *
     */

}
