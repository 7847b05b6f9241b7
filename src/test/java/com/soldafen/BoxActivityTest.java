/*
 * Robolectric tests for BoxActivity against a local HTTP stub. Each test starts a BoxServer on a
 * free port and passes its URL as an intent extra. It then polls the main looper until the
 * background load shows a list adapter or the failure text. Helpers lay out the ListView to read
 * rows, and write marker files in the Document folder to set up installed-app state.
 */
package com.soldafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import jp.brinetor.cf2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoxActivityTest {
	/**
	 * Joined to a package name to name its marker file; the tests write and read epoch
	 * milliseconds in it.
	 */
	static final String SIGN = "2E5369676ymaywgE"; // marker file suffix, as the loader writes it
	HttpServer server;
	String dir;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which start reads back.
		server = adservice.BoxServer.start(0, "stubs/adservice/box-data.txt");
		// The same folder StartupInitializer creates.
		dir = RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/Document/";
		new File(dir).mkdirs();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	BoxActivity start(boolean update) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoxActivity.class)
				.putExtra("serverUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/")
				.putExtra("isUpdate", update);
		return Robolectric.buildActivity(BoxActivity.class, intent).setup().get();
	}

	/**
	 * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper so posted results
	 * land; the final assert fails if the condition never held.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	static View row(BoxActivity a, int i) {
		ListView list = a.adapter.listView;
		// Rows exist only after measure and layout; 1600 px leaves room for every stub row, so
		// child i is row i.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list.getChildAt(i);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static BoxItem item(BoxActivity a, int i) {
		return (BoxItem) a.allItems.get(i);
	}

	static void write(String path, long value) throws Exception {
		FileWriter out = new FileWriter(path);
		out.write(String.valueOf(value));
		out.close();
	}

	@Test
	public void listFromServerThenCache_iconsAndDownload() throws Exception {
		final BoxActivity a = start(false);
		waitFor(() -> a.adapter != null);
		// The stub data file lists three items.
		assertEquals(3, a.allItems.size());
		final BoxItem first = item(a, 0);
		assertEquals("Sample One", text(row(a, 0), R.id.rfo_show_box_title));
		assertEquals("Sample Three", text(row(a, 2), R.id.rfo_show_box_title));

		// Icons wait while the list scrolls and load at rest for the rows near the screen.
		waitFor(() -> first.bitmap != null);
		ListView list = a.adapter.listView;
		// Cleared so the test can see whether scrolling reloads it.
		first.bitmap = null;
		a.adapter.scrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		a.adapter.notifyDataSetChanged();
		row(a, 0);
		// Gives a load time to happen if scrolling failed to hold it back.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(first.bitmap);
		a.adapter.scrollListener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> first.bitmap != null);
		ImageView icon = (ImageView) row(a, 0).findViewById(R.id.rfo_show_box_item_imageview);
		assertSame(first.bitmap, ((BitmapDrawable) icon.getDrawable()).getBitmap());
		// The real icon is shown, not the placeholder.
		assertNotSame(a.defaultIcon, first.bitmap);

		// The button downloads the link: the broadcasts move the row's progress bar, then the
		// install is offered.
		row(a, 0).findViewById(R.id.rfo_show_box_item_button).performClick();
		// The install intent appears only after the download completes.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		View row = row(a, 0);
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.rfo_show_box_progressBar)).getProgress());
		assertEquals("100%", text(row, R.id.rfo_show_box_percentage));
		assertEquals(View.VISIBLE, row.findViewById(R.id.rfo_show_box_linearLayout1).getVisibility());
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// A finished download also writes the package's marker file.
		assertTrue(new File(dir + "org.sample.one" + SIGN).isFile());

		// Same config version, server gone: the second start shows the list from the cache.
		server.stop(0);
		final BoxActivity b = start(false);
		waitFor(() -> b.adapter != null);
		assertEquals("Sample Three", item(b, 2).title);
	}

	@Test
	public void updateListShowsItsOwnList() throws Exception {
		final BoxActivity a = start(true);
		waitFor(() -> a.adapter != null);
		assertEquals(1, a.allItems.size());
		View row = row(a, 0);
		assertEquals("Sample Update", text(row, R.id.rfo_show_box_title1));
		assertEquals(View.GONE, row.findViewById(R.id.rfo_show_box_item_point).getVisibility());
	}

	void install(String name) throws Exception {
		// Fakes an installed package with a launcher activity, so the activity can find it and
		// open it.
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(name, name + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void installedAppsWithMarkerFirst_signInDueAfterADay() throws Exception {
		// Marker times: org.sample.two is 25 h old, past a day, and org.sample.three is 1 h old.
		long now = System.currentTimeMillis(), hour = 3600000L;
		install("org.sample.two");
		install("org.sample.three");
		write(dir + "org.sample.two" + SIGN, now - 25 * hour);
		write(dir + "org.sample.three" + SIGN, now - hour);
		final BoxActivity a = start(false);
		waitFor(() -> a.adapter != null);
		// Installed apps with markers come first, then the uninstalled org.sample.one.
		assertEquals("org.sample.two", item(a, 0).packageName);
		assertEquals("org.sample.three", item(a, 1).packageName);
		assertEquals("org.sample.one", item(a, 2).packageName);
		// Due: the sign-in label; not due: the open label and the hours left.
		assertEquals("E7ADBEE5ymaywg88B0", item(a, 0).buttonText);
		assertEquals("E68993E5BCymaywg80", item(a, 1).buttonText);
		// 24 h minus the 1 h already gone leaves 23.
		assertTrue(item(a, 1).shortMemo.startsWith("23"));

		// The button opens the app; the due sign-in restarts the marker, the other stays.
		row(a, 0).findViewById(R.id.rfo_show_box_item_button).performClick();
		assertEquals("org.sample.two", shadowOf(a).getNextStartedActivity().getPackage());
		// The due sign-in rewrites the marker with the current time.
		assertTrue(Long.parseLong(a.helper.readFileText(dir + "org.sample.two" + SIGN)) >= now);
		row(a, 1).findViewById(R.id.rfo_show_box_item_button).performClick();
		// The open that is not due leaves the marker untouched.
		assertEquals(now - hour, Long.parseLong(a.helper.readFileText(dir + "org.sample.three" + SIGN)));
	}

	static boolean showsFailure(BoxActivity a) {
		View shown = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		// On failure the content root is a plain TextView, not the list.
		return shown instanceof TextView && !(shown instanceof ListView);
	}

	@Test
	public void failedLoadShowsFailure() throws Exception {
		// Server down: nothing fetched, the content check fails.
		server.stop(0);
		final BoxActivity a = start(false);
		waitFor(() -> showsFailure(a));
		assertTrue(a.allItems.isEmpty());
		// Content without the title key fails the loader's check.
		File data = File.createTempFile("box", ".txt");
		new FileWriter(data).append("2 [{\"x\":1}]\n").close();
		server = adservice.BoxServer.start(0, data.getPath());
		final BoxActivity b = start(false);
		waitFor(() -> showsFailure(b));
		// Content that passes the check but is no array fails and is not kept, so the next load
		// fetches again.
		server.stop(0);
		new FileWriter(data).append("2 {\"746ymaywg9746C65\":[1]}\n").close();
		server = adservice.BoxServer.start(0, data.getPath());
		final BoxActivity c = start(false);
		waitFor(() -> showsFailure(c));
		server.stop(0);
		// The good data again; the bad response was not kept, so this load succeeds.
		server = adservice.BoxServer.start(0, "stubs/adservice/box-data.txt");
		final BoxActivity d = start(false);
		waitFor(() -> d.adapter != null);
		// A config that is no JSON fails before any request, and says so.
		new FileWriter(dir + "2F436C69656E742ymaywgE6374").append("oops").close();
		final BoxActivity e = start(false);
		waitFor(() -> showsFailure(e));
	}
}
