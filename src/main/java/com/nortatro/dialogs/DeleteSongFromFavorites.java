/*
 * Shows a yes/no confirmation dialog (layout dialog_delete_song_from_favorites) and passes the
 * answer back through the IDeleteSongFromFavorites listener given to the constructor; the dialog
 * itself changes no data. onCreate inflates the layout, finds the views, colors them from the
 * saved app theme and then wires the two buttons. Each button calls one listener method and then
 * dismisses, so the listener runs while the dialog is still on screen.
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

import com.nortatro.interfaces.IDeleteSongFromFavorites;
import com.nortatro.utils.Utils;
import com.lordevio.audioplayer.R;

public class DeleteSongFromFavorites extends Dialog {
	
	/**
	 * Kept so that setTheme can read the default preferences and resources later, in onCreate.
	 */
	private Context context;
	private TextView infoMessage;
	private Button okButton;
	private Button cancelButton;
	private RelativeLayout dialogBackground;
	
	/**
	 * Receives the user's answer; it must be non-null, because both click handlers call it without
	 * a check.
	 */
	private IDeleteSongFromFavorites dialogListener;

	public DeleteSongFromFavorites(Context context, IDeleteSongFromFavorites dialogListener) {
		super(context);
		this.context = context;
		this.dialogListener = dialogListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate( savedInstanceState );
		setContentView(R.layout.dialog_delete_song_from_favorites);
		
		dialogBackground = (RelativeLayout) findViewById(R.id.delete_song_from_favorites_dialog);
		
		infoMessage = (TextView) findViewById(R.id.delete_question);
		infoMessage.setTypeface(Utils.getInstance().getFont());
		
		okButton = (Button) findViewById(R.id.dialogOK_favorites_songs_delete_song_from_fav);
		cancelButton = (Button) findViewById(R.id.dialogCancel_favorites_songs_delete_song_from_fav);
		
		// Must follow the findViewById calls above: setTheme writes to infoMessage and
		// dialogBackground and would throw NullPointerException if they were still unset.
		setTheme();
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Listener first, dismiss second, so the caller's ok() runs while the dialog is
				// still shown. Leaving the dialog with the back key calls neither ok() nor
				// cancel().
				dialogListener.ok();
				dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				dialogListener.cancel();
				dismiss();
			}
		});
	}
	
	private void setTheme() {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Reads the same 'apptheme' key as the other dialogs; if no value is saved, 'pinktheme' is
		// used.
		String theme = pref.getString("apptheme", "pinktheme");
		// White is set first as the default text color; only the 'whitteme' case below replaces it
		// with black, to go with the white background.
		infoMessage.setTextColor(context.getResources().getColor(R.color.white_color));
		
		// A theme string that matches no case leaves the layout's own background in place and the
		// text white.
		switch(theme) {
		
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
				
				infoMessage.setTextColor(context.getResources().getColor(R.color.black_color));
				dialogBackground.setBackground(context.getResources().getDrawable(R.drawable.white_gradient_background));
			break;					
		}
		
	}

}
