/*
 * Shows a grid of twelve colour buttons and, when one is tapped, stores the choice as the
 * "apptheme" string in the default shared preferences and asks the hosting settings screen to
 * re-theme itself. onCreate inflates the layout, takes the analytics tracker from the application,
 * looks up every button by id and attaches one listener to each. Every listener follows the same
 * order: send an analytics event, write the preference, dismiss the dialog, then call setTheme on
 * the host activity. The stored strings are the keys that both list adapters compare against when
 * they colour their rows and tiles, so each value written here must match those checks exactly.
 */
package com.nortatro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lordevio.audioplayer.MusicPlayer;
import com.lordevio.audioplayer.R;
import com.lordevio.audioplayer.SettingsActivity;

/**
 * Must be built with a SettingsActivity as its context. onCreate casts the context to Activity and
 * every click casts it to SettingsActivity, so a context that is not an activity fails in onCreate
 * with a ClassCastException. Any other activity fails on the first tap.
 */
public class SelectThemeDialog extends Dialog {

    /**
     * Kept from the constructor and used three ways: as the context for the default preferences,
     * as the activity whose application supplies the tracker, and as the host whose setTheme runs
     * after a pick.
     */
    private Context context;
    /**
     * One clickable layout per colour, each found by id in onCreate and given its own listener;
     * after onCreate none of these fields is read again.
     */
    private RelativeLayout blackButton;
    private RelativeLayout whiteBotton;
    private RelativeLayout blueGrayButton;
    private RelativeLayout pinkButton;
    private RelativeLayout blueButton;
    private RelativeLayout grayButton;
    private RelativeLayout tealButton;
    private RelativeLayout redButton;
    private RelativeLayout purpleButton;
    private RelativeLayout greenButton;
    private RelativeLayout limeButton;
    private RelativeLayout yellowButton;
    /**
     * Analytics tracker from the MusicPlayer application. Every listener uses it, and onCreate
     * assigns it before attaching any listener, so it is never null when a click arrives.
     */
    private Tracker mTracker;

    /**
     * Only the context is stored here; the views and the tracker are not touched until onCreate
     * runs, when the dialog is first created or shown.
     */
    public SelectThemeDialog(Context con) {
        super(con);
        this.context = con;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain all twelve ids looked up below; a missing id makes findViewById
        // return null and the later setOnClickListener call throw.
        setContentView(R.layout.dialog_select_theme);

        // Double cast: the context to Activity to reach getApplication, then the application to
        // MusicPlayer to reach getDefaultTracker.
        MusicPlayer application = (MusicPlayer) ((Activity) context).getApplication();
        mTracker = application.getDefaultTracker();

        // Each lookup is cast to RelativeLayout, so the views with these ids in the layout must be
        // RelativeLayouts or subclasses of it.
        blackButton = (RelativeLayout) findViewById(R.id.black_button_select_theme_dialog);
        whiteBotton = (RelativeLayout) findViewById(R.id.white_button_select_theme_dialog);
        blueGrayButton = (RelativeLayout) findViewById(R.id.blue_gray_button_select_theme_dialog);
        pinkButton = (RelativeLayout) findViewById(R.id.pink_button_select_theme_dialog);
        blueButton = (RelativeLayout) findViewById(R.id.blue_button_select_theme_dialog);
        grayButton = (RelativeLayout) findViewById(R.id.gray_button_select_theme_dialog);
        tealButton = (RelativeLayout) findViewById(R.id.teal_button_select_theme_dialog);
        redButton = (RelativeLayout) findViewById(R.id.red_button_select_theme_dialog);
        purpleButton = (RelativeLayout) findViewById(R.id.purple_button_select_theme_dialog);
        greenButton = (RelativeLayout) findViewById(R.id.green_button_select_theme_dialog);
        limeButton = (RelativeLayout) findViewById(R.id.lime_button_select_theme_dialog);
        yellowButton = (RelativeLayout) findViewById(R.id.yellow_button_select_theme_dialog);


        // Blue-gray stores "bluegraytheme", which AlbumsGridListAdapter maps to its blue-gray
        // strip and card colours.
        blueGrayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Category and action are the same in all twelve listeners, so only the label
                // tells one colour pick from another in the analytics data.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Settings Activity")
                        .setAction("Button press")
                        .setLabel("Dialog - selected BlueGray theme")
                        .build());

                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so any later read of "apptheme" in this process already sees the new
                // value.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("apptheme", "bluegraytheme");
                editor.apply();

