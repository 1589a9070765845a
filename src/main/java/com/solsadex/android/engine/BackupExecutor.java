package com.solsadex.android.engine;

import android.app.backup.BackupManager;
import android.content.Context;

/**
 * Asks Android's backup service to back up the settings (see GameBackupAgent).
 */
public class BackupExecutor {

	public BackupExecutor(Context context) {
		new BackupManager(context).dataChanged();
	}
}
