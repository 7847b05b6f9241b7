/*
 * Stops image loading while the list is touched or flinging, and when scrolling stops it queues
 * preloads around the visible rows before resuming.
 */
package com.soldafen;

import android.widget.AbsListView;

/**
 * 列表滚动监听
 * 滚动时控制图片预加载的暂停和恢复
 */
final class ScrollListener implements AbsListView.OnScrollListener {
    final BoxListAdapter adapter;

    ScrollListener(BoxListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Left empty; only changes in scroll state affect loading.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // 惯性滑动时暂停图片加载
                adapter.imageLoader.pause();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 停止滚动后，预加载可见区域前后10项的图片
                int startIndex = adapter.activity.adapter.listView.getFirstVisiblePosition() - 10;
                int endIndex = adapter.activity.adapter.listView.getLastVisiblePosition();
                if (endIndex >= adapter.getCount()) {
                    endIndex = adapter.getCount() - 1;
                }
                adapter.imageLoader.preloadRange(startIndex, endIndex + 10);
                // Resumes only after the preload range has been queued.
                adapter.imageLoader.resume();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                // 触摸滚动时暂停图片加载
                adapter.imageLoader.pause();
                break;
        }
    }
}
