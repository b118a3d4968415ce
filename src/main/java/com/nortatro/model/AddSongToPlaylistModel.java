/*
 * Extends the song record with a flag marking whether the song is in a playlist.
 */
package com.nortatro.model;

public class AddSongToPlaylistModel extends SongModel
{
    private boolean isInPlaylist;

    public boolean isInPlaylist() {
        return isInPlaylist;
    }

    public void setIsInPlaylist(boolean isInPlaylist) {
        this.isInPlaylist = isInPlaylist;
    }
}
