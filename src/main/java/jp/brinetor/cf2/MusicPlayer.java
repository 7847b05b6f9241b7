/*
 * Plays one looping background tune at a time through a MediaPlayer, only while g_iBGM is 1.
 */
package jp.brinetor.cf2;

import android.media.MediaPlayer;

public class MusicPlayer {
	private static MusicPlayer m_Instance = new MusicPlayer();
	public static MusicPlayer getInstance() { return m_Instance; }

	int g_iBGM = 1;
	int m_iSaveBGM = -1;

	MediaPlayer m_Player;

	// Remembers the tune, and plays it looping when music is on.
	synchronized void BgmPlay(int id) {
		// Recorded before the music check, so the last requested tune is known even while music is
		// off.
		m_iSaveBGM = id;
		if (g_iBGM == 1) {
			// Stops and releases any current player first, so only one tune plays.
			BgmStop();
			m_Player = MediaPlayer.create(Define.GetInstance().m_Context, id);
			m_Player.setLooping(true);
			m_Player.start();
		}
	}

	synchronized void BgmStop() {
		if (m_Player != null) {
			m_Player.stop();
			m_Player.release();
			m_Player = null;
		}
	}

	void Release() { BgmStop(); }
}
