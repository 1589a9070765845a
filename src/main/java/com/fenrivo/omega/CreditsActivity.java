/*
 * Shows the credits screen, applying the custom font to each label and filling in the version
 * label with the package's version name. The layout is set again on every onStart, so the fonts
 * and version text are reapplied each time the activity becomes visible.
 */
package com.fenrivo.omega;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GeneralUtils;

public class CreditsActivity extends FTActivity {

	protected void onStart() {
		super.onStart();
        // The saved language is loaded before the layout is inflated so that the label strings
        // come from the chosen locale.
        GeneralUtils.loadLanguage(this.getBaseContext());
		this.setContentView(R.layout.credits);

		Typeface font = FontChooser.getCustomFont(this);
		TextView text = (TextView) this.findViewById(R.id.versionLabel);
		text.setTypeface(font);
		
		TextView textView = (TextView) findViewById(R.id.credits_developed_byLabel);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.authorLabel);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.graphic_byLabel);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.graphic_authorLabel);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.music_byLabel);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.credits_music_link);
		textView.setTypeface(font);
		
		textView = (TextView) findViewById(R.id.versionLabel);
		textView.setTypeface(font);

		TextView musicLink = (TextView) findViewById(R.id.credits_music_link);
		// Lets the link text in the music credit respond to taps.
		musicLink.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView versionLabel = (TextView) findViewById(R.id.versionLabel);
		
		PackageManager manager = getPackageManager();

		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			// Produces the version string prefix followed by versionName, for example the prefix
			// plus "1.4"; if the package lookup fails, the label keeps its layout text.
			versionLabel.setText(this.getString(R.string.version) + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

}
