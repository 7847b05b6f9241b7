/*
 * Loads every raw sound resource into one SoundPool keyed by resource name, and plays sounds by
 * name while g_iSOUNDFLAG is 1. All methods lock the instance, so Load, Release and PlaySound from
 * different threads do not interleave on the pool.
 */
package jp.brinetor.cf2;

import android.content.Context;
import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.HashMap;

public class SoundManager {
	private static SoundManager m_Instance = new SoundManager();
	public static SoundManager getInstance() { return m_Instance; }

	int g_iSOUNDFLAG = 1;

	SoundPool m_Pool;
	// Sound pool id per raw resource name.
	HashMap<String, Integer> m_Sounds = new HashMap<String, Integer>();

	// Loads every R.raw sound into the pool (Initialize, at start).
	synchronized void Load() {
		// Clears any earlier pool first, so a second Load does not leave two pools.
		Release();
		Context context = Define.GetInstance().m_Context;
		m_Pool = new SoundPool.Builder().setMaxStreams(8).build();
		// Uses reflection over R.raw's public fields: each field name, such as fight, becomes a
		// key, and its int value is the resource id loaded.
		for (Field field : R.raw.class.getFields()) {
			try {
				m_Sounds.put(field.getName(), m_Pool.load(context, field.getInt(null), 1));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	// Plays R.raw.<szName> when sound is on.
	synchronized void PlaySound(String szName) {
		if (g_iSOUNDFLAG == 1 && m_Pool != null) {
			// A name not in the map gives null, which fails unboxing with NullPointerException.
			// The arguments are: volume 1 on both sides, priority 0, no loop, normal rate.
			m_Pool.play(m_Sounds.get(szName), 1, 1, 0, 0, 1);
		}
	}

	synchronized void Release() {
		if (m_Pool != null) {
			m_Pool.release();
			m_Pool = null;
		}
		m_Sounds.clear();
	}
}
