/*
 * A singleton list of hit sparks. ProcEffect ages each spark by one frame and drops it at zero,
 * and DrawEffect draws each remaining spark with an alpha and zoom taken from its frames left.
 */
package jp.brinetor.cf2;

import java.util.ArrayList;

/**
 * Hit sparks: each lives SPARK_LIFE frames, growing and fading out.
 */
public class EffectManager {
	private static EffectManager m_Instance = new EffectManager();
	public static EffectManager GetInstance() { return m_Instance; }

	static final int SPARK_LIFE = 12;

	// {x, y, frames left}
	ArrayList<float[]> m_pSpark = new ArrayList<float[]>();

	void AddEffect(float x, float y) {
		m_pSpark.add(new float[] {x, y, SPARK_LIFE});
	}

	void ProcEffect() {
		// Walks backwards, so removing an entry does not skip the next one.
		for (int ii = m_pSpark.size() - 1; ii >= 0; --ii) {
			// Counts down in place inside the stored array and removes the spark when it reaches
			// 0.
			if (--m_pSpark.get(ii)[2] <= 0) {
				m_pSpark.remove(ii);
			}
		}
	}

	void DrawEffect() {
		for (float[] s : m_pSpark) {
			// Alpha is frames left * 255 / 12 and zoom is 0.6 + 0.08 per frame lived. A new spark
			// draws at 255 and 0.6; with 1 frame left it draws at 21 and 1.48.
			Sprite.GetInstance().PutSpriteZoom(s[0], s[1], R.drawable.spark, 1, (int)(s[2] * 255 / SPARK_LIFE), 0.6f + (SPARK_LIFE - s[2]) * 0.08f);
		}
	}

	void Release() {
		m_pSpark.clear();
	}
}
