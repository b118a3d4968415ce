/*
 * A callback pair: ok receives an integer duration, and cancel reports dismissal.
 */
package com.nortatro.interfaces;

public interface IAddMinSongDuration {
    public void ok(int dur);

    public void cancel();
}
