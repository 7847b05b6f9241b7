/*
 * Keeps the shared black overlay and the current background bitmap, both fetched through Sprite's
 * cache.
 */
package jp.brinetor.cf2;

import android.graphics.Bitmap;

public class Rsc {
	private static Rsc m_Instance = new Rsc();
	public static Rsc GetInstance() { return m_Instance; }

	Bitmap m_pBlack;
	// The one full-screen background (LoadBG).
	Bitmap m_pBG;
	int m_iBG;

	void LoadBG(int id) {
		// The id is kept so that Release can drop this bitmap from the cache.
		m_iBG = id;
		m_pBG = Sprite.GetInstance().GetBitmap(id);
	}

	void DrawBG(int x, int y, int alpha) {
		Sprite.GetInstance().PutSpriteRectFull(m_pBG, x, y, alpha);
	}

	void Release() {
		// After this, m_pBG is null, so the background needs LoadBG again before it is drawn.
		Sprite.GetInstance().Remove(m_iBG);
		Sprite.GetInstance().Remove(R.drawable.black);
		m_pBG = null;
		m_pBlack = null;
	}
}
