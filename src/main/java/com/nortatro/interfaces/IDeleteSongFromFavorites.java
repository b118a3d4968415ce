/*
 * A callback pair with no arguments: ok confirms the action, and cancel declines it.
 */
package com.nortatro.interfaces;

public interface IDeleteSongFromFavorites {
    void ok();

    void cancel();
}
