package com.lordevio.audioplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nortatro.database.DatabaseHandler;
import com.nortatro.listadapters.ArtistsListAdapter;
import com.nortatro.model.ArtistModel;

import java.util.ArrayList;

/**
 * Fragment listing every artist with its album and song counts; tapping an artist opens the artist
 * details screen.
 */
public class FragmentArtist extends Fragment {

    private ArrayList<ArtistModel> artists;
    private ListView listView;
    private ArtistsListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist, container, false);
        listView = (ListView) view.findViewById(R.id.artists_list_artist_fragment);
        // The adapter is built in onCreate, so a recreated view shows the list loaded then.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ArtistDetailsActivity.class);
                // An empty STARTED_FROM marks that the details screen was opened from the artist
                // list, as ArtistsActivity does.
                intent.putExtra("STARTED_FROM", "");
                intent.putExtra("ARTIST_TITLE", artists.get(position).getTitle());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DatabaseHandler db = new DatabaseHandler(getActivity());
        artists = db.getAllArtists();
        // Store album and song counts on each artist, with the same sort keys ArtistsActivity
        // passes.
        for (ArtistModel art : artists) {
            art.setNumberOfAlbums(db.getAllAlbumsByArtist(art.getTitle(), "artistalbumssotrtbytitle").size());
            art.setNumberOfSongs(db.getAllSongsByArtist(art.getTitle(), "artistsongssortbytitle").size());
        }
        db.close();
        adapter = new ArtistsListAdapter(getActivity(), artists);
    }
}
