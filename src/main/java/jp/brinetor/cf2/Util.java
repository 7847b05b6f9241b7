/*
 * Reads and writes single string values in a named SharedPreferences file; iMode goes straight to
 * getSharedPreferences.
 */
package jp.brinetor.cf2;

import android.content.Context;

public class Util {
	// A string setting in the preferences file szFile; "" when unset.
	static String GetValue(Context context, String szFile, int iMode, String szKey) {
		return context.getSharedPreferences(szFile, iMode).getString(szKey, "");
	}

	// Written at once (commit), since the exit dialog ends the process right after saving.
	static void SetValue(Context context, String szFile, int iMode, String szKey, String szValue) {
		context.getSharedPreferences(szFile, iMode).edit().putString(szKey, szValue).commit();
	}
}
