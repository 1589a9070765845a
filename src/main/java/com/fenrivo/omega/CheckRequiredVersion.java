/*
 * Decides whether the installed app meets the minimum version code stored in local settings, and
 * shows a store-link update dialog when it does not. valid reads the "min_version" setting through
 * FilesManagerImpl and compares it with the package's versionCode. If no minimum has been stored
 * yet, it starts a RemoteConfiguration instead and reports false. The nested UpdateAlertDialog
 * builds the message shown when the installed version is too old.
 */
package com.fenrivo.omega;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.android.engine.RemoteConfiguration;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.GeneralUtils2;

public class CheckRequiredVersion {

	/**
	 * Returns true only when a stored minimum exists and the current version code reaches it; for
	 * example, versionCode 12 against a minimum of 10 passes, while versionCode 9 opens the update
	 * dialog and returns false.
	 */
	public static boolean valid(Activity activity) {
		boolean result = false;
		try {
			FilesManagerImpl fileManager = new FilesManagerImpl(activity.getBaseContext());
			int minVersion = Integer.valueOf(fileManager.readSetting("min_version", "-1"));
			// The settings reader is released before any dialog or network work starts, so it is
			// not held across those steps.
			fileManager.release();
			// The default "-1" means no minimum has been saved yet, so the user is told there is
			// no connection and a remote configuration is requested.
			if (minVersion == -1) {
				Toast.makeText(activity.getApplicationContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
				new RemoteConfiguration(activity);
			} else {
				PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				int currentVersion = pInfo.versionCode;
				if (currentVersion >= minVersion) {
					result = true;
				} else {
					UpdateAlertDialog.create(activity).show();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static class UpdateAlertDialog {

		@SuppressWarnings("deprecation")
		public static AlertDialog create(Context context) {
			TextView message = new TextView(context);
			String msg = context.getText(R.string.update_required).toString();
			String marketLink1 = context.getText(R.string.market_link1).toString();
			// The string resource holds the literal token PACKAGE, which is replaced by this app's
			// package name to form the store link.
			marketLink1 = marketLink1.replace("PACKAGE", context.getPackageName());
			String market;
			// Picks the store text: only the first link when the Play app is installed and was the
			// installer, both links when Play is present but was not the installer, and only the
			// second link when Play is absent.
			if (GeneralUtils2.isGooglePlayInstalled(context) && GeneralUtils2.isInstalledFromGooglePlay(context)) {
				market = marketLink1;
			} else if (GeneralUtils2.isGooglePlayInstalled(context)) {
				market = marketLink1 + "\n" + context.getText(R.string.market_link2).toString();
			} else {
				market = context.getText(R.string.market_link2).toString();
			}
			SpannableString s = new SpannableString(msg + "\n" + market); 
			// Web URLs in the combined text become spans, and the LinkMovementMethod on the next
			// lines makes those spans clickable inside the dialog.
			Linkify.addLinks(s, Linkify.WEB_URLS);
			message.setText(s);
			message.setMovementMethod(LinkMovementMethod.getInstance());

			return new AlertDialog.Builder(context)
					.setTitle(R.string.update_required_title)
					.setCancelable(true)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(R.string.update_dismiss, null)
					.setView(message)
					.create();
		}
	}

}
