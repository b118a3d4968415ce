/*
 * Empty fragment with a public no-argument constructor and no overridden lifecycle methods.
 */
package com.lordevio.audioplayer;

import android.support.v4.app.Fragment;

public class NowPlayLyricsTabActivity extends Fragment{

    public NowPlayLyricsTabActivity() {
    }
}
