/*
 * Holds one row of the promotion list: the item's server fields, the texts and visibilities the
 * row shows, its loaded icon, and the progress and status that DownloadReceiver updates.
 */
package com.soldafen;

import android.graphics.Bitmap;

final class BoxItem {
	String iconUrl = "";
	String title = "";
	String size = "";
	String version = "";
	String shortMemo = "";
	int point;
	String packageName = "";
	String downloadUrl = "";
	int typeValue;
	int styleValue;
	int modeValue;
	int levelValue;
	String extraText = "";
	String firstExtra = "";
	String secondExtra = "";
	int infoVisibility;
	int downloadVisibility;
	int pointVisibility;
	String buttonText = "";
	Bitmap bitmap;
	int progress;
	String status = "";
	int index;
}
