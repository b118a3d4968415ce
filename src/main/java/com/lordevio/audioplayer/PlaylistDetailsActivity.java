/*
 * Lists the songs of one playlist and starts playback from that list, drawn in the theme and
 * background chosen in the app settings. The name extra either picks one of four built-in lists or
 * marks a user playlist, which is then loaded by id. onCreate reads preferences, binds views and
 * wires listeners, and getSongList loads the list from DatabaseHandler; onResume repeats the theme
 * and list loading so changes made elsewhere appear. A tap or shuffle copies the shown list into
 * the database's selected-songs queue, stores the start index in default shared preferences, sends
 * PLAY_FROM_START to MusicService and opens NowPlayingActivity. A local broadcast then updates the
 * stored index and path, redraws the list and the now-playing fragment, and records the play in
 * the database.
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
import com.nortatro.dialogs.DeleteAllSongsFromPLDialog;
import com.nortatro.dialogs.DeleteSongFromFavorites;
import com.nortatro.interfaces.IDeleteAllSongsFromPL;
import com.nortatro.interfaces.IDeleteSongFromFavorites;
import com.nortatro.listadapters.SongsListAdapter;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;

import java.util.ArrayList;
import java.util.Random;

/**
 * Extends MyActivity and overrides its view getters below. Most fields are bound in onCreate, so
 * those getters return null until onCreate has run.
 */
public class PlaylistDetailsActivity extends MyActivity {
    private RelativeLayout backButton, moreButtonHolder, mainLayout, contextSongListHolder, optionsButtonHolder;
    private TextView playlistNameTextView, noSongsInListTextView, songTitle, songArtist;
    private ListView songListListView;
    private ImageView blurredImage, shuffleButton, editSongListButton, deleteAllSongsButton, albumArtSmallImage, showHideButton, playPauseButton, fastForwardButton, fastBackwardButton;
    /**
     * Compared against the built-in list titles in getSongList, and any other title is treated as
     * a user playlist. It must be set before getSongList runs, because a switch on a null String
     * throws NullPointerException.
     */
    private String playlistName = null;
    /**
     * Holds the stored apptheme string that setTheme switches on. A value that matches no case
     * leaves only the white defaults set at the top of setTheme.
     */
    private String theme;
    /**
     * The songs currently shown. getSongList replaces the list on every load, and the playback
     * starters copy it into the database queue, so a row position is used as an index into the
     * queue read back from getAllSelectedSongs.
     */
    private ArrayList<SongModel> selectedSongs;
    /**
     * Stays null until a load finds at least one song, which is why every notifyDataSetChanged
     * call is null-checked. A later empty load hides the list but keeps the old adapter.
     */
    private SongsListAdapter adapter;
    private LinearLayout gradientBackground, nowPlayingFragmentHolder;
    private RelativeLayout optionsHolder;
    private Tracker mTracker;
    /**
     * Used only for user playlists, in the default branch of getSongList, and passed on to the
     * edit screen.
     */
    private long playlistId;
    /**
     * Together these pick the background. Transparency hides both the blurred image and the
     * gradient. Otherwise the image shows, and the gradient shows unless blur removal is set.
     */
    private boolean isUseTransparency, isBckImageBlurRemoved;

