package com.solsadex.android.engine.io;

import android.content.Context;

import com.fenrivo.mmo.EngineStatics;
import com.solsadex.game.util.FilesManager;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Files of the app: assets, files in the app's files dir, and the settings, kept as key=value lines
 * in settings.dat there (the file GameBackupAgent backs up). Every settings read and write goes to
 * the file under the static lock, so instances and the backup agent always see the same values.
 */
public class FilesManagerImpl implements FilesManager {

	public static final Object lock = new Object();

	private Context context;

	public FilesManagerImpl(Context context) {
		this.context = context;
	}

	@Override
	public void init(String gameStorageDir) {
		// the files stay in the app's files dir
	}

	@Override
	public InputStream openInputStream(String file) {
		try {
			return new FileInputStream(new File(context.getFilesDir(), file));
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	@Override
	public InputStream openAssetsInputStream(String file) {
		try {
			return context.getAssets().open(file);
		} catch (IOException e) {
			L.d(this, "no asset " + file);
			return null;
		}
	}

	@Override
	public OutputStream openOutputStream(String file) {
		try {
			return context.openFileOutput(file, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			L.error(this, "cannot write " + file, e);
			return null;
		}
	}

	@Override
	public String[] dirList(String dir) {
		try {
			return context.getAssets().list(dir);
		} catch (IOException e) {
			return new String[0];
		}
	}

	@Override
	public String readSetting(String setting, String defaultValue) {
		synchronized (lock) {
			return loadSettings().getProperty(setting, defaultValue);
		}
	}

	@Override
	public void saveSetting(String setting, String value) {
		synchronized (lock) {
			Properties settings = loadSettings();
			settings.setProperty(setting, value);
			OutputStream out = openOutputStream(EngineStatics.SETTINGS_FILE);
			if (out != null) {
				try {
					settings.store(out, null);
				} catch (IOException e) {
					L.error(this, "cannot save settings", e);
				} finally {
					IOUtil.closeQuietly(out);
				}
			}
		}
	}

	@Override
	public Object getLock() {
		return lock;
	}

	/**
	 * Nothing is held open between calls.
	 */
	public void release() {
	}

	private Properties loadSettings() {
		Properties settings = new Properties();
		InputStream in = openInputStream(EngineStatics.SETTINGS_FILE);
		if (in != null) {
			try {
				settings.load(in);
			} catch (IOException e) {
				L.error(this, "cannot read settings", e);
			} finally {
				IOUtil.closeQuietly(in);
			}
		}
		return settings;
	}
}
