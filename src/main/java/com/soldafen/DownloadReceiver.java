/*
 * Looks up the broadcast's package in the adapter, writes the progress into that row and redraws
 * the list. On the done action it also opens the saved file in the system's package installer
 * view.
 */
package com.soldafen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * Turns the download broadcasts ("ird.mlc.fgp" progress, "kju.otx.adt" done) into the row's
 * progress bar and status, and offers the finished file for install.
 */
final class DownloadReceiver extends BroadcastReceiver {
	final BoxListAdapter adapter;

	DownloadReceiver(BoxListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts for packages that are not in the list are ignored.
		BoxItem item = adapter.findItem(intent.getStringExtra("packageName"));
		if (item == null)
			return;
		item.progress = intent.getIntExtra("progress", 0);
		item.status = item.progress + "%";
		// Switches the row from its info block to its download block.
		item.infoVisibility = View.GONE;
		item.downloadVisibility = View.VISIBLE;
		adapter.notifyDataSetChanged();
		// The done broadcast carries 100, so the row shows 100% before the installer opens.
		if ("kju.otx.adt".equals(intent.getAction())) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(new File(intent.getStringExtra("path"))),
					"application/vnd.android.package-archive");
			adapter.activity.startActivity(install);
		}
	}
}
