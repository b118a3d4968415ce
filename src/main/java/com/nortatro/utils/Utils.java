/*
 * Provides one shared helper for the player's screens: time and progress conversions, a network
 * check, and the code that fills and wires the compact now-playing bar of a MyActivity.
 * getInstance builds the single Utils on first use. The constructor loads fade animations, two
 * Roboto typefaces, an interstitial ad and the analytics tracker through MusicPlayer, so
 * MusicPlayer must be ready before that first call. displayNowPlayingFragment reads playback state
 * from the default SharedPreferences and shows either the song controls or a random background.
 * Its click listeners write the position and playing state back to those preferences, send intents
 * to MusicService, update play data through DatabaseHandler and load album art. The skip counters
 * and the ad live on the singleton, so every activity that uses it shares them.
 */
package com.nortatro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.abstractclasses.MyActivity;
import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.loaders.LoadAlbumArt;
import com.nortatro.model.SongModel;
import com.squareup.picasso.Picasso;
import com.lordevio.audioplayer.MusicPlayer;
import com.lordevio.audioplayer.NowPlayingActivity;
import com.lordevio.audioplayer.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Utilities class for easy functionality in activities and fragments.
 */
public class Utils {
    /**
     * The single shared object, created lazily by getInstance and also assigned at the end of the
     * constructor.
     */
    private static Utils instance;
    /**
     * Fade animations loaded once from the application context; showHideContextList reuses these
     * same objects each time it shows or hides the context list.
     */
    private Animation animFadeIn;
    private Animation animFadeOut;
    /**
     * Light and regular Roboto faces created once from assets; getFont and getFontRegular return
     * these same objects to every caller.
     */
    private Typeface typeface;
    private Typeface typefaceRegular;
    /**
     * Requested once in the constructor; the skip listeners show it on every tenth press, but only
     * if isLoaded reports true at that moment.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Press counts for the two skip buttons, kept apart for back and forward and reset to 0 on
     * reaching 10. As fields of the singleton they carry over between activities and between calls
     * of displayNowPlayingFragment.
     */
    private int fastBackwardCounter;
    private int fastForwardCounter;
    /**
     * Analytics tracker taken from MusicPlayer; each listener that displayNowPlayingFragment
     * installs sends one event through it per click.
     */
    private Tracker mTracker;

    /**
     * Loads the animations, fonts, interstitial ad and analytics tracker.
     */
    private Utils() {
        this.animFadeIn = AnimationUtils.loadAnimation(MusicPlayer.getContext().getApplicationContext(), R.anim.fade_in);
        this.animFadeOut = AnimationUtils.loadAnimation(MusicPlayer.getContext().getApplicationContext(), R.anim.fade_out);
        this.typeface = Typeface.createFromAsset(MusicPlayer.getContext().getApplicationContext().getAssets(), "Roboto-Light.ttf");
        this.typefaceRegular = Typeface.createFromAsset(MusicPlayer.getContext().getApplicationContext().getAssets(), "Roboto-Regular.ttf");
        //Create AdMob ads for every 10 press of fast forward or fast backward button
        this.mInterstitialAd = new InterstitialAd(MusicPlayer.getContext());
        // The ad request is made here only; no other method in this class loads another ad.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequestInt = new AdRequest
                .Builder()
                .build();
        mInterstitialAd.loadAd(adRequestInt);
        //Google analytics UI code events
        mTracker = MusicPlayer.getInstance().getDefaultTracker();
        instance = this;
    }

    /**
     * Gets instance of Utils class.
     *
     * @return instance of Utils class.
     */
    public static Utils getInstance() {
        // Only the first call runs the constructor, so the asset, ad and tracker loading happens
        // once; every later call returns the same object.
        if (instance == null) {
            instance = new Utils();
        }
        return instance;
    }

    /**
     * Gets application font.
     *
     * @return font light.
     */
    public Typeface getFont() {
        return this.typeface;
    }

    /**
     * Gets application regular font.
     *
     * @return font regular.
     */
    public Typeface getFontRegular() {
        return this.typefaceRegular;
    }

