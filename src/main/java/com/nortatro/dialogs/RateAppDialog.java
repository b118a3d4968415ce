/*
 * Asks the user to rate the app, stores the answer under 'asktoratecount' in default
 * SharedPreferences, and reports the screen view and each button press to the analytics Tracker.
 * onCreate gets the tracker from the MusicPlayer application, sends a screen view, finds the
 * views, applies the saved theme and wires three buttons. Each button sends one event, stores a
 * count and dismisses; the rate button also tries to open the store page first. The constructor's
 * context must be an Activity whose application is MusicPlayer, or the casts in onCreate throw
 * ClassCastException.
 */
package com.nortatro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.utils.Utils;
import com.lordevio.audioplayer.MusicPlayer;
import com.lordevio.audioplayer.R;

public class RateAppDialog extends Dialog {

    /**
     * The Activity passed in; it is used for the application cast, for preferences and resources,
     * and to start the store activity.
     */
    private Context context;
    private RelativeLayout dialogBackground;
    private TextView messageTextView;
    private Button noRatingButton;
    private Button remindMeLaterRatingButton;
    private Button rateButton;
    /**
     * Obtained from the application in onCreate and shared by all three click handlers.
     */
    private Tracker mTracker;

    public RateAppDialog(Context con) {
        super(con);

        context = con;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_app);

        // Two casts: context to Activity to reach getApplication(), then to MusicPlayer for
        // getDefaultTracker(). onCreate runs once per dialog instance, so each shown instance
        // sends one screen view.
        MusicPlayer application = (MusicPlayer) ((Activity) context).getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Rate App Dialog");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        dialogBackground = (RelativeLayout) findViewById(R.id.rate_dialog_main);

        messageTextView = (TextView) findViewById(R.id.user_message_rate_dialog);
        messageTextView.setTypeface(Utils.getInstance().getFont());

        noRatingButton = (Button) findViewById(R.id.no_rating_rate_dialog);
        remindMeLaterRatingButton = (Button) findViewById(R.id.rate_later_rate_dialog);
        rateButton = (Button) findViewById(R.id.rate_rate_dialog);

        // Placed after the lookups because setTheme writes to messageTextView and
        // dialogBackground.
        setTheme();

        noRatingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The labels 'No rating', 'Remind me later' and 'Yes rating' tell the three
                // buttons apart under the same category and action.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Rate App Dialog")
                        .setAction("Button press")
                        .setLabel("No rating")
                        .build());

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = pref.edit();
                // Stores 100, the same value the rate button stores, so declining and rating leave
                // the same state for any reader of this key.
                editor.putInt("asktoratecount", 100);
                // apply() commits to memory at once and writes to disk in the background, so
                // dismiss() does not wait for the disk write.
                editor.apply();

                dismiss();
            }
        });

        remindMeLaterRatingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Rate App Dialog")
                        .setAction("Button press")
                        .setLabel("Remind me later")
                        .build());

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = pref.edit();
                // Stores 0 instead of 100, which keeps a postponed answer distinct from the two
                // final ones.
                editor.putInt("asktoratecount", 0);
                editor.apply();

                dismiss();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Rate App Dialog")
                        .setAction("Button press")
                        .setLabel("Yes rating")
                        .build());
                // The market: URI is handled only by a store app. Without one, startActivity
                // throws ActivityNotFoundException; the answer is still saved and the dialog closed.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("asktoratecount", 100);
                editor.apply();

                dismiss();
            }
        });
    }

    private void setTheme() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 'pinktheme' when no theme has been saved.
        String theme = pref.getString("apptheme", "pinktheme");
        // White is the default text color; only the 'whitteme' case switches it to black.
        messageTextView.setTextColor(context.getResources().getColor(R.color.white_color));

        // A theme string that matches no case leaves the layout's own background and the white
        // text unchanged.
        switch (theme) {

            case "bluegraytheme":

                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.gradient_background));
                break;
            case "pinktheme":

                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.pink_gradient_background));
                break;
            case "bluepinktheme":

                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.blue_gradient_background));
                break;
            case "graytheme":

                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.gray_gradient_background));
                break;
            case "tealtheme":

                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.teal_gradient_background));
                break;
            case "redtheme":

                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.red_gradient_background));
                break;
            case "purpletheme":

                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.purple_gradient_background));
                break;
            case "greentheme":

                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.green_gradient_background));
                break;
            case "limetheme":

                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.lime_gradient_background));
                break;
            case "yellowtheme":

                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.yellow_gradient_background));
                break;
            case "blacktheme":

                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.black_gradient_background));
                break;
            case "whitteme":
                
                messageTextView.setTextColor(context.getResources().getColor(R.color.black_color));
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.white_gradient_background));
                break;
        }

    }
}
