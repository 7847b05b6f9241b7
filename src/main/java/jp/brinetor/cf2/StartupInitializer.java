/*
 * Creates the Document folder beside the app's files directory, along with any missing parents;
 * mkdirs does nothing when the folder already exists.
 */
package jp.brinetor.cf2;

import android.app.Activity;

import java.io.File;

public class StartupInitializer {
	// onStart closes the activity unless the Document folder beside the files dir exists;
	// only the app can make it there.
	static void initialize(Activity activity) {
		new File(activity.getFilesDir().getParent() + "/Document").mkdirs();
	}
}
