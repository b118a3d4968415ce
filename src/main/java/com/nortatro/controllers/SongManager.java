/*
 * Builds the music library while the object is being constructed. It queries the media store for
 * music files, turns each row into a SongModel with placeholder text for missing tags, and
 * reconciles those songs with the database by file path. From the scanned songs it derives one
 * AlbumModel per album title and one ArtistModel per artist name, stores them, and then asks the
 * database for default playlists. Each database step opens its own DatabaseHandler and closes it
 * before returning.
 */
package com.nortatro.controllers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.nortatro.database.DatabaseHandler;
import com.nortatro.model.AlbumModel;
import com.nortatro.model.ArtistModel;
import com.nortatro.model.SongModel;
import com.lordevio.audioplayer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("ConstantConditions")
public class SongManager {


    /**
     * Filled by scanSdcard; processSongs reads and re-sorts it, so the scan must run first.
     */
    private ArrayList<SongModel> songModelList = new ArrayList<SongModel>();
    private ArrayList<AlbumModel> albumsList = new ArrayList<AlbumModel>();
    private ArrayList<ArtistModel> artistList = new ArrayList<ArtistModel>();
    private Activity activity;

    /**
     * All work runs synchronously in the constructor in a fixed order: tables are cleared, songs
     * are scanned and written, albums and artists are derived and written, then playlists are
     * created. If scanSdcard ran after processSongs, the list would still be empty and no albums
     * or artists would be written.
     */
    public SongManager(Activity context) {
        this.activity = context;

        Log.e("Song Manager", "Deleting old databases");
        deleteDatabases();
        Log.e("Song Manager", "Deleting old databases completed");

        scanSdcard();
        processSongs();
        createPlaylistsIfNeeded();
    }

    private void scanSdcard() {


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        // With this preference off, every row that has a path is kept; with it on, doIAddSong
        // filters each row by length.
        boolean isMinSongDurChecked = pref.getBoolean("minsongdurationcb", false);

        // Only rows flagged as music are returned, and the projection order fixes the cursor
        // indexes 0 to 7 read below.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.COMPOSER,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATA
        };

        Log.e("Song Manager", "Started getting the songs");

        Cursor musicCursor = null;

        try {
            // Rows come back sorted by artist with localized collation; a null cursor skips the
            // loop but still goes on to the song write.
            musicCursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, "artist COLLATE LOCALIZED ASC");

            if (musicCursor != null) {
                musicCursor.moveToFirst();

                while (!musicCursor.isAfterLast()) {
                    String title = musicCursor.getString(0);
                    String album = musicCursor.getString(1);
                    String artist = musicCursor.getString(2);
                    String trackNumber = musicCursor.getString(3);
                    String composer = musicCursor.getString(4);
                    String duration = musicCursor.getString(5);
                    String dateAdded = musicCursor.getString(6);
                    String path = musicCursor.getString(7);

                    SongModel song = new SongModel();
                    // Duration is handled before the other tags because it decides whether the
                    // song is kept; a missing value becomes the localized unknown text before it
                    // is handed to setDurationInt.
                    if (duration == null || duration.isEmpty() || duration.equals("<unknown>")) {
                        duration = activity.getResources().getString(R.string.unknown);
                    }
                    song.setDuration(duration);
                    song.setDurationInt(duration);

                    boolean doAddSong = true;
                    if (isMinSongDurChecked) {
                        doAddSong = doIAddSong(song.getDurationInt());
                    }
                    if (doAddSong) {
                        // Any tag that is null, empty or the literal <unknown> gets the localized
                        // unknown string, so all untagged songs later group under one album or
                        // artist name.
                        if (title == null || title.isEmpty() || title.equals("<unknown>")) {
                            title = activity.getResources().getString(R.string.unknown);
                        }
                        song.setTitle(title);

                        if (album == null || album.isEmpty() || album.equals("<unknown>")) {
                            album = activity.getResources().getString(R.string.unknown);
                        }
                        song.setAlbum(album);

                        if (artist == null || artist.isEmpty() || artist.equals("<unknown>")) {
                            artist = activity.getResources().getString(R.string.unknown);
                        }
                        song.setArtist(artist);

                        if (trackNumber == null || trackNumber.isEmpty() || trackNumber.equals("<unknown>")) {
                            trackNumber = activity.getResources().getString(R.string.unknown);
                        }
                        song.setTrackNumber(trackNumber);

                        if (composer == null || composer.isEmpty() || composer.equals("<unknown>")) {
                            composer = activity.getResources().getString(R.string.unknown);
                        }
                        song.setComposer(composer);

                        if (dateAdded == null || dateAdded.isEmpty() || dateAdded.equals("<unknown>")) {
                            dateAdded = activity.getResources().getString(R.string.unknown);
                        }
                        song.setDateAdded(dateAdded);

                        // Songs without a file path are dropped, because the path is the key for
                        // database reconciliation and the source of album and artist paths.
                        if (path == null || path.isEmpty()) {
                            Log.e("Song Manager", "Bad song path. Song is not added to list.");
                        } else {
                            song.setSongPath(path);
                            songModelList.add(song);
                        }
                    }
                    musicCursor.moveToNext();
                }
            }
            Log.e("Song Manager", "All songs read");

