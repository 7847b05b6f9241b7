/*
 * Looks up layout and view ids by name in the app's own package; getIdentifier returns 0 when no
 * resource has that name.
 */
package com.soldafen;

import android.content.Context;

final class ResourceLookup {
	static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	static int getViewId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
