/*
 * Stores a music library in SQLite: a songs table, a selectedsongs table with the same columns,
 * albums, artists, playlists, and a playlistssongs table that links playlist ids to song paths.
 * Every public method opens the writable database itself, builds its SQL by concatenation with
 * text values quoted through DatabaseUtils.sqlEscapeString, copies cursor rows into model objects
 * by column position, and closes the database before returning. Methods that write put their
 * statements in one transaction, so a batch either commits whole or not at all. The play counter
 * and play date written per song feed the most-played, recently-played and recent-album queries,
 * and the four default playlists take ids 1 to 4, which getCustomPlaylists filters on.
 */
package com.nortatro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortatro.model.AddSongToPlaylistModel;
import com.nortatro.model.AlbumModel;
import com.nortatro.model.ArtistModel;
import com.nortatro.model.PlaylistModel;
import com.nortatro.model.SongModel;
import com.nortatro.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps no fields of its own beyond SQLiteOpenHelper's, so each method stands alone: it gets the
 * database, does its work and closes it. One method's connection is never held open across a call
 * to another, as removeAllFavorites shows by finishing getFavoriteSongs before it opens its own.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Passed by the single-argument constructor; SQLiteOpenHelper compares it with the version
     * stored in the file and calls onUpgrade only when this number is higher.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * File name used by the single-argument constructor; the four-argument constructor takes its
     * own name and ignores this one.
     */
    private static final String DATABASE_NAME = "musicplayeritbuilds";

    //songs
    private static final String TABLE_SONGS = "songs";
    /**
     * _id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert. The song readers index
     * cursors by position, so these thirteen columns in onCreate order map to indexes 0 to 12: _id
     * 0, path 1, title 2, artist 3, duration 4, durationInt 5, track 6, composer 7, album 8,
     * favorite 9, played count 10, date played 11, date added 12.
     */
    private static final String KEY_SONG_ID = "_id";
    private static final String KEY_SONG_PATH = "songPath";
    private static final String KEY_SONG_TITLE = "songTitle";
    private static final String KEY_SONG_ARTIST = "songArtist";
    private static final String KEY_SONG_DURATION = "songDuration";
    /**
     * Declared TEXT like songDuration; the queries that sort on it cast it to INTEGER first.
     */
    private static final String KEY_SONG_DURATION_INT = "songDurationInt";
    private static final String KEY_SONG_TRACK_NUMBER = "songTrackNumber";
    private static final String KEY_SONG_COMPOSER = "songComposer";
    private static final String KEY_SONG_ALBUM = "songAlbum";
    /**
     * Stored as 1 or 0; readers turn it back into a boolean by comparing with 1, so any other
     * stored value reads as false.
     */
    private static final String KEY_SONG_IS_IN_FAVORITES = "songIsInFavorites";
    /**
     * Starts at the count the SongModel carries when inserted and grows by one for each
     * incrementSongsPlayCounter call on that path.
     */
    private static final String KEY_SONG_PLAYED_COUNT = "songPlayedCount";
    /**
     * Written by addNowPlayDate as "yyyy-MM-dd HH:mm:ss" text and read in descending order by
     * getRecentPlayedSongs and getAllRecentAlbums.
     */
    private static final String KEY_SONG_DATE_PLAYED = "songDatePlayed";
    private static final String KEY_SONG_DATE_ADDED = "songDateAdded";

    //selectedsongs
    private static final String TABLE_SELECTED_SONGS = "selectedsongs";


    //albums
    private static final String TABLE_ALBUMS = "albums";
    /**
     * Album readers use positions _id 0, path 1, title 2, artist 3, length 4; albumLengthInt at 5
     * is used only for sorting.
     */
    private static final String KEY_ALBUM_ID = "_id";
    private static final String KEY_ALBUM_PATH = "albumPath";
    private static final String KEY_ALBUM_TITLE = "albumTitle";
    private static final String KEY_ALBUM_ARTIST = "albumArtist";
    private static final String KEY_ALBUM_LENGTH = "albumLength";
    /**
     * TEXT column cast to INTEGER when getAllAlbumsByArtist sorts albums by duration.
     */
    private static final String KEY_ALBUM_LENGTH_INT = "albumLengthInt";

    //artist
    private static final String TABLE_ARTISTS = "artists";
    /**
     * Artist readers copy index 1 as the path and index 2 as the title; _id is not carried into
     * ArtistModel.
     */
    private static final String KEY_ARTIST_ID = "_id";
    private static final String KEY_ARTIST_PATH = "artistPath";
    private static final String KEY_ARTIST_TITLE = "artistTitle";

    //playlists
    private static final String TABLE_PLAYLISTS = "playlists";
    /**
     * On a fresh table, the four rows createDefaultPlaylists inserts receive _id 1 to 4 in
     * insertion order, and getCustomPlaylists relies on those values.
     */
    private static final String KEY_PLAYLIST_ID = "_id";
    private static final String KEY_PLAYLIST_NAME = "playlistName";
    private static final String KEY_PLAYLIST_DESC= "playlistDesc";

    //playlistsSongs
    private static final String TABLE_PLAYLISTS_SONGS = "playlistssongs";
    private static final String KEY_PLAYLISTSSONGS_ID = "_id";
    /**
     * Holds the _id of a playlists row. No foreign key is declared, so deletePlaylist removes
     * these rows itself before the playlist row.
     */
    private static final String KEY_PLAYLISTSSONGS_PLAYLISTS_ID = "playlistssongsplaylistid";
    /**
     * Holds the songPath text of a songs row; readers take it from cursor index 2.
     */
    private static final String KEY_PLAYLISTSSONGS_SONG_PATH = "playlistssongssongpath";


    /**
     * Lets the caller pick the database file, cursor factory and version instead of DATABASE_NAME
     * and DATABASE_VERSION.
     */
    public DatabaseHandler(Context context, String name,
                           SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Uses the default cursor factory (null) with the class's fixed name and version, so all
     * instances built this way share one database file.
     */
    public  DatabaseHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper runs this once, on the first getWritableDatabase call against a file with
     * no schema. It creates six tables, and the column order in each CREATE statement is what the
     * positional cursor reads elsewhere depend on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // songPath has no UNIQUE constraint, so inserting the same path twice yields two rows;
        // lookups by path then read whichever matching row the query returns first.
        String CREATE_SONG_TABLE = "CREATE TABLE " + TABLE_SONGS + " ("
                +KEY_SONG_ID + " INTEGER PRIMARY KEY," +KEY_SONG_PATH+" TEXT"+
                ","+KEY_SONG_TITLE+" TEXT"+
                ","+KEY_SONG_ARTIST+" TEXT"+
                ","+KEY_SONG_DURATION+" TEXT"+
                ","+KEY_SONG_DURATION_INT +" TEXT"+
                ","+KEY_SONG_TRACK_NUMBER +" TEXT"+
                ","+KEY_SONG_COMPOSER +" TEXT"+
                ","+KEY_SONG_ALBUM +" TEXT"+
                ", "+KEY_SONG_IS_IN_FAVORITES+" INTEGER"+
                ", "+KEY_SONG_PLAYED_COUNT+" INTEGER"+
                ", "+KEY_SONG_DATE_PLAYED+" TEXT"+
                ", "+KEY_SONG_DATE_ADDED+" TEXT"+" )";
        db.execSQL(CREATE_SONG_TABLE);

        // Repeats the songs schema column for column, so the same index mapping and the same
        // SongModel copying code serve both tables.
        String CREATE_SELECTED_SONGS_TABLE = "CREATE TABLE " + TABLE_SELECTED_SONGS + " ("
                +KEY_SONG_ID + " INTEGER PRIMARY KEY," +KEY_SONG_PATH+" TEXT"+
                ","+KEY_SONG_TITLE+" TEXT"+
                ","+KEY_SONG_ARTIST+" TEXT"+
                ","+KEY_SONG_DURATION+" TEXT"+
                ","+KEY_SONG_DURATION_INT +" TEXT"+
                ","+KEY_SONG_TRACK_NUMBER +" TEXT"+
                ","+KEY_SONG_COMPOSER +" TEXT"+
                ","+KEY_SONG_ALBUM +" TEXT"+
                ", "+KEY_SONG_IS_IN_FAVORITES+" INTEGER"+
                ", "+KEY_SONG_PLAYED_COUNT+" INTEGER"+
                ", "+KEY_SONG_DATE_PLAYED+" TEXT"+
                ", "+KEY_SONG_DATE_ADDED+" TEXT"+" )";
        db.execSQL(CREATE_SELECTED_SONGS_TABLE);

        // No constraint on albumTitle either, which is why the title lookups below can return
        // several rows for one title.
        String CREATE_ALBUMS_TABLE = "CREATE TABLE " + TABLE_ALBUMS + " ("
                +KEY_ALBUM_ID + " INTEGER PRIMARY KEY," +KEY_ALBUM_PATH+" TEXT"+
                ","+KEY_ALBUM_TITLE+" TEXT"+
                ","+KEY_ALBUM_ARTIST+" TEXT"+
                ","+KEY_ALBUM_LENGTH+" TEXT"+
                ","+KEY_ALBUM_LENGTH_INT +" TEXT" + " )";
        db.execSQL(CREATE_ALBUMS_TABLE);

        // Artist rows carry only a path and a title next to the generated _id.
        String CREATE_ARTIST_TABLE = "CREATE TABLE " + TABLE_ARTISTS+ " ("
                +KEY_ARTIST_ID + " INTEGER PRIMARY KEY," +KEY_ARTIST_PATH+" TEXT"+
                ","+KEY_ARTIST_TITLE+" TEXT" +" )";
        db.execSQL(CREATE_ARTIST_TABLE);

        // A playlist row holds only its name and description; its songs live in playlistssongs,
        // keyed by this table's _id.
        String CREATE_PLAYLISTS_TABLE = "CREATE TABLE " + TABLE_PLAYLISTS + " ("
                +KEY_PLAYLIST_ID + " INTEGER PRIMARY KEY," +KEY_PLAYLIST_NAME+" TEXT"+
                ","+KEY_PLAYLIST_DESC+" TEXT" +" )";
        db.execSQL(CREATE_PLAYLISTS_TABLE);

        // Entries link to songs by path text rather than song id, so ids regenerated on rescan do
        // not break playlists, and removeObsoleteSongs deletes them by path.
        String CREATE_PLAYLISTS_SONGS_TABLE = "CREATE TABLE " + TABLE_PLAYLISTS_SONGS + " ("
                +KEY_PLAYLISTSSONGS_ID + " INTEGER PRIMARY KEY," +KEY_PLAYLISTSSONGS_PLAYLISTS_ID+" INTEGER"+
                ","+KEY_PLAYLISTSSONGS_SONG_PATH +" TEXT" +" )";
        db.execSQL(CREATE_PLAYLISTS_SONGS_TABLE);
    }

    /**
     * SQLiteOpenHelper calls this only when a constructor passes a version above the one stored in
     * the file; with this empty body, existing tables and rows stay exactly as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts each song as a new row in one transaction, so an exception mid-loop rolls back the
     * whole batch. SQLiteDatabase.insert reports a failed row by returning -1 rather than
     * throwing, so such a row is skipped and the others still commit. An empty list commits
     * nothing.
     */
    public void addSongs(ArrayList<SongModel> songs){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            for(SongModel song : songs){
                ContentValues values = new ContentValues();
                values.put(KEY_SONG_PATH, song.getSongPath()); // SONG_PATH OF SONG
                values.put(KEY_SONG_TITLE, song.getTitle()); // TITLE OF SONG
                values.put(KEY_SONG_ARTIST, song.getArtist()); // ARTIST OF SONG
                values.put(KEY_SONG_DURATION, song.getDuration()); // SONG DURATION
                values.put(KEY_SONG_DURATION_INT, song.getDurationInt()); // SONG DURATION INT
                values.put(KEY_SONG_TRACK_NUMBER, song.getTrackNumber()); // SONG TRACK NUMBER
                values.put(KEY_SONG_COMPOSER, song.getComposer()); //SONG COMPOSER
                values.put(KEY_SONG_ALBUM, song.getAlbum()); //SONG ALBUM
                // SQLite has no boolean type here; the flag is written as 1 for true and 0 for
                // false.
                values.put(KEY_SONG_IS_IN_FAVORITES,  song.isInFavorites() ? 1 : 0); // SONG IS IN FAVORITES
                values.put(KEY_SONG_PLAYED_COUNT, song.getPlayedCount()); // SONG PLAYED COUNT
                values.put(KEY_SONG_DATE_PLAYED, song.getDatePlayed()); // SONG DATE PLAYED
                values.put(KEY_SONG_DATE_ADDED, song.getDateAdded()); // SONG DATE ADDED

                //insert data
                db.insert(TABLE_SONGS, null, values);
            }
            // Reached only after every insert ran; without it endTransaction would roll back the
            // entire batch.
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

        //close db connections
        db.close();
    }

    /**
     * For each path, deletes the matching rows from songs, selectedsongs and playlistssongs in one
     * transaction, so a song that left the library also leaves the queue and every playlist. Paths
     * match with =, which compares text exactly and case-sensitively. A path such as
     * /music/It's.mp3 is quoted as '/music/It''s.mp3' by sqlEscapeString. An empty list commits
     * with no change.
     */
    public void removeObsoleteSongs(ArrayList<String> songPaths){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            for(String songPath : songPaths){
                db.delete(TABLE_SONGS, KEY_SONG_PATH + "=" + DatabaseUtils.sqlEscapeString(songPath), null);
                db.delete(TABLE_SELECTED_SONGS, KEY_SONG_PATH + "=" + DatabaseUtils.sqlEscapeString(songPath), null);
                db.delete(TABLE_PLAYLISTS_SONGS, KEY_PLAYLISTSSONGS_SONG_PATH+ "=" + DatabaseUtils.sqlEscapeString(songPath), null);
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        //close db connections
        db.close();
    }

    /**
     * Appends rows to selectedsongs without clearing it first, so existing rows stay; replacing
     * the queue takes a deleteAllSelectedSongs call beforehand. Insert failures are skipped as in
     * addSongs, and all inserts share one transaction.
     */
    public void addSelectedSongs(ArrayList<SongModel> selectedSongs){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            for(SongModel song : selectedSongs){
                ContentValues values = new ContentValues();
                values.put(KEY_SONG_PATH, song.getSongPath()); // SONG_PATH OF SONG
                values.put(KEY_SONG_TITLE, song.getTitle()); // TITLE OF SONG
                values.put(KEY_SONG_ARTIST, song.getArtist()); // ARTIST OF SONG
                values.put(KEY_SONG_DURATION, song.getDuration()); // SONG DURATION
                values.put(KEY_SONG_DURATION_INT, song.getDurationInt()); // SONG DURATION INT
                values.put(KEY_SONG_TRACK_NUMBER, song.getTrackNumber()); // SONG TRACK NUMBER
                values.put(KEY_SONG_COMPOSER, song.getComposer()); //SONG COMPOSER
                values.put(KEY_SONG_ALBUM, song.getAlbum()); //SONG ALBUM
                values.put(KEY_SONG_IS_IN_FAVORITES,  song.isInFavorites() ? 1 : 0); // SONG IS IN FAVORITES
                values.put(KEY_SONG_PLAYED_COUNT, song.getPlayedCount()); // SONG PLAYED COUNT
                values.put(KEY_SONG_DATE_PLAYED, song.getDatePlayed()); // SONG DATE PLAYED
                values.put(KEY_SONG_DATE_ADDED, song.getDateAdded()); // SONG DATE ADDED

                //insert data
                db.insert(TABLE_SELECTED_SONGS, null, values);
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

        //close db connections
        db.close();
    }

    /**
     * Copies only the favorite flag from the model to the database; title, counts and dates in the
     * model are not written. The row is found by looking up its _id from the path and then
     * updating by that id. The lookup reads the first cursor row directly, so the song's path is
     * expected to be present in songs.
     */
    public void changeSong(SongModel song, boolean isSelectedSong){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put(KEY_SONG_IS_IN_FAVORITES,  song.isInFavorites() ? 1 : 0); // SONG IS IN FAVORITES
            // SongModel carries no _id, since no reader here copies column 0 into it, so the id
            // has to be looked up by path first.
            String songIdQuery = "SELECT " + KEY_SONG_ID + " FROM " + TABLE_SONGS +
                    " WHERE " + KEY_SONG_PATH + " = " + DatabaseUtils.sqlEscapeString(song.getSongPath());
            Cursor cursor = db.rawQuery(songIdQuery, null);
            cursor.moveToFirst();
            int songId = cursor.getInt(0);
            cursor.close();

            // When isSelectedSong is true, the same path is also updated in selectedsongs if it
            // is there. A song that is not in the queue gets id -1, which updates no row. Both
            // updates share one transaction, so either both tables change or neither does.
            if(isSelectedSong){
                String selectedSongIdQuery = "SELECT " + KEY_SONG_ID + " FROM " + TABLE_SELECTED_SONGS +
                        " WHERE " + KEY_SONG_PATH + " = " + DatabaseUtils.sqlEscapeString(song.getSongPath());
                Cursor cursor1 = db.rawQuery(selectedSongIdQuery, null);
                cursor1.moveToFirst();
                int selectedSongId = cursor1.getCount() > 0 ? cursor1.getInt(0) : -1;
                cursor1.close();

                db.update(TABLE_SELECTED_SONGS, values, "_id = ?", new String[] {String.valueOf(selectedSongId)});
            }
            // Runs after the selectedsongs update within the same transaction, so the two tables
            // commit or roll back together.
            db.update(TABLE_SONGS, values, "_id = ?", new String[] {String.valueOf(songId)});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Inserts each album as a new row in one transaction; titles are not deduplicated, so a second
     * call with the same albums doubles them.
     */
    public void addAlbums(ArrayList<AlbumModel> albums){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            for(AlbumModel album : albums){
                ContentValues values = new ContentValues();
                values.put(KEY_ALBUM_PATH, album.getPath()); // ALBUM_PATH OF ALBUM
                values.put(KEY_ALBUM_TITLE, album.getTitle()); // ALBUM TITLE
                values.put(KEY_ALBUM_ARTIST, album.getArtist()); // ALBUM ARTIST
                values.put(KEY_ALBUM_LENGTH, album.getLength()); // ALBUM LENGTH
                values.put(KEY_ALBUM_LENGTH_INT, album.getLengthInt()); // ALBUM LENGTH INT

                //insert data
                db.insert(TABLE_ALBUMS, null, values);
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

        //close db connections
        db.close();
    }

    /**
     * Inserts each artist as a new row in one transaction; like addAlbums, it adds rows on top of
     * existing ones rather than replacing them.
     */
    public void addArtists(ArrayList<ArtistModel> artists){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            for(ArtistModel artist : artists){
                ContentValues values = new ContentValues();
                values.put(KEY_ARTIST_PATH, artist.getPath()); // ARTIST PATH
                values.put(KEY_ARTIST_TITLE, artist.getTitle()); // ARTIST TITLE

                //insert data
                db.insert(TABLE_ARTISTS, null, values);
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        //close db connections
        db.close();
    }

    /**
     * Counts rows by running SELECT * and reading Cursor.getCount, which steps through the whole
     * result; an empty table gives 0.
     */
    public int getNumberOfSongs(){
        int size;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_SONGS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        size = cursor.getCount();

        cursor.close();
        //close db connections
        db.close();
        return  size;
    }

    /**
     * Same counting approach as getNumberOfSongs, applied to the queue table.
     */
    public int getNumberOfSelectedSongs(){
        int size;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_SELECTED_SONGS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        size = cursor.getCount();

        cursor.close();
        //close db connections
        db.close();
        return  size;
    }

    /**
     * Same counting approach, applied to albums.
     */
    public int getNumberOfAlbums(){
        int size;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ALBUMS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        size = cursor.getCount();

        cursor.close();
        //close db connections
        db.close();
        return  size;
    }

    /**
     * Same counting approach, applied to artists.
     */
    public int getNumberOfArtists(){
        int size;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ARTISTS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        size = cursor.getCount();

        cursor.close();
        //close db connections
        db.close();
        return  size;
    }

    /**
     * Counts every playlist row, the four defaults included once createDefaultPlaylists has run.
     */
    public int getNumberOfPlaylists(){
        int size;
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_PLAYLISTS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        size = cursor.getCount();

        cursor.close();
        //close db connections
        db.close();
        return  size;
    }


    /**
     * Chooses the ORDER BY from fixed mode strings that must match exactly; any other value keeps
     * the query without ORDER BY, whose order SQLite does not define. A null mode throws
     * NullPointerException in the String switch. Title, artist and album sort as text with
     * SQLite's default binary collation, so "Zebra" comes before "apple".
     */
    public ArrayList<SongModel> getSongsSortedBy(String songSortMode){
        ArrayList<SongModel> songs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_SONGS;

        switch(songSortMode){
            case "songsortmodebytitle":
                selectQuery = "SELECT * FROM " + TABLE_SONGS + " ORDER BY " + KEY_SONG_TITLE;
                break;
            case "songsortmodebyartist":
                selectQuery = "SELECT * FROM " + TABLE_SONGS + " ORDER BY " + KEY_SONG_ARTIST;
                break;
            case "songsortmodebyalbum":
                selectQuery = "SELECT * FROM " + TABLE_SONGS + " ORDER BY " + KEY_SONG_ALBUM;
                break;
            // Example: as text, "100000" sorts before "90000" because '1' < '9'; after the cast,
            // 90000 comes first.
            case "songsortmodebyduration":
                // songDurationInt is declared TEXT, so it is cast to sort by length, not as text.
                selectQuery = "SELECT * FROM " + TABLE_SONGS + " ORDER BY CAST(" + KEY_SONG_DURATION_INT + " AS INTEGER)";
                break;
        }
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            // moveToFirst returns false on an empty result, leaving the list empty. Each row
            // becomes a SongModel from indexes 1 to 12; _id at 0 is not copied.
            if (cursor.moveToFirst()) {
                do {
                    SongModel song = new SongModel();
                    song.setSongPath(cursor.getString(1));
                    song.setTitle(cursor.getString(2));
                    song.setArtist(cursor.getString(3));
                    song.setDuration(cursor.getString(4));
                    song.setDurationInt(cursor.getString(5));
                    song.setTrackNumber(cursor.getString(6));
                    song.setComposer(cursor.getString(7));
                    song.setAlbum(cursor.getString(8));
                    // Any stored value other than 1, NULL included, reads as not favorite.
                    song.setIsInFavorites((cursor.getInt(9)) == 1 );
                    song.setPlayedCount(cursor.getInt(10));
                    song.setDatePlayed(cursor.getString(11));
                    song.setDateAdded(cursor.getString(12));

                    songs.add(song);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        // The cursor is already closed in the finally block, so the connection is closed only
        // after every row has been copied.
        db.close();
        return  songs;
    }

    /**
     * Returns every song without ORDER BY, so callers that need a stable order use
     * getSongsSortedBy.
     */
    public ArrayList<SongModel> getAllSongs(){
        ArrayList<SongModel> songs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_SONGS;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    SongModel song = new SongModel();
                    song.setSongPath(cursor.getString(1));
                    song.setTitle(cursor.getString(2));
                    song.setArtist(cursor.getString(3));
                    song.setDuration(cursor.getString(4));
                    song.setDurationInt(cursor.getString(5));
                    song.setTrackNumber(cursor.getString(6));
                    song.setComposer(cursor.getString(7));
                    song.setAlbum(cursor.getString(8));
                    song.setIsInFavorites((cursor.getInt(9)) == 1 );
                    song.setPlayedCount(cursor.getInt(10));
                    song.setDatePlayed(cursor.getString(11));
                    song.setDateAdded(cursor.getString(12));

                    songs.add(song);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        db.close();
        return  songs;
    }

    /**
     * Wraps the term in % on both sides, so it matches the term anywhere in the path; % and _
     * inside the term still act as LIKE wildcards because sqlEscapeString only quotes. Example:
     * "track" builds '%track%' and matches "/music/Track01.mp3", since LIKE ignores ASCII case.
     * Only the first returned row is copied; the result is null when nothing matches.
     */
    public SongModel getSongByNameInPath(String songPathContains){
        SongModel song = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_SONGS + " WHERE " + KEY_SONG_PATH + " LIKE " + DatabaseUtils.sqlEscapeString("%" + songPathContains + "%");
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                song = new SongModel();
                song.setSongPath(cursor.getString(1));
                song.setTitle(cursor.getString(2));
                song.setArtist(cursor.getString(3));
                song.setDuration(cursor.getString(4));
                song.setDurationInt(cursor.getString(5));
                song.setTrackNumber(cursor.getString(6));
                song.setComposer(cursor.getString(7));
                song.setAlbum(cursor.getString(8));
                song.setIsInFavorites( (cursor.getInt(9)) == 1 );
                song.setPlayedCount(cursor.getInt(10));
                song.setDatePlayed(cursor.getString(11));
                song.setDateAdded(cursor.getString(12));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return  song;
    }

    /**
     * Returns every song whose title contains the term. An empty term builds '%%', which matches
     * every non-null title; % and _ in the term act as wildcards.
     */
    public ArrayList<SongModel> getSongByNameOrPartOfName(String titleContains){
        ArrayList<SongModel> songs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        // SQLite LIKE ignores ASCII case.
        String selectQuery = "SELECT * FROM " + TABLE_SONGS + " WHERE " + KEY_SONG_TITLE + " LIKE " + DatabaseUtils.sqlEscapeString("%" + titleContains + "%");

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    SongModel song = new SongModel();
                    song.setSongPath(cursor.getString(1));
                    song.setTitle(cursor.getString(2));
                    song.setArtist(cursor.getString(3));
                    song.setDuration(cursor.getString(4));
                    song.setDurationInt(cursor.getString(5));
                    song.setTrackNumber(cursor.getString(6));
                    song.setComposer(cursor.getString(7));
                    song.setAlbum(cursor.getString(8));
                    song.setIsInFavorites( (cursor.getInt(9)) == 1 );
                    song.setPlayedCount(cursor.getInt(10));
                    song.setDatePlayed(cursor.getString(11));
                    song.setDateAdded(cursor.getString(12));

                    songs.add(song);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        db.close();
        return  songs;
    }

    /**
     * Same contains-match as getSongByNameOrPartOfName, run against the selectedsongs table, so
     * only queued songs are returned.
     */
    public ArrayList<SongModel> getSelectedSongByNameOrPartOfName(String titleContains){
        ArrayList<SongModel> selectedSongs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_SELECTED_SONGS + " WHERE " + KEY_SONG_TITLE + " LIKE " + DatabaseUtils.sqlEscapeString("%" + titleContains + "%");

        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    SongModel song = new SongModel();
                    song.setSongPath(cursor.getString(1));
                    song.setTitle(cursor.getString(2));
                    song.setArtist(cursor.getString(3));
                    song.setDuration(cursor.getString(4));
                    song.setDurationInt(cursor.getString(5));
                    song.setTrackNumber(cursor.getString(6));
                    song.setComposer(cursor.getString(7));
                    song.setAlbum(cursor.getString(8));
                    song.setIsInFavorites( (cursor.getInt(9)) == 1 );
                    song.setPlayedCount(cursor.getInt(10));
                    song.setDatePlayed(cursor.getString(11));
                    song.setDateAdded(cursor.getString(12));

                    selectedSongs.add(song);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        db.close();
        return  selectedSongs;
    }

    /**
     * Matches the path exactly and case-sensitively with =. Returns the first matching row, or
     * null when the path is absent.
     */
    public SongModel getSongByPath(String songPath){
        SongModel song = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_SONGS + " WHERE " + KEY_SONG_PATH + " = " + DatabaseUtils.sqlEscapeString(songPath);
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                song = new SongModel();
                song.setSongPath(cursor.getString(1));
                song.setTitle(cursor.getString(2));
                song.setArtist(cursor.getString(3));
                song.setDuration(cursor.getString(4));
                song.setDurationInt(cursor.getString(5));
                song.setTrackNumber(cursor.getString(6));
                song.setComposer(cursor.getString(7));
                song.setAlbum(cursor.getString(8));
                song.setIsInFavorites( (cursor.getInt(9)) == 1 );
                song.setPlayedCount(cursor.getInt(10));
                song.setDatePlayed(cursor.getString(11));
                song.setDateAdded(cursor.getString(12));
            }
        } finally {
            cursor.close();
        }
        db.close();
        return  song;
    }

    /**
     * Copies the same thirteen song columns, by the same indexes, into AddSongToPlaylistModel
     * objects instead of SongModel.
     */
    public ArrayList<AddSongToPlaylistModel> getAllSongsPlaylistModel(){
        ArrayList<AddSongToPlaylistModel> songs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_SONGS;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    AddSongToPlaylistModel song = new AddSongToPlaylistModel();
                    song.setSongPath(cursor.getString(1));
                    song.setTitle(cursor.getString(2));
                    song.setArtist(cursor.getString(3));
                    song.setDuration(cursor.getString(4));
                    song.setDurationInt(cursor.getString(5));
                    song.setTrackNumber(cursor.getString(6));
                    song.setComposer(cursor.getString(7));
                    song.setAlbum(cursor.getString(8));
                    song.setIsInFavorites((cursor.getInt(9)) == 1 );
                    song.setPlayedCount(cursor.getInt(10));
                    song.setDatePlayed(cursor.getString(11));
                    song.setDateAdded(cursor.getString(12));

                    songs.add(song);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        db.close();
        return  songs;
    }

    /**
     * Returns the whole selectedsongs table without ORDER BY; the rows carry the favorite flag as
     * changeSong last wrote it there.
     */
    public ArrayList<SongModel> getAllSelectedSongs(){
        ArrayList<SongModel> selectedSongs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_SELECTED_SONGS;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    SongModel song = new SongModel();
                    song.setSongPath(cursor.getString(1));
                    song.setTitle(cursor.getString(2));
                    song.setArtist(cursor.getString(3));
                    song.setDuration(cursor.getString(4));
                    song.setDurationInt(cursor.getString(5));
                    song.setTrackNumber(cursor.getString(6));
                    song.setComposer(cursor.getString(7));
                    song.setAlbum(cursor.getString(8));
                    song.setIsInFavorites((cursor.getInt(9)) == 1 );
                    song.setPlayedCount(cursor.getInt(10));
                    song.setDatePlayed(cursor.getString(11));
                    song.setDateAdded(cursor.getString(12));

                    selectedSongs.add(song);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        db.close();
        return  selectedSongs;
    }

    /**
     * A null where clause deletes every row. selectedsongs and playlistssongs are left as they
     * are, so their paths may no longer match any songs row, and getUsersPlaylistSongs then skips
     * those entries.
     */
    public void deleteAllSongs(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SONGS, null, null);
        db.close();
    }

    /**
     * Deletes every row of the queue table and nothing else.
     */
    public void deleteAllSelectedSongs(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SELECTED_SONGS, null, null);
        db.close();
    }

    /**
     * Deletes every album row; artists and songs stay.
     */
    public void deletaAllAlbums(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ALBUMS, null, null);
        db.close();
    }

    /**
     * Clears albums and artists together in one transaction, so both are emptied or neither is;
     * songs, selectedsongs, playlists and their entries are kept.
     */
    public void deleteAllTablesData(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            db.delete(TABLE_ALBUMS, null, null);
            db.delete(TABLE_ARTISTS, null, null);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Copies columns 0 to 4 into each AlbumModel, including the _id, in no defined order.
     */
    public ArrayList<AlbumModel> getAllAlbums(){
        ArrayList<AlbumModel> albums = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ALBUMS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if(cursor.moveToFirst()){
                do{
                    AlbumModel album = new AlbumModel();
                    album.setId(cursor.getInt(0));
                    album.setPath(cursor.getString(1));
                    album.setTitle(cursor.getString(2));
                    album.setArtist(cursor.getString(3));
                    album.setLength(cursor.getString(4));

                    albums.add(album);
                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        db.close();
        return albums;
    }

    /**
     * Contains-match on album title: the term is wrapped in %, LIKE ignores ASCII case, and % or _
     * inside the term act as wildcards.
     */
    public ArrayList<AlbumModel> getAlbumsBySearchTerm(String searchTerm){
        ArrayList<AlbumModel> albums = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ALBUMS + " WHERE " +
                KEY_ALBUM_TITLE + " LIKE "+DatabaseUtils.sqlEscapeString("%" + searchTerm + "%");
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if(cursor.moveToFirst()){
                do{
                    AlbumModel album = new AlbumModel();
                    album.setId(cursor.getInt(0));
                    album.setPath(cursor.getString(1));
                    album.setTitle(cursor.getString(2));
                    album.setArtist(cursor.getString(3));
                    album.setLength(cursor.getString(4));

                    albums.add(album);
                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        db.close();
        return albums;
    }

    /**
     * LIKE without added % matches the whole title while ignoring ASCII case, so "abbey road"
     * matches "Abbey Road"; a % or _ in the given title still acts as a wildcard.
     */
    public ArrayList<AlbumModel> getAlbumsByName(String albumTitle){
        ArrayList<AlbumModel> albums = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ALBUMS + " WHERE " +
                KEY_ALBUM_TITLE + " LIKE " + DatabaseUtils.sqlEscapeString(albumTitle);
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if(cursor.moveToFirst()){
                do{
                    AlbumModel album = new AlbumModel();
                    album.setId(cursor.getInt(0));
                    album.setPath(cursor.getString(1));
                    album.setTitle(cursor.getString(2));
                    album.setArtist(cursor.getString(3));
                    album.setLength(cursor.getString(4));

                    albums.add(album);
                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        db.close();
        return albums;
    }

    /**
     * Collects up to six distinct album titles from the 50 most recently played songs, most recent
     * first, then returns every albums row whose title equals one of them. One title can add
     * several album rows, so the list can hold more than six entries.
     */
    public ArrayList<AlbumModel> getAllRecentAlbums(){
        ArrayList<AlbumModel> albums = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        Set<String> albumTitles = new LinkedHashSet<>();

        // Never-played songs have a NULL songDatePlayed, which SQLite sorts lowest, so DESC puts
        // them last; they appear among the 50 only when fewer than 50 songs have been played.
        String selectQuery1 = "SELECT * FROM " + TABLE_SONGS + " ORDER BY " + KEY_SONG_DATE_PLAYED + " DESC LIMIT 50";
        Cursor cursor1 = db.rawQuery(selectQuery1, null);
        try{
            if(cursor1.moveToFirst()){
                do {
                    // The set removes duplicate album names and keeps the query's order, so the
                    // albums picked below follow play recency.
                    albumTitles.add(cursor1.getString(8));
                }while (cursor1.moveToNext());
            }
        }finally {
           cursor1.close();
        }
        // Closed before the loop and reopened for each title below, so each album lookup runs on
        // its own connection.
        db.close();

        int albumsCount = 0;

        for(String albumTitle : albumTitles){
            ++albumsCount;
            // Counting is done before the check: the first title makes the count 1, and the
            // seventh makes it 7 and stops the loop before its query, so at most six titles are
            // looked up. With fewer distinct titles, all of them are used.
            if(albumsCount == 7){
                break;
            }

            db = this.getWritableDatabase();
            // Exact, case-sensitive = match, unlike the LIKE used by getAlbumsByName.
            String selectQuery = "SELECT * FROM " + TABLE_ALBUMS + " WHERE " + KEY_ALBUM_TITLE + " = " + DatabaseUtils.sqlEscapeString(albumTitle);
            Cursor cursor = db.rawQuery(selectQuery, null);
            try{
                if(cursor.moveToFirst()){
                    do{
                        AlbumModel album = new AlbumModel();
                        album.setId(cursor.getInt(0));
                        album.setPath(cursor.getString(1));
                        album.setTitle(cursor.getString(2));
                        album.setArtist(cursor.getString(3));
                        album.setLength(cursor.getString(4));

                        albums.add(album);
                    }while (cursor.moveToNext());
                }
            }finally {
                cursor.close();
            }
            db.close();
        }

        return albums;
    }

    /**
     * Two fixed mode strings pick the order, artist or title; any other value keeps the unordered
     * query. Unlike getAllAlbums, the rows here are copied without their _id.
     */
    public ArrayList<AlbumModel> getAlbumsSortedBy(String albumsSortedBy){
        ArrayList<AlbumModel> albums = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ALBUMS;
        if(albumsSortedBy.equals("albumsortmodebyartist")){
            selectQuery = "SELECT * FROM " + TABLE_ALBUMS + " ORDER BY " + KEY_ALBUM_ARTIST;
        }

        if(albumsSortedBy.equals("albumsortmodebytitle")){
            selectQuery = "SELECT * FROM " + TABLE_ALBUMS + " ORDER BY " + KEY_ALBUM_TITLE;
        }

        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if(cursor.moveToFirst()){
                do{
                    AlbumModel album = new AlbumModel();
                    album.setPath(cursor.getString(1));
                    album.setTitle(cursor.getString(2));
                    album.setArtist(cursor.getString(3));
                    album.setLength(cursor.getString(4));

                    albums.add(album);
                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        db.close();
        return albums;
    }

    /**
     * Sorted by artist title with binary collation, so uppercase initials come before lowercase
     * ones.
     */
    public ArrayList<ArtistModel> getAllArtists(){
        ArrayList<ArtistModel> artists = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_ARTISTS + " ORDER BY " + KEY_ARTIST_TITLE;

        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if(cursor.moveToFirst()){
                do{
                    ArtistModel artist = new ArtistModel();
                    artist.setPath(cursor.getString(1));
                    artist.setTitle(cursor.getString(2));

                    artists.add(artist);
                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }

        //close db connections
        db.close();
        return  artists;
    }

    /**
     * Contains-match on artist title with the same LIKE rules as the song and album searches; an
     * empty term matches every non-null title.
     */
    public ArrayList<ArtistModel> getArtistByNameOrPartOfName(String nameContains){
        ArrayList<ArtistModel> artists = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_ARTISTS + " WHERE " + KEY_ARTIST_TITLE + " LIKE " +
                DatabaseUtils.sqlEscapeString("%"+ nameContains+ "%");

        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if(cursor.moveToFirst()){
                do{
                    ArtistModel artistModel = new ArtistModel();
                    artistModel.setPath(cursor.getString(1));
                    artistModel.setTitle(cursor.getString(2));

                    artists.add(artistModel);
                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }

        //close db connections
        db.close();
        return  artists;
    }

    /**
     * Exact, case-sensitive match on the song's album text; songs come back in no defined order.
     */
    public ArrayList<SongModel> getAllAlbumSongs(String albumTitle){
        ArrayList<SongModel> albumSongs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM "+TABLE_SONGS+" WHERE "+KEY_SONG_ALBUM+"="+DatabaseUtils.sqlEscapeString(albumTitle);
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if(cursor.moveToFirst()){
                do{
                    SongModel song = new SongModel();
                    song.setSongPath(cursor.getString(1));
                    song.setTitle(cursor.getString(2));
                    song.setArtist(cursor.getString(3));
                    song.setDuration(cursor.getString(4));
                    song.setDurationInt(cursor.getString(5));
                    song.setTrackNumber(cursor.getString(6));
                    song.setComposer(cursor.getString(7));
                    song.setAlbum(cursor.getString(8));
                    song.setIsInFavorites((cursor.getInt(9)) == 1 );
                    song.setPlayedCount(cursor.getInt(10));
                    song.setDatePlayed(cursor.getString(11));
                    song.setDateAdded(cursor.getString(12));

                    albumSongs.add(song);
                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }

        //close db connections
        db.close();
        return  albumSongs;
    }

    /**
     * A null mode defaults to sorting by title. Any other unmatched string keeps the unordered
     * query built first. The duration mode casts the TEXT duration so that numeric order holds.
     */
    public ArrayList<SongModel> getAllSongsByArtist(String artistTitle, String songsSortmode){
        ArrayList<SongModel> artistSongs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM "+TABLE_SONGS+" WHERE "+KEY_SONG_ARTIST+"="+DatabaseUtils
                .sqlEscapeString(artistTitle);
        if(songsSortmode == null){
            songsSortmode = "artistsongssortbytitle";
        }
        switch(songsSortmode){
            case "artistsongssortbytitle":
                selectQuery = "SELECT * FROM "+TABLE_SONGS+" WHERE "+KEY_SONG_ARTIST+"="+DatabaseUtils.sqlEscapeString(artistTitle) + " ORDER BY " + KEY_SONG_TITLE;
                break;
            case "artistsongssortbyalbum":
                selectQuery = "SELECT * FROM "+TABLE_SONGS+" WHERE "+KEY_SONG_ARTIST+"="+DatabaseUtils.sqlEscapeString(artistTitle) + " ORDER BY " + KEY_SONG_ALBUM;
                break;
            case "artistsongssortbyduration":
                selectQuery = "SELECT * FROM "+TABLE_SONGS+" WHERE "+KEY_SONG_ARTIST+"="+DatabaseUtils.sqlEscapeString(artistTitle) + " ORDER BY CAST(" + KEY_SONG_DURATION_INT + " AS INTEGER)";
                break;
        }

        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if(cursor.moveToFirst()){
                do{
                    SongModel song = new SongModel();
                    song.setSongPath(cursor.getString(1));
                    song.setTitle(cursor.getString(2));
                    song.setArtist(cursor.getString(3));
                    song.setDuration(cursor.getString(4));
                    song.setDurationInt(cursor.getString(5));
                    song.setTrackNumber(cursor.getString(6));
                    song.setComposer(cursor.getString(7));
                    song.setAlbum(cursor.getString(8));
                    song.setIsInFavorites((cursor.getInt(9)) == 1 );
                    song.setPlayedCount(cursor.getInt(10));
                    song.setDatePlayed(cursor.getString(11));
                    song.setDateAdded(cursor.getString(12));

                    artistSongs.add(song);
                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }

        //close db connections
        db.close();
        return  artistSongs;
    }

    /**
     * Has no null default: a null mode throws NullPointerException in the String switch. The mode
     * literals must match exactly; any other value returns the artist's albums unordered, and _id
     * is not copied.
     */
    public ArrayList<AlbumModel> getAllAlbumsByArtist(String artistTitle, String artistAlbumsSortMode){
        ArrayList<AlbumModel> artistAlbums = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM "+TABLE_ALBUMS+" WHERE "+KEY_ALBUM_ARTIST+"="+DatabaseUtils.sqlEscapeString(artistTitle);

        switch(artistAlbumsSortMode){
            case "artistalbumssotrtbytitle":
                selectQuery = "SELECT * FROM "+TABLE_ALBUMS+" WHERE "+KEY_ALBUM_ARTIST+"="+DatabaseUtils.sqlEscapeString(artistTitle) + " ORDER BY " + KEY_ALBUM_TITLE;
                break;
            case "artistalbumssortbyduration":
                // albumLengthInt is a TEXT column, so it is cast to sort by length, not as text.
                selectQuery = "SELECT * FROM "+TABLE_ALBUMS+" WHERE "+KEY_ALBUM_ARTIST+"="+DatabaseUtils.sqlEscapeString(artistTitle) + " ORDER BY CAST(" + KEY_ALBUM_LENGTH_INT + " AS INTEGER)";
                break;
        }

        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if(cursor.moveToFirst()){
                do{
                    AlbumModel album = new AlbumModel();
                    album.setPath(cursor.getString(1));
                    album.setTitle(cursor.getString(2));
                    album.setArtist(cursor.getString(3));
                    album.setLength(cursor.getString(4));

                    artistAlbums.add(album);
                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }
        db.close();
        return artistAlbums;
    }

    /**
     * The loop writes every matching row into the same object, so when a title matches several
     * rows the last one returned wins. With no match, the freshly constructed AlbumModel is
     * returned rather than null.
     */
    public AlbumModel getAllAlbumByTitle(String albumTitle){
        AlbumModel albumModel = new AlbumModel();
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ALBUMS + " WHERE " + KEY_ALBUM_TITLE +
                "= " + DatabaseUtils.sqlEscapeString(albumTitle);
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if(cursor.moveToFirst()){
                do{
                    albumModel.setId(cursor.getInt(0));
                    albumModel.setPath(cursor.getString(1));
                    albumModel.setTitle(cursor.getString(2));
                    albumModel.setArtist(cursor.getString(3));
                    albumModel.setLength(cursor.getString(4));


                }while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
        }

        //close db connections
        db.close();

        return  albumModel;
    }

    /**
     * Inserts the four default playlists in one transaction and in a fixed order, so on an empty
     * table they receive _id 1 to 4. Repeated calls add nothing once any playlist row exists.
     */
    public void createDefaultPlaylists(){
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_PLAYLISTS;
        Cursor cursor = db.rawQuery(selectQuery, null);

        // The defaults are inserted only when the playlists table has no rows at all. Once a user
        // playlist exists, deleted defaults are never recreated.
        if(cursor.getCount() == 0){
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_PLAYLIST_NAME, "Favorite songs");
                values.put(KEY_PLAYLIST_DESC, "Songs you like the most.");
                db.insert(TABLE_PLAYLISTS, null, values);

                ContentValues values1 = new ContentValues();
                values1.put(KEY_PLAYLIST_NAME, "Most played songs");
                values1.put(KEY_PLAYLIST_DESC, "Songs you listen the most.");
                db.insert(TABLE_PLAYLISTS, null, values1);

                ContentValues values2 = new ContentValues();
                values2.put(KEY_PLAYLIST_NAME, "Recently played");
                values2.put(KEY_PLAYLIST_DESC, "Songs you were listening recently.");
                db.insert(TABLE_PLAYLISTS, null, values2);

                ContentValues values3 = new ContentValues();
                values3.put(KEY_PLAYLIST_NAME, "Recently added");
                values3.put(KEY_PLAYLIST_DESC, "Songs recently added to device.");
                db.insert(TABLE_PLAYLISTS, null, values3);

                db.setTransactionSuccessful();

            }finally {
                db.endTransaction();
            }
        }
        // The count cursor stays open through the insert transaction and is closed here on both
        // branches.
        cursor.close();
        db.close();

    }

    /**
     * Returns every playlist row, the defaults included, with id, name and description.
     */
    public ArrayList<PlaylistModel> getAllPlaylists(){
        ArrayList<PlaylistModel> playlists = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_PLAYLISTS;

        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if(cursor.moveToFirst()){
                do{
                    PlaylistModel playlist = new PlaylistModel();
                    playlist.setId(cursor.getInt(0));
                    playlist.setName(cursor.getString(1));
                    playlist.setDescription(cursor.getString(2));

                    playlists.add(playlist);
                }while (cursor.moveToNext());
            }

        }finally {
            cursor.close();
        }

        db.close();

        return playlists;
    }

    /**
     * Filters in Java instead of in SQL: every row is read, and a PlaylistModel is only added when
     * its id passes the check.
     */
    public ArrayList<PlaylistModel> getCustomPlaylists(){
        ArrayList<PlaylistModel> playlists = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_PLAYLISTS;

        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if(cursor.moveToFirst()){
                do{
                    PlaylistModel playlist = new PlaylistModel();
                    // ids 1-4 are the default playlists
                    if(cursor.getInt(0) > 4){
                        playlist.setId(cursor.getInt(0));
                        playlist.setName(cursor.getString(1));
                        playlist.setDescription(cursor.getString(2));

                        playlists.add(playlist);
                    }
                }while (cursor.moveToNext());
            }

        }finally {
            cursor.close();
        }

        db.close();

        return playlists;
    }

    /**
     * Takes the 50 rows with the greatest songDateAdded. The column is TEXT, so this is a text
     * comparison, and it follows time order only when the stored values share one fixed-width
     * format.
     */
    public ArrayList<SongModel> getRecentlyAddedPlaylist(){
        ArrayList<SongModel> songs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM "+ TABLE_SONGS + " ORDER BY " + KEY_SONG_DATE_ADDED + " DESC LIMIT 50";

        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    SongModel song = new SongModel();
                    song.setSongPath(cursor.getString(1));
                    song.setTitle(cursor.getString(2));
                    song.setArtist(cursor.getString(3));
                    song.setDuration(cursor.getString(4));
                    song.setDurationInt(cursor.getString(5));
                    song.setTrackNumber(cursor.getString(6));
                    song.setComposer(cursor.getString(7));
                    song.setAlbum(cursor.getString(8));
                    song.setIsInFavorites((cursor.getInt(9)) == 1 );
                    song.setPlayedCount(cursor.getInt(10));
                    song.setDatePlayed(cursor.getString(11));
                    song.setDateAdded(cursor.getString(12));

                    songs.add(song);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        db.close();

        return songs;
    }

    /**
     * Selects rows whose flag is exactly 1, with no ORDER BY.
     */
    public ArrayList<SongModel> getFavoriteSongs(){
        ArrayList<SongModel> songs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM "+ TABLE_SONGS + " WHERE " + KEY_SONG_IS_IN_FAVORITES + " = 1";

        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    SongModel song = new SongModel();
                    song.setSongPath(cursor.getString(1));
                    song.setTitle(cursor.getString(2));
                    song.setArtist(cursor.getString(3));
                    song.setDuration(cursor.getString(4));
                    song.setDurationInt(cursor.getString(5));
                    song.setTrackNumber(cursor.getString(6));
                    song.setComposer(cursor.getString(7));
                    song.setAlbum(cursor.getString(8));
                    song.setIsInFavorites((cursor.getInt(9)) == 1 );
                    song.setPlayedCount(cursor.getInt(10));
                    song.setDatePlayed(cursor.getString(11));
                    song.setDateAdded(cursor.getString(12));

                    songs.add(song);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        db.close();

        return songs;
    }

    /**
     * At most 50 songs, highest play count first; rows with equal counts come in no defined order,
     * and songs played zero times fill the list when fewer than 50 have been played.
     */
    public ArrayList<SongModel> getMostPlayedSongs(){
        ArrayList<SongModel> songs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM "+ TABLE_SONGS + " ORDER BY " + KEY_SONG_PLAYED_COUNT +
                " DESC LIMIT 50";

        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    SongModel song = new SongModel();
                    song.setSongPath(cursor.getString(1));
                    song.setTitle(cursor.getString(2));
                    song.setArtist(cursor.getString(3));
                    song.setDuration(cursor.getString(4));
                    song.setDurationInt(cursor.getString(5));
                    song.setTrackNumber(cursor.getString(6));
                    song.setComposer(cursor.getString(7));
                    song.setAlbum(cursor.getString(8));
                    song.setIsInFavorites((cursor.getInt(9)) == 1 );
                    song.setPlayedCount(cursor.getInt(10));
                    song.setDatePlayed(cursor.getString(11));
                    song.setDateAdded(cursor.getString(12));

                    songs.add(song);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        db.close();

        return songs;
    }

    /**
     * Runs the most-recently-played query inside a transaction that is committed after all rows
     * are copied; nothing is written. NULL play dates sort last under DESC, as in
     * getAllRecentAlbums.
     */
    public ArrayList<SongModel> getRecentPlayedSongs(){
        ArrayList<SongModel> songs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        String selectQuery = "SELECT * FROM "+ TABLE_SONGS + " ORDER BY " + KEY_SONG_DATE_PLAYED +
                " DESC LIMIT 50";

        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    SongModel song = new SongModel();
                    song.setSongPath(cursor.getString(1));
                    song.setTitle(cursor.getString(2));
                    song.setArtist(cursor.getString(3));
                    song.setDuration(cursor.getString(4));
                    song.setDurationInt(cursor.getString(5));
                    song.setTrackNumber(cursor.getString(6));
                    song.setComposer(cursor.getString(7));
                    song.setAlbum(cursor.getString(8));
                    song.setIsInFavorites((cursor.getInt(9)) == 1 );
                    song.setPlayedCount(cursor.getInt(10));
                    song.setDatePlayed(cursor.getString(11));
                    song.setDateAdded(cursor.getString(12));

                    songs.add(song);
                } while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();

        } finally {
            // The transaction ends before the cursor is closed; both run even if copying a row
            // throws.
            db.endTransaction();
            cursor.close();
        }
        db.close();

        return songs;
    }

    /**
     * Works in two phases inside one transaction: it first collects the playlist's song paths and
     * closes that cursor, then runs one songs query per path. A path with no songs row adds
     * nothing; a path matched by several rows adds each of them. Example: entries for paths a, b
     * and c, where b has left songs, give the songs for a and c, in the order the entries query
     * returned them.
     */
    public ArrayList<SongModel> getUsersPlaylistSongs(long id){
        ArrayList<SongModel> songs = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        // The id is a long, so it is concatenated as a number and needs no quoting.
        String selectSongPaths = "SELECT * FROM " + TABLE_PLAYLISTS_SONGS + " WHERE " +
                KEY_PLAYLISTSSONGS_PLAYLISTS_ID + "=" + String.valueOf(id);

        ArrayList<String> songPaths = new ArrayList<>();

        Cursor cursorPaths = db.rawQuery(selectSongPaths, null);
        try{
            if(cursorPaths.moveToFirst()){
                do{
                    // Index 2 is playlistssongssongpath; the entry _id and playlist id are not
                    // needed here.
                    songPaths.add(cursorPaths.getString(2));
                }while (cursorPaths.moveToNext());
            }
        }finally {
            cursorPaths.close();
        }

        for(String path : songPaths){
            String selectQuery = "SELECT * FROM "+ TABLE_SONGS + " WHERE " +
                    KEY_SONG_PATH + "="+DatabaseUtils.sqlEscapeString(path);

            Cursor cursor = db.rawQuery(selectQuery, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        SongModel song = new SongModel();
                        song.setSongPath(cursor.getString(1));
                        song.setTitle(cursor.getString(2));
                        song.setArtist(cursor.getString(3));
                        song.setDuration(cursor.getString(4));
                        song.setDurationInt(cursor.getString(5));
                        song.setTrackNumber(cursor.getString(6));
                        song.setComposer(cursor.getString(7));
                        song.setAlbum(cursor.getString(8));
                        song.setIsInFavorites((cursor.getInt(9)) == 1);
                        song.setPlayedCount(cursor.getInt(10));
                        song.setDatePlayed(cursor.getString(11));
                        song.setDateAdded(cursor.getString(12));

                        songs.add(song);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        // Commit and end are not in a finally block; the transaction closes here, after both query
        // phases.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        return songs;
    }

    /**
     * Does a read-modify-write in one transaction: it reads _id and the current count by path,
     * adds one and writes it back by _id. Example: a stored count of 4 is read, becomes 5 and is
     * written. The cursor row is read without checking its count, so the song's path is expected
     * to be present in songs.
     */
    public void incrementSongsPlayCounter(SongModel song){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransaction();
            String songIdQuery = "SELECT " + KEY_SONG_ID + ", " + KEY_SONG_PLAYED_COUNT + " FROM " + TABLE_SONGS +
                    " WHERE " + KEY_SONG_PATH + " = " + DatabaseUtils.sqlEscapeString(song.getSongPath());
            Cursor cursor = db.rawQuery(songIdQuery, null);
            cursor.moveToFirst();
            int songId = cursor.getInt(0);
            int count = cursor.getInt(1);
            cursor.close();

            ++count;
            ContentValues values = new ContentValues();
            values.put(KEY_SONG_PLAYED_COUNT, count);
            db.update(TABLE_SONGS, values, "_id = ?", new String[] {String.valueOf(songId)});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Stamps the song's songDatePlayed with the current device time, finding the row's _id by path
     * first as changeSong does; the same precondition holds that the path exists in songs.
     */
    public void addNowPlayDate(SongModel song){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransaction();
            String songIdQuery = "SELECT " + KEY_SONG_ID + " FROM " + TABLE_SONGS +
                    " WHERE " + KEY_SONG_PATH + " = " + DatabaseUtils.sqlEscapeString(song.getSongPath());
            Cursor cursor = db.rawQuery(songIdQuery, null);
            cursor.moveToFirst();
            int songId = cursor.getInt(0);
            cursor.close();

            // Zero-padded fields from year down to second, on a 24-hour clock, so comparing two
            // such strings as text gives the same order as comparing the times. SimpleDateFormat
            // uses the default time zone, so the stamp is local time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strDate = sdf.format(new Date());

            ContentValues values = new ContentValues();
            values.put(KEY_SONG_DATE_PLAYED, strDate);
            db.update(TABLE_SONGS, values, "_id = ?", new String[] {String.valueOf(songId)});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        db.close();

    }

    /**
     * Returns the _id SQLite assigned to the new playlist, or -1 when the insert fails, since
     * SQLiteDatabase.insert reports failure that way; the id is declared outside the try so it can
     * be returned after the transaction ends.
     */
    public long addPlaylist(String playlistTitle, String playlistDescription){
        SQLiteDatabase db = this.getWritableDatabase();
        long id;
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_PLAYLIST_NAME, playlistTitle);
            values.put(KEY_PLAYLIST_DESC, playlistDescription);

            id = db.insert(TABLE_PLAYLISTS, null, values);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }

        db.close();
        return id;
    }

    /**
     * Returns only the stored paths of the playlist's entries, without checking them against
     * songs, so paths whose song row is gone are still listed. An unknown id gives an empty list.
     */
    public ArrayList<String> getAllPlaylistsSongs(long playListId){
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> songsUris = new ArrayList<>();
        db.beginTransaction();
        String selectQuery = "SELECT * FROM " + TABLE_PLAYLISTS_SONGS + " WHERE " +
                KEY_PLAYLISTSSONGS_PLAYLISTS_ID + " = " + String.valueOf(playListId);

        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if(cursor.moveToFirst()){
                do{
                    songsUris.add(cursor.getString(2));
                }while (cursor.moveToNext());
            }
            db.setTransactionSuccessful();
        }finally {
            cursor.close();
            db.endTransaction();
        }

        db.close();
        return songsUris;
    }

    /**
     * Replaces the playlist's whole membership: all its entries are deleted, then one row is
     * inserted per path in list order. Both steps share a transaction, so a failure keeps the old
     * entries. An empty list leaves the playlist empty; unlike addSongToPlaylist, a path repeated
     * in the list is inserted once per occurrence.
     */
    public void addSongsToPlaylist(long playListId, ArrayList<String> songUris){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            // The id is concatenated as a number, so no quoting is needed in this where clause.
            db.delete(TABLE_PLAYLISTS_SONGS, KEY_PLAYLISTSSONGS_PLAYLISTS_ID+"="+playListId, null);

            for(String songUri : songUris){
                ContentValues values = new ContentValues();
                values.put(KEY_PLAYLISTSSONGS_PLAYLISTS_ID, playListId);
                values.put(KEY_PLAYLISTSSONGS_SONG_PATH, songUri);
                db.insert(TABLE_PLAYLISTS_SONGS, null, values);
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Adds one path to a playlist unless an entry with the same playlist id and exact path already
     * exists. It returns Constants.AddSongToPlaylistMessage.SONGALREADYINLIST without inserting in
     * that case, and SONGADDED after inserting otherwise.
     */
    public int addSongToPlaylist(long playListId, String songUri){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            String selectQuery = "SELECT * FROM " + TABLE_PLAYLISTS_SONGS + " WHERE " +
                    KEY_PLAYLISTSSONGS_PLAYLISTS_ID + " = " + String.valueOf(playListId) + " AND " +
                     KEY_PLAYLISTSSONGS_SONG_PATH + " = " + DatabaseUtils.sqlEscapeString(songUri);

            Cursor cursor = db.rawQuery(selectQuery, null);
            // song is already in the playlist
            if(cursor.getCount() != 0){
                cursor.close();
                // Nothing was written on this path, so committing and rolling back leave the same
                // state; the finally block still ends the transaction and closes the database
                // before the early return completes.
                db.setTransactionSuccessful();
                return Constants.AddSongToPlaylistMessage.SONGALREADYINLIST;
            }
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(KEY_PLAYLISTSSONGS_PLAYLISTS_ID, playListId);
            values.put(KEY_PLAYLISTSSONGS_SONG_PATH, songUri);
            db.insert(TABLE_PLAYLISTS_SONGS, null, values);

            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
            db.close();
        }

        return Constants.AddSongToPlaylistMessage.SONGADDED;
    }

    /**
     * Deletes the entries first and then the playlist row, in one transaction, so no entries are
     * left pointing at a removed id. Any id is accepted, the defaults 1 to 4 included; an unknown
     * id deletes nothing.
     */
    public void deletePlaylist(int playListId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            db.delete(TABLE_PLAYLISTS_SONGS, KEY_PLAYLISTSSONGS_PLAYLISTS_ID+"="+playListId, null);
            db.delete(TABLE_PLAYLISTS, KEY_PLAYLIST_ID+"="+playListId, null);
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Overwrites both name and description of the row with this _id; an unknown id updates zero
     * rows without error.
     */
    public void editPlaylist(String name, String desc, int id){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(KEY_PLAYLIST_NAME, name);
            values.put(KEY_PLAYLIST_DESC, desc);

            db.update(TABLE_PLAYLISTS, values,KEY_PLAYLIST_ID + " = ?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        db.close();
    }

    /**
     * Clears the favorite flag on every favorite song in the songs table
     * and in selectedsongs.
     * The list comes from getFavoriteSongs, which opens and closes its own connection before this
     * one is opened.
     */
    public void removeAllFavorites(){
        // The favorites list is read first, on a connection that getFavoriteSongs closes before
        // the one below is opened.
        ArrayList<SongModel> songs = getFavoriteSongs();
        // One ContentValues is built once and reused for every update, since each update only sets
        // the flag to 0.
        ContentValues values = new ContentValues();
        values.put(KEY_SONG_IS_IN_FAVORITES, 0);

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            for(SongModel song : songs){
                // Updates by path because SongModel objects carry no _id; this clears the flag on
                // every row with that path, including duplicates.
                db.update(TABLE_SONGS, values, "songPath = ?", new String[] {song.getSongPath()});
                // Matches zero rows when the song is not in the queue, which is not an error.
                db.update(TABLE_SELECTED_SONGS, values, "songPath = ?", new String[] {song.getSongPath()});
            }
            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
        db.close();
    }
}
