/*
 * A singleton for the end screen. InitEnding resets the fade and the start time and switches
 * GameMain to the ending state. Each frame, ProcEnding raises the alpha and checks for leaving,
 * and DrawEnding draws on black with that alpha.
 */
package jp.brinetor.cf2;

import android.graphics.Color;

/**
 * Shown after the last match of a run (STATE_ENDING). Returns to the title after ENDING_TIME, or
 * on a tap once it has faded in.
 */
public class Ending {
	private static Ending m_Instance = new Ending();
	public static Ending GetInstance() { return m_Instance; }

	static final long ENDING_TIME = 10000;

	int m_iAlpha;
	long m_lTime;

	void InitEnding() {
		m_iAlpha = 0;
		// The timeout counts from this call.
		m_lTime = System.currentTimeMillis();
		GameMain.GetInstance().SetGameState(GameMain.STATE_ENDING);
	}

	void ProcEnding() {
		// Rises 5 per frame and is capped at 255, so the fade-in takes 51 frames.
		m_iAlpha += 5;
		if (m_iAlpha > 255) {
			m_iAlpha = 255;
		}

		// A tap anywhere on the 400x300 screen counts only after the fade completes; the timeout
		// applies whether or not the fade is done.
		if ((m_iAlpha >= 255 && KeyCommand.GetInstance().mouse_button(0, 0, 400, 300) == true)
				|| System.currentTimeMillis() - m_lTime >= ENDING_TIME) {
			GameMain.GetInstance().InitDemo();
			GameMain.GetInstance().InitTitle();
		}
	}

	void DrawEnding() {
		// Clears the whole frame first, so no earlier drawing shows through the fading portrait.
		Define.GetInstance().canvas.drawColor(Color.BLACK);
		// The winner portrait of user slot 0, as on GameMain's winner screen.
		Sprite.GetInstance().PutSprite(200, 115, 2130842638 + GameMain.GetInstance().m_pUser[0].m_cCharacterType, m_iAlpha, false, true, false, true);
		GameMain.GetInstance().PutText(200, 245, "THE END", 24, true);
		GameMain.GetInstance().PutText(200, 275, "Congratulations!", 14, true);
	}
}
