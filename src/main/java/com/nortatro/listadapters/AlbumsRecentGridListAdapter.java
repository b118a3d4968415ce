/*
 * Binds a list of album models to grid cells that show the title, the artist and the cover art
 * over a themed text strip. getView inflates a cell once, keeps its child views in a ViewHolder
 * stored as the view's tag, and reuses them when the grid recycles the cell. On every bind, fresh
 * or recycled, setTheme reads the "apptheme" preference again, so a changed theme shows on reused
 * cells. The texts are then filled and a LoadAlbumArtGridView task is started to fetch the cover
 * into the cell's ImageView. The activity passed in supplies the layout inflater, the resources
 * and the preferences.
 */
package com.nortatro.listadapters;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortatro.loaders.LoadAlbumArtGridView;
import com.nortatro.model.AlbumModel;
import com.lordevio.audioplayer.R;

import java.util.List;

public class AlbumsRecentGridListAdapter extends BaseAdapter {

    /**
     * The list is held as passed, not copied, so getCount and getView always read its current
     * contents.
     */
    private final List<AlbumModel> listOfAlbums;
    private final Activity context;

    public AlbumsRecentGridListAdapter(Activity con, List<AlbumModel> listOfAlbums){
        this.context = con;
        this.listOfAlbums = listOfAlbums;
    }

    @Override
    public int getCount() {
        return listOfAlbums.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so an id names a slot rather than a particular album.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        // Only a null convertView is inflated; otherwise the holder cached in the tag is reused,
        // which keeps findViewById calls out of scrolling.
        if(view == null){
            LayoutInflater inflater = context.getLayoutInflater();

            viewHolder = new ViewHolder();

            if(context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)
                view = inflater.inflate(R.layout.albums_grid_recent_view_item, null, true);
            else
                view = inflater.inflate(R.layout.albums_grid_recent_view_item, null, true);

            viewHolder.txtTitle = (TextView)view.findViewById(R.id.album_title);
            viewHolder.txtArtist = (TextView)view.findViewById(R.id.album_artist);
            viewHolder.albumCover = (ImageView)view.findViewById(R.id.albums_image);
            viewHolder.textHolder = (RelativeLayout)view.findViewById(R.id.text_holder_recent_view_item);
            // The theme is applied here and again in the recycled branch, because a cell reused
            // after a theme change would otherwise keep the old colours.
            setTheme(viewHolder.textHolder, viewHolder.txtTitle, viewHolder.txtArtist);
            view.setTag(viewHolder);

        }else{
            // The tag is set when this adapter inflates the cell, so the cast holds for every view
            // it created.
            viewHolder = (ViewHolder)view.getTag();
            setTheme(viewHolder.textHolder, viewHolder.txtTitle, viewHolder.txtArtist);
        }

        // A null title becomes an empty string instead of leaving the previous album's title
        // visible in a recycled cell; the artist below is handled the same way.
        if(listOfAlbums.get(i).getTitle() != null)
            viewHolder.txtTitle.setText(listOfAlbums.get(i).getTitle());
        else
            viewHolder.txtTitle.setText("");

        if(listOfAlbums.get(i).getArtist() != null)
            viewHolder.txtArtist.setText(listOfAlbums.get(i).getArtist());
        else
            viewHolder.txtArtist.setText("");

        // A new loader starts for every bind. The placeholder goes first, so a recycled cover view
        // never keeps the previous album's art; the loaders run in order, so the last one wins.
        viewHolder.albumCover.setImageDrawable(context.getResources().getDrawable(R.drawable.no_album_cover));
        LoadAlbumArtGridView loadAlbumArtGridView = new LoadAlbumArtGridView(listOfAlbums.get(i), context, viewHolder.albumCover);
        loadAlbumArtGridView.execute();

        return view;
    }

    /**
     * Caches the four child views that are looked up once per inflated cell.
     */
    static class ViewHolder{
        TextView txtTitle;
        TextView txtArtist;
        RelativeLayout textHolder;
        ImageView albumCover;
    }

    /**
     * Reads "apptheme" (default "pinktheme") on each call and first sets both texts to white, so a
     * recycled cell never keeps the black text of an earlier theme. The switch then picks the
     * strip background: for example, "tealtheme" gives the teal colour with white text, while
     * "whitteme" gives the white background and turns both texts black. Any value not listed falls
     * into the empty default, which leaves the background as it was.
     */
    private void setTheme(RelativeLayout textHolder, TextView albumName, TextView albumArtist){
        String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("apptheme", "pinktheme");
        albumArtist.setTextColor(context.getResources().getColor(R.color.white_color));
        albumName.setTextColor(context.getResources().getColor(R.color.white_color));
        switch (theme){
            case "bluegraytheme":
            {
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.blue_gray_material_900_50_present));
                break;
            }
            case "pinktheme":
            {
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.pink_material_900_50_precent));
                break;
            }
            case "bluepinktheme":
            {
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.blue_material_900_50_precent));
                break;
            }
            case "graytheme":
            {
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.gray_material_900_50_present));
                break;
            }
            case "tealtheme":
            {
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.teal_material_900_50_precent));
                break;
            }
            case "redtheme":
            {
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.red_material_900_50_present));
                break;
            }
            case "purpletheme":
            {
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.purple_material_900_50_present));
                break;
            }
            case "greentheme":
            {
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.green_material_900_50_present));
                break;
            }
            case "limetheme":
            {
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.lime_material_900_50_present));
                break;
            }
            case "yellowtheme":
            {
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.yellow_material_900_50_present));
                break;
            }
            case "blacktheme":
            {
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.black_color_50_precent));
                break;
            }
            case "whitteme":
            {
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.white_color_50_present));
                albumArtist.setTextColor(context.getResources().getColor(R.color.black_color));
                albumName.setTextColor(context.getResources().getColor(R.color.black_color));
                break;
            }
            default:
            {

            }
        }

    }
}
