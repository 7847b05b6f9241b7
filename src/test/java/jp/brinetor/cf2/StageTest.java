/*
 * Runs the game's classes under Robolectric one frame at a time and checks how a run moves through
 * its phases. It covers a full arcade run to the ending and back to the title, a game over, the
 * timed ending of a VS run, fighter rotation in team mode, and which fighter hooks each Bluetooth
 * phone calls. Every test goes through frame(), which until() repeats and tap() ends with.
 * GameMain, Stage and the other objects are reached through GetInstance, so their state outlives a
 * test except for what setUp writes.
 */
package jp.brinetor.cf2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StageTest {
	GameMain gm = GameMain.GetInstance();
	Stage st = Stage.GetInstance();

	@Before
	public void setUp() {
		GameMain.m_iSTATE = GameMain.STATE_OTHER;
		// The context and canvas are set before Initialize.Init runs below. The 400x300 bitmap
		// covers every coordinate the tests tap.
		Define.GetInstance().m_Context = RuntimeEnvironment.getApplication();
		Define.GetInstance().canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		gm.m_iMaster = 1;
		Select.GetInstance().m_iCharacter = 0;
		// Fresh User objects replace the Rec recorders that the Bluetooth test installs, so its
		// logging does not reach other tests.
		for (int i = 0; i < 3; ++i) {
			gm.m_pUser[i] = new User();
			gm.m_pEnemy[i] = new User();
		}
		Initialize.GetInstance().Init();
		MusicPlayer.getInstance().g_iBGM = 0;	// no MediaPlayer data under Robolectric
	}

	// One frame as GameView runs it, with every phase timer already run out, so nothing waits.
	void frame() {
		gm.m_dGameProcessTime = 0;
		gm.m_lDelay = 0;
		GameValue.GetInstance().NextFrame();
		gm.GameProc();
		gm.GameDraw();
	}

	void until(BooleanSupplier b) {
		// At most 1000 frames are run, so a condition that never holds fails at the assert instead
		// of hanging the test.
		for (int i = 0; i < 1000 && !b.getAsBoolean(); ++i) {
			frame();
		}
		assertEquals(true, b.getAsBoolean());
	}

	/**
	 * The pointer position and button-up for pointer 0 are set first, and only then does the frame
	 * run that handles them.
	 */
	void tap(int x, int y) {
		GameValue.GetInstance().SetMouseX(0, x);
		GameValue.GetInstance().SetMouseY(0, y);
		GameValue.GetInstance().SetMouseButtonUp(0, true);
		frame();
	}

	int state() { return GameMain.m_iGameState; }

	@Test
	public void arcadeFromTitleClearsEveryStageThenEndingThenTitle() {
		// No tap is made until the title's alpha reaches 255.
		until(() -> gm.m_iTitleAlpha >= 255);
		tap(200, 150);
		tap(100, 130);
		tap(200, 140);
		until(() -> Select.GetInstance().m_iAlpha >= 255);
		tap(360, 150);
		tap(200, 260);
		assertEquals(GameMain.STATE_ARCADEGAME, state());
		assertEquals(GameMain.ARCADE_MODE, gm.m_iGameMode);
		assertEquals(1, gm.m_pUser[0].m_cCharacterType);

		// Stage s is checked to have s+1 enemies and background type s. For s = 0 that is stage 0,
		// one enemy and background 0.
		for (int s = 0; s < Stage.STAGE_MAX; ++s) {
			final int next = s + 1;
			assertEquals(s, st.m_iStage);
			assertEquals(next, st.m_iEnemies);
			assertEquals(s, BackGround.GetInstance().m_iBgType);
			until(() -> gm.m_iGameView == GameMain._ROUND_FIGHT);
			// Each enemy is knocked out by writing zero HP and clearing m_bLife directly rather
			// than through SubEnemyHP.
			for (int j = 0; j <= s; ++j) {
				assertEquals(GameMain.MAX_HP, gm.m_pEnemy[j].m_fHP, 0);
				gm.m_pEnemy[j].m_fHP = 0;
				gm.m_pEnemy[j].m_bLife = false;
			}
			// After the last stage m_iStage is not waited on; the wait ends when the state leaves
			// arcade play.
			until(() -> st.m_iStage == next || state() != GameMain.STATE_ARCADEGAME);
		}
		assertEquals(GameMain.STATE_ENDING, state());
		assertEquals(R.drawable.winner, gm.m_iFinishSpr);
		tap(200, 150);
		// A tap made before the ending's alpha reaches 255 leaves the state at ending.
		assertEquals(GameMain.STATE_ENDING, state());
		until(() -> Ending.GetInstance().m_iAlpha >= 255);
		tap(200, 150);
		assertEquals(GameMain.STATE_TITLE, state());
	}

	@Test
	public void playerDownIsGameOverThenTitle() {
		st.InitStage(2, -1);
		until(() -> gm.m_iGameView == GameMain._ROUND_FIGHT);
		gm.m_pUser[0].m_fHP = 0;
		gm.m_pUser[0].m_bLife = false;
		until(() -> gm.m_iGameView == GameMain._ROUND_GAMEFINISH);
		assertEquals(R.drawable.gameover, gm.m_iFinishSpr);
		until(() -> state() != GameMain.STATE_ARCADEGAME);
		assertEquals(GameMain.STATE_TITLE, state());
		assertEquals(0, st.m_iStage);
	}

	@Test
	public void lastWinOfAVsRunShowsEndingThenTitleAfterAWhile() {
		gm.m_iGameMode = GameMain.VS_MODE;
		gm.InitGame(-1);
		gm.m_iAlpha = 0;
		gm.InitFinish(R.drawable.winner);
		// A winner finish at stage count 11 in VS mode is expected to lead to the ending.
		gm.m_iStageCount = 11;
		until(() -> state() == GameMain.STATE_ENDING);
		frame();
		assertEquals(GameMain.STATE_ENDING, state());
		// Moving m_lTime back by ENDING_TIME makes the next frame see the ending's time as used
		// up. The frame just before that stays in the ending.
		Ending.GetInstance().m_lTime -= Ending.ENDING_TIME;
		frame();
		assertEquals(GameMain.STATE_TITLE, state());
	}

	// A knockout in the ring, then frames until the next round is set up or the run is decided.
	void knockOut(boolean bPlayer) {
		until(() -> gm.m_iGameView == GameMain._ROUND_FIGHT);
		if (bPlayer) {
			// Taking MAX_HP in one call empties a full bar.
			gm.SubPlayerHP(GameMain.MAX_HP);
		} else {
			gm.SubEnemyHP(GameMain.MAX_HP);
		}
		until(() -> gm.m_iGameView != GameMain._ROUND_GAMEEND);
	}

	@Test
	public void teamLoserBringsInNextFighterAndLastKnockoutDecides() {
		gm.m_bBlueToothFlag = false;
		gm.m_iGameMode = GameMain.TEAM_MODE;
		for (int i = 0; i < 3; ++i) {
			// The player fields characters 0, 1 and 2 and the enemy fields 3, 4 and 5. After the
			// first enemy knockout, m_pEnemy[1] must be type 4 at full HP.
			gm.m_iUserCharacter[i] = i;
			gm.m_iEnemyCharacter[i] = 3 + i;
		}
		gm.InitGame(-1);
		knockOut(false);
		assertEquals(0, gm.m_iPlayerSun);
		assertEquals(1, gm.m_iEnemySun);
		assertEquals(4, gm.m_pEnemy[1].m_cCharacterType);
		assertEquals(GameMain.MAX_HP, gm.m_pEnemy[1].m_fHP, 0);
		knockOut(false);
		knockOut(true);
		knockOut(true);
		// After two knockouts each way both counters read 2, so the fifth knockout decides the
		// run.
		assertEquals(2, gm.m_iPlayerSun);
		assertEquals(2, gm.m_iEnemySun);
		// The player's last fighter knocks out the enemy's last.
		knockOut(false);
		assertEquals(GameMain._ROUND_GAMEFINISH, gm.m_iGameView);
		assertEquals(R.drawable.winner, gm.m_iFinishSpr);

		// In a fresh run, three player knockouts in a row end it with the game-over sprite.
		gm.InitGame(-1);
		knockOut(true);
		knockOut(true);
		knockOut(true);
		assertEquals(GameMain._ROUND_GAMEFINISH, gm.m_iGameView);
		assertEquals(R.drawable.gameover, gm.m_iFinishSpr);
	}

	/**
	 * Replaces the per-frame hooks with ones that append the fighter's name and the event to a
	 * shared log. The test can then compare the order of calls in a frame. AIProc records nothing.
	 */
	static class Rec extends User {
		StringBuilder m_Log;
		String m_szName;
		Rec(StringBuilder log, String szName) { m_Log = log; m_szName = szName; }
		void Log(String s) { m_Log.append(m_szName).append(s).append(' '); }
		void KeyProc() { Log("key"); }
		void AIMove(int iUser, int iEnemy) { Log("ai" + iUser); }
		void AIProc(int iUser, int iEnemy) {}
		void AIMove2() { Log("net"); }
		void CheckEnemyCrashGroup(int iUser, int iEnemy) { Log("hit" + iEnemy); }
		void CheckUserCrashGroup(int iUser, int iEnemy) { Log("hit" + iUser); }
	}

	@Test
	public void bluetoothEachPhoneDrivesOwnFighterAndMasterDecides() {
		StringBuilder log = new StringBuilder();
		for (int i = 0; i < 3; ++i) {
			gm.m_pUser[i] = new Rec(log, "u" + i);
			gm.m_pEnemy[i] = new Rec(log, "e" + i);
		}
		gm.m_bBlueToothFlag = true;
		gm.m_iMaster = 0;
		st.InitStage(4, 7);
		assertEquals(7, gm.m_pUser[1].m_cCharacterType);
		until(() -> gm.m_iGameView == GameMain._ROUND_FIGHT);
		log.setLength(0);
		frame();
		// On the phone that is not master, the frame asserted here runs no hit checks and no AI.
		assertEquals("e0net u0net u1key ", log.toString());

		gm.m_iMaster = 1;
		log.setLength(0);
		frame();
		// As master, the same frame runs the hit checks for each pair first, then AI for e0 only,
		// then the network and key hooks.
		assertEquals("u0hit0 e0hit0 u1hit0 e0hit1 e0ai0 u1net u0key ", log.toString());
	}
}
