/*
 * Robolectric tests of the menu screens that chain them the way a user would: each click's started
 * intent goes to open, which checks the target class and builds that activity. Most tests then
 * read what the screen saved through a FilesManagerImpl on the application context, or check its
 * latest toast or dialog. Each test gets new fields, while settings written in one test are only
 * cleared by whatever reset Robolectric performs between tests.
 */
package com.fenrivo.omega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrivo.mmo.EngineStatics;
import com.solsadex.android.engine.TowerGameActivity;
import com.solsadex.android.engine.io.FilesManagerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The menu screens, each started from the intent its caller makes, from the launcher's MainMenuActivity on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The assertions read the settings the screens save, through this same application context.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final FilesManagerImpl settings = new FilesManagerImpl(context);

	@Test
	public void mainMenuButtonsOpenTheScreensAndTheHelpLink() {
		MainMenuActivity menu = mainMenu();
		open(LoginActivity.class, click(menu, R.id.login_button));
		open(RegisterActivity.class, click(menu, R.id.register_button));
		open(CreditsActivity.class, click(menu, R.id.button_credits));
		open(SettingsActivity.class, click(menu, R.id.button_settings));
		// The help button opens a web page rather than an activity, so its intent is checked
		// directly instead of through open.
		Intent help = click(menu, R.id.button_help);
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(context.getString(R.string.help_url), help.getDataString());
	}

	@Test
	public void loginStartsTheGameOnlyWithBothFields() {
		// what the remote configuration (of config.properties' stand-in server) and the install referrer leave
		settings.saveSetting("server_address", "localhost:47811:47813");
		// With min_version already saved as 1, the version check passes without fetching the
		// remote configuration.
		settings.saveSetting("min_version", "1");
		// commit writes synchronously, so the referrer is stored before the login screen opens.
		referrals().edit().putString("referrer", "friend").commit();
		LoginActivity login = open(LoginActivity.class, click(mainMenu(), R.id.login_button));
		((TextView) login.findViewById(R.id.username)).setText("hero ");
		((TextView) login.findViewById(R.id.password)).setText("");
		// With username "hero " and an empty password, the click starts nothing (null) and
		// save_slot stays empty.
		assertNull(click(login, R.id.button_new));
		assertEquals("", settings.readSetting("save_slot", ""));

		((TextView) login.findViewById(R.id.password)).setText("secret");
		assertEquals(TowerGameActivity.class.getName(), click(login, R.id.button_new).getComponent().getClassName());
		// The trailing space of "hero " is trimmed before the login is saved.
		assertEquals("hero", settings.readSetting("save_slot", ""));
		assertEquals("secret", settings.readSetting("levelhero", ""));
		// The server address is also stored under AVAILABLE_MAPS, and the referrer moves into
		// player_recommendation and is cleared from the referral preferences.
		assertEquals("localhost:47811:47813", settings.readSetting("AVAILABLE_MAPS", ""));
		assertEquals("friend", settings.readSetting("player_recommendation", ""));
		assertEquals("0", settings.readSetting("SHOW_ADS", ""));
		assertEquals("en", settings.readSetting("language", ""));
		assertEquals("", referrals().getString("referrer", ""));
	}

	@Test
	public void loginShowsAndClearsTheSavedErrorMessage() {
		String message = context.getString(R.string.notification_bad_password);
		settings.saveSetting("error_message", message);
		open(LoginActivity.class, click(mainMenu(), R.id.login_button));
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		// The default "x" separates a message cleared to "" from a setting that is absent.
		assertEquals("", settings.readSetting("error_message", "x"));
		// a wrong password also offers password recovery
		AlertDialog recovery = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.wrong_login_password), shadowOf(recovery).getTitle().toString());
	}

	@Test
	public void registerRefusesNonMatchingPasswordsAndABadEmail() {
		settings.saveSetting("min_version", "1");
		RegisterActivity register = open(RegisterActivity.class, click(mainMenu(), R.id.register_button));
		((TextView) register.findViewById(R.id.username)).setText("hero");
		((TextView) register.findViewById(R.id.password)).setText("secret");
		((TextView) register.findViewById(R.id.password_confirm)).setText("secreT");
		((TextView) register.findViewById(R.id.recovery_email)).setText("hero@example.org");
		// The confirmation differs from the password only in letter case, so the match is
		// case-sensitive.
		register.findViewById(R.id.button_register).performClick();
		assertEquals(context.getString(R.string.passwords_dont_match), ShadowToast.getTextOfLatestToast());

		((TextView) register.findViewById(R.id.password_confirm)).setText("secret");
		((TextView) register.findViewById(R.id.recovery_email)).setText("hero@");
		register.findViewById(R.id.button_register).performClick();
		assertEquals(context.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordOpensFromItsIntentAndRefusesNonMatchingPasswords() {
		settings.saveSetting("save_slot", "hero");
		ForgotPasswordActivity screen = open(ForgotPasswordActivity.class,
				new Intent(context, ForgotPasswordActivity.class));
		// The label ends with the login taken from save_slot.
		assertEquals(true, ((TextView) screen.findViewById(R.id.username_label)).getText().toString().endsWith(" hero"));
		((TextView) screen.findViewById(R.id.password)).setText("new");
		((TextView) screen.findViewById(R.id.password_confirm)).setText("New");
		// "new" against "New" is refused, as on the register screen.
		screen.findViewById(R.id.change_password).performClick();
		assertEquals(context.getString(R.string.passwords_dont_match), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void creditsShowTheVersion() {
		CreditsActivity credits = open(CreditsActivity.class, click(mainMenu(), R.id.button_credits));
		assertEquals("Version 1.0", ((TextView) credits.findViewById(R.id.versionLabel)).getText().toString());
	}

	@Test
	public void settingsSaveOptionsAndOpenThePasswordAndLanguageScreens() {
		SettingsActivity screen = open(SettingsActivity.class, click(mainMenu(), R.id.button_settings));
		// A single click is expected to store "false".
		screen.findViewById(R.id.tap_to_move).performClick();
		assertEquals("false", settings.readSetting(EngineStatics.PREFERENCE_TAP_TO_MOVE, ""));
		((SeekBar) screen.findViewById(R.id.music_volume)).setProgress(50);
		// Progress 50 is saved as the text "0.5".
		assertEquals("0.5", settings.readSetting(EngineStatics.PREFERENCE_MUSIC_VOLUME, ""));
		((SeekBar) screen.findViewById(R.id.icon_size)).setProgress(16);
		// Progress 16 is saved in V2d's "x.y" text form with equal width and height.
		assertEquals("64.64", settings.readSetting(EngineStatics.PREFERENCE_ICON_SIZE, ""));

		open(PasswordChangeActivity.class, click(screen, R.id.change_password));
		open(LanguageChooserActivity.class, click(screen, R.id.language));
	}

	@Test
	public void languageChoiceSavesTheLanguageAndRestartsTheApp() {
		SettingsActivity screen = open(SettingsActivity.class, click(mainMenu(), R.id.button_settings));
		LanguageChooserActivity chooser = open(LanguageChooserActivity.class, click(screen, R.id.language));
		LinearLayout buttons = (LinearLayout) chooser.findViewById(R.id.language_buttons_placeholder);
		// The index relies on the order in which the chooser adds its language buttons.
		TextView polish = (TextView) buttons.getChildAt(4);
		assertEquals("Polski", polish.getText().toString());
		polish.performClick();
		Intent restart = shadowOf(chooser).getNextStartedActivity();
		assertEquals("pl", settings.readSetting(EngineStatics.PREFERENCE_LANGUAGE, ""));
		assertEquals(MainMenuActivity.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void installReferrerSavesThePlayer() {
		// The player value is URL-decoded, "Sir%20Hero" becoming "Sir Hero", and the utm_source
		// entry is not stored.
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=ad&player=Sir%20Hero");
		context.sendBroadcast(referrer);
		// The receiver runs on the main looper, so the looper is idled before the stored value is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Sir Hero", referrals().getString("referrer", ""));
	}

	@Test
	public void soundtrackDownloadClosesItsDialogWhenTheLastTrackFails() {
		// External storage is reported as mounted before the soundtrack download starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new DownloadSoundtrack(activity);
		Dialog loading = ShadowDialog.getLatestDialog();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		// Request ids are taken to run from 0 to the request count minus 1; every request but the
		// last is marked successful, and each gets its own completion broadcast.
		for (long id = 0; id < downloads.getRequestCount(); id++) {
			boolean last = id == downloads.getRequestCount() - 1;
			shadowOf(downloads.getRequest(id)).setStatus(last ? DownloadManager.STATUS_FAILED : DownloadManager.STATUS_SUCCESSFUL);
			context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		// Idling runs the work the broadcasts posted before the dialog's state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
	}

	private SharedPreferences referrals() {
		// The tests expect the app to keep the referrer under exactly this preference name.
		return context.getSharedPreferences("refferal", Context.MODE_PRIVATE);
	}

	private MainMenuActivity mainMenu() {
		// The launch intent makes open also assert that the launcher activity is MainMenuActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return open(MainMenuActivity.class, launch);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// A click that started nothing passes a null intent, so this line throws
		// NullPointerException instead of failing the assertion.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Returns null when the click started no activity, which
		// loginStartsTheGameOnlyWithBothFields relies on.
		return shadowOf(activity).getNextStartedActivity();
	}
}
