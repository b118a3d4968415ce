/*
 * Feeds a grid of album tiles, each showing title, artist and cover art, coloured from the
 * "apptheme" preference. getView reuses tiles through a holder stored in the view's tag and picks
 * a portrait or landscape layout only when it inflates a new tile. On every bind it re-applies the
 * theme, fills in the text, puts up a placeholder image and starts an asynchronous cover load. The
 * theme keys matched in setTheme are the strings SelectThemeDialog writes.
 */
package com.nortatro.listadapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortatro.loaders.LoadAlbumArtGridView;
import com.nortatro.model.AlbumModel;
import com.nortatro.utils.Utils;
import com.lordevio.audioplayer.R;

import java.util.List;

public class AlbumsGridListAdapter extends BaseAdapter {

    private final Activity context;
    private final List<AlbumModel> listOfAlbums;

    public AlbumsGridListAdapter(Activity context, List<AlbumModel> albumList) {
        super();
        this.context = context;
        this.listOfAlbums = albumList;
    }

    @Override
    public int getCount() {
        return listOfAlbums.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.e("AlbumsAdapter", String.valueOf(position) + " Album: " + listOfAlbums.get(position).getTitle());

        ViewHolder viewHolder;
        // Orientation only matters when a new tile is inflated; a recycled tile keeps whichever
        // layout it was first inflated with.
        int orientation = context.getResources().getConfiguration().orientation;

        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();

            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                convertView = inflater.inflate(R.layout.albums_grid_view_item, null, true);
            else
                convertView = inflater.inflate(R.layout.albums_grid_view_item_land, null, true);

            viewHolder = new ViewHolder();

            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.album_title);
            viewHolder.txtTitle.setTypeface(Utils.getInstance().getFontRegular());

            viewHolder.txtArtist = (TextView) convertView.findViewById(R.id.album_artist);
            viewHolder.txtArtist.setTypeface(Utils.getInstance().getFont());

            viewHolder.albumCover = (ImageView) convertView.findViewById(R.id.albums_image);

            viewHolder.textHolder = (RelativeLayout) convertView.findViewById(R.id.text_holder_albums_grid_view);
            viewHolder.albumsCardView = (RelativeLayout) convertView.findViewById(R.id.albums_card_view);

            setTheme(viewHolder.textHolder, viewHolder.txtTitle, viewHolder.txtArtist, viewHolder.albumsCardView);

            // Storing the holder on the view lets later binds of this tile skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

            // The theme is applied again on recycle, so a reused tile picks up a theme change made
            // after it was inflated.
            setTheme(viewHolder.textHolder, viewHolder.txtTitle, viewHolder.txtArtist, viewHolder.albumsCardView);
        }

        // Null titles or artists clear the text, so a recycled view never shows the previous
        // album's text.
        if (listOfAlbums.get(position).getTitle() != null)
            viewHolder.txtTitle.setText(listOfAlbums.get(position).getTitle());
        else
            viewHolder.txtTitle.setText("");

        if (listOfAlbums.get(position).getArtist() != null) {
            viewHolder.txtArtist.setText(listOfAlbums.get(position).getArtist());
        } else {
            viewHolder.txtArtist.setText("");
        }

        // The placeholder replaces any earlier album's cover at once, before the new load is
        // started.
        viewHolder.albumCover.setImageDrawable(context.getResources().getDrawable(R.drawable.no_album_cover));
        // A new loader is created and run for every bind. It gets the album, the activity and the
        // image view to fill.
        LoadAlbumArtGridView loadAlbumArtGridView = new LoadAlbumArtGridView(listOfAlbums.get(position), context, viewHolder.albumCover);
        loadAlbumArtGridView.execute();

        return convertView;
    }

    /**
     * Reads "apptheme" on every call, defaulting to "pinktheme" when nothing is stored, so a user
     * who never picked a theme gets the pink colours. Each matched case colours the text strip and
     * the card. A value that matches no case leaves both backgrounds as they were, which on a
     * recycled tile means the colours of its earlier bind.
     */
    private void setTheme(RelativeLayout textHolder, TextView title, TextView artist, RelativeLayout albumsCardView) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String theme = sharedPreferences.getString("apptheme", "pinktheme");

        // White text is set up front for every theme, so only the "whitteme" case has to override
        // it to black.
        title.setTextColor(context.getResources().getColor(R.color.white_color));
        artist.setTextColor(context.getResources().getColor(R.color.white_color));

        // A switch on a String compares with equals, so keys must match the dialog's stored values
        // exactly, case included.
        switch (theme) {
            case "bluegraytheme":
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.blue_gray_material_900_50_present));
                albumsCardView.setBackgroundColor(context.getResources().getColor(R.color.blue_gray_material_900));
                break;
            case "pinktheme":
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.pink_material_900_50_precent));
                albumsCardView.setBackgroundColor(context.getResources().getColor(R.color.pink_material_900));
                break;
            // "bluepinktheme" is the value the dialog's blue button stores, so it maps to the blue
            // colours here.
            case "bluepinktheme":
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.blue_material_900_50_precent));
                albumsCardView.setBackgroundColor(context.getResources().getColor(R.color.blue_material_800));
                break;
            case "graytheme":
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.gray_material_900_50_present));
                albumsCardView.setBackgroundColor(context.getResources().getColor(R.color.gray_material_900));
                break;
            case "tealtheme":
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.teal_material_900_50_precent));
                albumsCardView.setBackgroundColor(context.getResources().getColor(R.color.teal_material_900));
                break;
            case "redtheme":
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.red_material_900_50_present));
                albumsCardView.setBackgroundColor(context.getResources().getColor(R.color.red_material_900));
                break;
            case "purpletheme":
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.purple_material_900_50_present));
                albumsCardView.setBackgroundColor(context.getResources().getColor(R.color.purple_material_900));
                break;
            case "greentheme":
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.green_material_900_50_present));
                albumsCardView.setBackgroundColor(context.getResources().getColor(R.color.green_material_900));
                break;
            case "limetheme":
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.lime_material_900_50_present));
                albumsCardView.setBackgroundColor(context.getResources().getColor(R.color.lime_material_900));
                break;
            case "yellowtheme":
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.yellow_material_900_50_present));
                albumsCardView.setBackgroundColor(context.getResources().getColor(R.color.yellow_material_900));
                break;
            // The black and white themes share the same card colour and differ only in strip
            // colour and text colour.
            case "blacktheme":
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.black_color_50_precent));
                albumsCardView.setBackgroundColor(context.getResources().getColor(R.color.black_lighter));
                break;
            // This is the only case that turns the text black, matching the row adapter's check of
            // the same string.
            case "whitteme":
                textHolder.setBackgroundColor(context.getResources().getColor(R.color.white_color_50_present));
                albumsCardView.setBackgroundColor(context.getResources().getColor(R.color.black_lighter));
                title.setTextColor(context.getResources().getColor(R.color.black_color));
                artist.setTextColor(context.getResources().getColor(R.color.black_color));
                break;
        }
    }

    /**
     * Caches the five views found at inflation, so rebinding a recycled tile needs no further view
     * lookups.
     */
    private static class ViewHolder {
        ImageView albumCover;
        TextView txtTitle;
        TextView txtArtist;
        RelativeLayout textHolder;
        RelativeLayout albumsCardView;
    }
}
