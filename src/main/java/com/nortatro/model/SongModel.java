/*
 * Holds one song's metadata, mostly as strings, plus an integer duration, a favorites flag and a
 * play count. It is Serializable, so instances can be written with Java object serialization.
 * setDuration builds a clock-style string from a millisecond count, while setDurationInt keeps the
 * raw number. The two setters are independent, so callers must set both to keep them consistent.
 * Album ordering comes from the static comparator rather than compareTo.
 */
package com.nortatro.model;

import java.io.Serializable;
import java.util.Comparator;

public class SongModel implements Comparable<SongModel>, Serializable
{
    private String title;
    private String artist;
    private String album;
    private String duration;
    private String trackNumber;
    private String composer;
    private String dateAdded;
    private String songPath;
    /**
     * Raw duration number summed by AlbumModel.setLengthInt; set to 0 when the source value is
     * "Unknown".
     */
    private int durationInt;
    private String datePlayed;
    private boolean isInFavorites;
    private int playedCount;

    public String getTitle()
    {
        return title;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }
    public String getArtist()
    {
        return artist;
    }
    public void setArtist(String artist)
    {
        this.artist = artist;
    }
    public String getAlbum()
    {
        return album;
    }
    public void setAlbum(String album)
    {
        this.album = album;
    }
    public String getDuration()
    {
        return duration;
    }
    /**
     * "Unknown", null and empty all store "", and a value containing a colon is kept as is.
     * Anything else is parsed as milliseconds and truncated to seconds. Example: "605000" gives
     * 605 s, so m=10, s=5 and the result is "10:05". Non-numeric text throws
     * NumberFormatException.
     */
    public void setDuration(String dur)
    {
        if("Unknown".equals(dur)) {
            this.duration = "";
        }
        else if(dur != null && !dur.isEmpty())
        {
            if(dur.contains(":")) {
                this.duration = dur;
                return;
            }

            long duration = Long.parseLong(dur)/1000;
            long h = duration/3600;
            long m = (duration - h*3600)/60;
            long s = duration - (h*3600+ m*60);

            if(h == 0)
            {
                // The padding branches are tested in a different order than in
                // AlbumModel.setLength. Because the first branch covers the case where both values
                // are under 10, every input still gives the same string.
                if(m < 10 && s < 10) {
                    this.duration = String.format("0%d:0%d", m, s);
                }
                else if(s < 10) {
                    this.duration = String.format("%d:0%d", m, s);
                }
                else if(m < 10) {
                    this.duration = String.format("0%d:%d", m, s);
                }
                else {
                    this.duration = String.format("%d:%d", m, s);
                }
            }
            else
            {
                if(m < 10 && s < 10) {
                    this.duration = String.format("%d:0%d:0%d", h, m, s);
                }
                else if(m < 10) {
                    this.duration = String.format("%d:0%d:%d", h, m, s);
                }
                else if(s < 10) {
                    this.duration = String.format("%d:%d:0%d", h, m, s);
                }
                else{
                    this.duration = String.format("%d:%d:%d", h, m, s);
                }
            }
        }
        else
        {
            this.duration ="";
        }
    }
    public String getTrackNumber()
    {
        return trackNumber;
    }
    public void setTrackNumber(String trackNumber)
    {
        this.trackNumber = trackNumber;
    }
    public String getComposer()
    {
        return composer;
    }
    public void setComposer(String composer)
    {
        this.composer = composer;
    }
    public String getDateAdded()
    {
        return dateAdded;
    }
    public void setDateAdded(String dateAdded)
    {
        this.dateAdded = dateAdded;
    }
    public String getSongPath()
    {
        return songPath;
    }
    public void setSongPath(String songPath)
    {
        this.songPath = songPath;
    }
    public int getDurationInt()
    {
        return durationInt;
    }
    /**
     * "Unknown" becomes 0. Any other value goes to Integer.parseInt, which throws
     * NumberFormatException for null, empty or non-numeric text, or for a number outside int
     * range.
     */
    public void setDurationInt(String durationInt) {
        if("Unknown".equals(durationInt)) {
            this.durationInt = 0;
        }
        else {
            this.durationInt = Integer.parseInt(durationInt);
        }
    }

    /**
     * Returns 0 for every pair, so all songs compare as equal. A sort by natural order therefore
     * keeps the list's existing order, because the standard list sort is stable.
     */
    @Override
    public int compareTo(SongModel another) {
        return 0;
    }

    /**
     * Orders songs by album name, ignoring case by upper-casing both names first. A song whose
     * album is null makes compare throw NullPointerException, so every song must have its album
     * set before sorting.
     */
    public static Comparator<SongModel> SongsAlbumComparator = new Comparator<SongModel>() {
        @Override
        public int compare(SongModel song1, SongModel song2) {
            String albumName1 = song1.getAlbum().toUpperCase();
            String albumName2 = song2.getAlbum().toUpperCase();

            //ascending order
            return albumName1.compareTo(albumName2);
        }
    };

    public String getDatePlayed() {
        return datePlayed;
    }

    public void setDatePlayed(String datePlayed) {
        this.datePlayed = datePlayed;
    }

    public boolean isInFavorites() {
        return isInFavorites;
    }

    public void setIsInFavorites(boolean isInFavorites) {
        this.isInFavorites = isInFavorites;
    }

    public int getPlayedCount() {
        return playedCount;
    }

    public void setPlayedCount(int playedCount) {
        this.playedCount = playedCount;
    }
}