    // methode koje vracaju ID vrednosti UI elemenata za fragment
    @Override
    public ImageView getAlbumArtSmallImage() {return  albumArtSmallImage;}
    @Override
    public ImageView getBlurredImage() {return blurredImage;}
    @Override
    public RelativeLayout getContextOptionsHolder() {return contextSongListHolder;}
    @Override
    public LinearLayout getNowPlayingFragmentHolder() {return nowPlayingFragmentHolder;}
    @Override
    public TextView getSongArtist() {return songArtist;}
    @Override
    public TextView getSongTitle() {return songTitle;}
    @Override
    public ImageView getPlayPauseButton() {return playPauseButton;}
    @Override
    public ImageView getShowHideButton() {return showHideButton;}
    /**
     * Returns the flag as last read, so after onResume it matches the current preference.
     */
    @Override
    public boolean getIsUseTransparency() {return isUseTransparency;}
    @Override
    public RelativeLayout getOptionsButtonHolder() { return optionsButtonHolder;}
    @Override
    public ImageView getFastForward() {return fastForwardButton;}
    @Override
    public ImageView getFastBackward() {return fastBackwardButton;}
    @Override
    public boolean getIsBckImageBlurRemoved() {return isBckImageBlurRemoved;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, which would return null without an inflated
        // layout.
        setContentView(R.layout.playlist_details_activity);

        // get the shared tracker instance from the application.
        MusicPlayer application = (MusicPlayer) getApplication();
        // The cast requires the application object to be MusicPlayer, or a ClassCastException is
        // thrown.
        mTracker = application.getDefaultTracker();

        // analytics.....
        mTracker.setScreenName("Playlist Details Activity");
        // Sends one screen-view hit each time the activity is created, which includes each
        // recreation after a configuration change.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(

                PlaylistDetailsActivity.this);

        // get preferences value
        boolean isAwakeGeneral = pref.getBoolean("awakegeneral",false);
        isUseTransparency = pref.getBoolean("usetransparencyvalue",false);
        isBckImageBlurRemoved = pref.getBoolean("removebckimageblurvalue",false);
        // A missing preference falls back to pinktheme, which setTheme handles as its own case.
        theme = pref.getString("apptheme","pinktheme");

        if(isAwakeGeneral)
        {
            // The flag is only ever added here and never cleared, so turning the preference off
            // takes effect the next time this screen is created.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // keep the screen always on
        }

        fastForwardButton = (ImageView) findViewById(R.id.fast_forward_button_playlist_details);
        fastBackwardButton = (ImageView) findViewById(R.id.fast_rewind_button_playlist_details);

        //edit favoirites list button
        editSongListButton = (ImageView) findViewById(R.id.edit_songs_fav_playlist_details);
        // The edit, delete-all and shuffle buttons start hidden. getSongList then shows only those
        // that fit the kind of list it loaded.
        editSongListButton.setVisibility(View.GONE);

        editSongListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached only for user playlists, because only the default branch of getSongList
                // shows this button.
                editSongs();
            }
        });

        deleteAllSongsButton = (ImageView) findViewById(R.id.delete_all_songs_fav_playlist_details);
        deleteAllSongsButton.setVisibility(View.GONE);

        deleteAllSongsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached only for the favorites list, the only branch that shows this button.
                deleteAllFavoriteSongs();
            }
        });

        // ui elements
        albumArtSmallImage = (ImageView) findViewById(R.id.album_art_playlist_details);
        showHideButton = (ImageView) findViewById(R.id.show_context_song_list_button_playlist_details_activity);
        songTitle = (TextView) findViewById(R.id.song_title_playlist_details);
        songArtist = (TextView) findViewById(R.id.song_artist_playlist_details);
        playPauseButton = (ImageView) findViewById(R.id.play_pause_button_playlist_details);
        optionsHolder = (RelativeLayout) findViewById(R.id.options_holder_playlistdetails_activity);
        optionsButtonHolder = (RelativeLayout) findViewById(R.id.options_buttons_holder_playlist_details);
        moreButtonHolder = (RelativeLayout) findViewById(R.id.options_button_holder_playlist);
        contextSongListHolder = (RelativeLayout) findViewById(R.id.context_song_list_holder_playlist_details_activity); // holder koji prekriva znop listu
        contextSongListHolder.setVisibility(View.GONE); // hide it when first entered to screen
        // Tapping the overlay dismisses it. If the list is empty, the empty-list text is shown
        // again. selectedSongs is already set by getSongList before any tap can arrive, so size()
        // is safe to call here.
        contextSongListHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contextSongListHolder.clearAnimation();
                contextSongListHolder.setVisibility(View.GONE);

                if(selectedSongs.size() == 0)
                {
                    noSongsInListTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        mainLayout = (RelativeLayout) findViewById(R.id.playlistdetails_main_layout);
        gradientBackground = (LinearLayout) findViewById(R.id.gradient_background_playlist_details_activity);
        noSongsInListTextView = (TextView) findViewById(R.id.no_songs_in_list_playlistdetails_activtiy);
        noSongsInListTextView.setVisibility(View.GONE);
        // Exposed through getNowPlayingFragmentHolder, and setTheme gives it a per-theme
        // background.
        nowPlayingFragmentHolder = (LinearLayout) findViewById(R.id.fragment_container_playlist_details);

        // back button
        backButton = (RelativeLayout) findViewById(R.id.playlistdetails_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves the same as the system back key.
                onBackPressed();
            }
        });

        playlistNameTextView = (TextView) findViewById(R.id.playlistdetails_title);
        songListListView = (ListView) findViewById(R.id.playlistdetails_songs_list);
        blurredImage = (ImageView) findViewById(R.id.blurred_album_art_playlist_details_activity);
        shuffleButton = (ImageView) findViewById(R.id.shuffle_songs_playlist_details);
        shuffleButton.setVisibility(View.GONE);
        // Visible for favorites and user playlists only, as set in getSongList.
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuffleSongs();
            }
        });

        // Must run after the views above are bound, because setTheme touches nearly all of them.
        setTheme();  // set the theme for the activity

        // set the background for the app
        if(isUseTransparency)
        {
            blurredImage.setVisibility(View.GONE);
            gradientBackground.setVisibility(View.GONE);
        }
        else {
            blurredImage.setVisibility(View.VISIBLE);
            gradientBackground.setVisibility(View.VISIBLE);

            // Blur removal hides only the gradient layer; the image itself stays visible.
            if(isBckImageBlurRemoved)
            {
                gradientBackground.setVisibility(View.GONE);
            }
        }

        // getExtras() is used without a null check, so the launching intent must carry extras. The
        // name read here also decides which list getSongList loads.
        playlistName = getIntent().getExtras().getString("PL_NAME");
        // PL_ID is read with getInt and widened to long, so an extra stored as a long would not be
        // found here and would fall back to 0. The screen keeps this id for as long as it is open,
        // so getSongList and Edit always use the playlist it was opened with.
        playlistId = getIntent().getExtras().getInt("PL_ID");

        // set the font for texts
        playlistNameTextView.setTypeface(Utils.getInstance().getFont());
        noSongsInListTextView.setTypeface(Utils.getInstance().getFont());

        playlistNameTextView.setText(playlistName);

        // onResume runs right after onCreate and calls getSongList again, so on first open the
        // list is read twice.
        getSongList(); // get list of songs into the song list

        songListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // store the elements
                DatabaseHandler db = new DatabaseHandler(PlaylistDetailsActivity.this);
                // Rebuilds the queue from the shown list: the old selected songs are deleted
                // first, then all of selectedSongs is added. This lets the tapped position index
                // the queue that is read back below.
                db.deleteAllSelectedSongs();
                db.addSelectedSongs(selectedSongs);
                // Records the tapped song in the play history before playback starts.
                db.addNowPlayDate(selectedSongs.get(position));
                db.close();

                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
                SharedPreferences.Editor editor = mPrefs.edit();
                // musicservicesongposition holds the queue index that playback starts from.
                // previouslyclickedsonglistitem holds the tapped song's path, the same key the
                // broadcast receiver rewrites when the playing song changes.
                editor.putInt("musicservicesongposition",position);
                editor.putString("previouslyclickedsonglistitem",selectedSongs.get(position).getSongPath());
                editor.apply();

                Intent intent = new Intent(PlaylistDetailsActivity.this, MusicService.class);
                intent.setAction("PLAY_FROM_START");
                // The song sent to the service is read back from the stored queue at the tapped
                // position, not taken from selectedSongs.
                intent.putExtra("SONG",db.getAllSelectedSongs().get(position));
                startService(intent);

                Intent intent1 = new Intent(PlaylistDetailsActivity.this,NowPlayingActivity.class);
                // These extras pass the start index to NowPlayingActivity, along with flags for
                // whether the list is visible, whether a song is playing, and how back navigation
                // behaves.
                intent1.putExtra("SONG_POSITION",position);
                intent1.putExtra("IS_LIST_VISIBLE",true);
                intent1.putExtra("IS_SONG_PLAYING",true);
                intent1.putExtra("REGULAR_GO_BACK",true);
                startActivity(intent1);
            }
        });

        // The receiver is registered in onCreate and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("musicservicetonaowplaying"));
    }

    // this broadcaste receiver is triggered by a MusicService class
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Loads the queue and its count, picks the playing entry, saves its index and path to
        // preferences, redraws the list and the now-playing fragment, and then counts the play and
        // adds it to the history. The intent must carry an int extra songPosition. With exactly
        // one queued song, index 0 is used whatever songPosition holds; for example, songPosition
        // 3 with a queue of one still picks songs.get(0).
        @Override
        public void onReceive(Context context, Intent intent) {

            DatabaseHandler db = new DatabaseHandler(PlaylistDetailsActivity .this);
            ArrayList<SongModel> songs = db.getAllSelectedSongs();
            int songPosition = intent.getExtras().getInt("songPosition");
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
            SharedPreferences.Editor editor = mPrefs.edit();
            // Stored under songpositionnowplaying, a different key from the
            // musicservicesongposition written when playback is started from this screen.
            editor.putInt("songpositionnowplaying",songPosition);

            SongModel playingSong;
            int numberOfSelectedSongs = db.getNumberOfSelectedSongs();
            if(numberOfSelectedSongs == 1)
            {
                playingSong = songs.get(0);
            }
            else
            {
                playingSong = songs.get(songPosition);
            }

            // The loop only confirms that playingSong's path is present in the queue. It always
            // is, since playingSong was taken from the same list, so the path is stored unless the
            // list and the count disagree.
            for(int i = 0; i < numberOfSelectedSongs; i++)
            {
                // remember the path of the song that is now playing
                if(songs.get(i).getSongPath().equals(playingSong.getSongPath()))
                {
                    editor.putString("previouslyclickedsonglistitem",playingSong.getSongPath());
                    break;
                }
            }
            editor.apply();

            // Redraws the rows after the preference writes above. adapter is still null if the
            // list has been empty since the screen opened.
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // display now playing fragment
            Utils.getInstance().displayNowPlayingFragment(PlaylistDetailsActivity.this);

            // This repeats the selection made above, so song and playingSong are the same entry;
            // the counter and history use the song being played.
            SongModel song;
            if(numberOfSelectedSongs == 1)
            {
                song = songs.get(0);
            }
            else
            {
                song = songs.get(songPosition);
            }
            // The counter and history are written after the UI refresh. The handler is closed last
            // because every database call in this method uses it.
            db.incrementSongsPlayCounter(song);
            db.addNowPlayDate(song); // add song to nowPlaying history thing
            db.close();
        }
    };


    @Override
    protected void onStart() {
        super.onStart();

        // Display now playing fragment
        Utils.getInstance().displayNowPlayingFragment(this);

        AdView mAdView = (AdView) findViewById(R.id.adView_playlist_details_activity);

        // The ad view is shown and a request loaded only when a network is available. Otherwise it
        // is set to GONE, so it takes no layout space.
        if(Utils.getInstance().isNetworkAvailable(this)) {
            mAdView.setVisibility(View.VISIBLE); // if phone is connected to Internet show Ads
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        else
        {
            mAdView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStop() {

        super.onStop();

        // Clears the bitmaps of both images while the screen is hidden, so nothing in this
        // activity keeps them referenced.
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

    @Override
    protected void onResume() {
        super.onResume();

        // clearAnimation cancels any animation still running on the overlay before it is hidden.
        // Each return to the screen starts with the overlay and the options buttons hidden.
        contextSongListHolder.clearAnimation();
        contextSongListHolder.setVisibility(View.GONE);
        optionsButtonHolder.setVisibility(View.GONE);

        // get shared preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                PlaylistDetailsActivity.this);
        isUseTransparency = pref.getBoolean("usetransparencyvalue",false); // get the boolean value for a transparency
        // Only the transparency flag and the theme are read again here.
        theme = pref.getString("apptheme","pinktheme");
        // Preferences are read again here so that theme or transparency changes made in settings
        // apply when the user returns. isBckImageBlurRemoved is not reloaded, so it keeps its onCreate
        // value.
        setTheme(); // set the theme for the activity

        // apply which theme is selected
        if(isUseTransparency) // if transparency is selected hide the background
        {
            blurredImage.setVisibility(View.GONE); // hide the background
            gradientBackground.setVisibility(View.GONE); // hide the gradient background
        }
        else { // if transparency is not selected
            blurredImage.setVisibility(View.VISIBLE); // show the image
            gradientBackground.setVisibility(View.VISIBLE); // shov the gradient backgorund
            if(isBckImageBlurRemoved)
            {
                gradientBackground.setVisibility(View.GONE);
            }
        }

        // Reloading picks up changes made while the screen was away, such as edits made on the
        // screen that editSongs opens.
        getSongList();

        // Display now playing fragment
        Utils.getInstance().displayNowPlayingFragment(this);

        // Notifies the adapter that getSongList just built, or the older one if the list is now
        // empty.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    private void editSongs()
    {
        Intent intent = new Intent(PlaylistDetailsActivity.this, PlaylistAddSongsToList.class);
        // playlistId is a long, so the extra is stored as a long.
        intent.putExtra("PL_ID",playlistId);
        startActivity(intent);
    }

    /**
     * Picks the data source from playlistName. Each of the four built-in titles maps to its own
     * DatabaseHandler query, and any other title is loaded as a user playlist by playlistId. Each
     * branch also sets which header buttons show. Buttons are only ever made visible here, never
     * hidden again, which holds because playlistName is set only in onCreate. The method ends by
     * showing either the list with a new adapter or the empty-list text.
     */
    private void getSongList()
    {
        // A placeholder only: every branch below replaces it with a query result.
        selectedSongs = new ArrayList<>();
        DatabaseHandler db = new DatabaseHandler(PlaylistDetailsActivity.this);

        switch (playlistName)
        {
            case "Recently added":
                selectedSongs = db.getRecentlyAddedPlaylist();
                moreButtonHolder.setVisibility(View.GONE);
                break;
            case "Favorite songs":
                selectedSongs = db.getFavoriteSongs();
                // Long-press removal is wired only for favorites. Each reload sets the listener
                // again, which replaces the previous one.
                songListListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        deleteSongFromFavorites(position);
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                });
                moreButtonHolder.setVisibility(View.VISIBLE);
                shuffleButton.setVisibility(View.VISIBLE);
                deleteAllSongsButton.setVisibility(View.VISIBLE);
                break;
            case "Most played songs":
                selectedSongs = db.getMostPlayedSongs();
                moreButtonHolder.setVisibility(View.GONE);
                break;
            case "Recently played":
                selectedSongs = db.getRecentPlayedSongs();
                moreButtonHolder.setVisibility(View.GONE);
                break;
            default:
                // go to see what is in a playlist DB
                selectedSongs = db.getUsersPlaylistSongs(playlistId);
                moreButtonHolder.setVisibility(View.VISIBLE);
                editSongListButton.setVisibility(View.VISIBLE);
                shuffleButton.setVisibility(View.VISIBLE);
                break;
        }
        // The handler is closed before any views change, because all reads are done by this point.
        db.close();

        // An empty result hides the list and shows the text. The previous adapter, if any, is left
        // attached.
        if(selectedSongs.size() == 0)
        {
            songListListView.setVisibility(View.GONE);
            noSongsInListTextView.setVisibility(View.VISIBLE);
        }
        else{
            songListListView.setVisibility(View.VISIBLE);
            noSongsInListTextView.setVisibility(View.GONE);

            // A new adapter is built on each non-empty load, so it always wraps the current
            // selectedSongs.
            adapter = new SongsListAdapter(this,selectedSongs);
            songListListView.setAdapter(adapter);
        }

    }

    private void deleteAllFavoriteSongs() {
        // Nothing in the database changes until the dialog calls ok. cancel leaves the list as it
        // is.
        DeleteAllSongsFromPLDialog dialog = new DeleteAllSongsFromPLDialog(this, new IDeleteAllSongsFromPL() {
            @Override
            public void ok() {
                DatabaseHandler db = new DatabaseHandler(PlaylistDetailsActivity.this);
                // This clears every song's favorite flag. getSongList then reads the emptied list
                // and shows its empty text.
                db.removeAllFavorites();
                db.close();

                getSongList();
            }

            @Override
            public void cancel() {
                // do nothing
            }
        });
        // Only the title is set here; the dialog's body comes from its own class.
        dialog.setTitle(getResources().getString(R.string.favorite_playlists_delete_all_songs_title));
        dialog.show();

    }

    /**
     * Method for deleting song from the favorites list
     */
    private void deleteSongFromFavorites(final int position) {
        // Shows a confirmation first. position is the long-pressed row. ok re-reads the favorites
        // and takes the entry at that index, so it relies on the query returning songs in the same
        // order they are shown.
        DeleteSongFromFavorites dialog = new DeleteSongFromFavorites(this, new IDeleteSongFromFavorites() {
            @Override
            public void ok() {
                DatabaseHandler db = new DatabaseHandler(PlaylistDetailsActivity.this);
                SongModel song = db.getFavoriteSongs().get(position);
                song.setIsInFavorites(false);
                // Writes the song back with its favorite flag cleared, then reloads the list so
                // the row disappears.
                db.changeSong(song, true);
                db.close();
                getSongList();
            }

            @Override
            public void cancel() {
                // do nothing
            }
        });
        dialog.setTitle(getResources().getString(R.string.favorite_playlist_delete_song));
        dialog.show();
    }

    /**
     * Starts playback at a random queue entry with shuffle marked as on. An empty list does
     * nothing, so no queue is written and no screen opens.
     */
    private void shuffleSongs()
    {
        if(selectedSongs.size() != 0) {

            // store list to the database
            DatabaseHandler db = new DatabaseHandler(PlaylistDetailsActivity.this);
            // Same queue rebuild as the item click: the old queue is cleared and the shown list is
            // stored in its place.
            db.deleteAllSelectedSongs();
            db.addSelectedSongs(selectedSongs);
            Random r = new Random();
            // The default of 0 is only kept for a one-song queue.
            int songPosition =0;
            // The count is read back after storing the list, so the random index is drawn over the
            // stored queue. For example, with five queued songs nextInt(5) may return 3, and index
            // 3 then goes to the preferences, the service and the now-playing screen.
            int numberOfSelectedSongs = db.getNumberOfSelectedSongs();
            if(numberOfSelectedSongs > 1)
            {
                // nextInt(n) returns 0 to n-1, so any song may be chosen.
                songPosition = r.nextInt(numberOfSelectedSongs);
            }

            db.close();

            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("musicservicesongposition",songPosition);
            // Sets the shuffle flag in preferences together with the start index.
            editor.putBoolean("nowplayingisshuffleengaged", true);
            editor.apply();

            Intent intent = new Intent(PlaylistDetailsActivity.this, MusicService.class);
            intent.setAction("PLAY_FROM_START");
            // The song at the position stored above is sent.
            if(songPosition > 0) {
                // Both branches send the entry at songPosition, because in the else branch
                // songPosition is 0.
                intent.putExtra("SONG",db.getAllSelectedSongs().get(songPosition));
            }
            else {intent.putExtra("SONG",db.getAllSelectedSongs().get(0));}
            startService(intent);

            Intent intent1 = new Intent(PlaylistDetailsActivity.this, NowPlayingActivity.class);
            if(songPosition > 0) {
                // As with the song extra, both branches pass songPosition; the else branch writes
                // the 0 explicitly.
                intent1.putExtra("SONG_POSITION", songPosition);
            }
            else {intent1.putExtra("SONG_POSITION", 0);}
            intent1.putExtra("IS_LIST_VISIBLE",true);
            intent1.putExtra("IS_SONG_PLAYING",true);
            intent1.putExtra("REGULAR_GO_BACK",true);
            startActivity(intent1);
        }
    }

    // set the theme for the activity. Method is called in onCreate and in onResume everytime activity is opened
    private void setTheme()
    {
        playlistNameTextView.setTextColor(getResources().getColor(R.color.white_color));
        songTitle.setTextColor(getResources().getColor(R.color.white_color));
        showHideButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_more_vert_white));
        backButton.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed));
        shuffleButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_white)); // white is default
        noSongsInListTextView.setTextColor(getResources().getColor(R.color.white_color));
        editSongListButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_edit_list_white));
        deleteAllSongsButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_clear_list_white));
        fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_white));
        fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_white));


        // Cases are compared exactly against the stored apptheme string.
        switch (theme)
        {
            case "bluegraytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_900_30_present));
                // The colored themes give this holder a drawable, while the black and whitteme
                // themes give it a flat color.
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.now_play_fragment_costumization));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_blue_gray));
                contextSongListHolder.setBackgroundColor(getResources()
                        .getColor(R.color.blue_gray_material_900_50_present));
                optionsButtonHolder.setBackgroundColor(getResources()
                        .getColor(R.color.blue_gray_material_900));
                break;

            case "pinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.pink_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.now_play_fragment_costumization_pink));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_pink));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900_50_precent));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.pink_material_900));
                break;

            case "bluepinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.blue_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.now_play_fragment_costumization_blue));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_blue));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900_50_precent));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.blue_material_900));

                break;

            case "graytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gray_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.now_play_fragment_costumization_gray));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_gray));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900_50_present));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.gray_material_900));

                break;

            case "tealtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.teal_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_30_precent));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.now_play_fragment_costumization_teal));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_teal));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900_50_precent));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.teal_material_900));

                break;
            case "redtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.red_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.now_play_fragment_costumization_red));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.red_material_800));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_red));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900_50_present));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.red_material_900));

                break;
            case "purpletheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.purple_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.now_play_fragment_costumization_purple));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_purple));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900_50_present));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.purple_material_900));
                break;

            case "greentheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.green_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.now_play_fragment_costumization_green));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.green_material_800));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_green));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900_50_present));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.green_material_900));
                break;

            case "limetheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.lime_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.now_play_fragment_costumization_lime));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_lime));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900_50_present));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.lime_material_900));
                break;

            case "yellowtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.yellow_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_30_present));
                nowPlayingFragmentHolder.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.now_play_fragment_costumization_yellow));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_yellow));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900_50_present));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.yellow_material_900));
                break;

            case "blacktheme":
                // The black theme uses flat colors for the options and fragment holders instead of
                // per-theme drawables.
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.black_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.black_lighter));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.black_color));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_black));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.black_color_50_precent));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.black_color));
                break;

            case "whitteme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.white_gradient_background));
                optionsHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                nowPlayingFragmentHolder.setBackgroundColor(getResources().getColor(R.color.white_darker));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white_color));
                moreButtonHolder.setBackgroundDrawable(getResources().getDrawable(R.drawable.options_button_costumization_white));
                contextSongListHolder.setBackgroundColor(getResources().getColor(R.color.white_color_50_present));
                optionsButtonHolder.setBackgroundColor(getResources().getColor(R.color.white_color));

                // Only this theme replaces the white text and icon defaults set at the top with
                // black ones.
                playlistNameTextView.setTextColor(getResources().getColor(R.color.black_color));
                songTitle.setTextColor(getResources().getColor(R.color.black_color));
                showHideButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_more_vert_black));
                backButton.setBackground(getResources().getDrawable(R.drawable.go_back_image_pressed_black));
                shuffleButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_shuffle_black));
                noSongsInListTextView.setTextColor(getResources().getColor(R.color.black_color));
                editSongListButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_edit_list_black));
                deleteAllSongsButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_clear_list_black));
                fastBackwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_rewind_black));
                fastForwardButton.setImageDrawable(getResources().getDrawable(R.mipmap.ic_fast_forward_black));
                break;

            // An unknown theme changes no backgrounds, so only the white defaults above take
            // effect.
            default:
        }
    }

}
