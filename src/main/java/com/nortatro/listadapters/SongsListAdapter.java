/*
 * Binds a list of SongModel entries to rows that show a title, an artist, a play button, a "more"
 * button and an equalizer animation. getView either reuses a row or inflates a new one, keeps each
 * row's holder in viewHolders keyed by song path, and reads two shared preferences (the last
 * clicked item id and the general playing flag) to decide which row shows the animated equalizer
 * instead of the play icon. Tapping play replaces the selected songs in the database with this
 * list, writes playback position and flags to preferences, starts MusicService with a
 * PLAY_FROM_START action, and moves the equalizer from the previously clicked row to this one. The
 * more button opens a popup whose menu depends on the hosting activity's class; its items lead to
 * favorites, a custom playlist dialog, or the album or artist screen, and each press sends a
 * Google Analytics event through the application's tracker.
 */
package com.nortatro.listadapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.dialogs.AddSongToCustomPLDialog;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;
import com.lordevio.audioplayer.AlbumsSongsActivity;
import com.lordevio.audioplayer.ArtistDetailsActivity;
import com.lordevio.audioplayer.MusicPlayer;
import com.lordevio.audioplayer.R;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;

public class SongsListAdapter extends BaseAdapter {
    /**
     * Hosting activity, used for inflating rows, reading resources and starting services and
     * activities; its concrete class also picks which popup menu the more button opens.
     */
    private final Activity context;
    /**
     * The caller's list itself, not a copy; a position here indexes both this list and the
     * selected songs table that the play listener refills from it.
     */
    private final ArrayList<SongModel> songsList;
    /**
     * Replaced by a new PopupMenu on every tap of a more button, so it only ever refers to the
     * most recently opened menu.
     */
    private PopupMenu popup;
    /**
     * Holders collected across getView calls and searched linearly by id (song path) to find the
     * row showing a given song when play state has to be moved between rows.
     */
    private ArrayList<ViewHolder> viewHolders;
    private Tracker mTracker;

