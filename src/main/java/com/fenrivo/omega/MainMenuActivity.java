/*
 * Shows the main menu: each time the screen starts it loads the language setting, inflates the
 * main layout, applies the custom font to five buttons and wires their clicks. Four buttons open
 * other screens through createInfoButtonListener. The help button hands the help URL from string
 * resources to whatever app handles a view intent. Every click first gives a short vibration.
 */
package com.fenrivo.omega;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

import com.solsadex.android.engine.Promo;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GeneralUtils;
import com.solsadex.android.util.GeneralUtils2;

/**
 * 
 * Main activity screen of the game
 */
public class MainMenuActivity extends FTActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The promo is only constructed when the utility reports the store app present; otherwise
		// creation just runs the base setup.
		if (GeneralUtils2.isGooglePlayInstalled(getBaseContext())) { // google market present
			new Promo(this);
		}
	}

	// main activity view
	@Override
	protected void onStart() {
		super.onStart();
		// Building the whole view in onStart rather than onCreate means language, layout, fonts
		// and listeners are redone each time the screen returns to view, and the language load
		// comes before the layout is inflated.
		GeneralUtils.loadLanguage(getBaseContext());
		setContentView(R.layout.main);
		Typeface font = FontChooser.getCustomFont(this);
		// custom fonts
		Button buttonLogin = (Button) findViewById(R.id.login_button);
		buttonLogin.setTypeface(font);
		Button buttonRegister = (Button) findViewById(R.id.register_button);
		buttonRegister.setTypeface(font);
		Button buttonCredits = (Button) findViewById(R.id.button_credits);
		buttonCredits.setTypeface(font);
		Button buttonSettings = (Button) findViewById(R.id.button_settings);
		buttonSettings.setTypeface(font);
		Button buttonHelp = (Button) findViewById(R.id.button_help);
		buttonHelp.setTypeface(font);

		createInfoButtonListener(buttonLogin, LoginActivity.class);
		createInfoButtonListener(buttonRegister, RegisterActivity.class);
		createInfoButtonListener(buttonCredits, CreditsActivity.class);
		createInfoButtonListener(buttonSettings, SettingsActivity.class);

		buttonHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Any failure to vibrate, such as a missing vibrator service, is swallowed so the
				// click still goes on to open its target.
				try {
					((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
							.vibrate(20);
				} catch (Exception e) {
				}

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(MainMenuActivity.this.getString(R.string.help_url)));
				MainMenuActivity.this.startActivity(browserIntent);
			}

		});
	}

	// opens given class
	private void createInfoButtonListener(Button button,
			final Class infoActivityClass) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				try {
					((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
							.vibrate(20);
				} catch (Exception e) {
				}

				Intent startIntent = new Intent(MainMenuActivity.this,
						infoActivityClass);
				startActivity(startIntent);

			}
		});
	}
}
