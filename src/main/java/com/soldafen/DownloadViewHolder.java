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
	TextView titleText;
	TextView sizeText;
	LinearLayout progressContainer;
	TextView progressText;
	TextView speedText;
	TextView timeText;
	LinearLayout actionContainer;
	TextView percentText;
	TextView statusText;
	ProgressBar progressBar;

	DownloadViewHolder(BoxListAdapter adapter) {
		this.adapter = adapter;
	}
}
