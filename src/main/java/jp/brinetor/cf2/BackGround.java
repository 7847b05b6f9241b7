/*
 * A singleton that holds the stage backgrounds and the tables of fighter names and winner
 * messages. InitBackGround fixes which background is used, and DrawBackGround draws it every frame
 * through Sprite.
 */
package jp.brinetor.cf2;

public class BackGround {
	private static BackGround m_Instance = new BackGround();
	public static BackGround GetInstance() { return m_Instance; }

	int m_ibg[] = {R.drawable.bg0, R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4};
	// face00..face27 have consecutive ids.
	int m_iPlayerFace = R.drawable.face00;
	// Row 0 for the Korean locale, row 1 for the others. The real names are unknown: placeholders.
	String m_szPlayerName[][] = new String[2][28];
	String m_szWinnerMsg[][] = new String[2][28];

	int m_iBgType;

	BackGround() {
		// Builds 28 numbered names for each row; each winner message is the name followed by a
		// suffix in the same language.
		for (int i = 0; i < 28; ++i) {
			m_szPlayerName[0][i] = "캐릭터 " + (i + 1);
			m_szPlayerName[1][i] = "Fighter " + (i + 1);
			m_szWinnerMsg[0][i] = m_szPlayerName[0][i] + " 승리";
			m_szWinnerMsg[1][i] = m_szPlayerName[1][i] + " wins";
		}
	}

	// iType indexes m_ibg; -1 picks one at random.
	void InitBackGround(int iType) {
		m_iBgType = iType == -1 ? GetBgRandom() : iType;
	}

	// The backgrounds are still pictures: nothing moves.
	void ProcBackGround() {}

	void DrawBackGround() {
		// The background is drawn from the screen origin at full alpha, 255.
		Sprite.GetInstance().PutScreenSize2(0, 0, m_ibg[m_iBgType], 255);
	}

	int GetBgRandom() { return GameValue.GetInstance().GetRandom(m_ibg.length); }

	// Drops the background bitmaps; they are decoded again when next drawn.
	void ReleaseBg() {
		// Removes every background, not only the current one.
		for (int i = 0; i < m_ibg.length; ++i) {
			Sprite.GetInstance().Remove(m_ibg[i]);
		}
	}
}
