package com.soldafen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The promotion list. Started by its intent (extra "isUpdate" for the update list); BoxListLoader
 * fills the lists in the background and reports through the handler: 0 built, 1 failed.
 */
public class BoxActivity extends Activity {
	Context context = this;
	Handler handler;
	AppHelper helper = new AppHelper();
	String dataDir;
	String markerDir;
	String installedFilePath;
	String installedPackages = "";
	String imageCacheDir;
	String serverUrl;
	boolean isUpdate;
	String requestTag;
	String unit = "";
	Bitmap defaultIcon;
	List boxItems = new ArrayList();
	List priorityItems = new ArrayList();
	List allItems = new ArrayList();
	BoxListAdapter adapter;
	DownloadReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Document folder (the game start makes it too) holds the config, caches and markers.
		dataDir = getFilesDir().getParent() + "/Document/";
		// mkdirs also makes any missing parent folders and does no harm when the folder exists, so
		// every path below can be written.
		new File(dataDir).mkdirs();
		// Markers share the data folder; markerPath adds the package name and a suffix to this
		// path.
		markerDir = dataDir;
		installedFilePath = dataDir + "installed";
		imageCacheDir = dataDir + "icons";
		// The server address is a setting; the intent may name another one.
		serverUrl = getIntent().getStringExtra("serverUrl");
		// Without the extra, the address is a string resource looked up by name, so the app must
		// define box_server_url.
		if (serverUrl == null)
			serverUrl = getString(getResources().getIdentifier("box_server_url", "string", getPackageName()));
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		unit = "pts";
		defaultIcon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		defaultIcon.eraseColor(Color.GRAY);

		// The shipped client config goes in place, hex as toHex writes it, when it is missing.
		String configPath = dataDir + helper.decodeHex("2F436C69656E742ymaywgE6374");
		// Only a missing file is written, so a config already on disk is never replaced by the
		// bundled asset. A failed read leaves no file, and the next start tries again.
		if (!new File(configPath).isFile()) {
			try {
				String config = new String(AppHelper.readBytes(getAssets().open("box_client.json")), "UTF-8");
				helper.writeTextFile(configPath, AppHelper.toHex(config));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		final ListView listView = new ListView(this);
		setContentView(listView);
		// The handler is bound to the main looper, so the loader thread's messages run where views
		// may be changed.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// The adapter is made only once the loader reports success, and it shows
					// allItems.
					adapter = new BoxListAdapter(BoxActivity.this, allItems, listView);
					listView.setAdapter(adapter);
				} else {
					TextView failed = new TextView(BoxActivity.this);
					failed.setText("The list could not be loaded.");
					setContentView(failed);
				}
			}
		};
		// Loading runs on its own thread, which keeps network work off the main thread.
		new Thread(new BoxListLoader(this)).start();
	}

	@Override
	protected void onDestroy() {
		// receiver stays null unless something has registered it; a registered one is removed
		// here, before the activity goes away.
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}
}