    /**
     * The cast requires the activity's application object to be a MusicPlayer; any other
     * application class makes the constructor throw ClassCastException.
     */
    public SongsListAdapter(Activity con, ArrayList<SongModel> listOfSongs) {
        viewHolders = new ArrayList<>();
        context = con;
        songsList = listOfSongs;
        //Getting custom tracker class to send google analytics events for this adapter
        MusicPlayer application = (MusicPlayer) context.getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public int getCount() {
        // One row per song, with no filtering or header rows.
        return songsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow list order rather than the songs
        // themselves.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder viewStore;
        //If view == null means that this specific view isn't created yet
        if (view != null) {
            //If it is created then we use view store to take holders list views and fill them with values
            viewStore = (ViewHolder) view.getTag();

            // Reapplying the theme first also restores the theme's default play icon, wiping any
            // icon state left from the song this row showed before.
            setTheme(viewStore.songArtist, viewStore.songTitle, viewStore.playButton);

            //Checking if this view store is already created
            boolean isAddedToList = false;
            // Compares the song path at the new position against every known holder, not this
            // holder's old id.
            for (int i = 0; i < viewHolders.size(); i++) {
                if (viewHolders.get(i).id.equals(songsList.get(position).getSongPath())) {
                    isAddedToList = true;
                    break;
                }
            }
            //If it isn't create it and add it to the list
            if (!isAddedToList) {
                viewHolders.add(viewStore);
            }
            // The recycled holder now shows this song, so its id follows it either way.
            viewStore.id = songsList.get(position).getSongPath();
            //Re-binding play button and equalizer views and resetting their state
            viewStore.playButton = (ImageView) view.findViewById(R.id.play_button_song_list_item);
            // The indicator is reset to "not playing" so a row recycled from the playing song does
            // not keep its equalizer; the preference check further down turns it back on for the
            // holder whose id matches the saved one.
            viewStore.playButton.setVisibility(View.VISIBLE);
            viewStore.equalizer = (EqualizerView) view.findViewById(R.id.equalizer_view);
            viewStore.equalizer.setVisibility(View.GONE);
            // Playing rows use getFontRegular, so recycled rows are put back on the normal font
            // here.
            viewStore.songTitle.setTypeface(Utils.getInstance().getFont());
            viewStore.songArtist.setTypeface(Utils.getInstance().getFont());
        } else {
            //Inflating view that was not created yet if it is null
            view = context.getLayoutInflater().inflate(R.layout.songs_list_view_item, null, true);
            //Creating views store that will take holder for all its elements
            viewStore = new ViewHolder();
            //Taking view holders from inflated layout
            viewStore.moreButton = (ImageView) view.findViewById(R.id.more_button_song_item);
            // The holder caches each child view so recycled rows skip findViewById for title,
            // artist and more button.
            viewStore.songTitle = (TextView) view.findViewById(R.id.song_list_view_item_title);
            viewStore.songArtist = (TextView) view.findViewById(R.id.song_list_view_item_artist);
            viewStore.playButton = (ImageView) view.findViewById(R.id.play_button_song_list_item);
            viewStore.songTitle.setTypeface(Utils.getInstance().getFont());
            viewStore.songArtist.setTypeface(Utils.getInstance().getFont());

            viewStore.equalizer = (EqualizerView) view.findViewById(R.id.equalizer_view);
            // New rows start with the equalizer hidden; only the preference check or a play tap
            // shows it.
            viewStore.equalizer.setVisibility(View.GONE);

            //Applying theme colors and setting its id to the song path for further usage in equalizer icon
            setTheme(viewStore.songArtist, viewStore.songTitle, viewStore.playButton);

            // The song path serves as the holder's id; it is the key searched in viewHolders and
            // the value saved as the previously clicked item.
            viewStore.id = songsList.get(position).getSongPath();
            // New rows are added without the duplicate check used for recycled rows.
            viewHolders.add(viewStore);
            //Setting an object that has this view holder to the view it belongs
            view.setTag(viewStore);
        }

        // The play listener below writes both of these keys; because apply updates the in-memory
        // values at once, rows bound after a tap see the new state.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
        String previouslyClickedSongPlayButtonId = sharedPreferences.getString("previouslyclickedsonglistitem", "");
        boolean isSongPlaying = sharedPreferences.getBoolean("issongplayinggeneral", false);
        // When nothing is playing, only the first holder whose id equals the saved path is put
        // back to the play icon with a stopped, hidden equalizer; with an empty saved id, any
        // holder whose id is also empty would match.
        if (!isSongPlaying) {
            for (int i = 0; i < viewHolders.size(); i++) {
                if (viewHolders.get(i).id.equals(previouslyClickedSongPlayButtonId)) {
                    viewHolders.get(i).playButton.setVisibility(View.VISIBLE);
                    viewHolders.get(i).playButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_context_play));
                    viewHolders.get(i).equalizer.stopBars();
                    viewHolders.get(i).equalizer.setVisibility(View.GONE);
                    viewHolders.get(i).songTitle.setTypeface(Utils.getInstance().getFont());
                    viewHolders.get(i).songArtist.setTypeface(Utils.getInstance().getFont());
                    break;
                }
            }
        }else if(!previouslyClickedSongPlayButtonId.equals("")){
            // When playing and a song id is saved, the first matching holder gets the running
            // equalizer; INVISIBLE keeps the play button's space so the row layout does not shift,
            // while the equalizer is GONE whenever it is hidden.
            for (int i = 0; i < viewHolders.size(); i++) {
                if (viewHolders.get(i).id.equals(previouslyClickedSongPlayButtonId)) {
                    viewHolders.get(i).playButton.setVisibility(View.INVISIBLE);
                    viewHolders.get(i).equalizer.animateBars();
                    viewHolders.get(i).equalizer.setVisibility(View.VISIBLE);
                    viewHolders.get(i).songTitle.setTypeface(Utils.getInstance().getFontRegular());
                    viewHolders.get(i).songArtist.setTypeface(Utils.getInstance().getFontRegular());
                    break;
                }
            }
        }

