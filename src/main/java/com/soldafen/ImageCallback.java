/*
 * Receives, on the main thread, the result of an icon load for one list position.
 */
package com.soldafen;

import android.graphics.Bitmap;

interface ImageCallback {
	void showPlaceholder(Integer position);

	void showImage(Integer position, Bitmap bitmap);
}
