/*
 * Declares an abstract FragmentActivity base whose view getters for playback controls, song
 * labels, layout holders and images all return null, and whose two display flags return false.
 * Subclasses override only the getters they can back with real views, so code written against this
 * type must handle null for any view a subclass leaves unsupplied.
 */
package com.nortatro.abstractclasses;

import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class MyActivity extends FragmentActivity {

    /**
     * Like every view getter here, this gives null until a subclass overrides it.
     */
    public ImageView getFastForward() {
        return null;
    }

    public ImageView getFastBackward() {
        return null;
    }

    public ImageView getBlurredImage() {
        return null;
    }

    public RelativeLayout getContextOptionsHolder() {
        return null;
    }

    public RelativeLayout getOptionsButtonHolder() {
        return null;
    }

    public LinearLayout getNowPlayingFragmentHolder() {
        return null;
    }

    public TextView getSongArtist() {
        return null;
    }

    public TextView getSongTitle() {
        return null;
    }

    public ImageView getPlayPauseButton() {
        return null;
    }

    public ImageView getShowHideButton() {
        return null;
    }

    public ImageView getAlbumArtSmallImage() {
        return null;
    }

    /**
     * Both flags default to false, so any code that branches on them takes the opaque, blurred
     * path unless a subclass overrides them.
     */
    public boolean getIsUseTransparency() {
        return  false;
    }

    public boolean getIsBckImageBlurRemoved() {
        return false;
    }
}
