/*
 * Downloads a fixed list of soundtrack MP3 files into a folder on external storage through the
 * system DownloadManager, showing a progress dialog until they finish. The constructor does all
 * the work: it registers a receiver for download-complete broadcasts, enqueues one request per
 * track, and records each returned id in downloadIds. The receiver removes an id once its download
 * has succeeded or failed, and dismisses the dialog and unregisters itself when no ids remain.
 * Nothing happens if external storage is not mounted.
 */
package com.fenrivo.omega;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadSoundtrack {
	/**
	 * Ids of enqueued downloads that are still pending; the receiver uses it to ignore completion
	 * broadcasts for downloads this object did not start.
	 */
	private final Set<Long> downloadIds = new HashSet<Long>();
	public static final String DOWNLOAD_URL = "http://downloads.example/ft_soundtrack/";
	/**
	 * Base names of the tracks; each becomes both the remote file name and the local file name
	 * with ".mp3" appended.
	 */
	List<String> soundtrack = Arrays.asList("soundtrack_descent", "soundtrack_pandorum", "soundtrack_whispers",
			"soundtrack_moth", "soundtrack_ume", "soundtrack_wave_function");
	private ProgressDialog loadingDialog;

	@SuppressLint("NewApi")
	public DownloadSoundtrack(final Context context) {

		String state = Environment.getExternalStorageState();
		if (Integer.valueOf(Build.VERSION.SDK) <= Build.VERSION_CODES.CUPCAKE || !Environment.MEDIA_MOUNTED.equals(state)) {
			return;
		}
			
		final DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

		BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					// A missing extra yields 0, which is never in the set, so the broadcast is
					// ignored.
					long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

					if (downloadIds.contains(downloadID)) {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(downloadID);
						Cursor c = dm.query(query);
						if (c.moveToFirst()) {
							int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
							int status = c.getInt(columnIndex);
							// Only terminal states remove the id, so a failed track still counts
							// as finished and cannot keep the dialog open forever.
							if (DownloadManager.STATUS_SUCCESSFUL == status || DownloadManager.STATUS_FAILED == status) {
								downloadIds.remove(downloadID);
								if (loadingDialog != null && downloadIds.isEmpty()) {
									loadingDialog.dismiss();
									context.unregisterReceiver(this);
								}
							}
						}
						c.close();
					}
				}
			}
		};

		IntentFilter downloadCompleteIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

		// The receiver is registered before any request is enqueued, so no completion broadcast
		// for these downloads can arrive unobserved.
		context.registerReceiver(receiver, downloadCompleteIntentFilter);

		File extDir = Environment.getExternalStorageDirectory();
		File soundtrackdir = new File(extDir.getAbsolutePath() + "/gamesoundtrack/");
		if (!soundtrackdir.exists()) {
			soundtrackdir.mkdir();
		}
		// The dialog is created before the loop that enqueues requests, so loadingDialog is
		// already set when the receiver checks it.
		loadingDialog = ProgressDialog.show(context, "",  context.getString(R.string.loading_wait), true);
		loadingDialog.show();
		for (int i = 0; i < soundtrack.size(); i++) {
			String fileName = soundtrack.get(i);
			File musicFile = new File(extDir.getAbsolutePath() + "/gamesoundtrack/" + fileName + ".mp3");
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DOWNLOAD_URL + fileName + ".mp3"));
			// The destination is given as a file URI inside the gamesoundtrack folder, for example
			// ".../gamesoundtrack/soundtrack_moth.mp3".
			Uri uri = Uri.parse("file://" + musicFile.getAbsolutePath());
			request.setDestinationUri(uri);
			downloadIds.add(dm.enqueue(request));
		}

	}
}
