/*
 * Connects the app to the platform backup service so that the "settings.dat" file is saved and
 * restored under the key "user_preferences". Backup and restore both run while holding the lock
 * object that FilesManagerImpl exposes. As a result they never overlap with any other code that
 * holds that same lock, such as code writing the settings file.
 */
package com.fenrivo.omega;

import android.annotation.SuppressLint;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.os.ParcelFileDescriptor;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.game.util.L;

import java.io.IOException;

@SuppressLint("NewApi")
public class GameBackupAgent extends BackupAgentHelper {

	@Override
	public void onCreate() {
		FileBackupHelper fileBackupHelper = new FileBackupHelper(this, "settings.dat");
		addHelper("user_preferences", fileBackupHelper);
	}

	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState)
			throws IOException {
		L.d(this, "on backup");
		// Holding the shared lock during backup means the file is not read while other code
		// holding that lock is changing it.
		synchronized (FilesManagerImpl.lock) {
			super.onBackup(oldState, data, newState);
		}
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
		L.d(this, "on restore backup");
		// Restore overwrites the settings file, so it also runs under the lock.
		synchronized (FilesManagerImpl.lock) {
			super.onRestore(data, appVersionCode, newState);
		}
	}

}
