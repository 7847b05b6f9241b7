/*
 * Holds the frame period that GameView's loop sleeps toward; InitFrame sets it from a rate, so 60
 * gives 16 ms.
 */
package jp.brinetor.cf2;

public class GameTimer {
	private static GameTimer m_Instance = new GameTimer();
	public static GameTimer GetInstance() { return m_Instance; }

	// Read by the frame loop in GameView; 20 fps (50 ms) is the slow KO freeze.
	volatile long m_lMillisecPerFrame = 1000 / 60;

	void InitFrame(long lFps) { m_lMillisecPerFrame = 1000 / lFps; }
}
