/*
 * A callback pair: ok receives a playlist title and description, and cancel reports dismissal.
 */
package com.nortatro.interfaces;

public interface IAddPlaylistDialogListener {
    public void ok(String playlistTitle, String playlistDescription);

    public void cancel();
}
