/*
 * Lists artists with their picture, their album and song counts, and a shuffle button that starts
 * playback of that artist's songs. getView reuses rows through a ViewHolder, applies the theme
 * from the "apptheme" preference again on each bind, and starts a LoadArtistImage task for each
 * row. A shuffle click works through DatabaseHandler's selected songs. It swaps the current
 * selection for the artist's songs, writes a random start index and the shuffle flag to the
 * default shared preferences, and starts MusicService with action PLAY_FROM_START and the chosen
 * song. It then opens NowPlayingActivity at that index; if the artist has no songs, the earlier
 * selection is written back and nothing plays.
 */
package com.nortatro.listadapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortatro.controllers.MusicService;
import com.nortatro.database.DatabaseHandler;
import com.nortatro.loaders.LoadArtistImage;
import com.nortatro.model.ArtistModel;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;
import com.lordevio.audioplayer.MusicPlayer;
import com.lordevio.audioplayer.NowPlayingActivity;
import com.lordevio.audioplayer.R;

import java.util.ArrayList;
import java.util.Random;

public class ArtistsListAdapter extends BaseAdapter {

    private final ArrayList<ArtistModel> artistList;
    private final Activity context;

    public ArtistsListAdapter(Activity con, ArrayList<ArtistModel> listOfArtist){
        this.context = con;
        this.artistList = listOfArtist;
    }

