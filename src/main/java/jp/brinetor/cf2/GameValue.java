/*
 * Holds shared paint helpers, the random source and the touch state for two pointers. Touch events
 * set the m_bNew* flags on the UI thread. NextFrame, under the same lock, moves those flags into
 * m_bDown/m_bUp for one frame and clears them, so a press that arrives mid-frame waits for the
 * next frame instead of being lost or seen twice. TakeButtonDown/Up consume a flag that falls in a
 * box, so only the first check in a frame gets it.
 */
package jp.brinetor.cf2;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import java.util.Random;

public class GameValue {
	private static GameValue m_Instance = new GameValue();
	public static GameValue GetInstance() { return m_Instance; }

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * SRC_IN keeps a bitmap's alpha but replaces its colour, giving a dark-gray or a white
	 * silhouette.
	 */
	ColorFilter DarkGrayFilter = new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
	ColorFilter WhiteFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

	Random m_Random = new Random();

	// Per pointer (0, 1). Touches arrive on the UI thread; the game thread reads them.
	float m_fMouseX[] = new float[2];
	float m_fMouseY[] = new float[2];
	boolean m_bHeld[] = new boolean[2];
	// Presses and releases that came in since the current frame began...
	boolean m_bNewDown[] = new boolean[2];
	boolean m_bNewUp[] = new boolean[2];
	// ...and those the current frame sees; a frame that does not take them lets them expire.
	boolean m_bDown[] = new boolean[2];
	boolean m_bUp[] = new boolean[2];

	void SetMouseX(int p, float x) { m_fMouseX[p] = x; }
	void SetMouseY(int p, float y) { m_fMouseY[p] = y; }

	// Called on every move too: only a pointer that was not held makes a new press.
	synchronized void SetMouseButtonDown(int p, boolean b) {
		// Move events with b true on a pointer that is already held change nothing; only a change
		// from false to true sets a press.
		if (b && !m_bHeld[p]) {
			m_bNewDown[p] = true;
		}
		m_bHeld[p] = b;
	}

	synchronized void SetMouseButtonUp(int p, boolean b) { m_bNewUp[p] = b; }

	// The frame loop calls this before each GameProc.
	synchronized void NextFrame() {
		for (int p = 0; p < 2; ++p) {
			m_bDown[p] = m_bNewDown[p];
			m_bUp[p] = m_bNewUp[p];
			m_bNewDown[p] = false;
			m_bNewUp[p] = false;
		}
	}

	synchronized boolean IsHeld(int p) { return m_bHeld[p]; }

	/**
	 * Tests the pointer's last position as a zero-size rectangle against the box; it reads that
	 * position whether or not the pointer is held.
	 */
	boolean InBox(int p, int x1, int y1, int x2, int y2) {
		return Define.GetInstance().HITCHECK(m_fMouseX[p], m_fMouseY[p], m_fMouseX[p], m_fMouseY[p], x1, y1, x2, y2);
	}

	synchronized boolean TakeButtonDown(int p, int x1, int y1, int x2, int y2) {
		if (m_bDown[p] && InBox(p, x1, y1, x2, y2)) {
			m_bDown[p] = false;
			return true;
		}
		return false;
	}

	synchronized boolean TakeButtonUp(int p, int x1, int y1, int x2, int y2) {
		if (m_bUp[p] && InBox(p, x1, y1, x2, y2)) {
			m_bUp[p] = false;
			return true;
		}
		return false;
	}

	/**
	 * Uniform in 0..n-1; n must be positive.
	 */
	int GetRandom(int n) { return m_Random.nextInt(n); }
	/**
	 * nextDouble is below 1, so p of 0 is never true and p of 1 is always true.
	 */
	boolean GetProbabilty(double p) { return m_Random.nextDouble() < p; }
}
