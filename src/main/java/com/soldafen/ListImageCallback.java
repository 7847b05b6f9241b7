/*
 * Delivers asynchronously loaded icons to whichever row currently shows a given position. Both
 * methods find the icon through the activity's adapter's ListView by the Integer tag that getView
 * sets, and do nothing when no view carries that tag. showImage also stores the bitmap in the item
 * at that position, so the next bind can reuse it.
 */
package com.soldafen;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * 列表图片加载回调
 * 用于异步加载列表项图标时的UI更新
 */
final class ListImageCallback implements ImageCallback {
    final BoxListAdapter adapter;

    ListImageCallback(BoxListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void showPlaceholder(Integer position) {
        // findViewWithTag compares tags with equals, so it matches only an icon whose tag is this
        // position; it gives null once that row has scrolled away or been recycled.
        View itemView = adapter.activity.adapter.listView.findViewWithTag(position);
        if (itemView != null) {
            ImageView iconView = itemView.findViewById(
                    ResourceLookup.getViewId(adapter.activity.context, "rfo_show_box_item_imageview"));
            iconView.setImageBitmap(adapter.activity.defaultIcon);
        }
    }

    @Override
    public final void showImage(Integer position, Bitmap bitmap) {
        View itemView = adapter.activity.adapter.listView.findViewWithTag(position);
        if (itemView != null) {
            ImageView iconView = itemView.findViewById(
                    ResourceLookup.getViewId(adapter.activity.context, "rfo_show_box_item_imageview"));
            iconView.setImageBitmap(bitmap);
            // The bitmap is kept only when the row was found. Otherwise the item keeps a null
            // bitmap, and the next getView for that position loads it again.
            BoxItem item = (BoxItem) adapter.activity.adapter.items.get(position);
            item.bitmap = bitmap;
        }
    }
}