    @Override
    public int getCount() {
        return artistList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view == null){
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.artist_list_view_item, null, true);
            viewHolder = new ViewHolder();
            viewHolder.artistImage = (ImageView)view.findViewById(R.id.artist_image_artist_item_view);
            viewHolder.title = (TextView)view.findViewById(R.id.artist_title_artist_item_view);
            viewHolder.numOfAlbums = (TextView)view.findViewById(R.id.number_of_albums_artist_item_view);
            viewHolder.numOfSongs = (TextView)view.findViewById(R.id.number_of_songs_artist_item_view);
            // The fonts come from the shared Utils instance and are set only when a row is
            // inflated.
            viewHolder.numOfAlbums.setTypeface(Utils.getInstance().getFont());
            viewHolder.numOfSongs.setTypeface(Utils.getInstance().getFont());
            viewHolder.title.setTypeface(Utils.getInstance().getFont());
            viewHolder.shuffleButton = (ImageView)view.findViewById(R.id.shuffle_all_artist_item_view);
            viewHolder.artistInfoBackground = (RelativeLayout)view.findViewById(R.id.artist_info_background_artist_list_adapter);
            setTheme(viewHolder.artistInfoBackground, viewHolder.title, viewHolder.numOfAlbums, viewHolder.shuffleButton);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
            setTheme(viewHolder.artistInfoBackground, viewHolder.title, viewHolder.numOfAlbums, viewHolder.shuffleButton);
        }

        // The placeholder is set before the loader starts, so a recycled row does not show the
        // previous artist's picture in the meantime.
        viewHolder.artistImage.setImageDrawable(context.getResources().getDrawable(R.drawable.defartist));
        viewHolder.title.setText(artistList.get(position).getTitle());
        // Each count text joins the number, a space and a localized label; for example, 3 albums
        // gives "3 " followed by the albums title string.
        String albums = String.valueOf(artistList.get(position).getNumberOfAlbums()) + " " + context.getResources().getString(R.string.albums_activity_title);
        viewHolder.numOfAlbums.setText(albums);

        String songs = String.valueOf(artistList.get(position).getNumberOfSongs()) + " " + context.getResources().getString(R.string.songs_activity_title);
        viewHolder.numOfSongs.setText(songs);
        LoadArtistImage loadArtistImage = new LoadArtistImage(artistList.get(position), context, viewHolder.artistImage);
        loadArtistImage.execute();
        // The listener is replaced on every bind, so the button of a recycled row always acts on
        // the position the row currently shows.
        viewHolder.shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseHandler db = new DatabaseHandler(context);
                // The existing selection is read before it is deleted, so it can be restored if
                // the artist has no songs.
                ArrayList<SongModel> selectedSongs = db.getAllSelectedSongs();
                db.deleteAllSelectedSongs();
                // The artist's songs come sorted by title, and the random start index points into
                // that list.
                ArrayList<SongModel> songs = db.getAllSongsByArtist(artistList.get(position).getTitle(), "artistsongssortbytitle");
                if(songs.size() != 0){
                    // The artist's songs become the new selection, so the stored index refers to
                    // this list.
                    db.addSelectedSongs(songs);
                    Random r = new Random();
                    int songPosition;
                    // For size n above 1 the index lies in 0..n-1; for one song the index is 0.
                    if(songs.size() > 1)
                        songPosition = r.nextInt(songs.size());
                    else
                        songPosition = 0;
                    db.close();

                    // Set preferences
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MusicPlayer.getContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    // Example: with five songs and nextInt(5) returning 3, index 3 is stored here
                    // and the song at index 3 is sent to the service. apply() writes the edits in
                    // the background without blocking the click.
                    editor.putInt("musicservicesongposition", songPosition);
                    editor.putBoolean("nowplayingisshuffleengaged", true);
                    editor.apply();

                    // Start service
                    Intent intentService = new Intent(context, MusicService.class);
                    boolean startService = false;
                    intentService.setAction("PLAY_FROM_START");
                    // If the selection reads as empty, the whole library becomes the selection and
                    // the song is taken from the full list; otherwise it comes from the selection.
                    // If both are empty, startService stays false and neither the service nor the
                    // activity is started.
                    if(db.getNumberOfSelectedSongs() == 0) {
                        if (db.getAllSongs().size() != 0) {
                            db.addSelectedSongs(db.getAllSongs());
                            // The song at the stored index is sent.
                            if (songPosition > 0)
                                intentService.putExtra("SONG", db.getAllSongs().get(songPosition));
                            else
                                intentService.putExtra("SONG", db.getAllSongs().get(0));

                            startService = true;
                        }
                    }else{
                        // Same mapping as above: the song at the stored index is sent.
                        if (songPosition > 0)
                            intentService.putExtra("SONG", db.getAllSelectedSongs().get(songPosition));
                        else
                            intentService.putExtra("SONG", db.getAllSelectedSongs().get(0));

                        startService = true;
                    }
                    if(startService) {
                        context.startService(intentService);

                        // The activity gets the same index as the service, plus three boolean
                        // extras that are all set to true.
                        Intent intent = new Intent(context, NowPlayingActivity.class);
                        if (songPosition > 0)
                            intent.putExtra("SONG_POSITION", songPosition);
                        else
                            intent.putExtra("SONG_POSITION", 0);
                        intent.putExtra("IS_LIST_VISIBLE", true);
                        intent.putExtra("IS_SONG_PLAYING", true);
                        intent.putExtra("REGULAR_GO_BACK", true);
                        context.startActivity(intent);
                    }

                }else{
                    // The artist has no songs, so a new handler writes the saved selection back.
                    DatabaseHandler db1 = new DatabaseHandler(context);
                    db1.addSelectedSongs(selectedSongs);
                    db1.close();
                }

            }
        });
        return view;
    }



    /**
     * Caches the row's child views once per inflated row.
     */
    static class ViewHolder{
        private ImageView artistImage, shuffleButton;
        private RelativeLayout artistInfoBackground;
        private TextView title, numOfAlbums, numOfSongs;
    }

    /**
     * Reads "apptheme" (default "pinktheme") and first sets the name and album count to white and
     * the shuffle icon to its white variant; the switch then picks the background. "whitteme"
     * switches the name, the album count and the icon to their black variants. A value not listed
     * leaves the background unchanged and keeps the white defaults.
     */
    private void setTheme(RelativeLayout infoBack, TextView artist, TextView numOfAlbums, ImageView shuffleImage){
        String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("apptheme", "pinktheme");

        artist.setTextColor(context.getResources().getColor(R.color.white_color));
        numOfAlbums.setTextColor(context.getResources().getColor(R.color.white_color));
        shuffleImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_shuffle_white));
        switch (theme){
            case "bluegraytheme":
            {
                infoBack.setBackgroundColor(context.getResources().getColor(R.color.blue_gray_material_900_50_present));
                break;
            }
            case "pinktheme":
            {
                infoBack.setBackgroundColor(context.getResources().getColor(R.color.pink_material_900_50_precent));
                break;
            }
            case "bluepinktheme":
            {
                infoBack.setBackgroundColor(context.getResources().getColor(R.color.blue_material_900_50_precent));
                break;
            }
            case "graytheme":
            {
                infoBack.setBackgroundColor(context.getResources().getColor(R.color.gray_material_900_50_present));
                break;
            }
            case "tealtheme":
            {
                infoBack.setBackgroundColor(context.getResources().getColor(R.color.teal_material_900_50_precent));
                break;
            }
            case "redtheme":
            {
                infoBack.setBackgroundColor(context.getResources().getColor(R.color.red_material_900_50_present));
                break;
            }
            case "purpletheme":
            {
                infoBack.setBackgroundColor(context.getResources().getColor(R.color.purple_material_900_50_present));
                break;
            }
            case "greentheme":
            {
                infoBack.setBackgroundColor(context.getResources().getColor(R.color.green_material_900_50_present));
                break;
            }
            case "limetheme":
            {
                infoBack.setBackgroundColor(context.getResources().getColor(R.color.lime_material_900_50_present));
                break;
            }
            case "yellowtheme":
            {
                infoBack.setBackgroundColor(context.getResources().getColor(R.color.yellow_material_900_50_present));
                break;
            }
            case "blacktheme":
            {
                infoBack.setBackgroundColor(context.getResources().getColor(R.color.black_color_50_precent));
                break;
            }
            case "whitteme":
            {
                infoBack.setBackgroundColor(context.getResources().getColor(R.color.white_color_50_present));
                artist.setTextColor(context.getResources().getColor(R.color.black_color));
                numOfAlbums.setTextColor(context.getResources().getColor(R.color.black_color));
                shuffleImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_shuffle_black));
                break;
            }
            default:
            {

            }
        }
    }
}
