/*
 * Checks that the feedback screen hands the message to a mail app through the system chooser, and
 * shows a toast when no app can take it. phone builds the screen on a package manager that holds
 * the chooser and, if asked, a mail app. send fills in the subject and message, taps send and
 * returns the activity that was started, or null.
 */
package com.lordevio.audioplayer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendEmailActivityTest {

    /**
     * A phone as it is: unresolvable intents fail to start, the system chooser is always there,
     * and a mail app is installed or not.
     */
    private static SendEmailActivity phone(boolean withMailApp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With activity checks on, Robolectric's startActivity throws ActivityNotFoundException
        // for an intent that no registered activity resolves, as a real phone does; the no-mail
        // case relies on this.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        register(pm, new ComponentName("android", "com.android.internal.app.ChooserActivity"), Intent.ACTION_CHOOSER, null);
        if (withMailApp) {
            register(pm, new ComponentName("org.example.mail", "org.example.mail.Compose"), Intent.ACTION_SEND, "message/rfc822");
        }
        return Robolectric.buildActivity(SendEmailActivity.class).setup().get();
    }

    private static void register(ShadowPackageManager pm, ComponentName activity, String action, String type)
            throws Exception {
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents carry the default category, so a filter without CATEGORY_DEFAULT would
        // not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        }
        pm.addIntentFilterForActivity(activity, filter);
    }

    private static Intent send(SendEmailActivity mail, String subject, String message) {
        ((EditText) mail.findViewById(R.id.subject_text_send_email_activity)).setText(subject);
        ((EditText) mail.findViewById(R.id.message_text_send_email_activity)).setText(message);
        mail.findViewById(R.id.send_email_button_send_email_activity).performClick();
        // Null when the click started nothing, which is what the no-mail test expects.
        return shadowOf(mail).getNextStartedActivity();
    }

    @Test
    public void feedbackGoesOutThroughAMailChooser() throws Exception {
        SendEmailActivity mail = phone(true);

        Intent chooser = send(mail, "Crash", "It stops after the second song");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("message/rfc822", sent.getType());
        assertArrayEquals(new String[]{"feedback@audioplayer.example"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Crash", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It stops after the second song", sent.getStringExtra(Intent.EXTRA_TEXT));

        // An empty subject falls back to the app's own subject string, while the message is sent
        // as typed.
        sent = send(mail, "", "Thanks").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mail.getString(R.string.send_email_activity_email_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Thanks", sent.getStringExtra(Intent.EXTRA_TEXT));
        // With a mail app present, neither send shows a toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withNoMailAppTheToastShows() throws Exception {
        SendEmailActivity mail = phone(false);

        // The chooser is registered here too, yet nothing is started: the screen gives up when no
        // app takes the send intent.
        assertNull(send(mail, "Hi", "Hello"));
        assertEquals(mail.getString(R.string.send_email_activity_email_no_email_client), ShadowToast.getTextOfLatestToast());
    }
}
