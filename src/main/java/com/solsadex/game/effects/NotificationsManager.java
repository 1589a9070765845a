package com.solsadex.game.effects;

/**
 * Localised strings by key, notifications and confirmation dialogs.
 */
public interface NotificationsManager {

	void showNotification(String key, int timeMillis);

	boolean showDialog(String key);

	String getDialogText();

	String getString(String key);
}
