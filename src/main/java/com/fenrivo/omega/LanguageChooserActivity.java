/*
 * Builds one button per entry in the supported_languages resource array and lets the user pick the
 * app's language. Each entry has the form "code;label", for example "de;Deutsch". The label is
 * shown on the button, and the code becomes the new locale. A tap applies the locale, saves the
 * code as the "language" setting, and starts the app's launch activity again so that the new
 * strings appear.
 */
package com.fenrivo.omega;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GeneralUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageChooserActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved language is loaded before super.onCreate and the layout inflation, so this
		// screen itself uses the current choice.
		this.initialize(savedInstanceState, R.layout.language_chooser);
		final LinearLayout languageButtonsPlaceholder = (LinearLayout) findViewById(R.id.language_buttons_placeholder);

		final Map<String, String> supportedLanguages = new HashMap<String, String>();
		final String[] languagesResources = getResources().getStringArray(R.array.supported_languages);
		final Typeface font = FontChooser.getCustomFont(this);
		for (int i = 0; i < languagesResources.length; i++) {
			final String[] mapping = languagesResources[i].split(";");
			// Maps label to code; a label that appears twice keeps only the last code.
			supportedLanguages.put(mapping[1], mapping[0]);
			Button button = new Button(LanguageChooserActivity.this);
			button.setText(mapping[1]);
			button.setTextColor(getResources().getColor(R.color.text_color));
			button.setBackgroundResource(R.drawable.button);
			button.setTypeface(font);
			// Converts 40 dp to pixels for the current screen; at a density of 2.0 this gives 80
			// px. The margins on the next lines are passed as raw pixels.
			int pxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
					.getDisplayMetrics());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, pxHeight);
			layoutParams.setMargins(8, 8, 8, 8);
			button.setLayoutParams(layoutParams);
			button.setOnClickListener(new View.OnClickListener() {

				@TargetApi(Build.VERSION_CODES.CUPCAKE)
				@Override
				public void onClick(View v) {
					// The captured mapping[0] is the language code from this button's own entry.
					Locale locale = new Locale(mapping[0]);
					Configuration config = new Configuration();
					config.locale = locale;
					getBaseContext().getResources().updateConfiguration(config,
							getBaseContext().getResources().getDisplayMetrics());
					Intent i = LanguageChooserActivity.this.getBaseContext().getPackageManager()
							.getLaunchIntentForPackage(LanguageChooserActivity.this.getBaseContext().getPackageName());
					// CLEAR_TOP removes any activities above an existing copy of the launch
					// activity, so the user lands on it with the new locale applied.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					FilesManagerImpl filesManager = new FilesManagerImpl(LanguageChooserActivity.this.getBaseContext());
					// The code is persisted so that later calls to loadLanguage can apply it
					// again.
					filesManager.saveSetting("language", mapping[0]);
					startActivity(i);
				}
			});

			languageButtonsPlaceholder.addView(button);
		}

	}

	private void initialize(Bundle savedInstanceState, int layout) {
		GeneralUtils.loadLanguage(this.getBaseContext());
		super.onCreate(savedInstanceState);
		this.setContentView(layout);

	}
}
