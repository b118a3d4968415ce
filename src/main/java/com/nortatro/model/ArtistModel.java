package com.nortatro.model;

/**
 * Holds artist details for display: the name, the path of one of the artist's songs and the
 * numbers of the artist's albums and songs.
 */
public class ArtistModel
{
    private String title;
    private String path;
    private int numberOfAlbums;
    private int numberOfSongs;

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

    public int getNumberOfAlbums()
    {
        return numberOfAlbums;
    }

    public void setNumberOfAlbums(int numberOfAlbums)
    {
        this.numberOfAlbums = numberOfAlbums;
    }

    public int getNumberOfSongs()
    {
        return numberOfSongs;
    }

    public void setNumberOfSongs(int numberOfSongs)
    {
        this.numberOfSongs = numberOfSongs;
    }
}
