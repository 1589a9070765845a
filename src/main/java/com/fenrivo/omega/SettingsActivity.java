/*
 * Builds the settings screen in onStart, binding each widget to one saved setting through
 * FilesManagerImpl: check boxes store "true" or "false", volume bars store a fraction from 0.0 to
 * 1.0, and the icon size bar stores a size. Each widget is first set from the stored value or its
 * EngineStatics default, and every change is written back at once, so there is no separate save
 * step. The language and change password buttons only open other activities. All of this runs in
 * onStart, so the layout, labels and listeners are rebuilt each time the screen comes back into
 * view.
 */
package com.fenrivo.omega;

import android.content.Intent;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrivo.mmo.EngineStatics;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.GeneralUtils;
import com.solsadex.game.UIHelper;
import com.solsadex.game.util.V2d;

/**
 * Settings screen: the game's options, saved under EngineStatics' keys, and the change password and
 * language buttons.
 */
public class SettingsActivity extends FTActivity {

	/**
	 * Icon size range and step: the bar has (300 - 32) / 2 = 134 positions, and position p means
	 * 32 + 2p, so 0 is 32 and 134 is 300.
	 */
	private static final int ICON_SIZE_MIN = 32;
	private static final int ICON_SIZE_MAX = 300;
	private static final int ICON_SIZE_STEP = 2;

	/**
	 * Custom font applied to each label, check box and button set up here.
	 */
	private Typeface font;
	/**
	 * Reads and writes the settings; the listeners below keep using it after onStart has returned.
	 */
	private FilesManagerImpl filesManager;

