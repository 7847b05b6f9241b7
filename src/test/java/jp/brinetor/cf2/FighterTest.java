/*
 * Drives fights step by step without the view's frame thread: frames advances GameValue's input
 * frame and runs one GameMain.GameProc, so each test's timeline is exact. Input is set directly:
 * Player's stick position for directions and pointer 0 over the A button, while a seeded Random
 * makes the computer's choices repeat. fight puts a VS round straight into _ROUND_FIGHT; the tests
 * then check movement, hits, Ki costs, computer difficulty, group and practice rules, guard and
 * knockdown, drawing and network state through the fighters' fields.
 */
package jp.brinetor.cf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class FighterTest {
	GameMain gm = GameMain.GetInstance();
	GameValue gv = GameValue.GetInstance();
	User u;
	User e;

	@Before
	public void setUp() {
		// create() only: mVib and Define's context are set, the view's frame thread is not started.
		Robolectric.buildActivity(CrashFighter2Activity.class).create();
		// Seeded so the demo and the computer act the same on every run.
		gv.m_Random = new Random(7);
		gv.SetMouseButtonDown(0, false);
		gv.NextFrame();
		stick(0, 0);
		GameTimer.GetInstance().InitFrame(60);
		gm.m_bBlueToothFlag = false;
		gm.m_bPause = false;
		gm.m_iComboCount = 0;
		gm.m_iDifficult = GameMain._DIFFICULT_NORMAL;
		GameMain.m_iGameState = GameMain.STATE_TITLE;
		Select.GetInstance().m_iCharacter = 0;
		// Cleared so effects from an earlier test do not carry over.
		EffectManager.GetInstance().Release();
	}

	void frames(int n) {
		for (int i = 0; i < n; ++i) {
			gv.NextFrame();
			gm.GameProc();
		}
	}

	void stick(int x, int y) {
		// x and y go from -1 to 1 in 40-pixel steps from the resting point; stick(1, 0) gives
		// (108,230).
		Player.getInstance().m_iControlX = 68 + 40 * x;
		Player.getInstance().m_iControlY = 230 + 40 * y;
	}

	void keyA(boolean bDown) {
		gv.SetMouseX(0, 305);
		gv.SetMouseY(0, 255);
		gv.SetMouseButtonDown(0, bDown);
	}

	void punch() {
		keyA(true);
		frames(1);
		keyA(false);
		// Press for one frame, then six released frames so the punch lands and ends before the
		// next check.
		frames(6);
	}

	// A VS round at the fight; a huge m_iDifficult keeps the computer from ever deciding.
	void fight(int iDifficult) {
		gm.m_iGameMode = GameMain.VS_MODE;
		gm.m_iDifficult = iDifficult;
		// InitGame then a jump straight to _ROUND_FIGHT skips the round intro, so input acts at
		// once.
		gm.InitGame(0);
		gm.m_iGameView = GameMain._ROUND_FIGHT;
		u = gm.m_pUser[0];
		e = gm.m_pEnemy[0];
	}

	@Test
	public void titleDemoFightsWithoutLosingHp() {
		gm.InitDemo();
		gm.InitTitle();
		u = gm.m_pUser[0];
		e = gm.m_pEnemy[0];
		float x = u.m_fX;
		int hurt = 0;
		// 900 frames of the title demo: the fighters move and hit each other, yet HP stays 400 and
		// no combo is counted.
		for (int i = 0; i < 900; ++i) {
			frames(1);
			if (u.m_iAniNumber == User.ANI_HURT || e.m_iAniNumber == User.ANI_HURT) hurt++;
		}
		assertTrue(u.m_fX != x);
		assertTrue(hurt > 0);
		assertEquals(400, u.m_fHP, 0);
		assertEquals(400, e.m_fHP, 0);
		assertEquals(0, gm.m_iComboCount);
	}

	@Test
	public void vsStickMovesAndAHitsTheEnemy() {
		fight(1000000);
		stick(0, 1);
		frames(2);
		assertEquals(User.ANI_CROUCH, u.m_iAniNumber);
		stick(0, -1);
		frames(5);
		assertTrue(u.m_fY < 240);
		stick(1, 0);
		frames(150);
		// It walked up to the enemy and stops short of it instead of passing it.
		assertTrue(e.m_fX - u.m_fX >= 30 && e.m_fX - u.m_fX < 40);
		stick(0, 0);
		punch();
		assertEquals(390, e.m_fHP, 0);
		assertEquals(1, gm.m_iComboCount);
		assertEquals(User.ANI_HURT, e.m_iAniNumber);
	}

	@Test
	public void commandSpendsKiAndJangFliesAndHits() {
		fight(1000000);
		u.m_iSpecialKi = 100;
		downForwardA();
		keyA(false);
		assertEquals(User.ANI_JANG, u.m_iAniNumber);
		// The command costs 30 Ki, 100 to 70; the projectile then moves right, expires and takes
		// 25 HP, 400 to 375.
		assertEquals(70, u.m_iSpecialKi);
		frames(10);
		assertTrue(u.m_bJangLife);
		float x = u.m_fJangX;
		frames(5);
		assertTrue(u.m_fJangX > x);
		frames(40);
		assertFalse(u.m_bJangLife);
		assertEquals(375, e.m_fHP, 0);
		// Without the Ki the same input is a plain punch.
		u.m_iSpecialKi = 0;
		downForwardA();
		assertEquals(User.ANI_PUNCH, u.m_iAniNumber);
	}

	// Down, forward (right), then a new press of A.
	void downForwardA() {
		stick(0, 1);
		frames(1);
		stick(1, 0);
		frames(1);
		stick(0, 0);
		keyA(true);
		frames(1);
	}

	int aiAttacks(int iDifficult) {
		// Reseeded for every difficulty, so the counts differ only by difficulty.
		gv.m_Random = new Random(3);
		fight(iDifficult);
		int n = 0;
		boolean b = false;
		for (int i = 0; i < 400; ++i) {
			frames(1);
			// Counts rising edges of IsAttack, so one attack lasting many frames counts once.
			if (e.IsAttack() && !b) n++;
			b = e.IsAttack();
		}
		return n;
	}

	@Test
	public void computerFightsBackHarderWhenDifficult() {
		int easy = aiAttacks(GameMain._DIFFICULT_EASY);
		int hard = aiAttacks(GameMain._DIFFICULT_VERYHARD);
		// u and e are the fighters of the last (VERYHARD) round.
		assertTrue(u.m_fHP < 400);
		assertTrue(e.m_fX < 300);
		assertTrue(easy > 0);
		assertTrue(hard > easy);
	}

	@Test
	public void groupRoundEndsWhenAllThreeEnemiesFall() {
		gm.m_iGameMode = GameMain.GROUP_MODE;
		for (int i = 0; i < 3; ++i) {
			gm.m_iUserCharacter[i] = i;
			gm.m_iEnemyCharacter[i] = 10 + i;
		}
		gm.InitGame(0);
		gm.m_iGameView = GameMain._ROUND_FIGHT;
		for (int i = 0; i < 3; ++i) {
			// One HP each, so a few hits end all three; the loop stops at the first view change or
			// after 3000 frames.
			gm.m_pEnemy[i].m_fHP = 1;
		}
		for (int i = 0; i < 3000 && gm.m_iGameView == GameMain._ROUND_FIGHT; ++i) {
			frames(1);
		}
		assertEquals(GameMain._ROUND_GAMEEND, gm.m_iGameView);
		assertEquals(1, gm.m_iPlayerWin);
		frames(100);
		for (int i = 0; i < 3; ++i) {
			assertFalse(gm.m_pEnemy[i].m_bLife);
			assertEquals(0, gm.m_pEnemy[i].m_fHP, 0);
			assertEquals(User.ANI_DOWN, gm.m_pEnemy[i].m_iAniNumber);
		}
	}

	@Test
	public void practiceShowsHitsTakesNoHpRefillsKi() {
		gm.m_iGameMode = GameMain.VS_MODE;
		gm.InitPractice();
		u = gm.m_pUser[0];
		e = gm.m_pEnemy[0];
		stick(1, 0);
		frames(90);
		stick(0, 0);
		u.m_iSpecialKi = 0;
		float fHP = e.m_fHP;
		punch();
		assertEquals(User.ANI_HURT, e.m_iAniNumber);
		assertEquals(1, gm.m_iComboCount);
		assertEquals(fHP, e.m_fHP, 0);
		// Practice takes no HP but refills Ki: both sides end at 149 after the punch.
		assertEquals(149, u.m_iSpecialKi);
		assertEquals(149, e.m_iSpecialKi);
		frames(200);
		assertEquals(User.ANI_STAND, e.m_iAniNumber);
	}

	@Test
	public void guardKnockdownAndKo() {
		fight(1000000);
		u.m_fX = 200;
		e.m_fX = 235;
		// Holding back (away from the user) guards: no HP, no combo.
		e.m_iAIX = 1;
		punch();
		assertEquals(User.ANI_GUARD, e.m_iAniNumber);
		assertEquals(400, e.m_fHP, 0);
		assertEquals(0, gm.m_iComboCount);
		// Crouching ducks the punch.
		e.m_iAIX = 0;
		e.m_iAIY = 1;
		frames(20);
		e.m_fX = 235;
		punch();
		assertEquals(User.ANI_CROUCH, e.m_iAniNumber);
		frames(20);
		assertEquals(400, e.m_fHP, 0);
		e.m_iAIY = 0;
		frames(20);
		// The uppercut (forward, down, A) knocks down; a living fighter gets up.
		e.m_fX = 235;
		u.m_iSpecialKi = 30;
		// With 30 Ki this input is the uppercut, taking 28 HP, 400 to 372, and knocking down.
		u.DoInput(0, 0, false, false, 1);
		frames(10);
		assertEquals(User.ANI_DOWN, e.m_iAniNumber);
		assertEquals(372, e.m_fHP, 0);
		frames(100);
		assertEquals(User.ANI_STAND, e.m_iAniNumber);
		// At 0 HP GameMain's KO knocks it down for good.
		e.m_fX = u.m_fX + 35;
		e.m_fHP = 5;
		punch();
		assertEquals(GameMain._ROUND_GAMEEND, gm.m_iGameView);
		assertEquals(1, gm.m_iPlayerWin);
		assertFalse(e.m_bLife);
		// The timer is reset so the 150 frames below run without it ending the round again.
		GameTimer.GetInstance().InitFrame(60);
		frames(150);
		assertEquals(User.ANI_DOWN, e.m_iAniNumber);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fightersFaceEachOtherAndSidesDrawApart() {
		fight(1000000);
		// 1 means the other fighter is to the right; swapping positions flips both after two
		// frames.
		assertEquals(1, u.GetDir());
		assertEquals(2, e.GetDir());
		u.m_fX = 300;
		e.m_fX = 100;
		frames(2);
		assertEquals(2, u.GetDir());
		assertEquals(1, e.GetDir());
		// The same character on both sides: the marker above the head tells them apart.
		e.InitUser(1, u.m_cCharacterType, 0);
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		Define.GetInstance().canvas = new Canvas(b);
		u.PutUser(100, 200, 255);
		e.PutUser(300, 200, 255);
		assertEquals(Color.BLUE, b.getPixel(100, 102));
		assertEquals(Color.RED, b.getPixel(300, 102));
		assertEquals(b.getPixel(100, 150), b.getPixel(300, 150));
	}

	@Test
	public void netStateAndDamageApply() {
		fight(1000000);
		// A received state is applied once by AIMove2; moving the fighter afterwards is not
		// undone.
		e.SetNetAction(User.ANI_KICK, 250, 250, 1);
		e.AIMove2();
		assertEquals(250, e.m_fX, 0);
		assertEquals(1, e.GetDir());
		assertEquals(User.ANI_KICK, e.m_iAniNumber);
		// A state is taken once; local movement is not pulled back to it.
		e.m_fX = 260;
		e.AIMove2();
		assertEquals(260, e.m_fX, 0);
		// Type 0 hurts and takes the given 30 HP; type 2 guards and takes nothing.
		e.ApplyNetDamage(0, 1, 30);
		assertEquals(370, e.m_fHP, 0);
		assertEquals(User.ANI_HURT, e.m_iAniNumber);
		e.ApplyNetDamage(2, 1, 0);
		assertEquals(User.ANI_GUARD, e.m_iAniNumber);
		assertEquals(370, e.m_fHP, 0);
	}
}
