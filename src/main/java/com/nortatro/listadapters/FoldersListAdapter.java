/*
 * Shows folder names as rows with a single text. Each row is inflated once with the shared font
 * and reused through a ViewHolder in its tag; on every bind the "apptheme" preference is read
 * again, so the text colour follows the current theme.
 */
package com.nortatro.listadapters;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortatro.utils.Utils;
import com.lordevio.audioplayer.R;

import java.util.ArrayList;

public class FoldersListAdapter extends BaseAdapter {

    private final Activity context;
    private final ArrayList<String> folderList;

    public FoldersListAdapter(Activity con, ArrayList<String> listOfFolders){
        this.context = con;
        this.folderList = listOfFolders;
    }

    @Override
    public int getCount() {
        return folderList.size();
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
            view = inflater.inflate(R.layout.folder_list_view_item, null, true);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)view.findViewById(R.id.folder_name_folder_item_view);
            // The font is set only on inflate; recycled rows keep it.
            viewHolder.title.setTypeface(Utils.getInstance().getFont());
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }

        // Only "whitteme" gives black text. Every other value, including the "pinktheme" default
        // and unknown values, gives white, so a recycled row always gets a colour set here.
        String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("apptheme", "pinktheme");
        if(theme.equals("whitteme"))
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.black_color));
        else
            viewHolder.title.setTextColor(context.getResources().getColor(R.color.white_color));

        // The row shows the raw string at position i.
        viewHolder.title.setText(folderList.get(i));

        return view;
    }

    static class ViewHolder{
        private TextView title;
    }
}
