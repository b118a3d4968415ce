/*
 * Runs music playback as a started Android service built around one static MediaPlayer, and is
 * driven by intents whose action onStartCommand switches on. A play request goes through
 * processPlayRequest to playNextSong, which sets the data source from song, posts the foreground
 * notification and calls prepareAsync. onPrepared then marks the state Playing, and
 * configAndStartMediaPlayer starts, ducks or holds the player according to the audio focus state.
 * When a track ends, onCompletion picks the next index by repeat, shuffle or sequential order and
 * calls playNextSong again. Commands share mState, mAudioFocus, mustStartForeground, song and
 * playerSong, plus default SharedPreferences keys holding the playing flag and the index into the
 * selected songs from DatabaseHandler. Three notification builders draw themed controls whose
 * buttons send intents back here, and Picasso fills in the play/pause icon and any album art
 * afterwards.
 */
package com.nortatro.controllers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nortatro.database.DatabaseHandler;
import com.nortatro.interfaces.MusicFocusable;
import com.nortatro.model.SongModel;
import com.squareup.picasso.Picasso;
import com.lordevio.audioplayer.MusicPlayer;
import com.lordevio.audioplayer.NowPlayingActivity;
import com.lordevio.audioplayer.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements the MediaPlayer prepared, completion and error listeners so the single player reports
 * back to this instance. It also implements MusicFocusable, so focus changes arrive through
 * onGainedAudioFocus and onLostAudioFocus.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MusicFocusable {

	AudioManager mAudioManager;
	/**
	 * Every use of this field is guarded by a null check, so playback works the same whether or
	 * not it is set.
	 */
	RemoteControlClientCompat mRemoteControlClientCompat;


	/**
	 * Intent actions handled by onStartCommand. TOGGLE_PLAYBACK, PLAY, SKIP, REWIND, SEEK and
	 * PLAY_FROM_START also read the song to act on from the serializable "SONG" extra. SEEK
	 * additionally reads the "seekTo" int extra.
	 */
	public static final String ACTION_TOGGLE_PLAYBACK = "TOGGLE_PLAYBACK";
	public static final String ACTION_PLAY = "PLAY";
	public static final String ACTION_PLAY_FROM_START = "PLAY_FROM_START";
	public static final String ACTION_PAUSE = "PAUSE";
	public static final String ACTION_STOP = "STOP";
	public static final String ACTION_SKIP = "SKIP";
	public static final String ACTION_REWIND = "REWIND";
	public static final String ACTION_SEEK = "SEEK";
	/**
	 * The three *_INTERNAL actions, together with ACTION_STOP, are the ones the notification
	 * buttons send. They carry no song; the handlers work out the song from the selected-songs
	 * table and the stored index.
	 */
	public static final String PLAY_PAUSE_INTERNAL = "PLAY_PAUSE_INTERNAL";
	public static final String NEXT_SONG_INTERNAL = "NEXT_SONG_INTERNAL";
	public static final String PREVIOUS_SONG_INTERNAL = "PREVIOUS_SONG_INTERNAL";

	/**
	 * The song the current command acts on. onStartCommand clears it on every call, and then the
	 * SONG extra or a database lookup sets it. playNextSong and the notification builders read
	 * title, artist, album and path from it.
	 */
	private SongModel song;
	/** The song the player holds, kept across commands so a paused notification can name it. */
	private SongModel playerSong;
	/**
	 * Text used as notification title, content and ticker. updateNotification(String) and
	 * setUpAsForeground set it, and the no-argument updateNotification reuses the last value.
	 */
	private String artistTitle;

	/** Our current media player state */
	enum State {
		Stopped, // media player is stopped and not prepared to play
		Preparing, // media player is preparing...
		Playing, // playback active (media player ready!). (but the media player may actually be
					// paused in this state if we don't have audio focus. But we stay in this state
					// so that we know we have to resume playback once we get focus back)
		Paused // playback paused (media player ready!)
	};

	/**
	 * Moves Stopped -> Preparing in playNextSong, Preparing -> Playing in onPrepared, and Playing
	 * -> Paused in processPauseRequest. Stop, error and destroy move it back to Stopped. Seek,
	 * rewind and skip only act in Playing or Paused.
	 */
	State mState = State.Stopped;


	/**
	 * Set in onCreate. It posts and cancels the one notification under NOTIFICATION_ID.
	 */
	NotificationManager mNotificationManager;
	/**
	 * Holds the most recently built notification. Each builder replaces it, and Picasso reposts
	 * this same object once an image has loaded.
	 */
	Notification mNotification = null;

	/**
	 * The same id goes to notify, startForeground, cancel and every Picasso target, so all of them
	 * update a single notification.
	 */
	final int NOTIFICATION_ID = 1;

	/** Keeps track of what we're supposed to do when we get audio focus back. */
	enum PauseReason {
		UserRequest, // paused by user request
		FocusLoss, // paused because of audio focus loss
	};

	PauseReason mPauseReason = PauseReason.UserRequest;


	/**
	 * configAndStartMediaPlayer maps this state to the player's behaviour: NoFocusNoDuck pauses,
	 * NoFocusCanDuck plays at DUCK_VOLUME, Focused plays at full volume.
	 */
	enum AudioFocus {
		NoFocusNoDuck, // we don't have audio focus, and can't duck
		NoFocusCanDuck, // we don't have focus, but can play at a low volume
		Focused // we have full audio focus
	}


	/**
	 * Starts without focus, so the first play request asks AudioFocusHelper for it. Before FROYO,
	 * onCreate sets Focused instead and it stays that way.
	 */
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	/**
	 * Only created on FROYO and later. While it is null, tryToGetAudioFocus and giveUpAudioFocus
	 * change nothing.
	 */
	AudioFocusHelper mAudioFocusHelper = null;

	/**
	 * Static, so returnCurrentSongMiliseconds can read the position without a service instance.
	 * createMediaPlayerIfNeeded creates it lazily, and relaxResources(true) releases it and sets
	 * it back to null.
	 */
	private static MediaPlayer player = null;

	/**
	 * Index into the selected-songs list. Each handler reloads it from SharedPreferences before
	 * using it, so the stored value, not this field, carries the index between commands.
	 */
	private int songPosition;

	/**
	 * Applied to both channels while focus is lost but ducking is allowed: 0.1 of full volume.
	 */
	public static final float DUCK_VOLUME = 0.1f;

	/**
	 * Returning null means clients cannot bind; the service is only reached through startService
	 * intents handled in onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Returning false asks for no onRebind call on later binds.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	//Called when the media player has finished preparing the current song
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Set before starting so that a later onGainedAudioFocus, which checks for Playing,
		// resumes this track even if the lack of focus keeps it silent now.
		mState = State.Playing;

		// onStartCommand clears song on every command, so it can be null by the time preparation
		// finishes. In that case the notification is left as it is, but playback still starts.
		if (song != null) {
            updateNotification(song.getArtist());
        }
        // Whether the player actually starts, plays ducked, or stays paused depends on
        // mAudioFocus.
        configAndStartMediaPlayer();
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
        // Cleared on every command so that a song from an earlier command is never reused by an
        // action that supplies none.
        song = null;

		if (intent != null) {
			action = intent.getAction();

			// An intent without an action is ignored, but the service keeps running.
			if (action == null) return START_STICKY;

			switch (action) {
				case ACTION_TOGGLE_PLAYBACK:
					// Toggle resumes or loads this song when Paused or Stopped, and pauses
					// otherwise (Playing or Preparing).
					song = (SongModel) intent.getExtras().getSerializable("SONG");
					processTogglePlaybackRequest();
					break;
				case ACTION_PLAY:
					song = (SongModel) intent.getExtras().getSerializable("SONG");
					// When Paused, this resumes the held player; when Stopped or Playing, it loads
					// the song just read from the start.
					processPlayRequest();
					break;
				case ACTION_PAUSE:
					// Pause reads no song; processPauseRequest falls back to playerSong for the
					// notification text.
					processPauseRequest();
					break;
				case ACTION_SKIP:
					song = (SongModel) intent.getExtras().getSerializable("SONG");
					// Skip only has an effect while Playing or Paused; then it loads this song
					// from its start.
					processSkipRequest();
					break;
				case ACTION_STOP: {
					// The close button stops in every state, also after a song failed to play.
					processStopRequest(true);
					// The stop above has already called stopSelf, but this method still runs to
					// the end. Clearing the flag makes the next PLAY_PAUSE_INTERNAL take the play
					// branch.
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("issongplayinggeneral", false);
					editor.apply();
					break;
				}
				case ACTION_REWIND:
					song = (SongModel) intent.getExtras().getSerializable("SONG");
					// Rewind seeks the current player to 0, and only while Playing or Paused.
					processRewindRequest();
					break;
				case ACTION_SEEK:
					song = (SongModel) intent.getExtras().getSerializable("SONG");
					// Milliseconds. When the extra is missing the default of 0 applies, so the
					// seek acts like a rewind.
					int songReturnedForSeekingMilisecondPosition = intent.getIntExtra("seekTo", 0);
					processSeekToRequest(songReturnedForSeekingMilisecondPosition);
					break;
				case ACTION_PLAY_FROM_START:
					song = (SongModel) intent.getExtras().getSerializable("SONG");
					// Forces the Stopped state first, so the song loads fresh even if a track is
					// paused.
					processPlayFromSongsActivityRequest();
					break;
				case PLAY_PAUSE_INTERNAL: {
					//Clicked from Notification
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
					// The stored flag, not mState, decides between pause and play. Any component
					// that writes "issongplayinggeneral" therefore steers this button.
					boolean isSongPLaying = preferences.getBoolean("issongplayinggeneral", false);
					// The index shown as now playing. NEXT_SONG_INTERNAL and
					// PREVIOUS_SONG_INTERNAL read and write the same key.
					songPosition = preferences.getInt("songpositionnowplaying", 0);

					if (isSongPLaying) {
						processPauseRequest();
					} else {
						//Play Request
						DatabaseHandler db = new DatabaseHandler(this);
						int numberOfSelectedSongs = db.getNumberOfSelectedSongs();

						// With nothing selected, the whole library is copied into the selection
						// and its first song is played at index 0. With an empty library, song
						// stays null and the block below does nothing.
						if (numberOfSelectedSongs == 0) {
							if (db.getAllSongs().size() != 0) {
								db.addSelectedSongs(new ArrayList<>(db.getAllSongs()));
								song = db.getAllSongs().get(0);
								songPosition = 0;
							}
						} else if (numberOfSelectedSongs != 1 && (numberOfSelectedSongs > songPosition)) {
							song = db.getAllSelectedSongs().get(songPosition);
						} else {
							song = db.getAllSelectedSongs().get(0);
						}
						// Closed before playback starts; the chosen SongModel is all the rest of
						// this branch needs.
						db.close();

						// null here only when both the selection and the library were empty, and
						// then nothing is stored or played.
						if (song != null) {
							// Writes both index keys. onCompletion reads
							// "musicservicesongposition", and the notification handlers read
							// "songpositionnowplaying".
							SharedPreferences.Editor editor = preferences.edit();
							editor.putBoolean("issongplayinggeneral", true);
							editor.putInt("musicservicesongposition", songPosition);
							editor.putInt("songpositionnowplaying", songPosition);
							editor.apply();
							// A paused player resumes where it stopped; otherwise song loads fresh.
							if (mState == State.Paused) {
								// Resumes the held player at its current position instead of
								// reloading the file.
								processPlayRequest();
							} else {
								// Any state other than Paused reloads the chosen song from its
								// start.
								processPlayFromSongsActivityRequest();
							}
						}
					}
					break;
				}
				case PREVIOUS_SONG_INTERNAL: {
					// The same default preferences that the notification builders read for the
					// theme and playing flag.
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
					DatabaseHandler db = new DatabaseHandler(this);
					songPosition = preferences.getInt("songpositionnowplaying", 0);
					// Steps back one place. When the list is not empty, the result wraps below
					// zero, or past the end of a list that shrank, to the last index. With 4
					// selected songs, position 0 becomes -1 and then 3.
					songPosition--;
					
					// Counted after the decrement; the clamp below needs the current size because
					// the selection may have changed since the index was stored.
					int numberOfSelectedSongs = db.getNumberOfSelectedSongs();

					// The empty-selection case fills the selection from the library and plays
					// index 0 whatever the decremented position was, and stores 0.
					if (numberOfSelectedSongs == 0) {
						if (db.getAllSongs().size() != 0) {
							db.addSelectedSongs(new ArrayList<>(db.getAllSongs()));
							song = db.getAllSongs().get(0);
							songPosition = 0;
						}
					} else {
						// Any index outside 0..count-1 becomes the last index. Example: with 3
						// selected and stored index 0, the decrement gives -1, which becomes 2.
						if (songPosition < 0 || songPosition >= numberOfSelectedSongs) {
							songPosition = numberOfSelectedSongs - 1;
						}
						if (numberOfSelectedSongs == 1) {
							song = db.getAllSelectedSongs().get(0);
						} else {
							song = db.getAllSelectedSongs().get(songPosition);
						}
					}
					// Closed before playback; only the chosen SongModel is used after this.
					db.close();

					if (song != null) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("issongplayinggeneral", true);
						editor.putInt("musicservicesongposition", songPosition);
						editor.putInt("songpositionnowplaying", songPosition);
						editor.apply();
						// Always restarts from the chosen song's start, even when the current
						// track was paused.
						processPlayFromSongsActivityRequest();
					}
					break;
				}
				// Advances one place with wrap-around and plays that song from its start. The
				// empty-selection case fills the selection from the library and plays index 0, as
				// in the other notification handlers.
				case NEXT_SONG_INTERNAL: {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
					songPosition = preferences.getInt("songpositionnowplaying", 0);
					DatabaseHandler db = new DatabaseHandler(this);
					// Incremented before the bounds check, so the last index rolls over below.
					songPosition++;

					int numberOfSelectedSongs = db.getNumberOfSelectedSongs();

					if (numberOfSelectedSongs == 0) {
						if (db.getAllSongs().size() != 0) {
							db.addSelectedSongs(new ArrayList<>(db.getAllSongs()));
							song = db.getAllSongs().get(0);
							songPosition = 0;
						}
					} else {
						// Reaching or passing the count wraps to 0. Example: 4 selected and stored
						// index 3 gives 4, which becomes 0.
						if (songPosition == numberOfSelectedSongs || (songPosition > numberOfSelectedSongs)) {
							songPosition = 0;
						}
						// Indexed after the wrap, so the get sees 0..count-1 whenever the stored
						// index was at least -1.
						song = db.getAllSelectedSongs().get(songPosition);
					}
					db.close();

					// song stays null only when both the selection and the library are empty; then
					// nothing is stored or played.
					if (song != null) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("issongplayinggeneral", true);
						editor.putInt("musicservicesongposition", songPosition);
						editor.putInt("songpositionnowplaying", songPosition);
						editor.apply();
						// Sets Stopped and goes through processPlayRequest, which writes the
						// playing flag, requests focus and broadcasts the new index.
						processPlayFromSongsActivityRequest();
					}
					break;
				}
			}
		}


		return START_STICKY; // Run until explicitly stopped.
	}


    //Current song has completed playing
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Chooses and starts the next track when the current one ends. The index comes from
        // "musicservicesongposition". Repeat keeps it, shuffle draws a random one, and otherwise
        // it advances with wrap-around. The new index is stored, broadcast and played.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
        SharedPreferences.Editor editor = preferences.edit();

        // This method reads and writes only this key; the notification handlers use
        // "songpositionnowplaying".
        songPosition = preferences.getInt("musicservicesongposition", 0);

        DatabaseHandler db = new DatabaseHandler(MusicPlayer.getContext());
        ArrayList<SongModel> songs = db.getAllSelectedSongs();
        // The list and its count both come from the selected-songs table, read once before the
        // database closes.
        int numberOfSelectedSongs = db.getNumberOfSelectedSongs();
        db.close();

        // With nothing left in the selection there is no next song, so playback stops here.
        if (numberOfSelectedSongs == 0) {
            editor.putBoolean("issongplayinggeneral", false);
            editor.apply();
            // The non-forced stop acts only when Playing or Paused. It releases the player, gives
            // up focus, cancels the notification and stops the service.
            processStopRequest();
            return;
        }

        // A stored index past the end (for example 5 with 3 selected) resets to 0 before the mode
        // is chosen.
        if (songPosition >= numberOfSelectedSongs) {
            songPosition = 0;
        }

        // Repeat is checked first, so when both flags are set the same song plays again and
        // shuffle is ignored.
        if (preferences.getBoolean("nowplayingisrepeatengaged", false)) {
            if (songs.size() == 1) {
                song = songs.get(0);
            } else {
                song = songs.get(songPosition);
            }
        } else if (preferences.getBoolean("nowplayingisshuffleengaged", false)) {
            // Shuffle picks from nextInt(size), which gives 0..size-1. With a single song the
            // position is left as it was.
            Random r = new Random();
            // Example: with 4 songs the new index is one of 0, 1, 2 or 3, and it can be the
            // current index again.
            if (songs.size() != 1)
            songPosition = r.nextInt(songs.size());
        } else {
            // Sequential order: with 4 songs, index 1 becomes 2 and index 3 wraps to 0.
            if ((songPosition + 1) == songs.size()) {
                songPosition = 0;
            } else {
                songPosition++;
            }
        }


        // A one-song list always plays index 0, whatever the index holds.
        if (songs.size() == 1) {
            song = songs.get(0);
        } else {
            song = songs.get(songPosition);
        }


        // Stored before the broadcast so a receiver that reads preferences sees the same index as
        // the extra.
        editor.putInt("musicservicesongposition", songPosition);
        editor.apply();

        // A local broadcast with the "musicservicetonaowplaying" action, the same one
        // processPlayRequest sends. It carries the new index and the song's duration.
        Intent intent = new Intent("musicservicetonaowplaying");
        intent.putExtra("songPosition", songPosition);
        intent.putExtra("songDuration", song.getDurationInt());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		// Loads the song directly instead of going through processPlayRequest. The playing flag
		// and audio focus are left as they already are.
		playNextSong();
    }


	/**
	 * Runs once per service instance before the first onStartCommand. It gets the notification and
	 * audio managers and decides how focus is tracked.
	 */
	@Override
	public void onCreate() {
		Log.d("Music Service", "Creating service");

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// Audio focus only exists from FROYO on. Older systems are treated as always focused, so
		// configAndStartMediaPlayer plays at full volume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		} else {
			mAudioFocus = AudioFocus.Focused;
		}

	}

	/**
	 * Releases the player and audio focus when the system destroys the service. Only
	 * processStopRequest cancels the notification.
	 */
	@Override
	public void onDestroy() {
		// Service is being killed, so make sure we release our resources
		mState = State.Stopped;
		relaxResources(true);
		giveUpAudioFocus();
	}

	/**
	 * Preparing falls into the pause branch. processPauseRequest does not touch the player in that
	 * state, but still clears the flag and redraws the notification.
	 */
	void processTogglePlaybackRequest() {
		if (mState == State.Paused || mState == State.Stopped) {
			processPlayRequest();
		} else {
			processPauseRequest();
		}
	}

	/**
	 * Starts or resumes playback of song and tells listeners the current index and duration.
	 * Stopped and Playing load song from the start, Paused resumes, and Preparing changes no
	 * player state.
	 */
	void processPlayRequest() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
		SharedPreferences.Editor editor = preferences.edit();
		// Written before the notification is built, because the builders read this flag to choose
		// the pause icon. apply() updates the in-memory value at once, so that read already sees
		// true.
		editor.putBoolean("issongplayinggeneral", true);
		editor.apply();

		// Asked for before the player starts, so that configAndStartMediaPlayer, directly or
		// through onPrepared, sees Focused when the request is granted.
		tryToGetAudioFocus();


		if (mState == State.Stopped || mState == State.Playing) {
			// If we're stopped or playing a song,
			// just go ahead to the new song and (re)start playing
			playNextSong();
		} else if (mState == State.Paused) {
			// If we're paused, just continue playback and restore the
			// 'foreground service' state.
			mState = State.Playing;
			// A pause keeps foreground status, so mustStartForeground is false here and resuming
			// just refreshes the notification.
			if (mustStartForeground) {
				setUpAsForeground(song.getArtist());
			} else {
				updateNotification(song.getArtist());
			}
			configAndStartMediaPlayer();
		}

		if (mRemoteControlClientCompat != null)
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);


        // The broadcast index comes from "musicservicesongposition" as stored by whichever handler
        // ran, not from the songPosition field as it was left.
        songPosition = preferences.getInt("musicservicesongposition", 0);

        Intent intent = new Intent("musicservicetonaowplaying");
        intent.putExtra("songPosition", songPosition);
        // Reads song, so the command that led here has to have set it.
        intent.putExtra("songDuration", song.getDurationInt());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


	/**
	 * Pauses the player if it is Playing and redraws the notification with the play icon.
	 * Foreground status and the notification remain.
	 */
	void processPauseRequest() {
		if (mState == State.Playing) {
			// Pause media player and cancel the 'foreground service' state.
			mState = State.Paused;
			player.pause();
		}
		if (mRemoteControlClientCompat != null)
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);

		// Cleared before the notification is rebuilt so the builder draws the play icon.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("issongplayinggeneral", false);
		editor.apply();

		// The notification keeps the title, artist and cover of the song the player holds.
		if (playerSong != null) {
			song = playerSong;
			updateNotification(song.getArtist());
		} else {
			// Without a loaded song, the controls are drawn with the last artistTitle and without
			// title or album art.
			updateNotification();
		}
	}

	/**
	 * Seeking needs a prepared player, so Stopped and Preparing are ignored.
	 */
	void processRewindRequest() {
		if (mState == State.Playing || mState == State.Paused)
			player.seekTo(0);
	}

	/**
	 * seekTo is in milliseconds and is passed to the player unchanged.
	 */
	void processSeekToRequest(int seekTo) {
		if (mState == State.Playing || mState == State.Paused)
			player.seekTo(seekTo);
	}

	/**
	 * Skips to the song set by the SKIP command, from its start, and only when a track is Playing
	 * or Paused.
	 */
	void processSkipRequest() {
		if (mState == State.Playing || mState == State.Paused) {
			tryToGetAudioFocus();
			playNextSong();
		}

	}

	/**
	 * The non-forced stop used at the end of the queue; it does nothing unless Playing or Paused.
	 */
	void processStopRequest() {
		processStopRequest(false);
	}

	/**
	 * Resetting to Stopped sends processPlayRequest down the playNextSong branch. This matters
	 * when Paused, which would otherwise resume, and when Preparing, which would otherwise do
	 * nothing.
	 */
	void processPlayFromSongsActivityRequest() {
		//Cancel MediaPlayer and make a new one
		mState = State.Stopped;
		processPlayRequest();
	}

	/**
	 * force makes the stop run in Stopped or Preparing too, for example after onError has left the
	 * state Stopped with the notification still posted.
	 */
	void processStopRequest(boolean force) {
		if (mState == State.Playing || mState == State.Paused || force) {
			mState = State.Stopped;

			// Releases the player and foreground status first, then focus; the notification is
			// cancelled separately below.
			relaxResources(true);
			giveUpAudioFocus();

			if (mRemoteControlClientCompat != null)
				mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
			// Nothing plays any more, so the notification that cannot be swiped away goes too.
			mNotificationManager.cancel(NOTIFICATION_ID);
			// Ends the started service. Because onStartCommand returned START_STICKY, only this
			// call or the system ends it.
			stopSelf();
		}
	}

	/**
	 * Releases resources used by the service for playback. This includes the "foreground service" status and, if requested, the media player.
	 * This does not cancel the notification.
	 *
	 * @param releaseMediaPlayer Indicates whether the Media Player should also be released
	 */
	void relaxResources(boolean releaseMediaPlayer) {
		// false keeps the notification posted when foreground status is dropped, so controls stay
		// visible between tracks; the next setUpAsForeground makes the service foreground again.
		stopForeground(false);
		// Forces the next setUpAsForeground call, because foreground status was just dropped.
		mustStartForeground = true;

		// reset then release frees the player's native resources. Setting the field to null makes
		// createMediaPlayerIfNeeded build a new player next time.
		if (releaseMediaPlayer && player != null) {
			player.reset();
			player.release();
			player = null;
		}
	}

	/**
	 * The state drops to NoFocusNoDuck only when the helper reports a successful abandon;
	 * otherwise it stays Focused.
	 */
	void giveUpAudioFocus() {
		if (mAudioFocus == AudioFocus.Focused &&
				mAudioFocusHelper != null &&
				mAudioFocusHelper.abandonFocus())
			mAudioFocus = AudioFocus.NoFocusNoDuck;
	}

	/**
	 * Reconfigures MediaPlayer according to audio focus settings and starts/restarts it. This method starts/restarts the MediaPlayer respecting the current audio focus state. So if
	 * we have focus, it will play normally; if we don't have focus, it will either leave the MediaPlayer paused or set it to a low volume, depending on what is allowed by the
	 * current focus settings. This method assumes player != null, so if you are calling it, you have to do so from a context where you are sure this is the case.
	 */
	void configAndStartMediaPlayer() {
		// Called from onPrepared, processPlayRequest and the focus callbacks; it is the only place
		// that starts the player.
		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
			// If we don't have audio focus and can't duck, we have to pause, even if mState is State.Playing. But we stay in the Playing state
			// so that we know we have to resume playback once we get the focus back.
			if (player.isPlaying())
				player.pause();
			return;
		} else if (mAudioFocus == AudioFocus.NoFocusCanDuck)
			player.setVolume(DUCK_VOLUME, DUCK_VOLUME);  // we'll be relatively quiet
		else
			player.setVolume(1.0f, 1.0f); // we can be loud

		// Starting only when not already playing means a focus regain during playback just
		// restores the volume.
		if (!player.isPlaying())
			player.start();
	}

	/**
	 * When the request is refused the state is left unchanged. With NoFocusNoDuck the player is
	 * then held paused, and with NoFocusCanDuck it plays at DUCK_VOLUME.
	 */
	void tryToGetAudioFocus() {
		if (mAudioFocus != AudioFocus.Focused &&
				mAudioFocusHelper != null &&
				mAudioFocusHelper.requestFocus())
			mAudioFocus = AudioFocus.Focused;
	}

	/**
	 * True while the service is not in the foreground: at first, and again each time
	 * relaxResources drops foreground status, so the next track promotes the service again.
	 * setUpAsForeground clears it, and a resume after a pause only reposts the notification.
	 */
	boolean mustStartForeground = true;
	/**
	 * Loads song into the player and starts asynchronous preparation; onPrepared finishes the
	 * start. On an IOException the player stays unprepared and the state stays Stopped.
	 */
	void playNextSong() {
		// Set first, so a failure below leaves the state at Stopped instead of an earlier Playing
		// or Paused.
		mState = State.Stopped;

		// Also sets mustStartForeground, so every track passes through setUpAsForeground below.
		relaxResources(false); // release everything except MediaPlayer

		try {

			//Called when the user presses skip or next, or when a song finishes and the next one is picked
			createMediaPlayerIfNeeded();

			// Set while the player is idle, before the data source and before prepareAsync.
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// Throws IOException when the file cannot be opened; the catch below then logs it and
			// leaves the state Stopped.
			player.setDataSource(song.getSongPath());
			// Recorded only after the data source is accepted, so processPauseRequest can name the
			// song the player actually holds.
			playerSong = song;

			// Preparing blocks seek, rewind and skip until onPrepared moves the state to Playing.
			mState = State.Preparing;

			// relaxResources has just set mustStartForeground, so the service is promoted to
			// foreground again with a fresh notification for this track.
			if (mustStartForeground) {
				setUpAsForeground(song.getArtist());
			} else {
				updateNotification(song.getArtist());
			}


			// Returns at once; onPrepared or onError follows when preparation ends.
			player.prepareAsync(); // prepare async to not block main thread

		} catch (IOException ex) {
			Log.e("Music Service", "IOException playing next song: " + ex.getMessage());
			ex.printStackTrace();

		}
	}

	/**
	 * Builds and posts the control notification without song details. It keeps the last
	 * artistTitle and uses the theme and playing flag from preferences.
	 */
	void updateNotification() {


		// notification_small is the collapsed view and notification is the expanded one. Both get
		// the same icons, colours and click targets.
		RemoteViews mContentView = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.notification_small);
		RemoteViews mContentViewBig = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.notification);

		//Untouched Design Settings
		mContentView.setImageViewResource(R.id.play_pause_notification, R.mipmap.ic_full_play_icon);
		mContentView.setImageViewResource(R.id.fast_forward_notification, R.mipmap.ic_fast_forward_white);
		mContentView.setImageViewResource(R.id.fast_rewind_notification, R.mipmap.ic_fast_rewind_white);
		mContentView.setImageViewResource(R.id.close_button_notification, R.mipmap.ic_close_white);

		mContentViewBig.setImageViewResource(R.id.play_pause_notification, R.mipmap.ic_full_play_icon);
		mContentViewBig.setImageViewResource(R.id.fast_forward_notification, R.mipmap.ic_fast_forward_white);
		mContentViewBig.setImageViewResource(R.id.fast_rewind_notification, R.mipmap.ic_fast_rewind_white);
		mContentViewBig.setImageViewResource(R.id.close_button_notification, R.mipmap.ic_close_white);


        // "apptheme" defaults to "pinktheme" when unset. An unknown value matches no case and
        // leaves the layout's own background.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
        boolean isSongPLaying = preferences.getBoolean("issongplayinggeneral", false);
        String theme = preferences.getString("apptheme", "pinktheme");


        // White text is the default, and the "whitteme" case overrides it with black.
        mContentView.setTextColor(R.id.artist_title_notification, getResources().getColor(R.color.white_color));
				mContentView.setTextColor(R.id.song_title_notification, getResources().getColor(R.color.white_color));

				mContentViewBig.setTextColor(R.id.artist_title_notification, getResources().getColor(R.color.white_color));
				mContentViewBig.setTextColor(R.id.song_title_notification, getResources().getColor(R.color.white_color));

        switch (theme) {
            case "pinktheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.pink_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.pink_material_900));
                break;
            case "blacktheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.black_color));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.black_color));
                break;
            case "graytheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.gray_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.gray_material_900));
                break;
            case "greentheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.green_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.green_material_900));
                break;
            case "limetheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.lime_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.lime_material_900));
                break;
            case "yellowtheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.yellow_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.yellow_material_900));
                break;
            case "purpletheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.purple_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.purple_material_900));
                break;
            case "redtheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.red_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.red_material_900));
                break;
            case "tealtheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.teal_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.teal_material_900));
                break;
            case "bluegraytheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.blue_gray_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.blue_gray_material_900));
                break;
            case "bluepinktheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.blue_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.blue_material_900));
                break;
            // The light background gets black forward, rewind and close icons and black text so
            // they stay visible.
            case "whitteme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.white_darker));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.white_darker));


                mContentView.setImageViewResource(R.id.fast_forward_notification, R.mipmap.ic_fast_forward_black);
                mContentView.setImageViewResource(R.id.fast_rewind_notification, R.mipmap.ic_fast_rewind_black);
                mContentViewBig.setImageViewResource(R.id.fast_forward_notification, R.mipmap.ic_fast_forward_black);
                mContentViewBig.setImageViewResource(R.id.fast_rewind_notification, R.mipmap.ic_fast_rewind_black);

                mContentView.setImageViewResource(R.id.close_button_notification, R.mipmap.ic_close_black);
                mContentViewBig.setImageViewResource(R.id.close_button_notification, R.mipmap.ic_close_black);

                mContentView.setTextColor(R.id.artist_title_notification, getResources().getColor(R.color.black_color));
				mContentView.setTextColor(R.id.song_title_notification, getResources().getColor(R.color.black_color));

				mContentViewBig.setTextColor(R.id.artist_title_notification, getResources().getColor(R.color.black_color));
				mContentViewBig.setTextColor(R.id.song_title_notification, getResources().getColor(R.color.black_color));

                break;
        }



        // The four buttons send intents back to this service. They share request code 0, but their
        // actions differ, so each gets its own PendingIntent.
        Intent playPause = new Intent(getApplicationContext(), MusicService.class);
        playPause.setAction(PLAY_PAUSE_INTERNAL);

        Intent closePlayer = new Intent(getApplicationContext(), MusicService.class);
        closePlayer.setAction(MusicService.ACTION_STOP);

        Intent fastForward = new Intent(getApplicationContext(), MusicService.class);
        fastForward.setAction(NEXT_SONG_INTERNAL);

        Intent fastBackward = new Intent(getApplicationContext(), MusicService.class);
        fastBackward.setAction(PREVIOUS_SONG_INTERNAL);


        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent; these intents carry no
        // extras to update.
        PendingIntent pendingPlayPuase = PendingIntent.getService(getApplicationContext(), 0, playPause, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.play_pause_notification, pendingPlayPuase);

        PendingIntent pendingClose = PendingIntent.getService(getApplicationContext(), 0, closePlayer, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.close_button_notification, pendingClose);

        PendingIntent pendingFastForward = PendingIntent.getService(getApplicationContext(), 0, fastForward, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.fast_forward_notification, pendingFastForward);

        PendingIntent pendingFastBackward = PendingIntent.getService(getApplicationContext(), 0, fastBackward, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.fast_rewind_notification, pendingFastBackward);


        mContentViewBig.setOnClickPendingIntent(R.id.play_pause_notification, pendingPlayPuase);
        mContentViewBig.setOnClickPendingIntent(R.id.close_button_notification, pendingClose);
        mContentViewBig.setOnClickPendingIntent(R.id.fast_forward_notification, pendingFastForward);
        mContentViewBig.setOnClickPendingIntent(R.id.fast_rewind_notification, pendingFastBackward);

        // Tapping the body of the notification opens NowPlayingActivity.
        Intent i = new Intent(getApplicationContext(), NowPlayingActivity.class);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mNotification = new Notification();
        mNotification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(artistTitle)
                .setContentText(artistTitle)
                .setAutoCancel(false)
                .setContentIntent(pi)
                .setContent(mContentView)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setTicker(artistTitle)
                .build();


        // FLAG_NO_CLEAR keeps clear-all from removing it, and FLAG_FOREGROUND_SERVICE marks it as
        // belonging to the foreground service. The views are assigned directly so both sizes use
        // the custom layouts.
        mNotification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        mNotification.bigContentView = mContentViewBig;
        mNotification.contentView = mContentView;


        // Posted before the Picasso calls because each Picasso target reposts this same
        // notification id once its image is loaded.
        mNotificationManager.notify(
                NOTIFICATION_ID,
                mNotification);



		// Picasso loads the pause or play icon into the RemoteViews and then notifies
		// NOTIFICATION_ID again, so the button reflects the stored flag.
		if (isSongPLaying) {

            Picasso.with(MusicPlayer.getContext()).load(R.mipmap.ic_full_pause)
                    .into(mContentView, R.id.play_pause_notification, NOTIFICATION_ID, mNotification);

            Picasso.with(MusicPlayer.getContext()).load(R.mipmap.ic_full_pause)
                    .into(mContentViewBig, R.id.play_pause_notification, NOTIFICATION_ID, mNotification);
        } else {
            Picasso.with(MusicPlayer.getContext()).load(R.mipmap.ic_full_play_icon)
                    .into(mContentView, R.id.play_pause_notification, NOTIFICATION_ID, mNotification);
            Picasso.with(MusicPlayer.getContext()).load(R.mipmap.ic_full_play_icon)
                    .into(mContentViewBig, R.id.play_pause_notification, NOTIFICATION_ID, mNotification);
        }

	}
	/**
	 * Same notification as the no-argument version, plus song title, artist and album art. The
	 * text is stored in artistTitle for later redraws. It reads song, so song must not be null.
	 */
	void updateNotification(String text) {
		artistTitle = text;
		RemoteViews mContentView = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.notification_small);
		RemoteViews mContentViewBig = new RemoteViews(getApplicationContext().getPackageName(),
				R.layout.notification);

		// Stays at its initial value when no album row matches, and becomes null when the matched
		// row has no art. Only the null case skips the image load below.
		String albumArtPath="";
		// Looks up album art by album name in MediaStore; when several albums share the name, the
		// first row's art is used.
		Cursor cursor = MusicPlayer.getContext().getContentResolver().query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART},
				MediaStore.Audio.Albums.ALBUM + "=?",
				new String[]{String.valueOf(song.getAlbum())},
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				albumArtPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
			}
			// Closed right after the one read; only the path string is kept.
			cursor.close();
		}

		//Untouched Design Settings
		mContentView.setImageViewResource(R.id.fast_forward_notification, R.mipmap.ic_fast_forward_white);
		mContentView.setImageViewResource(R.id.fast_rewind_notification, R.mipmap.ic_fast_rewind_white);
		mContentView.setImageViewResource(R.id.play_pause_notification, R.mipmap.ic_full_play_icon);

		mContentView.setImageViewResource(R.id.close_button_notification, R.mipmap.ic_close_white);
		// Title and artist come from song, while the system title and ticker use the text
		// argument.
		mContentView.setTextViewText(R.id.song_title_notification, song.getTitle());
		mContentView.setTextViewText(R.id.artist_title_notification, song.getArtist());

		mContentViewBig.setImageViewResource(R.id.play_pause_notification, R.mipmap.ic_full_play_icon);
		mContentViewBig.setImageViewResource(R.id.fast_forward_notification, R.mipmap.ic_fast_forward_white);
		mContentViewBig.setImageViewResource(R.id.fast_rewind_notification, R.mipmap.ic_fast_rewind_white);
		mContentViewBig.setImageViewResource(R.id.close_button_notification, R.mipmap.ic_close_white);
		mContentViewBig.setTextViewText(R.id.song_title_notification, song.getTitle());
		mContentViewBig.setTextViewText(R.id.artist_title_notification, song.getArtist());


        // Read after the play or pause request has already written the flag, so the icon follows
        // the request that caused this redraw.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
        boolean isSongPLaying = preferences.getBoolean("issongplayinggeneral", false);
        String theme = preferences.getString("apptheme", "pinktheme");




        mContentView.setTextColor(R.id.artist_title_notification, getResources().getColor(R.color.white_color));
				mContentView.setTextColor(R.id.song_title_notification, getResources().getColor(R.color.white_color));

				mContentViewBig.setTextColor(R.id.artist_title_notification, getResources().getColor(R.color.white_color));
				mContentViewBig.setTextColor(R.id.song_title_notification, getResources().getColor(R.color.white_color));

        // Same theme mapping as the other two builders; a change to colours has to be made in all
        // three.
        switch (theme) {
            case "pinktheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.pink_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.pink_material_900));
                break;
            case "blacktheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.black_color));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.black_color));
                break;
            case "graytheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.gray_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.gray_material_900));
                break;
            case "greentheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.green_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.green_material_900));
                break;
            case "limetheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.lime_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.lime_material_900));
                break;
            case "yellowtheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.yellow_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.yellow_material_900));
                break;
            case "purpletheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.purple_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.purple_material_900));
                break;
            case "redtheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.red_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.red_material_900));
                break;
            case "tealtheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.teal_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.teal_material_900));
                break;
            case "bluegraytheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.blue_gray_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.blue_gray_material_900));
                break;
            case "bluepinktheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.blue_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.blue_material_900));
                break;
            case "whitteme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.white_darker));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.white_darker));


                mContentView.setImageViewResource(R.id.fast_forward_notification, R.mipmap.ic_fast_forward_black);
                mContentView.setImageViewResource(R.id.fast_rewind_notification, R.mipmap.ic_fast_rewind_black);
                mContentViewBig.setImageViewResource(R.id.fast_forward_notification, R.mipmap.ic_fast_forward_black);
                mContentViewBig.setImageViewResource(R.id.fast_rewind_notification, R.mipmap.ic_fast_rewind_black);

                mContentView.setImageViewResource(R.id.close_button_notification, R.mipmap.ic_close_black);
                mContentViewBig.setImageViewResource(R.id.close_button_notification, R.mipmap.ic_close_black);

                mContentView.setTextColor(R.id.artist_title_notification, getResources().getColor(R.color.black_color));
				mContentView.setTextColor(R.id.song_title_notification, getResources().getColor(R.color.black_color));

				mContentViewBig.setTextColor(R.id.artist_title_notification, getResources().getColor(R.color.black_color));
				mContentViewBig.setTextColor(R.id.song_title_notification, getResources().getColor(R.color.black_color));

                break;
        }





        // Same four service actions as the other builders, so the buttons behave alike whichever
        // method drew the notification.
        Intent playPause = new Intent(getApplicationContext(), MusicService.class);
        playPause.setAction(PLAY_PAUSE_INTERNAL);

        Intent closePlayer = new Intent(getApplicationContext(), MusicService.class);
        closePlayer.setAction(ACTION_STOP);

        Intent fastForward = new Intent(getApplicationContext(), MusicService.class);
        fastForward.setAction(NEXT_SONG_INTERNAL);

        Intent fastBackward = new Intent(getApplicationContext(), MusicService.class);
        fastBackward.setAction(PREVIOUS_SONG_INTERNAL);

        PendingIntent pendingPlayPuase = PendingIntent.getService(getApplicationContext(), 0, playPause, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.play_pause_notification, pendingPlayPuase);

        PendingIntent pendingClose = PendingIntent.getService(getApplicationContext(), 0, closePlayer, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.close_button_notification, pendingClose);

        PendingIntent pendingFastForward = PendingIntent.getService(getApplicationContext(), 0, fastForward, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.fast_forward_notification, pendingFastForward);

        PendingIntent pendingFastBackward = PendingIntent.getService(getApplicationContext(), 0, fastBackward, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.fast_rewind_notification, pendingFastBackward);


        mContentViewBig.setOnClickPendingIntent(R.id.play_pause_notification, pendingPlayPuase);
        mContentViewBig.setOnClickPendingIntent(R.id.close_button_notification, pendingClose);
        mContentViewBig.setOnClickPendingIntent(R.id.fast_forward_notification, pendingFastForward);
        mContentViewBig.setOnClickPendingIntent(R.id.fast_rewind_notification, pendingFastBackward);


        Intent i = new Intent(getApplicationContext(), NowPlayingActivity.class);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);


		mNotification = new Notification();

        mNotification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(text)
                .setContentText(text)
                .setAutoCancel(false)
                .setContentIntent(pi)
                .setContent(mContentView)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setTicker(text)
                .build();

        // Same flags and view assignment as the other builders.
        mNotification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        mNotification.bigContentView = mContentViewBig;
        mNotification.contentView = mContentView;

        // Posted under the shared id before images arrive; the Picasso targets below repost it
        // when loading completes.
        mNotificationManager.notify(
                NOTIFICATION_ID,
                mNotification);


        // Both views receive the art into image_notification, and each target reposts the
        // notification.
        if (albumArtPath != null) {
            Picasso.with(MusicPlayer.getContext()).load(new File(albumArtPath))
                    .into(mContentView, R.id.image_notification, NOTIFICATION_ID, mNotification);

            Picasso.with(MusicPlayer.getContext()).load(new File(albumArtPath))
                    .into(mContentViewBig, R.id.image_notification, NOTIFICATION_ID, mNotification);

        }

        // Chooses the button icon from the stored flag: pause while playing, play otherwise.
        if (isSongPLaying) {

            Picasso.with(MusicPlayer.getContext()).load(R.mipmap.ic_full_pause)
                    .into(mContentView, R.id.play_pause_notification, NOTIFICATION_ID, mNotification);

            Picasso.with(MusicPlayer.getContext()).load(R.mipmap.ic_full_pause)
                    .into(mContentViewBig, R.id.play_pause_notification, NOTIFICATION_ID, mNotification);
        } else {
            Picasso.with(MusicPlayer.getContext()).load(R.mipmap.ic_full_play_icon)
                    .into(mContentView, R.id.play_pause_notification, NOTIFICATION_ID, mNotification);
            Picasso.with(MusicPlayer.getContext()).load(R.mipmap.ic_full_play_icon)
                    .into(mContentViewBig, R.id.play_pause_notification, NOTIFICATION_ID, mNotification);
        }

	}

    /**
     * Configures service as a foreground service. A foreground service is a service that's doing something the user is actively aware of (such as playing music), and must appear to the user
     * as a notification. That's why we create the notification here.
     */
    void setUpAsForeground(String text) {
        // Stored so a later redraw without arguments keeps the same text.
        artistTitle = text;
        RemoteViews mContentView = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.notification_small);
        RemoteViews mContentViewBig = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.notification);

        // Same album art lookup as updateNotification(String); a missing cursor or row leaves the
        // initial value.
        String albumArtPath="";
        Cursor cursor = MusicPlayer.getContext().getContentResolver().query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART},
                MediaStore.Audio.Albums.ALBUM + "=?",
                new String[]{String.valueOf(song.getAlbum())},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                albumArtPath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
            }
            cursor.close();
        }

		//Untouched Design Settings
		mContentView.setImageViewResource(R.id.fast_forward_notification, R.mipmap.ic_fast_forward_white);
		mContentView.setImageViewResource(R.id.fast_rewind_notification, R.mipmap.ic_fast_rewind_white);
		mContentView.setImageViewResource(R.id.play_pause_notification, R.mipmap.ic_full_play_icon);

		mContentView.setImageViewResource(R.id.close_button_notification, R.mipmap.ic_close_white);


		// Title and artist come from song, so song must be set before this method runs.
		mContentView.setTextViewText(R.id.song_title_notification, song.getTitle());
		mContentView.setTextViewText(R.id.artist_title_notification, song.getArtist());

		mContentViewBig.setImageViewResource(R.id.play_pause_notification, R.mipmap.ic_full_play_icon);
		mContentViewBig.setImageViewResource(R.id.fast_forward_notification, R.mipmap.ic_fast_forward_white);
		mContentViewBig.setImageViewResource(R.id.fast_rewind_notification, R.mipmap.ic_fast_rewind_white);
		mContentViewBig.setImageViewResource(R.id.close_button_notification, R.mipmap.ic_close_white);
		mContentViewBig.setTextViewText(R.id.song_title_notification, song.getTitle());
		mContentViewBig.setTextViewText(R.id.artist_title_notification, song.getArtist());



		// Read after processPlayRequest has set the flag, so a new track shows the pause icon.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
		boolean isSongPLaying = preferences.getBoolean("issongplayinggeneral", false);
		String theme = preferences.getString("apptheme", "pinktheme");

		mContentView.setTextColor(R.id.artist_title_notification, getResources().getColor(R.color.white_color));
		mContentView.setTextColor(R.id.song_title_notification, getResources().getColor(R.color.white_color));

		mContentViewBig.setTextColor(R.id.artist_title_notification, getResources().getColor(R.color.white_color));
		mContentViewBig.setTextColor(R.id.song_title_notification, getResources().getColor(R.color.white_color));

        // Same theme mapping as the other two builders.
        switch (theme) {
            case "pinktheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.pink_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.pink_material_900));
                break;
            case "blacktheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.black_color));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.black_color));
                break;
            case "graytheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.gray_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.gray_material_900));
                break;
            case "greentheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.green_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.green_material_900));
                break;
            case "limetheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.lime_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.lime_material_900));
                break;
            case "yellowtheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.yellow_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.yellow_material_900));
                break;
            case "purpletheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.purple_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.purple_material_900));
                break;
            case "redtheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.red_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.red_material_900));
                break;
            case "tealtheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.teal_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.teal_material_900));
                break;
            case "bluegraytheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.blue_gray_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.blue_gray_material_900));
                break;
            case "bluepinktheme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.blue_material_900));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.blue_material_900));
                break;
            case "whitteme":
                mContentViewBig.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.white_darker));
                mContentView.setInt(R.id.background_notification, "setBackgroundColor", getResources().getColor(R.color.white_darker));


                mContentView.setImageViewResource(R.id.fast_forward_notification, R.mipmap.ic_fast_forward_black);
                mContentView.setImageViewResource(R.id.fast_rewind_notification, R.mipmap.ic_fast_rewind_black);
                mContentViewBig.setImageViewResource(R.id.fast_forward_notification, R.mipmap.ic_fast_forward_black);
                mContentViewBig.setImageViewResource(R.id.fast_rewind_notification, R.mipmap.ic_fast_rewind_black);

                mContentView.setImageViewResource(R.id.close_button_notification, R.mipmap.ic_close_black);
                mContentViewBig.setImageViewResource(R.id.close_button_notification, R.mipmap.ic_close_black);

                mContentView.setTextColor(R.id.artist_title_notification, getResources().getColor(R.color.black_color));
				mContentView.setTextColor(R.id.song_title_notification, getResources().getColor(R.color.black_color));

				mContentViewBig.setTextColor(R.id.artist_title_notification, getResources().getColor(R.color.black_color));
				mContentViewBig.setTextColor(R.id.song_title_notification, getResources().getColor(R.color.black_color));
                break;
        }

        // Same four service actions as in the other builders.
        Intent playPause = new Intent(getApplicationContext(), MusicService.class);
        playPause.setAction(PLAY_PAUSE_INTERNAL);

		Intent closePlayer = new Intent(getApplicationContext(), MusicService.class);
		closePlayer.setAction(ACTION_STOP);

        Intent fastForward = new Intent(getApplicationContext(), MusicService.class);
        fastForward.setAction(NEXT_SONG_INTERNAL);

        Intent fastBackward = new Intent(getApplicationContext(), MusicService.class);
        fastBackward.setAction(PREVIOUS_SONG_INTERNAL);

		PendingIntent pendingPlayPuase = PendingIntent.getService(getApplicationContext(), 0, playPause, PendingIntent.FLAG_UPDATE_CURRENT);
		mContentView.setOnClickPendingIntent(R.id.play_pause_notification, pendingPlayPuase);

		PendingIntent pendingClose = PendingIntent.getService(getApplicationContext(), 0, closePlayer, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.close_button_notification, pendingClose);

        PendingIntent pendingFastForward = PendingIntent.getService(getApplicationContext(), 0, fastForward, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.fast_forward_notification, pendingFastForward);

        PendingIntent pendingFastBackward = PendingIntent.getService(getApplicationContext(), 0, fastBackward, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.fast_rewind_notification, pendingFastBackward);


		mContentViewBig.setOnClickPendingIntent(R.id.play_pause_notification, pendingPlayPuase);
        mContentViewBig.setOnClickPendingIntent(R.id.close_button_notification, pendingClose);
        mContentViewBig.setOnClickPendingIntent(R.id.fast_forward_notification, pendingFastForward);
        mContentViewBig.setOnClickPendingIntent(R.id.fast_rewind_notification, pendingFastBackward);



        Intent i = new Intent(getApplicationContext(), NowPlayingActivity.class);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);


        // Built like the others, but posted through startForeground below instead of notify.
        mNotification = new Notification();
        mNotification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(text)
                .setContentText(text)
				.setAutoCancel(false)
                .setContentIntent(pi)
                .setContent(mContentView)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setWhen(System.currentTimeMillis())
                .setTicker(text)
                .build();


        // Same flags and view assignment as the other builders.
        mNotification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;
        mNotification.bigContentView = mContentViewBig;
        mNotification.contentView = mContentView;

		// After this call mustStartForeground is false until relaxResources drops foreground
		// status again, as it does before each later track.
		startForeground(NOTIFICATION_ID, mNotification);
		// Cleared so that a resume after a pause only redraws the notification and does not call
		// startForeground again.
		mustStartForeground = false;

		// The Picasso targets repost under NOTIFICATION_ID, which startForeground has just used,
		// so they update the foreground notification.
		if (albumArtPath != null) {
			Picasso.with(MusicPlayer.getContext()).load(new File(albumArtPath))
					.into(mContentView, R.id.image_notification, NOTIFICATION_ID, mNotification);

			Picasso.with(MusicPlayer.getContext()).load(new File(albumArtPath))
					.into(mContentViewBig, R.id.image_notification, NOTIFICATION_ID, mNotification);

		}

		if (isSongPLaying) {

			Picasso.with(MusicPlayer.getContext()).load(R.mipmap.ic_full_pause)
					.into(mContentView, R.id.play_pause_notification, NOTIFICATION_ID, mNotification);

			Picasso.with(MusicPlayer.getContext()).load(R.mipmap.ic_full_pause)
					.into(mContentViewBig, R.id.play_pause_notification, NOTIFICATION_ID, mNotification);
		} else {
			Picasso.with(MusicPlayer.getContext()).load(R.mipmap.ic_full_play_icon)
					.into(mContentView, R.id.play_pause_notification, NOTIFICATION_ID, mNotification);
			Picasso.with(MusicPlayer.getContext()).load(R.mipmap.ic_full_play_icon)
					.into(mContentViewBig, R.id.play_pause_notification, NOTIFICATION_ID, mNotification);
		}

    }

	/**
	 * Called when there's an error playing media. When this happens, the media player goes to the Error state. We warn the user about the error and reset the media player.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Shows a short Toast, logs the error codes, and tears the player down to Stopped. The
		// stored playing flag and the notification are left as they are; the close button's forced
		// stop can still clear them.
		Toast.makeText(getApplicationContext(), "Something is wrong with file you trying to play.", Toast.LENGTH_SHORT).show();
		Log.e("Music Service", "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));

		// Stopped before release so that seek, skip and rewind ignore the released player.
		mState = State.Stopped;
		relaxResources(true);
		giveUpAudioFocus();
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not called and
		// no next song is picked.
		return true; // true indicates we handled the error
	}

	@Override
	public void onGainedAudioFocus() {
		// Only the Playing state resumes. A user pause keeps the Paused state and stays silent
		// when focus returns.
		mAudioFocus = AudioFocus.Focused;
		// restart media player with new focus settings
		if (mState == State.Playing)
			configAndStartMediaPlayer();
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		// Ducking keeps playing at DUCK_VOLUME; without it configAndStartMediaPlayer pauses the
		// player while mState stays Playing, so onGainedAudioFocus can resume it.
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

		// start/restart/pause media player with new focus settings
		if (player != null && player.isPlaying())
			configAndStartMediaPlayer();
	}

	/**
	 * Reuses the existing player after reset(), which returns it to the idle state that
	 * setDataSource needs. Otherwise it creates one and registers this service for prepared,
	 * completion and error events.
	 */
	void createMediaPlayerIfNeeded() {
		if (player == null) {
			player = new MediaPlayer(); // Set up MediaPlayer event listeners.


			// A partial wake lock keeps the CPU running during playback with the screen off; the
			// app needs the WAKE_LOCK permission for it.
			player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);


		} else
			player.reset();
	}


	/**
	 * Returns the player's position in milliseconds, or 0 when no player exists or the position
	 * cannot be read. For example, after a stop has set player to null, the call throws inside the
	 * try and 0 comes back.
	 */
	public static int returnCurrentSongMiliseconds() {
		int position = 0;
		try {
			position = player.getCurrentPosition();
		} catch (Exception e) {
			position = 0;
		}
		return position;
	}


}
