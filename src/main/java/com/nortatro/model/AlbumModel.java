/*
 * Holds one album's title, path, artist, play date, id and total length. The length is kept twice:
 * as the summed integer durations of the album's songs, and as a clock-style string built from
 * that sum. setLengthInt fills both, since it ends by passing the sum to setLength. setLength can
 * also be called directly with an already formatted value.
 */
package com.nortatro.model;

import java.util.ArrayList;

public class AlbumModel
{
    private String title;
    private String path;
    private String artist;
    private String length;
    /**
     * Sum of the songs' integer durations; setLength divides it by 1000, so it is read as
     * milliseconds.
     */
    private int lengthInt;
    private String datePlayed;
    private int id;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getArtist()
    {
        return artist;
    }

    public void setArtist(String artist)
    {
        this.artist = artist;
    }

    public String getLength()
    {
        return length;
    }
    public int getLengthInt() {
        return lengthInt;
    }

    /**
     * Resets the total before adding every song's durationInt, so a repeated call replaces rather
     * than accumulates. An empty list gives 0, which formats as "00:00"; an int sum can overflow
     * for very large totals.
     */
    public void setLengthInt(ArrayList<SongModel> songs) {
        this.lengthInt = 0;

        for (SongModel s : songs)
        {
            this.lengthInt += s.getDurationInt();
        }

        setLength(String.valueOf(this.lengthInt));
    }

    /**
     * A value containing a colon is taken as already formatted and stored unchanged. Otherwise it
     * is parsed as milliseconds, truncated to whole seconds and split into hours, minutes and
     * seconds. Null or empty input stores "". Non-numeric text makes Long.parseLong throw
     * NumberFormatException. Example: "3725000" gives 3725 s, so h=1, m=2, s=5 and the result is
     * "1:02:05".
     */
    public void setLength(String dur)
    {
        if(dur != null && !dur.isEmpty())
        {
            if(dur.contains(":")) {
                this.length = dur;
                return;
            }

            long duration = Long.parseLong(dur)/1000;
            long h = duration/3600;
            long m = (duration - h*3600)/60;
            long s = duration - (h*3600+ m*60);

            // Without hours, minutes and seconds are each zero-padded below 10, e.g. 65000 gives
            // "01:05". Hours are never padded.
            if(h == 0)
            {
                if(m < 10 && s < 10) {
                    this.length = String.format("0%d:0%d", m, s);
                }
                else if(m < 10) {
                    this.length = String.format("0%d:%d", m, s);
                }
                else if(s < 10) {
                    this.length = String.format("%d:0%d", m, s);
                }
                else {
                    this.length = String.format("%d:%d", m, s);
                }
            }
            else
            {
                if(m < 10 && s < 10) {
                    this.length = String.format("%d:0%d:0%d", h,m, s);
                }
                else if(m < 10) {
                    this.length = String.format("%d:0%d:%d", h,m, s);
                }
                else if(s < 10) {
                    this.length = String.format("%d:%d:0%d", h,m, s);
                }
                else{
                    this.length = String.format("%d:%d:%d", h,m, s);
                }
            }
        }
        else
        {
            this.length ="";
        }
    }

    public String getDatePlayed() {
        return datePlayed;
    }

    public void setDatePlayed(String datePlayed) {
        this.datePlayed = datePlayed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
