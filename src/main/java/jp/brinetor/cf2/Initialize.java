/*
 * Loads the black overlay and all sounds, then starts GameMain in its demo and title; Define's
 * context must already be set.
 */
package jp.brinetor.cf2;

public class Initialize {
	private static Initialize m_Instance = new Initialize();
	public static Initialize GetInstance() { return m_Instance; }

	void Init() {
		Rsc.GetInstance().m_pBlack = Sprite.GetInstance().GetBitmap(R.drawable.black);
		SoundManager.getInstance().Load();

		GameMain.GetInstance().Init();
		GameMain.GetInstance().InitDemo();
		GameMain.GetInstance().InitTitle();
	}
}
