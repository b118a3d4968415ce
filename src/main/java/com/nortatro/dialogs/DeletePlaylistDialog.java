/*
 * Shows a themed confirmation dialog asking whether to delete a playlist, and passes the user's
 * answer to an IDeletePlaylist listener, which does any deleting. The constructor keeps the
 * context and listener. onCreate inflates the layout, finds the question and the two buttons,
 * themes them from the "apptheme" preference and then attaches the click handlers. Each button
 * calls exactly one listener method, ok or cancel, and then dismisses the dialog.
 */
package com.nortatro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortatro.interfaces.IDeletePlaylist;
import com.nortatro.utils.Utils;
import com.lordevio.audioplayer.R;

/**
 * Custom dialog to delete playlist
 */
public class DeletePlaylistDialog extends Dialog {
    private Context context;
    /**
     * Told which button was pressed. No playlist data passes through this class.
     */
    private IDeletePlaylist dialogListener;
    private Button okButton, cancelButton;
    private TextView infoMessage;
    private RelativeLayout dialogBackground;


    /**
     * Views are not available yet; they are looked up in onCreate after the content view is set.
     */
    public DeletePlaylistDialog(Context context, IDeletePlaylist dialogListener) {
        super(context);

        this.context = context;
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before any findViewById call below.
        this.setContentView(R.layout.dialog_delete_playlist);
        dialogBackground = (RelativeLayout) findViewById(R.id.delete_playlist_dialog);
        infoMessage = (TextView) findViewById(R.id.delete_question_delete_playlist);
        infoMessage.setTypeface(Utils.getInstance().getFont());
        okButton = (Button) findViewById(R.id.dialogOK_playlist_delete_dialog);
        cancelButton = (Button) findViewById(R.id.dialogCancel_playlist_delete_dialog);
        // Follows the lookups, because setTheme needs infoMessage and dialogBackground.
        setTheme();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified first and the dialog is dismissed after it returns.
                dialogListener.ok();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing by other means, such as outside touches or back, reaches neither
                // listener method, since only these handlers call it.
                dialogListener.cancel();
                dismiss();
            }
        });
    }

    /**
     * this function set appropriate theme
     */
    private void setTheme(){
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "pinktheme" when the preference is missing.
        String appTheme = prefs.getString("apptheme", "pinktheme");
        // White text is the default. The "whitteme" case is the only one that changes it.
        infoMessage.setTextColor(context.getResources().getColor(R.color.white_color));
        // With no matching case, the background defined in the layout is kept.
        switch (appTheme){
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
            // Black text on the white gradient.
            case "whitteme":
                infoMessage.setTextColor(context.getResources().getColor(R.color.black_color));
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.white_gradient_background));
                break;
        }
    }
}