    /**
     * Function to convert milliseconds time to String Timer Format
     * Hours:Minutes:Seconds
     *
     * @param milliseconds the milliseconds to convert to human format
     * @return string human format.
     */
    public String milliSecondsToTimer(long milliseconds) {
        // Hours appear only once a full hour has passed, and only seconds get zero-padded. For
        // 3725000 ms: hours = 1, the remainder 125000 gives minutes 2 and seconds 5, so the result
        // is "1:2:05". For 65000 ms it is "1:05".
        String finalTimerString = "";
        String secondsString;


        // Convert total duration into int
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // The cast applies to the remainder, which is below 3600000 and so fits in an int, before
        // the division by 60000. Integer division truncates, so partial minutes and seconds are
        // dropped rather than rounded.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     *
     * @param currentDuration in millis
     * @param totalDuration   in millis
     * @return progress percentage
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        // Both durations are cut to whole seconds before dividing, so progress moves in one-second
        // steps. Example: 30500 ms of 120000 ms gives 30 / 120 * 100 = 25. A total under 1000 ms
        // makes totalSeconds 0. The double division then yields NaN if current is also under 1000
        // ms, and intValue gives 0. Otherwise it yields Infinity, and intValue gives
        // Integer.MAX_VALUE.
        Double percentage = 0.0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);

