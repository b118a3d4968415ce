/*
 * Shows the saved custom image and lets the user remove it, replace it through the system image
 * picker, or cancel. onCreate sends an analytics screen view, reads the image path and the theme
 * from default SharedPreferences, loads the image with Picasso, applies the theme and wires the
 * buttons. Removing clears the stored path and flag right here. Replacing only launches the picker
 * on the supplied Activity, so that Activity's onActivityResult receives the pick under request
 * code RESULT_LOAD_IMAGE. Each button dismisses the dialog.
 */
package com.nortatro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.lordevio.audioplayer.MusicPlayer;
import com.lordevio.audioplayer.R;

import java.io.File;

public class RemoveOrChangeImageDialog extends Dialog {

    private Context context;
    /**
     * Used as Picasso's context and to launch the picker, so the picker result goes to this
     * Activity. It is separate from context, which must itself be an Activity with a MusicPlayer
     * application for the cast in onCreate.
     */
    private Activity activity;
    private ImageView image;
    private Button removeButton;
    private Button replaceButton;
    private Button cancelButton;
    private RelativeLayout dialogBackground;
    /**
     * Request code 1 passed to startActivityForResult; the Activity gets the same code back in
     * onActivityResult, which identifies this pick.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    private Tracker mTracker;

    public RemoveOrChangeImageDialog(Context con, Activity act) {
        super(con);

        context = con;
        activity = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remove_or_change_image);

        MusicPlayer application = (MusicPlayer) ((Activity) context).getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Remove or change image Dialog");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The path and the theme are read once, at creation; preference changes made while the
        // dialog is open are not shown.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        String customImagePath = pref.getString("customimagepath", "");
        String theme = pref.getString("apptheme", "pinktheme");

        image = (ImageView) findViewById(R.id.image_remove_or_change_image_dialog);

        // Picasso decodes the file away from the main thread and sets it into the ImageView when
        // it is ready.
        Picasso.with(activity).load(new File(customImagePath)).into(image);

        dialogBackground = (RelativeLayout) findViewById(R.id.background_roc_dialog);

        // Takes the theme value read above, and runs only after dialogBackground has been found,
        // because setTheme writes to it.
        setTheme(theme);

        removeButton = (Button) findViewById(R.id.remove_image_roc_dialog);
        replaceButton = (Button) findViewById(R.id.replace_image_roc_dialog);
        cancelButton = (Button) findViewById(R.id.cancel_roc_dialog);

        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                SharedPreferences pref1 = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = pref1.edit();
                // The flag and the path are reset together so that the two keys stay consistent.
                editor.putBoolean("iscustomimageloaded", false);
                editor.putString("customimagepath", "");
                editor.apply();

                dismiss();
            }
        });

        replaceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // ACTION_PICK on the external images URI opens a picker over the device's
                // MediaStore images.
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(i, RESULT_LOAD_IMAGE);
                // Dismissed at once: this dialog never sees the chosen image and writes no
                // preferences when the user replaces it.
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });
    }

    /**
     * Unlike the other dialogs' setTheme, this one takes the theme as an argument and sets no text
     * color, since this dialog holds no TextView. 'whitteme' only changes the background, and a
     * string that matches no case leaves the layout's own background.
     */
    private void setTheme(String theme) {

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
                
                dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.white_gradient_background));
                break;
        }
    }
}
