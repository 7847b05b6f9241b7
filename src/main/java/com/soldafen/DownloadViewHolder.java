/*
 * Holds the views of one list row for the adapter, including the info block and the download block
 * whose visibility BoxItem's fields set.
 */
package com.soldafen;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class DownloadViewHolder {
	final BoxListAdapter adapter;
	ImageView icon;
	Button actionButton;
	TextView pointText;
	TextView titleText;
	LinearLayout infoContainer;
	TextView sizeText;
	TextView versionText;
	TextView memoText;
	LinearLayout downloadContainer;
	TextView downloadTitleText;
	TextView statusText;
	ProgressBar progressBar;

	DownloadViewHolder(BoxListAdapter adapter) {
		this.adapter = adapter;
	}
}
