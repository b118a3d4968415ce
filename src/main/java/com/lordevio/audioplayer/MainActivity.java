/*
 * Splash screen that shows a blinking loading text over a background coloured by the chosen theme,
 * counts app starts, and then loads songs with LoadAllSongs. On API 23 and later, loading starts
 * only once WRITE_EXTERNAL_STORAGE is granted, either already or through the permission request
 * callback. Earlier versions start it at once. songsAreLoaded opens LibraryActivity and finishes
 * this activity. If permission is refused, the loading text stops blinking and shows a red message
 * instead.
 */
package com.lordevio.audioplayer;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nortatro.loaders.LoadAllSongs;

public class MainActivity extends AppCompatActivity {

    private TextView loadingText;
    private TextView titleText;
    /**
     * Loaded in onCreate and attached to loadingText. The animation is cleared again if the
     * storage permission is refused.
     */
    Animation animBlink;
    private RelativeLayout mainHolder;
    private ImageView  blurredImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the views below are looked up.
        setContentView(R.layout.activity_main);

        // Font for the texts of this screen
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

        // Load animation for blinking text of loading.
        animBlink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blinking_text_animation);

        blurredImage = (ImageView) findViewById(R.id.blurred_album_art_main_activity);
        mainHolder = (RelativeLayout) findViewById(R.id.holder_main_activity);

        loadingText = (TextView) findViewById(R.id.loading);
        // The Roboto-Light font from assets is used for both the loading text and the title.
        loadingText.setTypeface(typeface);

        loadingText.setAnimation(animBlink);

        titleText = (TextView) findViewById(R.id.title);
        titleText.setTypeface(typeface);

        // Colour the splash by the chosen theme
        setTheme();

        // Counts the app starts for the rate request, up to 100
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The count goes up by one per start until it reaches 100, and then it stays there. For
        // example, a stored 99 becomes 100, and the next start leaves it at 100.
        int rateCount = pref.getInt("asktoratecount", 0);
        if (rateCount != 100) {
            SharedPreferences.Editor editor = pref.edit();
            rateCount++;
            editor.putInt("asktoratecount", rateCount);
            editor.apply();
        }

        // If Android sdk version is 23 (marshmallow) or greater API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if permission is granted for external storage
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                startLoadingOfSongs();
            }
            // If permission is not granted then request it
            else {
                // The answer arrives in onRequestPermissionsResult, which does not check the
                // request code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
        else
            startLoadingOfSongs();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first result is checked, because a single permission is requested.
            startLoadingOfSongs();
        } else {
            // clearAnimation stops the blink, so the error text stays steady.
            loadingText.clearAnimation();
            loadingText.setTextColor(getResources().getColor(R.color.red_material_500));
            loadingText.setText(getResources().getString(R.string.you_must_allow_reading_from_storage));
        }
    }

    /**
     * Performs data loading of songs.
     */
    private void startLoadingOfSongs () {
        // Each call creates a new LoadAllSongs for this activity and starts it.
        new LoadAllSongs(this).execute();
    }

    /**
     * Launches the {@link LibraryActivity} and finishes the splash, so back from the library
     * leaves the app.
     */
    private void startLibraryActivity () {
        Intent intent = new Intent(this, LibraryActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Called when the loading of songs has finished.
     */
    public void songsAreLoaded () {
        startLibraryActivity();
    }

    /**
     * Setting the theme for activity
     */
    private void setTheme () {
        // Get the shared preferences
        String theme = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("apptheme", "pinktheme");

        // White text is the default, and only the whitteme case changes it to black. A theme with
        // no matching case keeps the layout's own background.
        loadingText.setTextColor(getResources().getColor(R.color.white_color));
        switch (theme) {
            case "bluegraytheme":
                mainHolder.setBackground(getResources().getDrawable(R.drawable.gradient));
                break;
            case "pinktheme":
                mainHolder.setBackground(getResources().getDrawable(R.drawable.gradient_pink));
                break;
            case "bluepinktheme":
                mainHolder.setBackground(getResources().getDrawable(R.drawable.gradient_blue));
                break;
            case "graytheme":
                mainHolder.setBackground(getResources().getDrawable(R.drawable.gradient_gray));
                break;
            case "tealtheme":
                mainHolder.setBackground(getResources().getDrawable(R.drawable.gradient_teal));
                break;
            case "redtheme":
                mainHolder.setBackground(getResources().getDrawable(R.drawable.gradient_red));
                break;
            case "purpletheme":
                mainHolder.setBackground(getResources().getDrawable(R.drawable.gradient_purple));
                break;
            case "greentheme":
                mainHolder.setBackground(getResources().getDrawable(R.drawable.gradient_green));
                break;
            case "limetheme":
                mainHolder.setBackground(getResources().getDrawable(R.drawable.gradient_lime));
                break;
            case "yellowtheme":
                mainHolder.setBackground(getResources().getDrawable(R.drawable.gradient_yellow));
                break;
            case "blacktheme":
                mainHolder.setBackgroundColor(getResources().getColor(R.color.black_color));
                break;
            case "whitteme":
                mainHolder.setBackgroundColor(getResources().getColor(R.color.white_color));
                loadingText.setTextColor(getResources().getColor(R.color.black_color));
                break;
        }
    }
}
