/*
 * Builds the settings screen. It reads each stored option from the default SharedPreferences,
 * shows it on check boxes, a duration label, an image and a pair of radio buttons, and writes the
 * check boxes, the duration and the layout choice back to the same keys as soon as the user
 * changes them. onCreate must look up every view before setTheme colors them, and only then
 * attaches the listeners; each listener logs an analytics event, updates a boolean field and saves
 * it. The custom image goes out to the system image picker and comes back through
 * onActivityResult, which stores the chosen file path. onResume re-reads the theme and
 * transparency keys so the colors match what is stored whenever the screen returns to the front.
 */
package com.lordevio.audioplayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nortatro.dialogs.AddMinSongDurationDialog;
import com.nortatro.dialogs.RemoveOrChangeImageDialog;
import com.nortatro.dialogs.SelectThemeDialog;
import com.nortatro.interfaces.IAddMinSongDuration;
import com.nortatro.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Keeps one field per widget and one boolean per stored flag. The booleans mirror the check boxes
 * and are the values the listeners save, so each boolean and its preference key must stay in step.
 */
public class SettingsActivity extends Activity
{
	/**
	 * Request code sent with the image-picker intent and compared in onActivityResult. Both sides
	 * read this one field, so the two stay matched if it changes.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	private CheckBox awakeNowPlay;
	private CheckBox awakeGeneral;
	private CheckBox minSongDurCB;
	private CheckBox sleepTimerCB;
	private CheckBox useTransparencyCB;
	private CheckBox headphonesDisconnectedCB;
	private CheckBox removeBckImageBlurCB;
	private TextView titleText;
	private TextView minSongTDurText;
	private TextView sleepTimerText;
	private TextView awakeNowPlayText;
	private TextView awakeGeneralText;
	private TextView minSongDurValueText;
	private TextView sleepTimerValueText;
	private TextView useTransparencyLabel;
	private TextView headphonesDisconnectedText;
	private TextView addYourPictureText;
	private TextView removeBckImageBlurText;
	private TextView selectThemeText;
	private ImageView addYourImageImage;
	private RelativeLayout sleepTimerHolder;
	private RelativeLayout selectThemeButton;
	private RadioButton classicButton;
	private RadioButton tabsButton;
	private TextView selectLayoutText;
	/**
	 * Each of these flags is loaded from its own key in onCreate and overwritten by the matching
	 * check box listener just before that listener saves it.
	 */
	private boolean isAwakeNowPlay;
	private boolean isAwakeGeneral;
	private boolean isMinSongTimeOn;
	private boolean isSleepTimerOn;
	private boolean isUseTransparency;
	private boolean isHeadphonesDisconnected;
	private ScrollView mainLayout;
	private LinearLayout gradientBackground;
	private View titleLineSettingsActivity;
	/**
	 * Decides what a tap on the image does: false opens the system picker, true opens the
	 * remove-or-change dialog. onActivityResult sets it to true after a pick, and it is read again
	 * from preferences when that dialog closes.
	 */
	private boolean isCustomImageLoaded;
	private boolean isBckImageBlurRemoved;
	/**
	 * Path stored under customimagepath. The file may have been deleted since it was picked, so
	 * every reader checks that it exists before loading it.
	 */
	private String customImagePath;
	/**
	 * Stored theme name, "pinktheme" when none is saved. Besides choosing colors in setTheme, it
	 * picks the black placeholder image for "whitteme" and the white one for every other value.
	 */
	private String theme;
	private RadioGroup radioGroup;
	/**
	 * Layout choice: 1 checks the classic radio button and 2 checks tabs. Any other stored value
	 * leaves neither checked.
	 */
	private int layoutSelection = 2;
	/**
	 * Analytics tracker taken from the application object. Every listener below sends one event
	 * through it, so it is assigned in onCreate before any listener can run.
	 */
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// The layout has to be inflated before any findViewById call below, or those lookups would
		// return null.
		setContentView(R.layout.settings_activity);

