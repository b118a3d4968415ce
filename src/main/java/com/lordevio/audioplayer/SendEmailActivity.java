/*
 * Shows a feedback form with subject and message fields and, when the button is pressed, hands
 * them to an email app through an ACTION_SEND chooser sent to a fixed feedback mailbox. onCreate
 * reads the keep-screen-on, transparency and theme preferences, binds the views, and logs a screen
 * view (and later a button event) to the application's analytics tracker. onResume rereads
 * transparency and theme so that changes made elsewhere appear when the user returns. setTheme
 * repaints from the theme field, so that field must be set and the views bound before it runs.
 */
package com.lordevio.audioplayer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.utils.Utils;

public class SendEmailActivity extends Activity {

    private TextView activityTitleText, userMessageText, subjectTitleText, messageTitleText;
    private EditText subjectEditText, messageEditText;
    private Button sendEmailButton;
    private LinearLayout gradientBackground;
    private ScrollView mainLayout;
    /**
     * theme holds the last value read from the "apptheme" preference and is what setTheme switches
     * on. subjectText and messageText are only assigned on a button press or from a restored
     * bundle, so until then they are null, and null is what goes into the saved state.
     */
    private String theme, subjectText, messageText;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_email_activity);

        // [START shared_tracker]
        // Obtain the shared Tracker instance.
        MusicPlayer application = (MusicPlayer) getApplication();
        // The cast requires the manifest's application class to be MusicPlayer; any other class
        // fails here with a ClassCastException before the screen is shown.
        mTracker = application.getDefaultTracker();
        // [END shared_tracker]

        // [START screen_view_hit]
        mTracker.setScreenName("Send email Activity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]

        // retrieve local keys
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Each lookup has its own fallback when the key was never written: no keep-awake, no
        // transparency, and the pink theme.
        boolean isAwakeGen = pref.getBoolean("awakegeneral", false);
        boolean isUseTransparencyLocal = pref.getBoolean("usetransparencyvalue", false);
        theme = pref.getString("apptheme", "pinktheme");

        if(isAwakeGen){
            // The flag is added only here and is never cleared, so toggling the preference takes
            // effect when the activity is next created, not on resume.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // check the saveInstanceState Bundle
        if (savedInstanceState!=null){
            // The bundle is non-null only when the activity is being recreated, and getString
            // yields null for a key that was never put.
            subjectText=savedInstanceState.getString("subjectText");
            messageText=savedInstanceState.getString("messageText");
        }

        // These lookups must come after setContentView, and each cast must match the view type
        // declared in the layout, or the cast throws.
        activityTitleText = (TextView)findViewById(R.id.title_send_email_activity);
        userMessageText = (TextView)findViewById(R.id.message_to_user_send_email_activity);
        subjectTitleText = (TextView)findViewById(R.id.subject_title_send_email_activity);
        messageTitleText = (TextView)findViewById(R.id.message_title_send_email_activity);
        subjectEditText = (EditText)findViewById(R.id.subject_text_send_email_activity);
        messageEditText = (EditText)findViewById(R.id.message_text_send_email_activity);
        sendEmailButton = (Button)findViewById(R.id.send_email_button_send_email_activity);
        gradientBackground = (LinearLayout)findViewById(R.id.gradient_background_send_email_activity);
        mainLayout = (ScrollView)findViewById(R.id.send_email_activity_layout);

        activityTitleText.setTypeface(Utils.getInstance().getFont());
        userMessageText.setTypeface(Utils.getInstance().getFont());
        subjectTitleText.setTypeface(Utils.getInstance().getFont());
        messageTitleText.setTypeface(Utils.getInstance().getFont());

        if (isUseTransparencyLocal){
            // GONE removes the gradient layer from the layout entirely rather than just hiding it,
            // leaving the ScrollView's flat colour as the backdrop.
            gradientBackground.setVisibility(View.GONE);
        }else{
            gradientBackground.setVisibility(View.VISIBLE);
        }

        // set the theme
        setTheme();

        // The listener reads the fields at press time, so whatever is typed just before the tap is
        // what gets sent.
        sendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // [START send_event]
                // Send event from mTracker when button has been pressed
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Send email Activity")
                        .setAction("Button press")
                        .setLabel("Send email button").build());
                // [END send_event]

                subjectText = subjectEditText.getText().toString();
                // Only a truly empty subject falls back to the string resource; a subject of
                // spaces is not empty and is sent as typed. An empty message is sent as is.
                if (subjectText.isEmpty()){
                    subjectText = getResources().getString(R.string.send_email_activity_email_subject);
                }
                messageText = messageEditText.getText().toString();

                Intent i = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the matching activities to those that accept an
                // email message, so general share targets are not offered.
                i.setType("message/rfc822");
                // EXTRA_EMAIL must be a String array even for a single recipient; a plain String
                // is not read as an address list.
                i.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@audioplayer.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, subjectText);
                i.putExtra(Intent.EXTRA_TEXT   , messageText);

                try {
                    // The chooser lets the user pick an email app each time. The chooser itself
                    // opens even when no app can take the intent, so that case is checked first
                    // and, like a failed start, ends in a short notice instead of a crash.
                    if (i.resolveActivity(getPackageManager()) == null)
                        throw new ActivityNotFoundException();
                    startActivity(Intent.createChooser(i, getResources().getString(R.string.send_email_activity_email_send_email)));
                } catch (ActivityNotFoundException ex) {
                    // The notice is the only outcome when no email app exists; nothing is logged
                    // and the typed text stays in the form.
                    Toast.makeText(SendEmailActivity.this, getResources().getString(R.string.send_email_activity_email_no_email_client),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate on first launch, so theme and visibility are
        // applied twice then; the repeat gives the same result.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isUseTransparencyLocal = pref.getBoolean("usetransparencyvalue", false);
        theme = pref.getString("apptheme", "pinktheme");

        setTheme();

        if (isUseTransparencyLocal){
            gradientBackground.setVisibility(View.GONE);
        }else{
            gradientBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys hold the values taken at the last button press or from an earlier restore,
        // not necessarily what is in the edit texts now.
        outState.putString("subjectText", subjectText);
        outState.putString("messageText", messageText);
    }

    /**
     * Every text is reset to white first, so switching away from the white theme does not leave
     * black text on a dark background.
     */
    private void setTheme(){

        // set default color for all texts
        activityTitleText.setTextColor(getResources().getColor(R.color.white_color));
        userMessageText.setTextColor(getResources().getColor(R.color.white_color));
        subjectTitleText.setTextColor(getResources().getColor(R.color.white_color));
        messageTitleText.setTextColor(getResources().getColor(R.color.white_color));
        subjectEditText.setTextColor(getResources().getColor(R.color.white_color));
        messageEditText.setTextColor(getResources().getColor(R.color.white_color));

        // A theme string that matches no case leaves both backgrounds as they were, with the white
        // text just set.
        switch(theme){
            case "pinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.pink_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
                break;
            case "bluepinktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.blue_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
                break;
            case "graytheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gray_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
                break;
            case "tealtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.teal_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
                break;
            case "redtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.red_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.red_material_800));
                break;
            case "purpletheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.purple_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
                break;
            case "greentheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.green_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.green_material_800));
                break;
            case "limetheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.lime_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
                break;
            case "yellowtheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.yellow_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
                break;
            case "blacktheme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.black_gradient_background));
                // The black theme pairs its gradient with the plain black colour resource rather
                // than a material 800 shade like the others.
                mainLayout.setBackgroundColor(getResources().getColor(R.color.black_color));
                break;
            case "whitteme":
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.white_gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.white_color));

                // Only this case overrides the white text, turning every label and field black so
                // it stays readable on the white background.
                activityTitleText.setTextColor(getResources().getColor(R.color.black_color));
                userMessageText.setTextColor(getResources().getColor(R.color.black_color));
                subjectTitleText.setTextColor(getResources().getColor(R.color.black_color));
                messageTitleText.setTextColor(getResources().getColor(R.color.black_color));
                subjectEditText.setTextColor(getResources().getColor(R.color.black_color));
                messageEditText.setTextColor(getResources().getColor(R.color.black_color));
                break;
            case "bluegraytheme":
                // This theme uses the generic gradient drawable, unlike the named colour drawables
                // of the other cases.
                gradientBackground.setBackground(getResources().getDrawable(R.drawable.gradient_background));
                mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
                break;
        }
    }
}
