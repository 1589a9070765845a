package com.fenrivo.omega;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.GeneralUtils;
import com.solsadex.game.util.IOUtil;
import com.solsadex.game.util.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Shares the game's link (android_share_url of config.properties) through Android's share chooser
 * and remembers it in FB_SHARED, which LoginActivity thanks the player for.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GeneralUtils.loadLanguage(getBaseContext());
		super.onCreate(savedInstanceState);

		FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
		String link = "";
		InputStream in = fileManager.openAssetsInputStream("config.properties");
		try {
			if (in != null) {
				Properties config = new Properties();
				config.load(new InputStreamReader(in, "UTF-8"));
				link = config.getProperty("android_share_url", "");
			}
		} catch (IOException e) {
			L.error(this, "cannot read config.properties", e);
		} finally {
			IOUtil.closeQuietly(in);
		}

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " " + link);
		startActivity(Intent.createChooser(share, getString(R.string.share_title)));

		fileManager.saveSetting("FB_SHARED", "yes");
		fileManager.release();
		finish();
	}
}
