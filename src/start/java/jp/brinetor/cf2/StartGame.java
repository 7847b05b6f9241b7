/*
 * Drives the game under Robolectric from a script. start restores saved storage, turns System.exit
 * into an Exit exception, then replays each tap-file line after its wait. pass drains the main
 * looper while real time passes, touch builds multi-pointer MotionEvents from the tracked
 * pointers, and shot renders the window. However the run ends, storage is copied back to
 * <shots>/device.
 */
package jp.brinetor.cf2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the phone's part for the game. Robolectric hosts CrashFighter2Activity through
 * its real lifecycle on an 800x600 landscape screen while the game's own thread runs; the lines of
 * the tap file (-Dtaps) are replayed as a person would touch, and each shot line writes a PNG of
 * the screen into -Dshots. The app's storage is kept in <shots>/device between starts, as a
 * phone keeps it. Not a test: surefire runs it only when named with -Dtest=StartGame.
 *
 * Tap file lines, each "<wait ms> <command>" ('#' starts a comment):
 *   W X Y              tap at X,Y (game coordinates, 400x300)
 *   W hold X Y MS      press at X,Y for MS milliseconds
 *   W down P X Y       pointer P (0 or 1) goes down; W move P X Y moves it; W up P lifts it
 *   W back             the Back key
 *   W dialog positive  a button of the dialog on screen (positive or negative)
 *   W result canceled  answers the screen the game last started for a result (ok or canceled)
 *   W shot NAME        writes NAME.png
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
	/**
	 * Thrown from checkExit so System.exit unwinds into start's catch instead of ending the JVM;
	 * checkExit can throw it because it extends SecurityException.
	 */
	static class Exit extends SecurityException {
	}

	ActivityController<CrashFighter2Activity> controller;
	CrashFighter2Activity activity;
	PrintWriter log;
	/**
	 * Pointer id to last game coordinates for each pointer down; the TreeMap's sorted ids keep
	 * pointer indexes stable between events.
	 */
	Map<Integer, float[]> pointers = new TreeMap<>();
	/**
	 * Time of the gesture's first pointer down, shared by every event in it.
	 */
	long downTime;

	@Test
	public void start() throws Exception {
		File shots = new File(System.getProperty("shots", "shots"));
		File device = new File(shots, "device");
		shots.mkdirs();
		// The app's data directory, parent of the files dir, holding Document and the preferences.
		Path data = new File(RuntimeEnvironment.getApplication().getFilesDir().getParent()).toPath();
		// Restored before the activity is built, so startup sees the previous run's state; the
		// first run has nothing to copy.
		copy(device.toPath(), data);
		// Autoflush keeps the log complete if the run fails.
		log = new PrintWriter(new FileOutputStream(new File(shots, "log.txt")), true);
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit();
			}
		});
		// The phone's media decoder: the select music plays for a second and loops.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://jp.brinetor.cf2/" + R.raw.select),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		try {
			controller = Robolectric.buildActivity(CrashFighter2Activity.class).setup();
			activity = controller.get();
			List<String> lines = Files.readAllLines(new File(System.getProperty("taps")).toPath());
			for (String line : lines) {
				// Strips comments and splits on whitespace; a blank or comment-only line leaves an
				// empty first word.
				String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
				if (w[0].isEmpty()) {
					continue;
				}
				// Each wait comes before its command, so W counts from the previous line.
				pass(Long.parseLong(w[0]));
				log.println(line.trim());
				play(w, shots);
				// Stops once the activity finishes, such as when onStart closes it.
				if (activity.isFinishing()) {
					log.println("the activity finished");
					break;
				}
			}
			// Lets the last posted work settle before teardown.
			pass(100);
			controller.pause().stop().destroy();
		} catch (Exit e) {
			log.println("the app exited");
			controller.pause().stop().destroy();
		} finally {
			// Runs even on failure: exits work normally again and the storage is saved.
			System.setSecurityManager(null);
			copy(data, device.toPath());
			log.close();
		}
	}

	void play(String[] w, File shots) throws Exception {
		switch (w[1]) {
		case "hold":
			// hold uses pointer 0, like a plain tap.
			touch(0, MotionEvent.ACTION_DOWN, f(w[2]), f(w[3]));
			pass(Long.parseLong(w[4]));
			// An up ignores its coordinates; touch sends the pointer's last stored position.
			touch(0, MotionEvent.ACTION_UP, 0, 0);
			break;
		case "down":
			touch(Integer.parseInt(w[2]), MotionEvent.ACTION_DOWN, f(w[3]), f(w[4]));
			break;
		case "move":
			touch(Integer.parseInt(w[2]), MotionEvent.ACTION_MOVE, f(w[3]), f(w[4]));
			break;
		case "up":
			touch(Integer.parseInt(w[2]), MotionEvent.ACTION_UP, 0, 0);
			break;
		case "back":
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			break;
		case "dialog":
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Does nothing when no dialog is showing.
			if (dialog != null && dialog.isShowing()) {
				dialog.getButton(w[2].equals("positive") ? DialogInterface.BUTTON_POSITIVE
						: DialogInterface.BUTTON_NEGATIVE).performClick();
			}
			break;
		case "result":
			Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
			log.println("  answers " + asked.getAction());
			shadowOf(activity).receiveResult(asked, w[2].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			break;
		case "shot":
			shot(new File(shots, w[2] + ".png"));
			break;
		default:
			touch(0, MotionEvent.ACTION_DOWN, f(w[1]), f(w[2]));
			// Anything else is "X Y", a 60 ms tap with pointer 0.
			pass(60);
			touch(0, MotionEvent.ACTION_UP, 0, 0);
		}
	}

	static float f(String s) {
		return Float.parseFloat(s);
	}

	/** Lets the game's thread run for ms while the main looper handles what it posts. */
	void pass(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// Runs at least once, so even a wait of 0 drains the looper.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		} while (System.currentTimeMillis() < end);
	}

	/** Delivers pointer p's event in screen pixels, with every pointer that is down. */
	void touch(int p, int action, float x, float y) {
		View view = activity.findViewById(R.id.game_view);
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			// The first pointer down starts a new gesture and its downTime.
			if (pointers.isEmpty()) {
				downTime = now;
			}
			pointers.put(p, new float[] {x, y});
		} else if (action == MotionEvent.ACTION_MOVE) {
			pointers.put(p, new float[] {x, y});
		}
		int n = pointers.size();
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		int i = 0;
		int index = 0;
		for (Map.Entry<Integer, float[]> e : pointers.entrySet()) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = e.getKey();
			coords[i] = new MotionEvent.PointerCoords();
			// Scales game coordinates to view pixels: on an 800x600 view, 200,150 becomes 400,300.
			coords[i].x = e.getValue()[0] * view.getWidth() / 400f;
			coords[i].y = e.getValue()[1] * view.getHeight() / 300f;
			if (e.getKey() == p) {
				index = i;
			}
			i++;
		}
		// With several pointers, down and up become POINTER_DOWN/UP with the pointer index in bits
		// 8 and up, e.g. POINTER_DOWN | 0x100 for index 1.
		if (action != MotionEvent.ACTION_MOVE && n > 1) {
			action = (action == MotionEvent.ACTION_DOWN ? MotionEvent.ACTION_POINTER_DOWN
					: MotionEvent.ACTION_POINTER_UP) | (index << 8);
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		// The pointer is removed after dispatch, so its up event still lists it.
		if ((action & 0xff) == MotionEvent.ACTION_UP || (action & 0xff) == MotionEvent.ACTION_POINTER_UP) {
			pointers.remove(p);
		}
	}

	void shot(File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Dialog and toast text go to the log, next to the PNG.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			log.println("  dialog: " + shadowOf(dialog).getMessage());
		}
		if (ShadowToast.getLatestToast() != null) {
			log.println("  last toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	static void copy(Path from, Path to) throws Exception {
		if (!Files.isDirectory(from)) {
			return;
		}
		// Files.walk yields a directory before its contents, so the target folders exist before
		// files are copied in; existing files are overwritten.
		try (Stream<Path> walk = Files.walk(from)) {
			for (Path p : (Iterable<Path>) walk::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
