/*
 * Lists songs for the now-playing screen; each row shows the title, the artist and the duration in
 * the shared Utils font. Rows are inflated once and reused through a ViewHolder kept in the view's
 * tag. setTheme runs on every bind, so the colours follow the "apptheme" preference even on
 * recycled rows.
 */
package com.nortatro.listadapters;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortatro.model.SongModel;
import com.nortatro.utils.Utils;
import com.lordevio.audioplayer.R;

import java.util.ArrayList;

public class NowPlayingSongsListAdapter extends BaseAdapter {

    /**
     * The list is held as passed, so the rows always reflect its current contents.
     */
    private final ArrayList<SongModel> songsList;
    private final Activity context;

    public NowPlayingSongsListAdapter(Activity con, ArrayList<SongModel> listOfSongs){
        this.context = con;
        this.songsList = listOfSongs;
    }


    @Override
    public int getCount() {
        return songsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(view == null){
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.now_playing_song_list_item, null, true);
            viewHolder = new ViewHolder();
            viewHolder.songTitle = (TextView)view.findViewById(R.id.songs_title_now_playing_item);
            viewHolder.songArtist = (TextView)view.findViewById(R.id.artist_title_now_playing_item);
            viewHolder.songDuration = (TextView)view.findViewById(R.id.song_duration_now_playing_item);
            // The shared font is applied only when a row is inflated; recycled rows keep it.
            viewHolder.songTitle.setTypeface(Utils.getInstance().getFont());
            viewHolder.songArtist.setTypeface(Utils.getInstance().getFont());
            viewHolder.songDuration.setTypeface(Utils.getInstance().getFont());
            setTheme(viewHolder.songArtist, viewHolder.songTitle, viewHolder.songDuration);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
            setTheme(viewHolder.songArtist, viewHolder.songTitle, viewHolder.songDuration);
        }

        // All three texts are set on every bind, which overwrites whatever a recycled row showed
        // before.
        viewHolder.songTitle.setText(songsList.get(i).getTitle());
        viewHolder.songArtist.setText(songsList.get(i).getArtist());
        viewHolder.songDuration.setText(songsList.get(i).getDuration());

        return view;
    }


    /**
     * Caches the three text views looked up once per inflated row.
     */
    static class ViewHolder{
        private TextView songTitle, songArtist, songDuration;
    }

    /**
     * The title and the duration start white, and the artist line takes the 300 shade of the
     * theme's colour; for example, "redtheme" gives red_material_300 for the artist with a white
     * title and duration. "blacktheme" makes the artist white as well, and "whitteme" makes all
     * three black. For a value not listed, the empty default sets nothing, so the artist keeps the
     * colour it already had from the layout or a previous bind.
     */
    private void setTheme(TextView songArtist, TextView songTitle, TextView songDuration){
        String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("apptheme", "pinktheme");
        songTitle.setTextColor(context.getResources().getColor(R.color.white_color));
        songDuration.setTextColor(context.getResources().getColor(R.color.white_color));
        switch (theme){
            case "bluegraytheme":
            {
                songArtist.setTextColor(context.getResources().getColor(R.color.blue_gray_material_300));
                break;
            }
            case "pinktheme":
            {
                songArtist.setTextColor(context.getResources().getColor(R.color.pink_material_300));
                break;
            }
            case "bluepinktheme":
            {
                songArtist.setTextColor(context.getResources().getColor(R.color.blue_material_300));
                break;
            }
            case "graytheme":
            {
                songArtist.setTextColor(context.getResources().getColor(R.color.gray_material_300));
                break;
            }
            case "tealtheme":
            {
                songArtist.setTextColor(context.getResources().getColor(R.color.teal_material_300));
                break;
            }
            case "redtheme":
            {
                songArtist.setTextColor(context.getResources().getColor(R.color.red_material_300));
                break;
            }
            case "purpletheme":
            {
                songArtist.setTextColor(context.getResources().getColor(R.color.purple_material_300));
                break;
            }
            case "greentheme":
            {
                songArtist.setTextColor(context.getResources().getColor(R.color.green_material_300));
                break;
            }
            case "limetheme":
            {
                songArtist.setTextColor(context.getResources().getColor(R.color.lime_material_300));
                break;
            }
            case "yellowtheme":
            {
                songArtist.setTextColor(context.getResources().getColor(R.color.yellow_material_300));
                break;
            }
            case "blacktheme":
            {
                songArtist.setTextColor(context.getResources().getColor(R.color.white_color));
                break;
            }
            case "whitteme":
            {
                songArtist.setTextColor(context.getResources().getColor(R.color.black_color));
                songTitle.setTextColor(context.getResources().getColor(R.color.black_color));
                songDuration.setTextColor(context.getResources().getColor(R.color.black_color));
                break;
            }
            default:
            {

            }
        }
    }
}
