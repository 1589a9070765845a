package com.fenrivo.omega;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.GeneralUtils;
import com.solsadex.game.ClientGS;

/**
 * Shares the game's link (android_share_url of config.properties: ClientGS.SHARE_URL) through
 * Android's share chooser and remembers it in FB_SHARED, which LoginActivity thanks the player for.
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GeneralUtils.loadLanguage(getBaseContext());
		super.onCreate(savedInstanceState);

		FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
		ClientGS.init(fileManager, "Android");

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " " + ClientGS.SHARE_URL);
		startActivity(Intent.createChooser(share, getString(R.string.share_title)));

		fileManager.saveSetting("FB_SHARED", "yes");
		fileManager.release();
		finish();
	}
}
