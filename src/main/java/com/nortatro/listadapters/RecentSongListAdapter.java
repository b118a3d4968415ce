/*
 * Supplies a list view with one row per recently played song, showing title, artist and duration.
 * getView inflates a row layout only when it gets no recycled view, and stores a ViewHolder with
 * the three text views and the app font as the view's tag. On every bind it applies the colours
 * for the current "apptheme" preference, then fills the texts from the song at that position.
 */
package com.nortatro.listadapters;

import android.app.Activity;
import android.content.SharedPreferences;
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

public class RecentSongListAdapter extends BaseAdapter {
	private final Activity context;
	private final ArrayList<SongModel> songsList;

	/**
	 * The fields keep the caller's Activity and list itself. Later changes to that list show up on
	 * the next getCount or getView call.
	 */
	public RecentSongListAdapter(Activity con, ArrayList<SongModel> listOfSongs) {
		super();
		context = con;
		songsList = listOfSongs;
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
		// Positions double as ids, so an entry's id is not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// A null view means nothing can be recycled. The layout is inflated and its text views are
		// looked up and given the font once, then kept in the tag.
		if (view == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.recent_song_list_item, null, true);
			holder = new ViewHolder();
			holder.songTitle = (TextView) view.findViewById(R.id.recent_song_list_view_item_title);
			holder.songArtist = (TextView) view.findViewById(R.id.recent_song_list_view_item_artist);
			holder.songTime = (TextView) view.findViewById(R.id.recent_song_list_view_item_time);

			holder.songTitle.setTypeface(Utils.getInstance().getFont());
			holder.songArtist.setTypeface(Utils.getInstance().getFont());
			holder.songTime.setTypeface(Utils.getInstance().getFont());
			
			setTheme(holder.songArtist,holder.songTitle);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
			// Recycled rows are recoloured as well, so a theme chosen after inflation still takes
			// effect.
			setTheme(holder.songArtist,holder.songTitle);
		}


		
		holder.songTitle.setText(songsList.get(position).getTitle());
		holder.songArtist.setText(songsList.get(position).getArtist());
		holder.songTime.setText(songsList.get(position).getDuration());
		return view;
	}

	/**
	 * The title starts white, and only "whitteme" switches it to black. The artist colour depends
	 * on the preference key, which defaults to "pinktheme". Unlisted keys leave the artist colour
	 * unchanged from its previous value.
	 */
	private void setTheme(TextView songArtist,TextView songTitle) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String theme = prefs.getString("apptheme", "pinktheme");
		songTitle.setTextColor(context.getResources().getColor(R.color.white_color));
		switch(theme){
		case "bluegraytheme":
			songArtist.setTextColor(context.getResources().getColor(R.color.blue_gray_material_300));
			break;

		case "pinktheme":
			songArtist.setTextColor(context.getResources().getColor(R.color.pink_material_300));
			break;

		case "bluepinktheme":
			songArtist.setTextColor(context.getResources().getColor(R.color.blue_material_300));
			break;

		case "graytheme":
			songArtist.setTextColor(context.getResources().getColor(R.color.gray_material_300));
			break;

		case "tealtheme":
			songArtist.setTextColor(context.getResources().getColor(R.color.teal_material_300));
			break;

		case "redtheme":
			songArtist.setTextColor(context.getResources().getColor(R.color.red_material_300));
			break;

		case "purpletheme":
			songArtist.setTextColor(context.getResources().getColor(R.color.purple_material_300));
			break;

		case "greentheme":
			songArtist.setTextColor(context.getResources().getColor(R.color.green_material_300));
			break;

		case "limetheme":
			songArtist.setTextColor(context.getResources().getColor(R.color.lime_material_300));
			break;

		case "yellowtheme":
			songArtist.setTextColor(context.getResources().getColor(R.color.yellow_material_300));
			break;

		case "blacktheme":
			songArtist.setTextColor(context.getResources().getColor(R.color.white_color));
			break;

		case "whitteme":
			songArtist.setTextColor(context.getResources().getColor(R.color.black_color));
			songTitle.setTextColor(context.getResources().getColor(R.color.black_color));
			break;
		}
	}
	/**
	 * Static, so holders keep no reference to the adapter. They are stored per row via setTag.
	 */
	static class ViewHolder {
		private TextView songTitle;
		private TextView songArtist;
		private TextView songTime;
	}

}
