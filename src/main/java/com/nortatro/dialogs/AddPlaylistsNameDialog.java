/*
 * Shows a themed dialog with a title field and a description field, prefilled from the constructor
 * arguments, and returns the edited text to an IAddPlaylistDialogListener. The constructor stores
 * the starting strings and the listener. onCreate inflates the layout, fills the fields, applies
 * the theme from the "apptheme" preference and then wires the buttons. OK reports both strings
 * only when the title is non-empty and otherwise leaves the dialog open; Cancel calls the
 * listener's cancel and closes.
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

import com.nortatro.interfaces.IAddPlaylistDialogListener;
import com.nortatro.utils.Utils;
import com.lordevio.audioplayer.R;

/**
 * Custom dialog to add name of new playlist
 */
public class AddPlaylistsNameDialog extends Dialog {
    private Context context;
    /**
     * Starting text for the two fields. The OK handler overwrites both with what the user typed.
     */
    private String title, desc;
    private IAddPlaylistDialogListener dialogListener;

    private EditText titleTextField, descTextField;
    private Button okButton, cancelButton;
    private RelativeLayout dialogBackground;

    /**
     * title and desc only seed the fields. Nothing is read back from the fields until OK is
     * pressed.
     */
    public AddPlaylistsNameDialog(Context con, String title, String desc, IAddPlaylistDialogListener dialogListener) {
        super(con);

        context = con;
        this.dialogListener = dialogListener;
        this.title = title;
        this.desc = desc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set first so that the findViewById lookups below find the views.
        this.setContentView(R.layout.dialog_add_playlist);
        dialogBackground = (RelativeLayout) findViewById(R.id.add_playlist_name_dialog);
        okButton = (Button) findViewById(R.id.dialogOK_playlist_dialog);
        cancelButton = (Button) findViewById(R.id.dialogCancel_playlist_dialog);
        titleTextField = (EditText) findViewById(R.id.playlist_name_add_playlist_dialog);
        descTextField = (EditText) findViewById(R.id.playlist_desc_add_playlist_dialog);
        titleTextField.setTypeface(Utils.getInstance().getFont());
        descTextField.setTypeface(Utils.getInstance().getFont());
        // Prefills the fields, so OK returns this text unchanged if the user edits nothing.
        titleTextField.setText(title);
        descTextField.setText(desc);
        // Called after the lookups, because setTheme colours the two fields and sets the
        // background.
        setTheme();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so a title of only spaces counts as non-empty and is
                // passed on as typed.
                title = titleTextField.getText().toString();
                desc = descTextField.getText().toString();
                // With an empty title nothing happens and the dialog stays open, so the user must
                // type a name or cancel. The description may be empty.
                if (!title.equals("")) {
                    dialogListener.ok(title, desc);
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears cancel before the dialog closes.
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
        // With no saved theme, "pinktheme" is used.
        String appTheme = prefs.getString("apptheme", "pinktheme");
        // Both fields start with white text. Only "whitteme" switches them to black.
        descTextField.setTextColor(context.getResources().getColor(R.color.white_color));
        titleTextField.setTextColor(context.getResources().getColor(R.color.white_color));
        // A theme string that matches no case keeps the layout's background and the white text.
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
            // The white gradient is paired with black text so the fields stay readable.
            case "whitteme":
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.white_gradient_background));
                descTextField.setTextColor(context.getResources().getColor(R.color.black_color));
                titleTextField.setTextColor(context.getResources().getColor(R.color.black_color));
                break;
        }
    }
}