                // The dialog closes first, and only then is the host asked to re-apply its theme
                // with the value just stored.
                dismiss();
                ((SettingsActivity) context).setTheme();
            }
        });

        // Pink stores "pinktheme". AlbumsGridListAdapter also falls back to this value when no
        // theme has been stored yet.
        pinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Settings Activity")
                        .setAction("Button press")
                        .setLabel("Dialog - selected Pink theme")
                        .build());

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("apptheme", "pinktheme");
                editor.apply();

                dismiss();
                ((SettingsActivity) context).setTheme();
            }
        });

        // The blue button stores "bluepinktheme", and AlbumsGridListAdapter maps exactly that key
        // to its blue colours, so a change to this string must be made in both places together.
        blueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Settings Activity")
                        .setAction("Button press")
                        .setLabel("Dialog - selected Blue theme")
                        .build());

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("apptheme", "bluepinktheme");
                editor.apply();

                dismiss();
                ((SettingsActivity) context).setTheme();
            }
        });

        // Gray stores "graytheme".
        grayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Settings Activity")
                        .setAction("Button press")
                        .setLabel("Dialog - selected Gray theme")
                        .build());

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("apptheme", "graytheme");
                editor.apply();

                dismiss();
                ((SettingsActivity) context).setTheme();
            }
        });

        // Teal stores "tealtheme".
        tealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Settings Activity")
                        .setAction("Button press")
                        .setLabel("Dialog - selected Teal theme")
                        .build());

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("apptheme", "tealtheme");
                editor.apply();

                dismiss();
                ((SettingsActivity) context).setTheme();
            }
        });

        // Red stores "redtheme".
        redButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Settings Activity")
                        .setAction("Button press")
                        .setLabel("Dialog - selected Red theme")
                        .build());

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("apptheme", "redtheme");
                editor.apply();

                dismiss();
                ((SettingsActivity) context).setTheme();
            }
        });

        // Purple stores "purpletheme".
        purpleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Settings Activity")
                        .setAction("Button press")
                        .setLabel("Dialog - selected Purple theme")
                        .build());

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("apptheme", "purpletheme");
                editor.apply();

                dismiss();
                ((SettingsActivity) context).setTheme();
            }
        });

        // Green stores "greentheme".
        greenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Settings Activity")
                        .setAction("Button press")
                        .setLabel("Dialog - selected Green theme")
                        .build());

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("apptheme", "greentheme");
                editor.apply();

                dismiss();
                ((SettingsActivity) context).setTheme();
            }
        });

        // Lime stores "limetheme".
        limeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Settings Activity")
                        .setAction("Button press")
                        .setLabel("Dialog - selected Lime theme")
                        .build());

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("apptheme", "limetheme");
                editor.apply();

                dismiss();
                ((SettingsActivity) context).setTheme();
            }
        });

        // Yellow stores "yellowtheme".
        yellowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Settings Activity")
                        .setAction("Button press")
                        .setLabel("Dialog - selected Yellow theme")
                        .build());

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("apptheme", "yellowtheme");
                editor.apply();

                dismiss();
                ((SettingsActivity) context).setTheme();
            }
        });


        // Black stores "blacktheme". In the album grid this gives the same card colour as the
        // white choice, with a different text strip.
        blackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Settings Activity")
                        .setAction("Button press")
                        .setLabel("Dialog - selected Black theme")
                        .build());

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("apptheme", "blacktheme");
                editor.apply();

                dismiss();
                ((SettingsActivity) context).setTheme();
            }
        });

        // White stores "whitteme". Both adapters test for exactly this string to switch their text
        // to black, so it must stay spelled the same here and there.
        whiteBotton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Settings Activity")
                        .setAction("Button press")
                        .setLabel("Dialog - selected White theme")
                        .build());

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("apptheme", "whitteme");
                editor.apply();

                dismiss();
                ((SettingsActivity) context).setTheme();
            }
        });

    }
}