		// A screen-view hit is sent every time the activity is created, including when the system
		// recreates it.
		MusicPlayer application = (MusicPlayer) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.setScreenName("Settings Activity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Defaults used when a key was never written: flags are off, the minimum duration is 5
		// seconds, the theme is pinktheme and the layout is 2 (tabs).
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isAwakeGen = pref.getBoolean("awakegeneral", false);
		int minSongDur = pref.getInt("minsongdurationtime", 5);
		boolean isUseTransparencyLocal = pref.getBoolean("usetransparencyvalue", false);
		isCustomImageLoaded =  pref.getBoolean("iscustomimageloaded", false);
		customImagePath = pref.getString("customimagepath", "");
		theme = pref.getString("apptheme", "pinktheme");
		layoutSelection = pref.getInt("layoutselection", 2);
		
		// This flag is only applied here. Toggling the awake-general box later saves the
		// preference but neither adds nor clears the flag on this window.
		if(isAwakeGen)
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		addYourImageImage = (ImageView) findViewById(R.id.select_image_value_settings_activity);
		
		// With no custom image, the placeholder's color follows the theme: for example, theme
		// "whitteme" loads the black icon, and "pinktheme" or any other name loads the white one.
		if(!isCustomImageLoaded)
		{
			if(theme.equals("whitteme"))
				Picasso.with(SettingsActivity.this).load(R.mipmap.ic_select_image_black).into(addYourImageImage);
			else
				Picasso.with(SettingsActivity.this).load(R.mipmap.ic_select_image_white).into(addYourImageImage);
		}
		else
		{
			// A stored path can point to a file that is gone. In that case the same theme-based
			// placeholder is shown instead of passing a missing file to Picasso.
			File file = new File(customImagePath);

			if(file.exists())
			{
				Picasso.with(SettingsActivity.this).load(file).into(addYourImageImage);
			}
			else
			{
				if(theme.equals("whitteme"))
					Picasso.with(SettingsActivity.this).load(R.mipmap.ic_select_image_black).into(addYourImageImage);
				else
					Picasso.with(SettingsActivity.this).load(R.mipmap.ic_select_image_white).into(addYourImageImage);
			}
		}
		
		// The group is checked through the button ids, so this works before the button fields
		// themselves are looked up just below.
		radioGroup = (RadioGroup) findViewById(R.id.radio_buttons_holder_settings_activity);
		
		if(layoutSelection == 1)
			radioGroup.check(R.id.radio_classic_settings_activity);
		else if(layoutSelection == 2)
			radioGroup.check(R.id.radio_tabs_settings_activity);
		
		classicButton = (RadioButton) findViewById(R.id.radio_classic_settings_activity);
		tabsButton = (RadioButton) findViewById(R.id.radio_tabs_settings_activity);
		selectLayoutText = (TextView) findViewById(R.id.select_layout_label_settings_activity);
		
		// The sleep timer row is always hidden, although its check box is still looked up, themed
		// by nothing, loaded from "sleeptimercb" and given a saving listener below.
		sleepTimerHolder = (RelativeLayout) findViewById(R.id.sleep_timer_container_settings_activity);
		sleepTimerHolder.setVisibility(View.GONE);
		
		titleLineSettingsActivity = findViewById(R.id.title_line_settings_activity);
		mainLayout = (ScrollView) findViewById(R.id.settings_activity_layout);
		gradientBackground = (LinearLayout) findViewById(R.id.gradient_background_settings_activity);
		useTransparencyLabel = (TextView) findViewById(R.id.use_transparency_label_settings_activity);
		titleText = (TextView) findViewById(R.id.settings_title);
		removeBckImageBlurText = (TextView) findViewById(R.id.remove_bck_image_blur_label_settings_activity);
		selectThemeText = (TextView) findViewById(R.id.select_theme_label_settings_activity);
		
		minSongTDurText = (TextView) findViewById(R.id.min_song_label_settings_activity);
		sleepTimerText = (TextView) findViewById(R.id.sleep_timer_label_settings_activity);
		awakeNowPlayText = (TextView) findViewById(R.id.awake_now_play_label_settings_activity);
		awakeGeneralText = (TextView) findViewById(R.id.awake_general_label_settings_activity);
		minSongDurValueText = (TextView) findViewById(R.id.min_song_value_settings_activity);
		
		// Builds the label from the stored number; the default of 5 gives "5 seconds".
		String text = String.valueOf(minSongDur)+" seconds";
		minSongDurValueText.setText(text);
		
		sleepTimerValueText = (TextView) findViewById(R.id.sleep_timer_value_settings_activity);
		headphonesDisconnectedText = (TextView) findViewById(R.id.headphones_disconnected_label_settings_activity);
		addYourPictureText = (TextView) findViewById(R.id.select_image_label_settings_activity);
		
		selectThemeButton = (RelativeLayout) findViewById(R.id.select_theme_value_settings_activity);
		
		// Opens the theme dialog only. The new colors are applied by setTheme when onResume next
		// runs, not in this listener.
		selectThemeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mTracker.send(new HitBuilders.EventBuilder()
						                  .setCategory("Settings Activity")
						                  .setAction("Button press")
						                  .setLabel("Set Theme")
						                  .build());
				
				final SelectThemeDialog dialog = new SelectThemeDialog(SettingsActivity.this);
				dialog.setTitle(SettingsActivity.this.getResources().getString(R.string.settings_activity_set_theme_dialog_title));
				dialog.show();
			}
		});
		
		// When transparency is on, the gradient layer is hidden; otherwise it is shown. onResume
		// and the transparency listener repeat this same rule.
		if(isUseTransparencyLocal)
			gradientBackground.setVisibility(View.GONE);
		else
			gradientBackground.setVisibility(View.VISIBLE);
		
		// Every label and both value texts share the one font that Utils provides.
		titleText.setTypeface(Utils.getInstance().getFont());
		minSongTDurText.setTypeface(Utils.getInstance().getFont());
		sleepTimerText.setTypeface(Utils.getInstance().getFont());
		awakeNowPlayText.setTypeface(Utils.getInstance().getFont());
		awakeGeneralText.setTypeface(Utils.getInstance().getFont());
		minSongDurValueText.setTypeface(Utils.getInstance().getFont());
		sleepTimerValueText.setTypeface(Utils.getInstance().getFont());
		useTransparencyLabel.setTypeface(Utils.getInstance().getFont());
		headphonesDisconnectedText.setTypeface(Utils.getInstance().getFont());
		selectThemeText.setTypeface(Utils.getInstance().getFont());
		removeBckImageBlurText.setTypeface(Utils.getInstance().getFont());
		addYourPictureText.setTypeface(Utils.getInstance().getFont());
		selectLayoutText.setTypeface(Utils.getInstance().getFont());

		awakeNowPlay = (CheckBox) findViewById(R.id.awake_now_play_value_settings_activity);
		awakeGeneral = (CheckBox) findViewById(R.id.awake_general_value_settings_activity);
		minSongDurCB = (CheckBox) findViewById(R.id.min_song_dur_cb_settings_activity);
		sleepTimerCB = (CheckBox) findViewById(R.id.sleep_timer_cb_settings_activity);
		useTransparencyCB = (CheckBox) findViewById(R.id.use_transparency_value_settings_activity);
		headphonesDisconnectedCB = (CheckBox) findViewById(R.id.headphones_disconnected_value_settings_activity);
		removeBckImageBlurCB = (CheckBox) findViewById(R.id.remove_bck_image_blur_value_settings_activity);

		// This call has to come after every findViewById above, because setTheme colors the check
		// boxes, labels, radio buttons and layouts through these fields.
		setTheme();
		
		// The flags are read into fields here, unlike the locals above, because the listeners
		// below overwrite and save these same fields.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		isAwakeNowPlay = preferences.getBoolean("awakenowplay", false);
		isAwakeGeneral = preferences.getBoolean("awakegeneral", false);
		isMinSongTimeOn = preferences.getBoolean("minsongdurationcb", false);
		isSleepTimerOn = preferences.getBoolean("sleeptimercb", false);
		isUseTransparency = preferences.getBoolean("usetransparencyvalue", false);
		isHeadphonesDisconnected = preferences.getBoolean("headphonesdisconnctedcalue", false);
		isBckImageBlurRemoved = preferences.getBoolean("removebckimageblurvalue", false);

		// Initial states are set before any listener is attached. setChecked does not fire an
		// OnClickListener in any case, so nothing is tracked or saved here.
		awakeNowPlay.setChecked(isAwakeNowPlay);
		awakeGeneral.setChecked(isAwakeGeneral);
		minSongDurCB.setChecked(isMinSongTimeOn);
		sleepTimerCB.setChecked(isSleepTimerOn);
		useTransparencyCB.setChecked(isUseTransparency);
		headphonesDisconnectedCB.setChecked(isHeadphonesDisconnected);
		removeBckImageBlurCB.setChecked(isBckImageBlurRemoved);

		awakeNowPlay.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Settings Activity")
						.setAction("Button press")
						.setLabel("Awake now play")
						.build());

				// By the time onClick runs, the box has already toggled, so isChecked() is the new
				// state. The same pattern is used by every check box below: log the event, copy
				// the state, save it, then set the box to the saved value.
				if(((CheckBox)v).isChecked())
					isAwakeNowPlay = true;
				else
					isAwakeNowPlay = false;

				// apply() updates the in-memory preferences at once and writes to disk in the
				// background, so other code reading the default preferences sees the new value
				// immediately.
				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("awakenowplay", isAwakeNowPlay);
				editor.apply();

				// Sets the box to the value just saved, which is the state it already shows.
				awakeNowPlay.setChecked(isAwakeNowPlay);			
			}
		});

		awakeGeneral.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Settings Activity")
						.setAction("Button press")
						.setLabel("Awake general")
						.build());

				// The saved value is used on the next creation of this screen (see the
				// keep-screen-on check in onCreate). The current window's flag is left unchanged.
				if(((CheckBox)v).isChecked())
					isAwakeGeneral = true;
				else
					isAwakeGeneral = false;

				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("awakegeneral", isAwakeGeneral);
				editor.apply();

				awakeGeneral.setChecked(isAwakeGeneral);	
			}
		});
		
		minSongDurCB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Settings Activity")
						.setAction("Button press")
						.setLabel("Min song duration")
						.build());

				// Only the on/off switch is saved here. The number of seconds lives under the
				// separate key "minsongdurationtime" and is set through the duration label.
				if(((CheckBox)v).isChecked())
					isMinSongTimeOn = true;
				else
					isMinSongTimeOn = false;

				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("minsongdurationcb", isMinSongTimeOn);
				editor.apply();

				minSongDurCB.setChecked(isMinSongTimeOn);
			}
		});

		sleepTimerCB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Settings Activity")
						.setAction("Button press")
						.setLabel("Sleep timer")
						.build());

				// This box sits inside the hidden sleep timer row, so this listener only runs if
				// the row is shown.
				if(((CheckBox)v).isChecked())
					isSleepTimerOn = true;
				else
					isSleepTimerOn = false;

				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("sleeptimercb", isSleepTimerOn);
				editor.apply();
				
				sleepTimerCB.setChecked(isSleepTimerOn);
			}
		});

		useTransparencyCB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Settings Activity")
						.setAction("Button press")
						.setLabel("Use transparency")
						.build());

				// Unlike the other boxes, this one also changes the screen right away by hiding or
				// showing the gradient layer, following the same rule onCreate uses.
				if(((CheckBox)v).isChecked())
				{
					isUseTransparency = true;
					gradientBackground.setVisibility(View.GONE);
				}
				else
				{
					isUseTransparency = false;
					gradientBackground.setVisibility(View.VISIBLE);
				}

				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("usetransparencyvalue", isUseTransparency);
				editor.apply();

				useTransparencyCB.setChecked(isUseTransparency);
			}
		});
		
		headphonesDisconnectedCB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Settings Activity")
						.setAction("Button press")
						.setLabel("Headphones disconnected")
						.build());

				if(((CheckBox)v).isChecked())
					isHeadphonesDisconnected = true;
				else
					isHeadphonesDisconnected = false;

				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
				SharedPreferences.Editor editor = preferences.edit();
				// This key must match, character for character, the key read in onCreate, or the
				// box would always start unchecked.
				editor.putBoolean("headphonesdisconnctedcalue", isHeadphonesDisconnected);
				editor.apply();

				headphonesDisconnectedCB.setChecked(isHeadphonesDisconnected);
			}
		});

		removeBckImageBlurCB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Settings Activity")
						.setAction("Button press")
						.setLabel("Remove bck image blur")
						.build());

				// Only the preference is stored; nothing on this screen changes appearance when
				// this box is toggled.
				if(((CheckBox)v).isChecked())
					isBckImageBlurRemoved = true;
				else
					isBckImageBlurRemoved = false;

				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("removebckimageblurvalue", isBckImageBlurRemoved);
				editor.apply();

				removeBckImageBlurCB.setChecked(isBckImageBlurRemoved);
			}
		});

		minSongDurValueText.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The dialog reports back through IAddMinSongDuration. ok saves the number and
				// relabels, so ok(30) stores 30 and shows "30 seconds". cancel leaves both the
				// stored value and the label unchanged. This listener does not check the number's
				// range and sends no analytics event.
				final AddMinSongDurationDialog dialog = new AddMinSongDurationDialog(SettingsActivity.this, new IAddMinSongDuration() {
					@Override
					public void ok(int minT) {
						final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("minsongdurationtime", minT);
						editor.apply();

						String text = String.valueOf(minT)+" seconds";
						minSongDurValueText.setText(text);
					}

					@Override
					public void cancel() {

					}
				});
				dialog.setTitle(SettingsActivity.this.getResources().getString(R.string.settings_activity_dialog_enter_seconds_title));
				dialog.show();
			}
		});
		
		addYourImageImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Settings Activity")
						.setAction("Button press")
						.setLabel("Add your image clicked")
						.build());

				// With no image stored, the tap opens the system gallery picker. Otherwise it
				// opens a dialog to remove or change the current image.
				if(!isCustomImageLoaded)
				{
					// The result comes back to onActivityResult under RESULT_LOAD_IMAGE.
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, RESULT_LOAD_IMAGE);
				}
				else
				{
					// The activity is passed as both constructor arguments.
					final RemoveOrChangeImageDialog dialog = new RemoveOrChangeImageDialog(SettingsActivity.this, SettingsActivity.this);
					dialog.show();

					// The listener is attached after show(). Its work only runs on dismissal,
					// which cannot happen before this statement finishes on the UI thread.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
							// Re-reads both image keys, so whatever is stored when the dialog
							// closes decides which image is shown.
							isCustomImageLoaded =  pref.getBoolean("iscustomimageloaded", false);
							customImagePath = pref.getString("customimagepath", "");
							
							// Looks up the same view already held in the field.
							addYourImageImage = (ImageView) findViewById(R.id.select_image_value_settings_activity);
							
							if(!isCustomImageLoaded)
							{
								if(theme.equals("whitteme"))
									Picasso.with(SettingsActivity.this).load(R.mipmap.ic_select_image_black).into(addYourImageImage);
								else
									Picasso.with(SettingsActivity.this).load(R.mipmap.ic_select_image_white).into(addYourImageImage);
							}
							else
							{
								// If the stored file no longer exists, the image view keeps
								// whatever it was showing before the dialog closed.
								File file = new File(customImagePath);

								if(file.exists())
								{
									Picasso.with(SettingsActivity.this).load(file).into(addYourImageImage);
								}
							}
						}
					});
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful pick for this screen's request code, with an intent attached, is
		// handled. A cancelled pick leaves the image and the preferences untouched.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data != null)
		{
			// The returned content Uri is resolved to a file path through the media store's DATA
			// column, because the preferences and onCreate work with a File path rather than a
			// Uri.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(
					selectedImage, filePathColumn, null, null, null);

			// A picker may give no cursor, no row, no path column or no path; then the pick is
			// ignored like a cancelled one.
			String picturePath = null;
			if (cursor != null)
			{
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex != -1)
					picturePath = cursor.getString(columnIndex);
				cursor.close();
			}
			if (picturePath == null)
				return;
			
			File imgFile = new File(picturePath);
			// The picked image is shown at once, before the preferences are written.
			Picasso.with(SettingsActivity.this).load(imgFile).into(addYourImageImage);
			
			// The flag and the path are written in one editor, so a single apply() stores them
			// together.
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("iscustomimageloaded", true);
			editor.putString("customimagepath", picturePath);
			editor.apply();
			
			// Updating the field means the next tap on the image opens the remove-or-change dialog
			// instead of the picker.
			isCustomImageLoaded = true;
		}
	}
	
	@Override
	protected void onResume()
	{
		// This also runs right after onCreate on the first start, so setTheme and the transparency
		// rule run twice then. On later resumes it picks up any theme or transparency value stored
		// in the meantime.
		super.onResume();
			
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isUseTransparencyLocal = pref.getBoolean("usetransparencyvalue", false);
		theme = pref.getString("apptheme", "pinktheme");
		// setTheme reads "apptheme" again itself, so the assignment just above mainly keeps the
		// field current for the placeholder choice.
		setTheme();
		
		if(isUseTransparencyLocal)
			gradientBackground.setVisibility(View.GONE);
		else
			gradientBackground.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Expects the clicked view to be one of the two layout RadioButtons, and stores 1 for classic
	 * or 2 for tabs.
	 */
	public void onRadioButtonClicked(View view)
	{
	    boolean checked = ((RadioButton) view).isChecked();
	    // If the classic button reports unchecked, control falls into the tabs case. That case
	    // tests the same false flag, so nothing is written or tracked.
	    switch(view.getId())
	    {
	        case R.id.radio_classic_settings_activity:
	            if (checked)
	            {
	            	mTracker.send(new HitBuilders.EventBuilder()
	                        .setCategory("Settings Activity")
	                        .setAction("Button press")
	                        .setLabel("Classic layout selected")
	                        .build());
	            	
	            	final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
					SharedPreferences.Editor editor = preferences.edit();
					// The value 1 written here is the value onCreate maps back to the classic
					// button.
					editor.putInt("layoutselection", 1);
					editor.apply();
	            	
	            	break;
	            }
	        case R.id.radio_tabs_settings_activity:
	            if (checked)
	            {
	            	mTracker.send(new HitBuilders.EventBuilder()
	                        .setCategory("Settings Activity")
	                        .setAction("Button press")
	                        .setLabel("Tabs layout selected")
	                        .build());
	            	
	            	final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
					SharedPreferences.Editor editor = preferences.edit();
					// The value 2 matches the default used when no layout is stored.
					editor.putInt("layoutselection", 2);
					editor.apply();
	            	
	            	break;
	            }
	    }
	}
	
	/**
	 * Public so it can be called again after a theme change. It reads "apptheme" itself and does
	 * not rely on the caller having set the field.
	 */
	public void setTheme()
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		theme = pref.getString("apptheme", "pinktheme");
		
		// First sets a baseline of white text, white title line and white blur-box background. The
		// theme cases below then overwrite the parts they color.
		titleText.setTextColor(getResources().getColor(R.color.white_color));
		minSongTDurText.setTextColor(getResources().getColor(R.color.white_color));
		sleepTimerText.setTextColor(getResources().getColor(R.color.white_color));
		awakeNowPlayText.setTextColor(getResources().getColor(R.color.white_color));
		awakeGeneralText.setTextColor(getResources().getColor(R.color.white_color));
		minSongDurValueText.setTextColor(getResources().getColor(R.color.white_color));
		sleepTimerValueText.setTextColor(getResources().getColor(R.color.white_color));
		useTransparencyLabel.setTextColor(getResources().getColor(R.color.white_color));
		headphonesDisconnectedText.setTextColor(getResources().getColor(R.color.white_color));
	 	selectThemeText.setTextColor(getResources().getColor(R.color.white_color));
		addYourPictureText.setTextColor(getResources().getColor(R.color.white_color));
		removeBckImageBlurText.setTextColor(getResources().getColor(R.color.white_color));
		selectLayoutText.setTextColor(getResources().getColor(R.color.white_color));
		tabsButton.setTextColor(getResources().getColor(R.color.white_color));
		classicButton.setTextColor(getResources().getColor(R.color.white_color));
		// This white background is replaced by every named theme case. Only an unknown theme name
		// keeps it.
		removeBckImageBlurCB.setBackgroundColor(getResources().getColor(R.color.white_color));
		titleLineSettingsActivity.setBackgroundColor(getResources().getColor(R.color.white_color));
		
		// The stored name is matched exactly. An unknown name reaches default, so only the white
		// baseline applies and the layouts and check boxes keep their earlier backgrounds.
		switch (theme)
		{
			// Each color theme follows the same shape: a gradient drawable for the gradient layer,
			// a matching drawable for the theme button, and the theme's 800 shade for the main
			// layout and six check boxes. The sleep timer box is not colored in any case.
			case "bluegraytheme":
				gradientBackground.setBackground(getResources().getDrawable(R.drawable.gradient_background));
				selectThemeButton.setBackground(getResources().getDrawable(R.drawable.blue_gray_select_theme_button));
				mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));						
				minSongDurCB.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
				awakeNowPlay.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
				awakeGeneral.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
				useTransparencyCB.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
				headphonesDisconnectedCB.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
				removeBckImageBlurCB.setBackgroundColor(getResources().getColor(R.color.blue_gray_material_800));
				break;
			case "pinktheme":
				gradientBackground.setBackground(getResources().getDrawable(R.drawable.pink_gradient_background));
				selectThemeButton.setBackground(getResources().getDrawable(R.drawable.pink_select_theme_button));
				mainLayout.setBackgroundColor(getResources().getColor(R.color.pink_material_800));						
				minSongDurCB.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
				awakeNowPlay.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
				awakeGeneral.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
				useTransparencyCB.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
				headphonesDisconnectedCB.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
				removeBckImageBlurCB.setBackgroundColor(getResources().getColor(R.color.pink_material_800));
				break;
			case "bluepinktheme":
				gradientBackground.setBackground(getResources().getDrawable(R.drawable.blue_gradient_background));
				selectThemeButton.setBackground(getResources().getDrawable(R.drawable.blue_select_theme_button));
				mainLayout.setBackgroundColor(getResources().getColor(R.color.blue_material_800));						
				minSongDurCB.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
				awakeNowPlay.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
				awakeGeneral.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
				useTransparencyCB.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
				headphonesDisconnectedCB.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
				removeBckImageBlurCB.setBackgroundColor(getResources().getColor(R.color.blue_material_800));
				break;
			case "graytheme":
				gradientBackground.setBackground(getResources().getDrawable(R.drawable.gray_gradient_background));
				selectThemeButton.setBackground(getResources().getDrawable(R.drawable.gray_select_theme_button));
				mainLayout.setBackgroundColor(getResources().getColor(R.color.gray_material_800));						
				minSongDurCB.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
				awakeNowPlay.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
				awakeGeneral.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
				useTransparencyCB.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
				headphonesDisconnectedCB.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
				removeBckImageBlurCB.setBackgroundColor(getResources().getColor(R.color.gray_material_800));
				break;	
			case "tealtheme":
				gradientBackground.setBackground(getResources().getDrawable(R.drawable.teal_gradient_background));
				selectThemeButton.setBackground(getResources().getDrawable(R.drawable.teal_select_theme_button));
				mainLayout.setBackgroundColor(getResources().getColor(R.color.teal_material_800));						
				minSongDurCB.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
				awakeNowPlay.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
				awakeGeneral.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
				useTransparencyCB.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
				headphonesDisconnectedCB.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
				removeBckImageBlurCB.setBackgroundColor(getResources().getColor(R.color.teal_material_800));
				break;
			case "redtheme":
				gradientBackground.setBackground(getResources().getDrawable(R.drawable.red_gradient_background));
				selectThemeButton.setBackground(getResources().getDrawable(R.drawable.red_select_theme_button));
				mainLayout.setBackgroundColor(getResources().getColor(R.color.red_material_800));						
				minSongDurCB.setBackgroundColor(getResources().getColor(R.color.red_material_800));
				awakeNowPlay.setBackgroundColor(getResources().getColor(R.color.red_material_800));
				awakeGeneral.setBackgroundColor(getResources().getColor(R.color.red_material_800));
				useTransparencyCB.setBackgroundColor(getResources().getColor(R.color.red_material_800));
				headphonesDisconnectedCB.setBackgroundColor(getResources().getColor(R.color.red_material_800));
				removeBckImageBlurCB.setBackgroundColor(getResources().getColor(R.color.red_material_800));
				break;
			case "purpletheme":
				gradientBackground.setBackground(getResources().getDrawable(R.drawable.purple_gradient_background));
				selectThemeButton.setBackground(getResources().getDrawable(R.drawable.purple_select_theme_button));
				mainLayout.setBackgroundColor(getResources().getColor(R.color.purple_material_800));						
				minSongDurCB.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
				awakeNowPlay.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
				awakeGeneral.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
				useTransparencyCB.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
				headphonesDisconnectedCB.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
				removeBckImageBlurCB.setBackgroundColor(getResources().getColor(R.color.purple_material_800));
				break;
			case "greentheme":
				gradientBackground.setBackground(getResources().getDrawable(R.drawable.green_gradient_background));
				selectThemeButton.setBackground(getResources().getDrawable(R.drawable.green_select_theme_button));
				mainLayout.setBackgroundColor(getResources().getColor(R.color.green_material_800));						
				minSongDurCB.setBackgroundColor(getResources().getColor(R.color.green_material_800));
				awakeNowPlay.setBackgroundColor(getResources().getColor(R.color.green_material_800));
				awakeGeneral.setBackgroundColor(getResources().getColor(R.color.green_material_800));
				useTransparencyCB.setBackgroundColor(getResources().getColor(R.color.green_material_800));
				headphonesDisconnectedCB.setBackgroundColor(getResources().getColor(R.color.green_material_800));
				removeBckImageBlurCB.setBackgroundColor(getResources().getColor(R.color.green_material_800));
				break;
			case "limetheme":
				gradientBackground.setBackground(getResources().getDrawable(R.drawable.lime_gradient_background));
				selectThemeButton.setBackground(getResources().getDrawable(R.drawable.lime_select_theme_button));
				mainLayout.setBackgroundColor(getResources().getColor(R.color.lime_material_800));						
				minSongDurCB.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
				awakeNowPlay.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
				awakeGeneral.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
				useTransparencyCB.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
				headphonesDisconnectedCB.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
				removeBckImageBlurCB.setBackgroundColor(getResources().getColor(R.color.lime_material_800));
				break;
			case "yellowtheme":
				gradientBackground.setBackground(getResources().getDrawable(R.drawable.yellow_gradient_background));
				selectThemeButton.setBackground(getResources().getDrawable(R.drawable.yellow_select_theme_button));
				mainLayout.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));						
				minSongDurCB.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
				awakeNowPlay.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
				awakeGeneral.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
				useTransparencyCB.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
				headphonesDisconnectedCB.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
				removeBckImageBlurCB.setBackgroundColor(getResources().getColor(R.color.yellow_material_800));
				break;
			// Black uses a plain color for the gradient layer instead of a gradient drawable, so
			// hiding or showing that layer changes nothing visible against the black main layout.
			case "blacktheme":
				gradientBackground.setBackgroundColor(getResources().getColor(R.color.black_color));
				selectThemeButton.setBackground(getResources().getDrawable(R.drawable.black_select_theme_button));
				mainLayout.setBackgroundColor(getResources().getColor(R.color.black_color));						
				minSongDurCB.setBackgroundColor(getResources().getColor(R.color.black_color));
				awakeNowPlay.setBackgroundColor(getResources().getColor(R.color.black_color));
				awakeGeneral.setBackgroundColor(getResources().getColor(R.color.black_color));
				useTransparencyCB.setBackgroundColor(getResources().getColor(R.color.black_color));
				headphonesDisconnectedCB.setBackgroundColor(getResources().getColor(R.color.black_color));
				removeBckImageBlurCB.setBackgroundColor(getResources().getColor(R.color.black_color));
				break;
			// White backgrounds would hide the white baseline text, so this case recolors every
			// label, both radio buttons, the title line and the check boxes black. It has to run
			// after the baseline block above to take effect.
			case "whitteme":
				gradientBackground.setBackgroundColor(getResources().getColor(R.color.white_color));
				selectThemeButton.setBackground(getResources().getDrawable(R.drawable.white_select_theme_button));
				mainLayout.setBackgroundColor(getResources().getColor(R.color.white_color));	
				
				titleText.setTextColor(getResources().getColor(R.color.black_color));
				minSongTDurText.setTextColor(getResources().getColor(R.color.black_color));
				sleepTimerText.setTextColor(getResources().getColor(R.color.black_color));
				awakeNowPlayText.setTextColor(getResources().getColor(R.color.black_color));
				awakeGeneralText.setTextColor(getResources().getColor(R.color.black_color));
				minSongDurValueText.setTextColor(getResources().getColor(R.color.black_color));
				sleepTimerValueText.setTextColor(getResources().getColor(R.color.black_color));
				useTransparencyLabel.setTextColor(getResources().getColor(R.color.black_color));
				headphonesDisconnectedText.setTextColor(getResources().getColor(R.color.black_color));
			 	selectThemeText.setTextColor(getResources().getColor(R.color.black_color));
				addYourPictureText.setTextColor(getResources().getColor(R.color.black_color));
				removeBckImageBlurText.setTextColor(getResources().getColor(R.color.black_color));
				selectLayoutText.setTextColor(getResources().getColor(R.color.black_color));
				tabsButton.setTextColor(getResources().getColor(R.color.black_color));
				classicButton.setTextColor(getResources().getColor(R.color.black_color));
				titleLineSettingsActivity.setBackgroundColor(getResources().getColor(R.color.black_color));
				minSongDurCB.setBackgroundColor(getResources().getColor(R.color.black_color));
				awakeNowPlay.setBackgroundColor(getResources().getColor(R.color.black_color));
				awakeGeneral.setBackgroundColor(getResources().getColor(R.color.black_color));
				useTransparencyCB.setBackgroundColor(getResources().getColor(R.color.black_color));
				headphonesDisconnectedCB.setBackgroundColor(getResources().getColor(R.color.black_color));
				removeBckImageBlurCB.setBackgroundColor(getResources().getColor(R.color.black_color));
				break;
			// Unknown theme names fall through here untouched. The "pinktheme" default only
			// applies when no "apptheme" key is stored.
			default:
				break;
		}
	}
}