        // Text is rebound on every call, recycled or not, so a row always shows the song at its
        // current position.
        viewStore.songTitle.setText(songsList.get(position).getTitle());
        viewStore.songArtist.setText(songsList.get(position).getArtist());
        //Implementing listener for "More" button
        viewStore.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent on every more-button press, before and independent of any menu choice.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Song list adapter")
                        .setAction("Button press")
                        .setLabel("More button")
                        .build());
                // Exact class equality, so a subclass of either activity falls through to the
                // general menu in the last branch.
                if (context.getClass().equals(AlbumsSongsActivity.class)) {
                    popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.songs_list_menu_albums, popup.getMenu());
                    //Implementing listener for all actions in menu
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Returning true marks the item as handled; ids not listed here return
                            // false and the popup leaves the click unhandled.
                            switch (item.getItemId()) {
                                case R.id.add_to_playlist_menu_albums:
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Song list adapter")
                                            .setAction("Button press")
                                            .setLabel("More - Albums - add to custom pl")
                                            .build());
                                    addToCustomPlaylist(songsList.get(position).getSongPath());
                                    return true;
                                case R.id.add_remove_from_favorites_menu_albums:
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Song list adapter")
                                            .setAction("Button press")
                                            .setLabel("More - Albums - add to favorites")
                                            .build());
                                    addToFavorites(songsList.get(position).getSongPath());
                                    return true;
                                case R.id.go_to_artist_menu_albums:
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Song list adapter")
                                            .setAction("Button press")
                                            .setLabel("More - Albums - go to artist")
                                            .build());
                                    goToArtist(songsList.get(position).getArtist());
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                } else if (context.getClass().equals(ArtistDetailsActivity.class)) {
                    // The artist screen's menu offers "go to album" in place of "go to artist".
                    popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.songs_list_menu_artist, popup.getMenu());
                    //Implementing listener for all actions in menu
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.add_to_playlist_menu_artist:
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Song list adapter")
                                            .setAction("Button press")
                                            .setLabel("More - Artist - add to custom pl")
                                            .build());
                                    addToCustomPlaylist(songsList.get(position).getSongPath());
                                    return true;
                                case R.id.add_remove_from_favorites_menu_artist:
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Song list adapter")
                                            .setAction("Button press")
                                            .setLabel("More - Artist - go to favorites")
                                            .build());
                                    addToFavorites(songsList.get(position).getSongPath());
                                    return true;
                                case R.id.go_to_album_menu_artist:
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Song list adapter")
                                            .setAction("Button press")
                                            .setLabel("More - Artist - go to album")
                                            .build());
                                    goToAlbum(songsList.get(position).getAlbum());
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                } else {
                    // Any other host gets now_playing_menu, the only one offering both artist and
                    // album navigation.
                    popup = new PopupMenu(context, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.now_playing_menu, popup.getMenu());
                    //Implementing listener for all actions in menu
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.add_to_playlist_now_playing:
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Song list adapter")
                                            .setAction("Button press")
                                            .setLabel("More - Songs - add to custom pl")
                                            .build());
                                    addToCustomPlaylist(songsList.get(position).getSongPath());
                                    return true;
                                case R.id.add_remove_from_favorites_now_playing:
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Song list adapter")
                                            .setAction("Button press")
                                            .setLabel("More - Songs - go to favorites")
                                            .build());
                                    addToFavorites(songsList.get(position).getSongPath());
                                    return true;
                                case R.id.go_to_artist_now_playing:
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Song list adapter")
                                            .setAction("Button press")
                                            .setLabel("More - Songs - go to artist")
                                            .build());
                                    goToArtist(songsList.get(position).getArtist());
                                    return true;
                                case R.id.go_to_album_now_playing:
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Song list adapter")
                                            .setAction("Button press")
                                            .setLabel("More - Songs - go to album")
                                            .build());
                                    goToAlbum(songsList.get(position).getAlbum());
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                }
                // Shown only after the menu is inflated and its listener set, whichever branch
                // ran.
                popup.show();
            }
        });

        //Implementing listener for play button of every item in this list
        viewStore.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged before any database or service work, so the event is sent even if a later
                // step throws.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Song list adapter")
                        .setAction("Button press")
                        .setLabel("Play button")
                        .build());
                // A new handler is opened for each tap and closed before the service is started.
                final DatabaseHandler database = new DatabaseHandler(context);
                //Replacing the contents of the selected_songs table with the songs of this list
                database.deleteAllSelectedSongs();
                // The table is emptied first, so the songs added here are not appended after a
                // previous list and a position in this list matches a position in the table.
                database.addSelectedSongs(songsList);
                //Adding this song to sorted now playing list
                database.addNowPlayDate(songsList.get(position));
                //Close the database
                database.close();
                //Updating global variables state
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The same position is stored under two keys, one for the service and one for the
                // now-playing state.
                editor.putInt("musicservicesongposition", position);
                editor.putBoolean("issongplayinggeneral", true);
                editor.putBoolean("issongloaded", true);
                editor.putInt("songpositionnowplaying", position);

                // This must be read before the next line overwrites the key; reading afterwards
                // would return this row's own id, and the previous row's equalizer would never be
                // cleared.
                String previouslyClickedListItemId = sharedPreferences.getString("previouslyclickedsonglistitem", "");
                editor.putString("previouslyclickedsonglistitem", viewStore.id);
                // apply writes to disk in the background, but the new values are visible to
                // readers immediately.
                editor.apply();

                //Now the user just started playing the music from any artist, album, folder
                //Starting our main service that will start to reproduce music and connect with the player
                Intent intent = new Intent(context, MusicService.class);
                intent.setAction("PLAY_FROM_START");
                // The song handed to the service is read back from the refilled selected songs
                // table at this row's position.
                intent.putExtra("SONG", database.getAllSelectedSongs().get(position));
                context.startService(intent);

                //If another item was clicked before then we need to display its play icon again
                if (!previouslyClickedListItemId.equals("")) {
                    // Example: the saved id is path P and this row shows path Q; the holder with
                    // id P gets its play icon back here, then the steps after this loop mark Q's
                    // row as playing. If P equals Q, the row is reset and immediately re-marked.
                    for (int i = 0; i < viewHolders.size(); i++) {
                        if (viewHolders.get(i).id.equals(previouslyClickedListItemId)) {
                            viewHolders.get(i).playButton.setVisibility(View.VISIBLE);
                            viewHolders.get(i).playButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_context_play));
                            viewHolders.get(i).equalizer.stopBars();
                            viewHolders.get(i).equalizer.setVisibility(View.GONE);
                            viewHolders.get(i).songTitle.setTypeface(Utils.getInstance().getFont());
                            viewHolders.get(i).songArtist.setTypeface(Utils.getInstance().getFont());
                            break;
                        }
                    }
                }
                // Only this tapped row is marked directly; other rows showing the same song change
                // on their next bind.
                viewStore.playButton.setVisibility(View.INVISIBLE);
                viewStore.equalizer.setVisibility(View.VISIBLE);
                viewStore.equalizer.animateBars();
                viewStore.songTitle.setTypeface(Utils.getInstance().getFontRegular());
                viewStore.songArtist.setTypeface(Utils.getInstance().getFontRegular());
            }
        });
        return view;
    }

    private void addToFavorites(String songPath) {
        // Opens its own handler per call and closes it after the toast.
        DatabaseHandler database = new DatabaseHandler(context);
        // The song is looked up again by path so the stored record, not the list entry, is
        // changed.
        SongModel song = database.getSongByPath(songPath);
        //Marking the song as favorite in the main table
        song.setIsInFavorites(true);
        // true also marks the queue's copy, which Now Playing reads.
        database.changeSong(song, true);
        // The flag is set to true on every call, and the toast always reports the song as added.
        Toast.makeText(context, R.string.now_playing_activity_song_added_to_favorites, Toast.LENGTH_SHORT).show();
        database.close();
    }

    //Showing a dialog to add the song to a custom playlist
    private void addToCustomPlaylist(String pathToSong) {
        // Only the song path is passed; choosing the playlist happens inside the dialog.
        AddSongToCustomPLDialog addToPLDialog = new AddSongToCustomPLDialog(context, pathToSong);
        addToPLDialog.setTitle(context.getResources().getString(R.string.now_playing_activity_select_custom_playlist));
        addToPLDialog.show();
    }

    //Going to the selected album for concrete song
    private void goToAlbum(String albumTitle) {
        Intent intent = new Intent(context, AlbumsSongsActivity.class);
        intent.putExtra("STARTED_FROM", "");
        // Only the album title is passed, so the target screen must resolve the album from its
        // title alone.
        intent.putExtra("ALBUMS_TITLE", albumTitle);
        context.startActivity(intent);
    }

    //Going to the selected artist for concrete song
    private void goToArtist(String artistTitle) {
        Intent intent = new Intent(context, ArtistDetailsActivity.class);
        intent.putExtra("STARTED_FROM", "");
        // Only the artist name is passed; the target screen resolves the artist from it.
        intent.putExtra("ARTIST_TITLE", artistTitle);
        context.startActivity(intent);
    }

    /**
     * One holder per inflated row, stored as the row's tag; id holds the path of the song the row
     * currently shows and changes each time the row is recycled.
     */
    static class ViewHolder {
        private ImageView moreButton;
        private TextView songTitle;
        private TextView songArtist;
        private ImageView playButton;
        private EqualizerView equalizer;
        private String id;
    }

    /**
     * Sets the white title and theme default play icon first, then chooses the artist color from
     * the apptheme preference, which defaults to "pinktheme" when unset. Example: "tealtheme"
     * gives a teal 300 artist over a white title; "whitteme" turns title and artist black and
     * swaps in the black play icon. An unrecognized name matches no case, so the artist keeps
     * whatever color it already had.
     */
    private void setTheme(TextView songArtist, TextView songTitle, ImageView playButton) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String theme = sharedPreferences.getString("apptheme", "pinktheme");
        songTitle.setTextColor(context.getResources().getColor(R.color.white_color));
        playButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_context_play));
        switch (theme) {
            // The default theme, so fresh installs without an apptheme value take this branch.
            case "pinktheme":
                songArtist.setTextColor(context.getResources().getColor(R.color.pink_material_300));
                break;
            case "blacktheme":
                // In this theme the artist matches the title's white instead of taking an accent
                // color.
                songArtist.setTextColor(context.getResources().getColor(R.color.white_color));
                break;
            case "greentheme":
                songArtist.setTextColor(context.getResources().getColor(R.color.green_material_300));
                break;
            case "purpletheme":
                songArtist.setTextColor(context.getResources().getColor(R.color.purple_material_300));
                break;
            case "limetheme":
                songArtist.setTextColor(context.getResources().getColor(R.color.lime_material_300));
                break;
            case "graytheme":
                songArtist.setTextColor(context.getResources().getColor(R.color.gray_material_300));
                break;
            case "bluegraytheme":
                songArtist.setTextColor(context.getResources().getColor(R.color.blue_gray_material_300));
                break;
            // The only case that also overrides the title color and play icon set before the
            // switch.
            case "whitteme":
                songArtist.setTextColor(context.getResources().getColor(R.color.black_color));
                songTitle.setTextColor(context.getResources().getColor(R.color.black_color));
                playButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_context_play_black));
                break;
            case "redtheme":
                songArtist.setTextColor(context.getResources().getColor(R.color.red_material_300));
                break;
            case "yellowtheme":
                songArtist.setTextColor(context.getResources().getColor(R.color.yellow_material_300));
                break;
            case "tealtheme":
                songArtist.setTextColor(context.getResources().getColor(R.color.teal_material_300));
                break;
            case "bluepinktheme":
                // Uses the blue 300 color for the artist, not a pink one.
                songArtist.setTextColor(context.getResources().getColor(R.color.blue_material_300));
                break;
        }
    }
}
