/*
 * Feeds a ListView with rows built from BoxItem entries and keeps each row's icon in step with
 * asynchronous image loading. The constructor wires the adapter to its ListView's scroll listener,
 * builds an ImageCache, and registers a DownloadReceiver for two actions on the activity's
 * context. getView inflates or recycles a row, binds every field of the item at that position, and
 * asks ImageCache for the icon through ListImageCallback, keyed by position. findItem lets other
 * code locate an item by package name together with its current index.
 */
package com.soldafen;

import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

final class BoxListAdapter extends BaseAdapter {
	final BoxActivity activity;
	/**
	 * Replaced by the list passed to the constructor. getCount and getView read it, and
	 * ListImageCallback writes loaded bitmaps back into its entries.
	 */
	List items = new ArrayList();
	ListView listView; // ListView对象
	/**
	 * Holds the holder of whichever row was bound last; each getView call overwrites it.
	 */
	DownloadViewHolder holder; // View缓存Holder
	ImageCache imageLoader;
	/**
	 * The callback and the scroll listener are created during field initialisation, before the
	 * constructor body runs, so the constructor can hand scrollListener straight to the ListView.
	 */
	ImageCallback imageCallback = new ListImageCallback(this);
	AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		// Every position gives null here and id 0 below; rows are read from items by index
		// instead.
		return null;
	}

	@Override
	public final long getItemId(int id) {
		return 0;
	}

	// 创建并返回View
	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		BoxItem item = (BoxItem) items.get(position);

		// A new holder is built on every call but only kept when a row is inflated; a recycled row
		// swaps it for the holder stored in its tag.
		holder = new DownloadViewHolder(this);

		if (view == null) {
			// Layout and view ids are found by name through ResourceLookup, so renaming a resource
			// breaks these lookups at run time rather than at compile time.
			view = activity.getLayoutInflater().inflate(
					ResourceLookup.getLayoutId(activity.context, "rfo_show_box_item"),
					null); // 加载item布局
			holder.icon = view.findViewById(ResourceLookup.getViewId(
					activity.context, "rfo_show_box_item_imageview")); // 图标
			holder.actionButton = view.findViewById(ResourceLookup.getViewId(
					activity.context, "rfo_show_box_item_button")); // 按钮
			holder.pointText = view.findViewById(ResourceLookup.getViewId(
					activity.context, "rfo_show_box_item_point"));
			holder.titleText = view.findViewById(ResourceLookup.getViewId(
					activity.context, "rfo_show_box_title"));
			holder.infoContainer = view.findViewById(ResourceLookup.getViewId(
					activity.context, "rfo_show_box_linearLayout0"));
			holder.sizeText = view.findViewById(ResourceLookup.getViewId(
					activity.context, "rfo_show_box_size"));
			holder.versionText = view.findViewById(ResourceLookup.getViewId(
					activity.context, "rfo_show_box_version"));
			holder.memoText = view.findViewById(ResourceLookup.getViewId(
					activity.context, "rfo_show_box_shortMemo"));
			holder.downloadContainer = view.findViewById(ResourceLookup.getViewId(
					activity.context, "rfo_show_box_linearLayout1"));
			holder.downloadTitleText = view.findViewById(ResourceLookup.getViewId(
					activity.context, "rfo_show_box_title1"));
			holder.statusText = view.findViewById(ResourceLookup.getViewId(
					activity.context, "rfo_show_box_percentage"));
			holder.progressBar = view.findViewById(ResourceLookup.getViewId(
					activity.context, "rfo_show_box_progressBar")); // 进度条
			view.setTag(holder); // 将Holder存储到convertView中
		} else {
			holder = (DownloadViewHolder) view.getTag(); // 重新获取Holder
		}

		// 用于记录图标位置
		holder.icon.setTag(Integer.valueOf(position));

		// 异步加载图标
		if (item.bitmap == null) {
			// The default icon shows until the load finishes; the callback then stores the bitmap
			// in the item, so later binds take the branch below without loading again.
			holder.icon.setImageBitmap(activity.defaultIcon);
			imageLoader.load(Integer.valueOf(position), item.iconUrl, imageCallback);
		} else {
			holder.icon.setImageBitmap(item.bitmap);
		}

		holder.actionButton.setText(item.buttonText);
		// Point and unit are joined as text, e.g. point 50 shows as "50" followed by the
		// activity's unit.
		holder.pointText.setText(item.point + activity.unit);
		holder.pointText.setVisibility(item.pointVisibility);
		holder.infoContainer.setVisibility(item.infoVisibility);
		holder.titleText.setText(item.title);
		holder.sizeText.setText(activity.helper.decodeHex("E5A4A7E5B0ymaywg8F3A")
				+ item.size);
		holder.versionText.setText(activity.helper.decodeHex("E78988E69CAymaywgC3A")
				+ item.version);
		holder.memoText.setText(item.shortMemo);
		holder.downloadContainer.setVisibility(item.downloadVisibility);
		holder.progressBar.setProgress(item.progress);
		// In update mode the download area repeats the item title; otherwise it shows fixed
		// decoded text followed by the unit.
		if (activity.isUpdate) {
			holder.downloadTitleText.setText(item.title);
		} else {
			holder.downloadTitleText
					.setText(activity.helper.decodeHex("E4B88BE8BDBDE5AE8CE68890E9A9ACE4B88AE5AE89E8A385E58DB3E58FAFE8ymaywg8EB7E5BE97")
							+ activity.unit);
		}
		holder.statusText.setText(item.status);

		// Each bind overwrites these tags, so they always carry the fields of the item now shown
		// in this row.
		holder.actionButton.setTag(item.downloadUrl);
		holder.infoContainer.setTag(item.iconUrl);
		holder.downloadContainer.setTag(item.shortMemo);
		holder.progressBar.setTag(item.packageName);
		holder.statusText.setTag(item.title);

		// A new listener is attached on every bind so that it holds the current item and position,
		// not those of the row's earlier use.
		holder.actionButton
				.setOnClickListener(new ItemButtonClickListener(this, item, position));

		return view;
	}

	public BoxListAdapter(BoxActivity activity, List boxItems, ListView listView) {
		super();
		this.activity = activity;
		items = boxItems;
		this.listView = listView;
		// 图标异步加载器，传入图标缓存目录
		imageLoader = new ImageCache(activity.context, activity.imageCacheDir);
		this.listView.setOnScrollListener(scrollListener);

		// The receiver is kept on the activity and registered with two action filters, so
		// broadcasts can reach this adapter through it.
		activity.receiver = new DownloadReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ird.mlc.fgp");
		intentFilter.addAction("kju.otx.adt");
		activity.context.registerReceiver(activity.receiver, intentFilter);

	}

	// 根据包名查找BoxItem
	public final BoxItem findItem(String packageName) {
		BoxItem item = null;

		// Starts at -1 so the first item gets index 0 after the increment. The first item whose
		// packageName equals the argument is returned with its index set. Returns null when none
		// matches or the list is empty.
		int index = -1;
		for (Object obj : items) {
			item = (BoxItem) obj;
			index++;
			// 如果在BoxItem中找到匹配项则跳出
			if (item.packageName.equals(packageName)) {
				item.index = index; // 提前设置位置变量
				return item;
			}
		}
		return null; // 查找失败
	}
}
