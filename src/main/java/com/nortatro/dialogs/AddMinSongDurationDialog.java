/*
 * Shows a themed dialog with one text field and two buttons that asks for a minimum song duration
 * and hands the number to an IAddMinSongDuration listener. The constructor only stores the context
 * and listener. onCreate inflates the layout, looks up the views and calls setTheme before wiring
 * the buttons, because setTheme writes to the views found there. OK always calls the listener's ok
 * with some integer and then closes the dialog; Cancel closes it without calling the listener. The
 * colours come from the "apptheme" shared preference.
 */
package com.nortatro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortatro.interfaces.IAddMinSongDuration;
import com.nortatro.utils.Utils;
import com.lordevio.audioplayer.R;

/**
 * Custom dialog to add min duration of song/recording
 *
 */
public class AddMinSongDurationDialog extends Dialog {
    /**
     * Kept so setTheme can reach shared preferences and resources after construction.
     */
    private Context context;
    /**
     * Receives the chosen duration, and is called only from the OK handler.
     */
    private IAddMinSongDuration iAddMinSongDuration;
    private Button okButton, cancelButton;
    private TextView infoMessage;
    private EditText inputValue;
    /**
     * Root layout of the dialog; setTheme replaces its background.
     */
    private RelativeLayout dialogBackground;

    /**
     * No views are touched here, because they exist only after onCreate has set the content view.
     */
    public AddMinSongDurationDialog(Context context, IAddMinSongDuration dialogListener) {
        super(context);
        this.context = context;
        iAddMinSongDuration = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById call below, which would otherwise find nothing and
        // return null.
        this.setContentView(R.layout.dialog_song_min_duration);
        dialogBackground = (RelativeLayout) findViewById(R.id.add_min_song_duration_dialog);
        infoMessage = (TextView) findViewById(R.id.info_message_song_min_dur_dialog);
        // The typeface is taken from the Utils singleton rather than from the layout.
        infoMessage.setTypeface(Utils.getInstance().getFont());
        inputValue = (EditText) findViewById(R.id.edit_field_song_min_dur_dialog);
        okButton = (Button) findViewById(R.id.dialogOK_song_min_dur_dialog);
        cancelButton = (Button) findViewById(R.id.dialogCancel_song_min_dur_dialog);
        // Runs after the views are found, because setTheme sets their colours and the background.
        setTheme();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field, or text that is not a whole number, sends 5 instead of a parsed
                // value, so OK always reports a number to the listener. The text is trimmed first.
                String value = inputValue.getText().toString().trim();
                // For example, "  12 " trims to "12" and sends 12, while "" takes the else branch.
                if (!value.equals("")) {
                    try {
                        // parseInt accepts a leading sign, so "-3" reaches the listener as -3.
                        // "1.5" or a number beyond int range such as "99999999999" throws and
                        // falls back to 5.
                        iAddMinSongDuration.ok(Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                        iAddMinSongDuration.ok(5);
                    }
                } else {
                    iAddMinSongDuration.ok(5);
                }
                // Dismiss follows the listener call, so the listener runs while the dialog is
                // still showing.
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out this way tells the listener nothing, so it only ever hears about OK.
                dismiss();
            }
        });
    }

    /**
     * this function set appropriate theme
     */
    private void setTheme() {
        // Reads the app's default preferences file, which is where the "apptheme" key is looked
        // up.
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // With no saved theme, "pinktheme" is used, which gives the pink gradient.
        String appTheme = prefs.getString("apptheme", "pinktheme");
        // White text is set first as the default. Only the "whitteme" branch overrides it with
        // black.
        infoMessage.setTextColor(context.getResources().getColor(R.color.white_color));
        inputValue.setTextColor(context.getResources().getColor(R.color.white_color));
        // A theme string that matches no case leaves the layout's own background and the white
        // text.
        switch (appTheme) {
            case "pinktheme":
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.pink_gradient_background));
                break;
            case "bluegraytheme":
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.gradient_background));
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
            // The only case that also changes text colours, giving dark text on the white
            // gradient.
            case "whitteme":
                infoMessage.setTextColor(context.getResources().getColor(R.color.black_color));
                inputValue.setTextColor(context.getResources().getColor(R.color.black_color));
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.white_gradient_background));
                break;
        }
    }
}
