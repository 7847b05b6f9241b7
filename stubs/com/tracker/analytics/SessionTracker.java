package com.tracker.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside analytics library: it only records the sessions in memory (start and
 * end time per context class, and how many were started) and sends nothing anywhere.
 */
public class SessionTracker {
	static final Map<String, long[]> m_Sessions = new HashMap<String, long[]>();
	static int m_iSessionCount;

	public static synchronized void onResume(Context context) {
		m_Sessions.put(context.getClass().getName(), new long[] { System.currentTimeMillis(), 0 });
		m_iSessionCount++;
	}

	public static synchronized void onPause(Context context) {
		long[] session = m_Sessions.get(context.getClass().getName());
		if (session != null)
			session[1] = System.currentTimeMillis();
	}
}