        // calculating percentage
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     *
     * @param progress      progress percentage
     * @param totalDuration total duration in millis
     * @return current duration in milliseconds
     */
    public int progressToTimer(int progress, int totalDuration) {
        // Converts back from a percentage at one-second resolution. The total is cut to whole
        // seconds, scaled by progress/100, truncated, then returned in milliseconds. Example:
        // progress 25 with 185000 ms gives 185 s, 0.25 * 185 = 46.25, truncated to 46, returned as
        // 46000.
        int currentDuration = 0;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Function to check Internet availability
     *
     * @param activity - context
     */
    public boolean isNetworkAvailable(Activity activity) {
        // The activity serves only as the Context for the service lookup. getActiveNetworkInfo
        // returns null when no network is active, so the null check must come before isConnected.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows application state if it is paused, or just show amazing images,
     * and show last song playing.
     */
    public void displayNowPlayingFragment(final MyActivity activity) {
        // These values are read once, when the method is called, to draw the holder. The listeners
        // below read the position and playing state again when pressed; theme stays fixed until
        // this method runs again.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // With these defaults, a fresh install counts as nothing loaded, not playing, position 0
        // and theme "pinktheme".
        final boolean isSongPLaying = preferences.getBoolean("issongplayinggeneral", false);
        final boolean isSongLoaded = preferences.getBoolean("issongloaded", false);
        final int songPosition = preferences.getInt("songpositionnowplaying", 0);
        final String theme = preferences.getString("apptheme", "pinktheme");
        // A loaded song gets the full control bar and its listeners. Otherwise only the holder
        // with a random background and the menu toggle is shown.
        if (isSongLoaded) {
            activity.getNowPlayingFragmentHolder().setVisibility(View.VISIBLE);
            activity.getSongArtist().setVisibility(View.VISIBLE);
            activity.getSongTitle().setVisibility(View.VISIBLE);
            activity.getAlbumArtSmallImage().setVisibility(View.VISIBLE);
            activity.getPlayPauseButton().setVisibility(View.VISIBLE);
            activity.getFastBackward().setVisibility(View.VISIBLE);
            activity.getFastForward().setVisibility(View.VISIBLE);
            activity.getFastForward().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Push the event to Google Analytics
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("NowPlayFragment")
                            .setAction("Button press")
                            .setLabel("Fast Forward button")
                            .build());
                    // On the tenth press the counter goes back to 0 and the ad is shown only if it
                    // has finished loading. If it has not, that round of ten passes without an ad.
                    fastForwardCounter++;
                    if (fastForwardCounter == 10) {
                        fastForwardCounter = 0;
                        //Now it is time for AdMob INTROOO
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                    // The pause icon is set first because a successful skip starts playback. This
                    // step runs before the selection count is checked.
                    Picasso.with(activity).load(R.mipmap.ic_full_pause).into(activity.getPlayPauseButton());
                    DatabaseHandler db = new DatabaseHandler(activity);
                    // The next index is worked out from the position stored now, which an earlier
                    // press may have moved since this method ran.
                    int songPositionTMP = preferences.getInt("songpositionnowplaying", 0);
                    //button fast forward event
                    songPositionTMP++;
                    SongModel song;
                    // Moving past the last song wraps to index 0, as does a position beyond a
                    // selection that shrank.
                    if (songPositionTMP >= db.getNumberOfSelectedSongs()) {
                        songPositionTMP = 0;
                    }
                    // Example: with 5 selected songs and a stored position of 4, the increment
                    // gives 5, which wraps to 0. With one song the first entry is used, and with
                    // none only the toast appears and no preference is written.
                    if (db.getNumberOfSelectedSongs() != 0) {
                        if (db.getNumberOfSelectedSongs() == 1) {
                            song = db.getAllSelectedSongs().get(0);
                        } else {
                            song = db.getAllSelectedSongs().get(songPositionTMP);
                        }

                        // Both the service position and the now-playing position take the new
                        // index, and playing is set to true. The play-pause listener and the
                        // now-playing extras read these on their next click. apply writes to disk
                        // later but updates the in-memory values at once.
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("musicservicesongposition", songPositionTMP);
                        editor.putInt("songpositionnowplaying", songPositionTMP);
                        editor.putBoolean("issongplayinggeneral", true);
                        editor.apply();

                        // The song reaches MusicService as the SONG extra with the PLAY_FROM_START
                        // action. The selected list is queried again here at the same index
                        // instead of reusing song.
                        Intent serviceIntent = new Intent(activity, MusicService.class);
                        serviceIntent.setAction("PLAY_FROM_START");
                        serviceIntent.putExtra("SONG", db.getAllSelectedSongs().get(songPositionTMP));
                        activity.startService(serviceIntent);

                        activity.getSongTitle().setText(song.getTitle());
                        activity.getSongArtist().setText(song.getArtist());

                        // The play date and play counter are recorded before close, because db is
                        // not used after it is closed.
                        db.addNowPlayDate(song);
                        db.incrementSongsPlayCounter(song);
                        db.close();

                        // Album art for the new song's album is requested last, after the title
                        // and artist text have already changed.
                        new LoadAlbumArt(activity, song.getAlbum()).execute();

                    } else {
                        Toast.makeText(activity, R.string.now_playing_activity_song_play_error, Toast.LENGTH_SHORT).show();
                    }

                }
            });
            activity.getFastBackward().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Push the event to Google Analytics
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("NowPlayFragment")
                            .setAction("Button press")
                            .setLabel("Fast Backward button")
                            .build());
                    // Counted apart from fast forward, so ten presses are needed on this button
                    // alone before the ad check runs.
                    fastBackwardCounter++;
                    if (fastBackwardCounter == 10) {
                        fastBackwardCounter = 0;
                        //Now it is time for AdMob INTROOO
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    }
                    Picasso.with(activity).load(R.mipmap.ic_full_pause).into(activity.getPlayPauseButton());
                    DatabaseHandler db = new DatabaseHandler(activity);
                    int songPositionTMP = preferences.getInt("songpositionnowplaying", 0);
                    // Stepping back from index 0, or from beyond a selection that shrank, wraps to
                    // the last song. With an empty selection this gives -1, but the count check
                    // below stops that index from being used.
                    songPositionTMP--;
                    if (songPositionTMP < 0 || songPositionTMP >= db.getNumberOfSelectedSongs()) {
                        songPositionTMP = db.getNumberOfSelectedSongs() - 1;
                    }
                    SongModel song;
                    // Example: with 5 songs and a stored position of 0, the decrement gives -1,
                    // which becomes 4. A stored 7 after the selection shrank to 5 gives 6, which
                    // also becomes 4.
                    if (db.getNumberOfSelectedSongs() != 0) {
                        if (db.getNumberOfSelectedSongs() == 1) {
                            song = db.getAllSelectedSongs().get(0);
                        } else {
                            song = db.getAllSelectedSongs().get(songPositionTMP);
                        }

                        // Uses the same preference writes, service intent, database updates and
                        // art load as the fast-forward listener, but with the decremented index.
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("musicservicesongposition", songPositionTMP);
                        editor.putInt("songpositionnowplaying", songPositionTMP);
                        editor.putBoolean("issongplayinggeneral", true);
                        editor.apply();

                        Intent serviceIntent = new Intent(activity, MusicService.class);
                        serviceIntent.setAction("PLAY_FROM_START");
                        serviceIntent.putExtra("SONG", db.getAllSelectedSongs().get(songPositionTMP));
                        activity.startService(serviceIntent);

                        activity.getSongTitle().setText(song.getTitle());
                        activity.getSongArtist().setText(song.getArtist());

                        db.addNowPlayDate(song);
                        db.incrementSongsPlayCounter(song);
                        db.close();

                        new LoadAlbumArt(activity, song.getAlbum()).execute();

                    } else {
                        Toast.makeText(activity, R.string.now_playing_activity_song_play_error, Toast.LENGTH_SHORT).show();
                    }

                }
            });
            // The icon reflects the playing state stored when this method runs; the play-pause
            // listener swaps it on each press after that.
            if (isSongPLaying) {
                Picasso.with(activity).load(R.mipmap.ic_full_pause).into(activity.getPlayPauseButton());
            } else {
                Picasso.with(activity).load(R.mipmap.ic_full_play_icon).into(activity.getPlayPauseButton());
            }
            // The same Roboto-Light asset as getFont, created again here from the activity's
            // assets for the title and artist.
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "Roboto-Light.ttf");
            activity.getSongTitle().setTypeface(typeface);
            activity.getSongArtist().setTypeface(typeface);

            // The selected songs are loaded once to pick the text and art to show. An empty list
            // hides the whole holder, even though the preferences mark a song as loaded.
            DatabaseHandler db = new DatabaseHandler(activity);
            ArrayList<SongModel> songs = db.getAllSelectedSongs();
            db.close();
            if (songs.size() == 0) {
                activity.getNowPlayingFragmentHolder().setVisibility(View.GONE);
            } else {
                SongModel song;
                // A stored position past the end, for example 6 with 3 songs, falls back to the
                // first song instead of indexing out of range.
                if (songs.size() <= songPosition) {
                    song = songs.get(0);
                } else {
                    song = songs.get(songPosition);
                }

                activity.getSongTitle().setText(song.getTitle());
                activity.getSongArtist().setText(song.getArtist());
                new LoadAlbumArt(activity, song.getAlbum()).execute();

                activity.getPlayPauseButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Push the event to Google Analytics
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("NowPlayFragment")
                                .setAction("Button press")
                                .setLabel("Now play fragment play-pause")
                                .build());
                        //Read the current playing state, it may have changed since the listener was set
                        boolean isSongPLaying = preferences.getBoolean("issongplayinggeneral", false);
                        // When playing, this sends PAUSE with no song, stores not playing and
                        // shows the play icon. When paused, it picks a song, sends PLAY with it as
                        // SONG, stores playing and shows the pause icon.
                        if (isSongPLaying) {
                            Intent serviceIntent = new Intent(activity, MusicService.class);
                            serviceIntent.setAction("PAUSE");
                            activity.startService(serviceIntent);

                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("issongplayinggeneral", false);
                            editor.apply();
                            Picasso.with(activity).load(R.mipmap.ic_full_play_icon).into(activity.getPlayPauseButton());
                        } else {
                            Intent serviceIntent = new Intent(activity, MusicService.class);
                            serviceIntent.setAction("PLAY");

                            // The song for PLAY comes from the selection as it is at press time,
                            // not the song shown when this listener was set.
                            DatabaseHandler db = new DatabaseHandler(activity);
                            SongModel song;
                            // An empty selection at press time only shows the toast: no PLAY
                            // intent is sent and the stored playing state stays false.
                            if (db.getNumberOfSelectedSongs() != 0) {
                                if (db.getNumberOfSelectedSongs() == 1) {
                                    song = db.getAllSelectedSongs().get(0);
                                } else {
                                    // The current position is read now, as a skip may have
                                    // moved it. This applies the same out-of-range fallback to
                                    // index 0 as the initial display does.
                                    int songPosition = preferences.getInt("songpositionnowplaying", 0);
                                    if (songPosition >= db.getNumberOfSelectedSongs()) {
                                        song = db.getAllSelectedSongs().get(0);
                                    } else {
                                        song = db.getAllSelectedSongs().get(songPosition);
                                    }
                                }
                                db.close();
                                serviceIntent.putExtra("SONG", song);
                                activity.startService(serviceIntent);
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("issongplayinggeneral", true);
                                editor.apply();
                                Picasso.with(activity).load(R.mipmap.ic_full_pause).into(activity.getPlayPauseButton());
                            } else {
                                Toast.makeText(activity, R.string.now_playing_activity_song_play_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // The show-hide button is optional on a MyActivity. When it is present, its click
                // toggles the context list using the theme that was read when this method ran.
                if (activity.getShowHideButton() != null) {
                    activity.getShowHideButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Push the event to Google Analytics
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("NowPlayFragment")
                                    .setAction("Button press")
                                    .setLabel("Show context song list")
                                    .build());
                            showHideContextList(activity, activity.getContextOptionsHolder(), activity.getShowHideButton(), activity.getOptionsButtonHolder(), theme);
                        }
                    });
                }

                // Tapping the bar first collapses the context list and resets the menu icon for
                // the theme: black for "whitteme", white for any other theme. It then opens
                // NowPlayingActivity.
                activity.getNowPlayingFragmentHolder().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Push the event to Google Analytics
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("NowPlayFragment")
                                .setAction("Button press")
                                .setLabel("Now play fragment")
                                .build());
                        if (activity.getContextOptionsHolder() != null) {
                            activity.getContextOptionsHolder().clearAnimation();
                            activity.getContextOptionsHolder().setVisibility(View.GONE);
                        }
                        if (activity.getShowHideButton() != null) {
                            if (theme.equals("whitteme")) {
                                Picasso.with(activity).load(R.mipmap.ic_more_vert_black).into(activity.getShowHideButton());
                            } else {
                                Picasso.with(activity).load(R.drawable.ic_more_vert_white).into(activity.getShowHideButton());
                            }
                        }
                        Intent intent = new Intent(activity, NowPlayingActivity.class);
                        // These extras carry the position and playing state stored at the time of
                        // the tap.
                        intent.putExtra("SONG_POSITION", preferences.getInt("songpositionnowplaying", 0));
                        // IS_LIST_VISIBLE and REGULAR_GO_BACK are true for every launch from this
                        // bar. Only the position and the playing state vary.
                        intent.putExtra("IS_LIST_VISIBLE", true);
                        intent.putExtra("IS_SONG_PLAYING", preferences.getBoolean("issongplayinggeneral", false));
                        intent.putExtra("REGULAR_GO_BACK", true);
                        activity.startActivity(intent);
                    }
                });
            }

        } else {
            // The bound (4 - 0) + 1 makes nextInt return 0 to 4. Adding 0 keeps that range, so
            // each value reaches one of the five cases.
            Random rand = new Random();
            int defBck = rand.nextInt((4 - 0) + 1) + 0;
            switch (defBck) {
                case 0:
                    Picasso.with(activity).load(R.drawable.defbck1).into(activity.getBlurredImage());
                    break;
                case 1:
                    Picasso.with(activity).load(R.drawable.defbck2).into(activity.getBlurredImage());
                    break;
                case 2:
                    Picasso.with(activity).load(R.drawable.defbck3).into(activity.getBlurredImage());
                    break;
                case 3:
                    Picasso.with(activity).load(R.drawable.defbck4).into(activity.getBlurredImage());
                    break;
                case 4:
                    Picasso.with(activity).load(R.drawable.defbck5).into(activity.getBlurredImage());
                    break;
            }
            // The holder stays visible to show the background, while each song control is hidden.
            activity.getNowPlayingFragmentHolder().setVisibility(View.VISIBLE);
            activity.getSongArtist().setVisibility(View.GONE);
            activity.getSongTitle().setVisibility(View.GONE);
            activity.getAlbumArtSmallImage().setVisibility(View.GONE);
            activity.getPlayPauseButton().setVisibility(View.GONE);
            activity.getFastBackward().setVisibility(View.GONE);
            activity.getFastForward().setVisibility(View.GONE);
            // Only the context list toggle is wired in this branch. The skip, play-pause and
            // holder listeners are set up only when a song is loaded.
            if (activity.getShowHideButton() != null) {
                activity.getShowHideButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Push the event to Google Analytics
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("NowPlayFragment")
                                .setAction("Button press")
                                .setLabel("Show context song list")
                                .build());
                        showHideContextList(activity, activity.getContextOptionsHolder(), activity.getShowHideButton(), activity.getOptionsButtonHolder(), theme);
                    }
                });
            }
        }

    }

    /**
     * Toggles the context song list and the options buttons together, based on whether the list is
     * visible now. While the list is open the menu icon is amber. On closing it turns black for
     * the "whitteme" theme and white for any other theme.
     */
    private void showHideContextList(MyActivity activity, RelativeLayout contextSongListHolder, ImageView showHideButton, RelativeLayout optionsButtonsHolder, String theme) {
        if (contextSongListHolder.getVisibility() == View.VISIBLE) {
            if (theme.equals("whitteme")) {
                // This loads into activity.getShowHideButton() rather than showHideButton. The
                // callers shown here pass that same view, so the target is the same.
                Picasso.with(activity).load(R.mipmap.ic_more_vert_black).into(activity.getShowHideButton());
            } else {
                Picasso.with(activity).load(R.drawable.ic_more_vert_white).into(activity.getShowHideButton());
            }
            // The fade-out starts on the list, and in the same step the list and the options
            // holder are set to GONE.
            contextSongListHolder.startAnimation(this.animFadeOut);
            contextSongListHolder.setVisibility(View.GONE);
            optionsButtonsHolder.setVisibility(View.GONE);
        } else {
            Picasso.with(activity).load(R.mipmap.ic_more_vert_amber_500).into(showHideButton);
            // The list is made visible before the fade-in starts on it. The options holder follows
            // the list's new state without an animation.
            contextSongListHolder.setVisibility(View.VISIBLE);
            contextSongListHolder.startAnimation(this.animFadeIn);
            optionsButtonsHolder.setVisibility(View.VISIBLE);

        }

    }

}
