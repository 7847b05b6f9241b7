/*
 * Handles a row's button. When the package is missing, the item's link downloads on a new thread
 * into the data folder. Progress broadcasts go to this app only, and DownloadReceiver turns them
 * into row updates. When the package is installed, the sign-in marker is renewed if a day has
 * passed, and the package is launched. The marker file holds a time in milliseconds, written when
 * a download finishes and again when a sign-in is taken.
 */
package com.soldafen;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * A row's button: a not-installed item downloads its link, an installed one opens, taking its
 * sign-in when that is due.
 */
final class ItemButtonClickListener implements View.OnClickListener {
	final BoxListAdapter adapter;
	final BoxItem item;

	ItemButtonClickListener(BoxListAdapter adapter, BoxItem item, int position) {
		this.adapter = adapter;
		this.item = item;
	}

	@Override
	public void onClick(View view) {
		BoxActivity activity = adapter.activity;
		// getVersionCode gives -1 only for a package that is not installed. The download then runs
		// on a new thread to keep network work off the main thread.
		if (activity.helper.getVersionCode(activity.context, item.packageName) == -1) {
			new Thread(new Runnable() {
				public void run() {
					download();
				}
			}).start();
			return;
		}
		// The sign-in is due a day after the marker's time (as the loader counts); taking it
		// starts the next day.
		String marker = markerPath();
		String now = String.valueOf(System.currentTimeMillis());
		// A missing marker means no sign-in is pending. For a marker 25 hours old, daysBetween
		// gives 1, so the marker is reset to now before the launch.
		if (new File(marker).isFile() && activity.helper.daysBetween(now, activity.helper.readFileText(marker)) >= 1)
			activity.helper.writeTextFile(marker, now);
		activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(item.packageName));
	}

	String markerPath() {
		// The same path is used here and by download, so both read and write one marker per
		// package in markerDir.
		return adapter.activity.markerDir + item.packageName + adapter.activity.helper.decodeHex("2E5369676ymaywgE");
	}

	// Downloads the item's link into dataDir, broadcasting each new percent, then the end. The
	// finished download starts the item's marker, so once installed it shows first with a sign-in.
	void download() {
		BoxActivity activity = adapter.activity;
		File file = new File(activity.dataDir + item.packageName + ".apk");
		try {
			URLConnection connection = new URL(item.downloadUrl).openConnection();
			// The total size is used for the percent below; done is a long, so done * 100 does not
			// overflow for large files.
			long length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			long done = 0;
			int percent = -1;
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				done += n;
				// Broadcasts only when the whole percent changes. For 200,000 bytes, the first
				// 4,096-byte chunk gives 409,600 / 200,000 = 2 and the second gives 4.
				if (done * 100 / length != percent) {
					percent = (int) (done * 100 / length);
					send("ird.mlc.fgp", percent, file);
				}
			}
			in.close();
			out.close();
			// The marker and the end broadcast come only after the whole file is copied, so a
			// broken download produces neither.
			activity.helper.writeTextFile(markerPath(), String.valueOf(System.currentTimeMillis()));
			send("kju.otx.adt", 100, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void send(String action, int percent, File file) {
		// setPackage keeps the broadcast inside this app, where DownloadReceiver hears it.
		Intent intent = new Intent(action).setPackage(adapter.activity.getPackageName());
		intent.putExtra("packageName", item.packageName).putExtra("progress", percent);
		adapter.activity.sendBroadcast(intent.putExtra("path", file.getPath()));
	}
}
