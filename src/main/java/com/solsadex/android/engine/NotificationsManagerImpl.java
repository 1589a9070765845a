package com.solsadex.android.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import com.solsadex.game.effects.NotificationsManager;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Strings by key from the app's R.string, found by field name; a key without a string is shown as
 * it is. Notifications are toasts (time 0 short, 1 long) and dialogs alerts, on the UI thread.
 */
public class NotificationsManagerImpl implements NotificationsManager {

	private Activity activity;
	private HashMap<String, Integer> ids = new HashMap<String, Integer>();
	private String dialogText = "";

	public NotificationsManagerImpl(Activity activity, FieldsInterface fields) {
		this.activity = activity;
		for (Field field : fields.getFields()) {
			try {
				ids.put(field.getName(), field.getInt(null));
			} catch (IllegalAccessException e) {
			}
		}
	}

	@Override
	public void showNotification(String key, final int timeMillis) {
		final String text = getString(key);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, text, timeMillis).show();
			}
		});
	}

	@Override
	public boolean showDialog(String key) {
		dialogText = getString(key);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setMessage(dialogText).setPositiveButton(android.R.string.ok, null).show();
			}
		});
		return true;
	}

	@Override
	public String getDialogText() {
		return dialogText;
	}

	@Override
	public String getString(String key) {
		Integer id = ids.get(key);
		return id == null ? key : activity.getString(id);
	}
}