            Log.e("Song Manager", "Writing of songs to database started");
            // The write sits inside the try, so a failure in the query, the loop or the write is
            // only logged. Songs read before a failure stay in the list, and the cursor is closed
            // in finally either way.
            writeSongsToDatabase();
            Log.e("Song Manager", "Writing of songs to database completed");

        } catch (Exception ex) {
            Log.e("Song Manager", "scanSdcard failed: " + ex.toString());

        } finally {
            if (musicCursor != null) {
                musicCursor.close();
            }
        }
    }

    private void processSongs() {
        Log.e("Song Manager", "processSongs started");
        // With no scanned songs, no albums or artists are built or written.
        if (songModelList.size() != 0) {
            Log.e("Song Manager", "Started getting the albums");

            Set<String> albumNames = new HashSet<String>();
            Set<String> artistNames = new HashSet<String>();

            // Sorting first fixes the song order inside each album and decides which song comes
            // first for paths; the hash sets give albums and artists no fixed iteration order.
            Collections.sort(songModelList, SongModel.SongsAlbumComparator);

            for (SongModel song : songModelList) {
                albumNames.add(song.getAlbum());
                artistNames.add(song.getArtist());
            }

            // Grouping is by album title alone, so songs by different artists that share a title
            // form one album, which takes the artist of its first song. albumSongs is never empty,
            // because every title came from a song in the list.
            for (String alName : albumNames) {
                ArrayList<SongModel> albumSongs = new ArrayList<SongModel>();
                for (SongModel s : songModelList) {
                    if (alName.equals(s.getAlbum())) {
                        albumSongs.add(s);
                    }
                }
                AlbumModel album = new AlbumModel();
                album.setTitle(alName);
                album.setLengthInt(albumSongs);
                album.setPath(albumSongs.get(0).getSongPath());
                album.setArtist(albumSongs.get(0).getArtist());
                albumsList.add(album);
            }
            Log.e("Song Manager", "Albums list completed");
            Log.e("Song Manager", "Writing albums to database");
            writeAlbumsToDatabase();
            Log.e("Song Manager", "Albums written to database");


            // Each artist takes the path of its first song in album-sorted order; every name came
            // from the list, so a match is always found.
            for (String artistName : artistNames) {
                String path = "";
                for (SongModel song : songModelList) {
                    if (artistName.equals(song.getArtist())) {
                        path = song.getSongPath();
                        break;
                    }
                }
                ArtistModel artist = new ArtistModel();
                artist.setTitle(artistName);
                artist.setPath(path);
                artistList.add(artist);
            }

            Log.e("Song Manager", "Artists are being written to database.");
            writeArtistsToDatabase();
            Log.e("Song Manager", "Artists are written to database.");

        }
    }


    /**
     * Reconciles stored songs with the scan by path. For example, with stored paths a and b and
     * scanned paths b and c, a is removed, the re-read gives b, and only c is added, so b's stored
     * row stays unchanged. An empty table receives every scanned song at once.
     */
    private void writeSongsToDatabase() {
        DatabaseHandler db = new DatabaseHandler(activity);


        ArrayList<SongModel> songsFromDb = db.getAllSongs();

        if (songsFromDb.size() == 0) { // database is empty so add songs
            db.addSongs(songModelList);
        } else {
            ArrayList<String> songDBPaths = new ArrayList<String>();

            for (SongModel songDB : songsFromDb) {
                songDBPaths.add(songDB.getSongPath());
            }

            ArrayList<String> scannedSongPaths = new ArrayList<String>();
            for (SongModel song : songModelList) {
                scannedSongPaths.add(song.getSongPath());
            }

            ArrayList<String> pathsToRemoveFromDB = new ArrayList<String>();
            for (String p : songDBPaths) {
                if (!scannedSongPaths.contains(p)) {
                    pathsToRemoveFromDB.add(p);
                }
            }


            if (pathsToRemoveFromDB.size() != 0) {
                db.removeObsoleteSongs(pathsToRemoveFromDB);
            }

            // Re-reading after the removal makes pathsToAdd compare against the rows that actually
            // remain.
            songsFromDb.clear();
            songDBPaths.clear();

            for (SongModel s : db.getAllSongs()) {
                songDBPaths.add(s.getSongPath());
            }

            ArrayList<String> pathsToAdd = new ArrayList<String>();
            for (String newPath : scannedSongPaths) {
                if (!songDBPaths.contains(newPath)) {
                    pathsToAdd.add(newPath);
                }
            }

            // Maps the new paths back to their SongModel objects, so full records are added rather
            // than bare paths.
            ArrayList<SongModel> newSongsToAdd = new ArrayList<SongModel>();
            for (SongModel song : songModelList) {
                for (String newPath : pathsToAdd) {
                    if (newPath.equals(song.getSongPath())) {
                        newSongsToAdd.add(song);
                    }
                }
            }

            db.addSongs(newSongsToAdd);
        }

        db.close();

    }


    /**
     * Albums and artists are written in full without any path comparison, because both lists are
     * rebuilt for each SongManager.
     */
    private void writeAlbumsToDatabase() {
        DatabaseHandler db = new DatabaseHandler(activity);

        db.addAlbums(albumsList);
        db.close();
    }

    private void deleteDatabases() {
        DatabaseHandler db = new DatabaseHandler(activity);

        db.deleteAllTablesData();
        db.close();
    }


    private void writeArtistsToDatabase() {
        DatabaseHandler db = new DatabaseHandler(activity);

        db.addArtists(artistList);
        db.close();
    }

    private void createPlaylistsIfNeeded() {
        DatabaseHandler db = new DatabaseHandler(activity);

        db.createDefaultPlaylists();
        db.close();
    }

    /**
     * Returns true only when the duration in milliseconds is strictly greater than the stored
     * minimum multiplied by 1000. With the default of 5, a 5000 ms song is rejected and a 5001 ms
     * song is kept.
     */
    private boolean doIAddSong(long songDur) {
        boolean addSong = false;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        int minSongDur = pref.getInt("minsongdurationtime", 5);
        if (songDur > minSongDur * 1000) {
            addSong = true;
        }
        return addSong;
    }
}
