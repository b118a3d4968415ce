/*
 * Supplies a list view with one row per playlist, showing its name, description and total
 * duration. getView inflates a row only when no recycled view is passed in. It caches the row's
 * three text views in a ViewHolder stored as the view's tag, then rebinds the texts from the
 * playlist at that position. On every call setTheme rereads the "apptheme" preference, so rows
 * pick up the current theme colours each time they are bound.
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

import com.nortatro.model.PlaylistModel;
import com.nortatro.utils.Utils;
import com.lordevio.audioplayer.R;

import java.util.ArrayList;

public class PlaylistsListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<PlaylistModel> playlists;

	/**
	 * The list is kept by reference, so getCount and getView read whatever that list holds at the
	 * time of each call.
	 */
	public PlaylistsListAdapter(Activity con, ArrayList<PlaylistModel> listOfPlaylists) {
		super();
		activity = con;
		playlists = listOfPlaylists;
	}

	@Override
	public int getCount() {
		return playlists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so an item's id shifts whenever entries before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation, holder lookup and font setup happen only for a new row; a recycled row
		// already carries its configured holder in its tag.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.playlist_list_view_item, null, true);
			holder = new ViewHolder();
			holder.playlistName = (TextView) convertView.findViewById(R.id.playlist_list_view_item_title);
			holder.playlistName.setTypeface(Utils.getInstance().getFont());
			holder.playlistDesc = (TextView) convertView.findViewById(R.id.playlist_list_view_item_artist);
			holder.playlistDesc.setTypeface(Utils.getInstance().getFont());
			holder.playlistLength = (TextView) convertView.findViewById(R.id.playlist_list_view_item_time);
			holder.playlistLength.setTypeface(Utils.getInstance().getFont());
			setTheme(holder.playlistDesc, holder.playlistName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// The theme is applied again on reuse because the preference may have changed since
			// this row was inflated.
			setTheme(holder.playlistDesc, holder.playlistName);
		}

		holder.playlistName.setText(playlists.get(position).getName());
		holder.playlistDesc.setText(playlists.get(position).getDescription());
		holder.playlistLength.setText(playlists.get(position).getTotalDuration());
		return convertView;
	}

	/**
	 * Caches the row's text views so rebinding a recycled row skips findViewById.
	 */
	private class ViewHolder {
		private TextView playlistName, playlistDesc, playlistLength;
	}

	/**
	 * The name is set to white first, and only "whitteme" turns it black. The description colour
	 * follows the stored key, with "pinktheme" used when none is stored. A key that matches no
	 * case leaves the description colour the view already had.
	 */
	private void setTheme(TextView playlistDesc,TextView playlistName) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String theme = prefs.getString("apptheme", "pinktheme");
		playlistName.setTextColor(activity.getResources().getColor(R.color.white_color));
		switch(theme){
		case "bluegraytheme":
			playlistDesc.setTextColor(activity.getResources().getColor(R.color.blue_gray_material_300));
			break;

		case "pinktheme":
			playlistDesc.setTextColor(activity.getResources().getColor(R.color.pink_material_300));
			break;

		case "bluepinktheme":
			playlistDesc.setTextColor(activity.getResources().getColor(R.color.blue_material_300));
			break;

		case "graytheme":
			playlistDesc.setTextColor(activity.getResources().getColor(R.color.gray_material_300));
			break;

		case "tealtheme":
			playlistDesc.setTextColor(activity.getResources().getColor(R.color.teal_material_300));
			break;

		case "redtheme":
			playlistDesc.setTextColor(activity.getResources().getColor(R.color.red_material_300));
			break;

		case "purpletheme":
			playlistDesc.setTextColor(activity.getResources().getColor(R.color.purple_material_300));
			break;

		case "greentheme":
			playlistDesc.setTextColor(activity.getResources().getColor(R.color.green_material_300));
			break;

		case "limetheme":
			playlistDesc.setTextColor(activity.getResources().getColor(R.color.lime_material_300));
			break;

		case "yellowtheme":
			playlistDesc.setTextColor(activity.getResources().getColor(R.color.yellow_material_300));
			break;

		case "blacktheme":
			playlistDesc.setTextColor(activity.getResources().getColor(R.color.white_color));
			break;

		case "whitteme":
			playlistDesc.setTextColor(activity.getResources().getColor(R.color.black_color));
			playlistName.setTextColor(activity.getResources().getColor(R.color.black_color));
			break;
		}
	}
}
