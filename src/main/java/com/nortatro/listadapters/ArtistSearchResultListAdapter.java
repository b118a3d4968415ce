/*
 * Shows artist search results as rows with a placeholder picture, later replaced by a
 * LoadArtistImage task, and the artist's title. Rows are inflated once and reused through a
 * ViewHolder kept in the view's tag.
 */
package com.nortatro.listadapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortatro.loaders.LoadArtistImage;
import com.nortatro.model.ArtistModel;
import com.lordevio.audioplayer.R;

import java.util.ArrayList;

public class ArtistSearchResultListAdapter extends BaseAdapter {

    private final ArrayList<ArtistModel> artistList;
    private final Activity context;

    public ArtistSearchResultListAdapter(Activity con, ArrayList<ArtistModel> listOfArtist){
        this.context = con;
        this.artistList = listOfArtist;
    }

    @Override
    public int getCount() {
        return artistList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if(view == null){
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.artist_search_result_list_view, null, true);
            viewHolder = new ViewHolder();
            viewHolder.artistImage = (ImageView)view.findViewById(R.id.artist_image_artist_sr_item_view);
            viewHolder.title = (TextView)view.findViewById(R.id.artist_title_artist_sr_item_view);
            // The Roboto-Light typeface is loaded from the assets only when a row is first
            // inflated; recycled rows keep it.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
            viewHolder.title.setTypeface(typeface);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }

        // The default artist drawable is set before the loader starts, so a recycled row never
        // shows the previous artist's picture while the new one loads.
        viewHolder.artistImage.setImageDrawable(context.getResources().getDrawable(R.drawable.defartist));
        viewHolder.title.setText(artistList.get(i).getTitle());

        // One loader task starts per bind and receives the model, the activity and this row's
        // ImageView.
        LoadArtistImage loadArtistImage = new LoadArtistImage(artistList.get(i), context, viewHolder.artistImage);
        loadArtistImage.execute();

        return view;
    }

    static class ViewHolder{
        private ImageView artistImage;
        private TextView title;
    }
}
