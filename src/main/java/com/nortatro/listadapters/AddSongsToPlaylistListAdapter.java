/*
 * Builds one row per song for a checklist, showing title, artist and a checkbox bound to the song
 * model's in-playlist flag. The adapter's count comes from songNames, but each row's content comes
 * from songsList at the same position, so the two lists must have the same length and order.
 * Ticking or unticking a box writes straight into the model, so the caller reads the selection
 * back from the list it passed in.
 */
package com.nortatro.listadapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nortatro.model.AddSongToPlaylistModel;
import com.nortatro.utils.Utils;
import com.lordevio.audioplayer.R;

import java.util.ArrayList;

public class AddSongsToPlaylistListAdapter extends ArrayAdapter<String> {

    private final String theme;
    private final Activity context;
    private final ArrayList<AddSongToPlaylistModel> songsList;

    public AddSongsToPlaylistListAdapter(Activity con, ArrayList<AddSongToPlaylistModel> listOfSongs, ArrayList<String> songNames, String theme) {
        super(con, R.layout.add_song_to_playlist_list_view_item, songNames);
        this.context = con;
        this.songsList = listOfSongs;
        this.theme = theme;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled view is ignored, so no listener
        // or colour carries over from another position.
        View rowView = context.getLayoutInflater().inflate(R.layout.add_song_to_playlist_list_view_item, null, true);

        ViewHolder viewHolder = new ViewHolder();

        viewHolder.songTitle = (TextView) rowView.findViewById(R.id.add_songs_list_view_item_title);
        viewHolder.songTitle.setTypeface(Utils.getInstance().getFont());
        viewHolder.songArtist = (TextView) rowView.findViewById(R.id.add_songs_list_view_item_artist);
        viewHolder.songArtist.setTypeface(Utils.getInstance().getFont());

        viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.add_songs_list_check_box);

        viewHolder.songTitle.setText(songsList.get(position).getTitle());
        viewHolder.songArtist.setText(songsList.get(position).getArtist());
        // The checked state is restored before the listener is attached, so restoring it does not
        // write back into the model.
        viewHolder.checkBox.setChecked(songsList.get(position).isInPlaylist());

        // Only "whitteme" gives black text. Every other value, unknown ones included, gets white
        // text, and a null theme throws here.
        if (theme.equals("whitteme")) {
            viewHolder.songTitle.setTextColor(context.getResources().getColor(R.color.black_color));
            viewHolder.songArtist.setTextColor(context.getResources().getColor(R.color.black_color));
            viewHolder.checkBox.setBackgroundColor(context.getResources().getColor(R.color.black_color));
        } else {
            viewHolder.songTitle.setTextColor(context.getResources().getColor(R.color.white_color));
            viewHolder.songArtist.setTextColor(context.getResources().getColor(R.color.white_color));
            // Resource id 0 removes any background, undoing the black one used for the white
            // theme.
            viewHolder.checkBox.setBackgroundResource(0);
        }

        viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked)
                    songsList.get(position).setIsInPlaylist(true);
                else
                    songsList.get(position).setIsInPlaylist(false);
            }
        });

        return rowView;
    }

    static class ViewHolder {
        private TextView songTitle;
        private TextView songArtist;
        private CheckBox checkBox;
    }
}