	@Override
	protected void onStart() {
		super.onStart();
		// The language is loaded before setContentView, so the inflated layout's strings use it.
		GeneralUtils.loadLanguage(getBaseContext());
		setContentView(R.layout.settings);
		font = FontChooser.getCustomFont(this);
		filesManager = new FilesManagerImpl(getBaseContext());

		// Defaults are strings too, because createCheckBox parses them the same way as a stored
		// value.
		createCheckBox(R.id.tap_to_move, EngineStatics.PREFERENCE_TAP_TO_MOVE, EngineStatics.DEFAULT_TAP_TO_MOVE);
		createCheckBox(R.id.show_fps, EngineStatics.PREFERENCE_SHOW_FPS, EngineStatics.DEFAULT_SHOW_FPS);
		createCheckBox(R.id.show_hp_over_hero, EngineStatics.PREFERENCE_SHOW_HP_OVER_HERO,
				EngineStatics.DEFAULT_SHOW_HP_OVER_HERO);
		createCheckBox(R.id.small_chat_font, EngineStatics.PREFERENCE_SMALL_CHAT_FONT,
				EngineStatics.DEFAULT_SMALL_CHAT_FONT);
		createCheckBox(R.id.vibrate, EngineStatics.PREFERENCE_VIBRATE, EngineStatics.DEFAULT_VIBRATE);
		createCheckBox(R.id.joystick, EngineStatics.PREFERENCE_JOYSTICK, EngineStatics.DEFAULT_JOYSTICK);

		// The label id and its string id are passed so that each bar's listener can redraw its own
		// label.
		createVolumeBar(R.id.music_volume, R.id.music_volume_label, R.string.settings_music,
				EngineStatics.PREFERENCE_MUSIC_VOLUME, EngineStatics.DEFAULT_MUSIC_VOLUME);
		createVolumeBar(R.id.sound_volume, R.id.sound_volume_label, R.string.settings_sounds,
				EngineStatics.PREFERENCE_SOUNDS_VOLUME, EngineStatics.DEFAULT_SOUNDS_VOLUME);

		// icon size is saved as "x.y", as V2d.fromString reads it; unset, the game computes it from
		// the screen
		final TextView iconSizeLabel = (TextView) findViewById(R.id.icon_size_label);
		iconSizeLabel.setTypeface(font);
		// An empty string marks a size that was never set, so the size falls back to one computed
		// from the display.
		String iconSize = filesManager.readSetting(EngineStatics.PREFERENCE_ICON_SIZE, "");
		V2d iconSizeSetting;
		if (iconSize.equals("")) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			iconSizeSetting = UIHelper.calculateIconSize(new V2d(metrics.widthPixels, metrics.heightPixels));
		} else {
			iconSizeSetting = V2d.fromString(iconSize);
		}
		// Only the x component drives the label and the bar position.
		iconSizeLabel.setText(getString(R.string.icon_size) + " " + iconSizeSetting.getX());
		SeekBar iconSizeBar = (SeekBar) findViewById(R.id.icon_size);
		iconSizeBar.setMax((ICON_SIZE_MAX - ICON_SIZE_MIN) / ICON_SIZE_STEP);
		// Turns the size back into a bar position: a size of 64 gives (64 - 32) / 2 = 16, and an
		// odd size rounds down by integer division, so 65 also gives 16.
		iconSizeBar.setProgress((iconSizeSetting.getX() - ICON_SIZE_MIN) / ICON_SIZE_STEP);
		// The listener is attached after setProgress, so showing the stored value does not save it
		// again.
		iconSizeBar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Position 16 becomes 32 + 16 * 2 = 64.
				V2d size = new V2d(ICON_SIZE_MIN + progress * ICON_SIZE_STEP);
				filesManager.saveSetting(EngineStatics.PREFERENCE_ICON_SIZE, size.getX() + "." + size.getY());
				iconSizeLabel.setText(getString(R.string.icon_size) + " " + size.getX());
			}
		});

		// Opens the password change screen on top of this one; nothing here waits for a result.
		Button changePasswordButton = (Button) findViewById(R.id.change_password);
		changePasswordButton.setTypeface(font);
		changePasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, PasswordChangeActivity.class));
			}
		});

		Button languageButton = (Button) findViewById(R.id.language);
		languageButton.setTypeface(font);
		// The stored language code is looked up in supported_languages, whose entries are
		// "code;display name". The button shows the display name of the matching entry, and when
		// no entry matches it keeps the text from the layout.
		String language = filesManager.readSetting(EngineStatics.PREFERENCE_LANGUAGE, "");
		for (String supported : getResources().getStringArray(R.array.supported_languages)) {
			String[] mapping = supported.split(";");
			if (mapping[0].equals(language)) {
				languageButton.setText(getString(R.string.language) + ": " + mapping[1]);
			}
		}
		languageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, LanguageChooserActivity.class));
			}
		});
	}

	// check box of a "true"/"false" setting
	private void createCheckBox(int id, final String setting, String defaultValue) {
		CheckBox checkBox = (CheckBox) findViewById(id);
		checkBox.setTypeface(font);
		// Boolean.parseBoolean is true only for "true", in any letter case, so any other stored
		// text shows as unchecked.
		checkBox.setChecked(Boolean.parseBoolean(filesManager.readSetting(setting, defaultValue)));
		// The listener is attached after setChecked, so filling in the stored value does not write
		// it back; only later toggles are saved.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				filesManager.saveSetting(setting, Boolean.toString(isChecked));
			}
		});
	}

	// seek bar of a volume setting from "0.0" to "1.0"
	private void createVolumeBar(int id, int labelId, final int labelText, final String setting,
			String defaultValue) {
		final TextView label = (TextView) findViewById(labelId);
		label.setTypeface(font);
		// Turns the stored fraction into a whole percentage: "0.35" gives 35, and 0.333 rounds to
		// 33. Stored text that is not a number makes parseFloat throw.
		int volume = Math.round(Float.parseFloat(filesManager.readSetting(setting, defaultValue)) * 100);
		label.setText(getString(labelText) + ": " + volume + "%");
		SeekBar seekBar = (SeekBar) findViewById(id);
		// One step per percent, so progress maps straight to the label and back to the stored
		// fraction.
		seekBar.setMax(100);
		seekBar.setProgress(volume);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 35 is stored as "0.35", the form EffectsManagerImpl parses with
				// Float.parseFloat in its constructor.
				filesManager.saveSetting(setting, Float.toString(progress / 100f));
				label.setText(getString(labelText) + ": " + progress + "%");
			}
		});
	}

	/**
	 * Empty start and stop tracking callbacks, so each bar above only has to supply
	 * onProgressChanged.
	 */
	private abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
