/*
 * Runs the whole app under Robolectric with native graphics, so the view's frame thread really
 * loads, draws and handles input. Tests act only through touch and key events sent to the activity
 * and wait for the shared GameMain, Select, MusicPlayer and SoundManager state to change. setUp
 * puts the singletons back to resource loading with no pending input, so every start() goes from
 * loading to a fully shown title. tap converts game units to pixels by dividing by Define's
 * units-per-pixel, and each tap is a down and an up in one go.
 */
package jp.brinetor.cf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// Native graphics: the frame is really drawn, as on a device.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
	GameMain gm = GameMain.GetInstance();
	GameValue gv = GameValue.GetInstance();
	ActivityController<CrashFighter2Activity> m_Controller;

	@Before
	public void setUp() {
		// MediaPlayer.create under Robolectric needs media info for the resource it opens.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://jp.brinetor.cf2/" + R.raw.select),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		MusicPlayer.getInstance().m_Player = null;
		MusicPlayer.getInstance().m_iSaveBGM = -1;
		// Back to loading with no delay, so start() goes through loading again instead of keeping
		// an earlier test's state.
		GameMain.m_iGameState = GameMain.STATE_RSCLOAD;
		gm.m_iLoadDelay = 0;
		gm.m_iDifficult = GameMain._DIFFICULT_NORMAL;
		// Both pointers released and two frames advanced, so a release left by an earlier test
		// expires, as tapsAreTakenOnceWithinTheirFrame shows a release lasts one frame.
		for (int p = 0; p < 2; ++p) {
			gv.SetMouseButtonDown(p, false);
		}
		gv.NextFrame();
		gv.NextFrame();
		// (68,230) is the stick's resting point; FighterTest offsets directions from it.
		Player.getInstance().m_iControlX = 68;
		Player.getInstance().m_iControlY = 230;
	}

	@After
	public void tearDown() {
		if (m_Controller != null) {
			m_Controller.destroy();
		}
	}

	void waitFor(BooleanSupplier cond) throws InterruptedException {
		// 10-second deadline; each round idles the main looper for posted work and sleeps so the
		// frame thread can run.
		long lEnd = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < lEnd);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	// Starts the app and waits for the title to be fully shown.
	CrashFighter2Activity start() throws InterruptedException {
		// setup drives create, start, resume and visible, which starts the view's frame thread.
		m_Controller = Robolectric.buildActivity(CrashFighter2Activity.class).setup();
		waitTitle();
		return m_Controller.get();
	}

	void waitTitle() throws InterruptedException {
		waitFor(() -> GameMain.m_iGameState == GameMain.STATE_TITLE && gm.m_iTitleAlpha >= 255);
	}

	// A tap at x,y in game units, delivered in screen pixels.
	void tap(float x, float y) {
		Define d = Define.GetInstance();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// GetWidth is game units per pixel (the first test shows it times the view width is
			// 400), so x / GetWidth is pixels; e.g. x 200 on an 800-pixel view becomes 400.
			m_Controller.get().onTouchEvent(MotionEvent.obtain(0, 0, action, x / d.GetWidth(), y / d.GetHeight(), 0));
		}
	}

	void openMenu() throws InterruptedException {
		waitTitle();
		tap(200, 150);
		waitFor(() -> gm.m_iTitleMenu == 1);
	}

	void waitSelect(int iMode) throws InterruptedException {
		waitFor(() -> GameMain.m_iGameState == GameMain.STATE_SELECT && gm.m_iGameMode == iMode
				&& Select.GetInstance().m_iAlpha >= 255);
	}

	AlertDialog back() {
		m_Controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Returns the latest alert, which is the one this Back press showed when the game shows
		// one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startShowsTitleAndTouchOpensMenu() throws Exception {
		CrashFighter2Activity activity = start();
		GameView view = activity.findViewById(R.id.game_view);
		assertEquals(400f, Define.GetInstance().GetWidth() * view.getWidth(), 0.01f);
		assertEquals(300f, Define.GetInstance().GetHeight() * view.getHeight(), 0.01f);
		// Inside the VS entry of menu 1: the tap opens the menu and is not taken again.
		tap(300, 130);
		waitFor(() -> gm.m_iTitleMenu == 1);
		Thread.sleep(200);
		assertEquals(1, gm.m_iTitleMenu);
	}

	@Test
	public void optionsToggleAndSurviveRestart() throws Exception {
		start();
		openMenu();
		// Options menu; rows at y 123, 152, 181 and 212 toggle music, sound, vibration and
		// difficulty.
		tap(200, 223);
		waitFor(() -> gm.m_iTitleMenu == 2);
		tap(200, 123);
		waitFor(() -> MusicPlayer.getInstance().g_iBGM == 0);
		tap(200, 152);
		waitFor(() -> SoundManager.getInstance().g_iSOUNDFLAG == 0);
		tap(200, 181);
		waitFor(() -> CrashFighter2Activity.m_szVibrator.equals("off"));
		tap(200, 181);
		waitFor(() -> CrashFighter2Activity.m_szVibrator.equals("on"));
		tap(200, 181);
		waitFor(() -> CrashFighter2Activity.m_szVibrator.equals("off"));
		// Each tap steps the difficulty from NORMAL, set in setUp: HARD, VERYHARD, EASY, NORMAL,
		// then HARD again.
		for (int iDifficult : new int[] {GameMain._DIFFICULT_HARD, GameMain._DIFFICULT_VERYHARD,
				GameMain._DIFFICULT_EASY, GameMain._DIFFICULT_NORMAL, GameMain._DIFFICULT_HARD}) {
			tap(200, 212);
			waitFor(() -> gm.m_iDifficult == iDifficult);
		}
		gm.SaveGame();
		m_Controller.destroy();

		// Memory is set back to other values so the asserts after restart can only pass if loading
		// read the saved settings.
		MusicPlayer.getInstance().g_iBGM = 1;
		SoundManager.getInstance().g_iSOUNDFLAG = 1;
		CrashFighter2Activity.m_szVibrator = "on";
		gm.m_iDifficult = GameMain._DIFFICULT_NORMAL;
		GameMain.m_iGameState = GameMain.STATE_RSCLOAD;
		start();
		assertEquals(0, MusicPlayer.getInstance().g_iBGM);
		assertEquals(0, SoundManager.getInstance().g_iSOUNDFLAG);
		assertEquals("off", CrashFighter2Activity.m_szVibrator);
		assertEquals(GameMain._DIFFICULT_HARD, gm.m_iDifficult);
	}

	@Test
	public void backAsksToQuitOnTitleAndLeadsFightToTitle() throws Exception {
		start();
		AlertDialog dialog = back();
		assertTrue(dialog.isShowing());
		assertEquals("退出游戏?", shadowOf(dialog).getMessage());
		dialog.dismiss();

		openMenu();
		tap(300, 130);
		waitFor(() -> gm.m_iTitleMenu == 3);
		tap(200, 130);
		waitSelect(GameMain.VS_MODE);
		tap(200, 260);
		waitFor(() -> GameMain.m_iGameState == GameMain.STATE_GAME);
		// In a fight Back asks to leave; the positive button returns to the title once the looper
		// runs.
		dialog = back();
		assertEquals("退出菜单?", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GameMain.STATE_TITLE, GameMain.m_iGameState);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void menuEntriesOpenSelectionAndPractice() throws Exception {
		start();
		openMenu();
		tap(300, 130);
		waitFor(() -> gm.m_iTitleMenu == 3);
		tap(200, 130);
		waitSelect(GameMain.VS_MODE);
		// (30,20) is the selection screen's back button, returning to the title.
		tap(30, 20); // the back button
		openMenu();
		tap(100, 160);
		waitFor(() -> gm.m_iTitleMenu == 5);
		tap(200, 130);
		waitSelect(GameMain.TEAM_MODE);
		tap(30, 20);
		openMenu();
		tap(300, 160);
		waitSelect(GameMain.GROUP_MODE);
		tap(30, 20);
		openMenu();
		// The practice entry reuses VS selection with m_bPractice set, and its start leads to
		// STATE_PRACTICE.
		tap(200, 190);
		waitSelect(GameMain.VS_MODE);
		assertTrue(gm.m_bPractice);
		tap(200, 260);
		waitFor(() -> GameMain.m_iGameState == GameMain.STATE_PRACTICE);
	}

	@Test
	public void tapsAreTakenOnceWithinTheirFrame() {
		Define d = Define.GetInstance();
		gv.SetMouseX(0, 50);
		gv.SetMouseY(0, 50);
		gv.SetMouseButtonDown(0, true);
		gv.SetMouseButtonUp(0, true);
		gv.SetMouseButtonDown(0, false);
		gv.NextFrame();
		// The release at (50,50) counts only inside the rectangle checked.
		assertFalse(d.CheckButtonUp(0, 100, 100, 200, 200));
		assertTrue(d.CheckButtonUp(0, 0, 0, 100, 100));
		assertFalse(KeyCommand.GetInstance().mouse_button(0, 0, 100, 100));
		// A press is taken once: the second check in the same frame fails.
		assertTrue(Player.getInstance().CheckButtonDown(0, 0, 0, 100, 100));
		assertFalse(Player.getInstance().CheckButtonDown(0, 0, 0, 100, 100));
		// A press held on through moves is one press; one no frame takes expires.
		gv.SetMouseButtonDown(0, true);
		gv.NextFrame();
		gv.SetMouseButtonDown(0, true);
		gv.NextFrame();
		// A press held across frames is not a new press.
		assertFalse(Player.getInstance().CheckButtonDown(0, 0, 0, 100, 100));
		gv.SetMouseButtonUp(0, true);
		gv.NextFrame();
		gv.NextFrame();
		// A release no check takes in its frame is gone two frames later.
		assertFalse(d.CheckButtonUp(0, 0, 0, 100, 100));
	}

	void stick(int x, int y) {
		Player.getInstance().m_iControlX = x;
		Player.getInstance().m_iControlY = y;
		// One input sample per call, so each stick call is one step of the direction history.
		KeyCommand.GetInstance().InputCommand();
	}

	void holdA(boolean bHold) {
		// Pointer 1 at (305,255), the A button.
		gv.SetMouseX(1, 305);
		gv.SetMouseY(1, 255);
		gv.SetMouseButtonDown(1, bHold);
		KeyCommand.GetInstance().InputCommand();
	}

	@Test
	public void commandNeedsDirectionsInOrderSoonBeforeANewPress() throws Exception {
		KeyCommand kc = KeyCommand.GetInstance();
		stick(68, 230);
		// (105,265) is down and right at once; the command still accepts it as down.
		stick(105, 265); // diagonal down counts as down
		stick(105, 230);
		holdA(true);
		assertTrue(Player.getInstance().IsKeyA());
		assertFalse(Player.getInstance().IsKeyB());
		assertFalse(kc.CheckCommand(KeyCommand.DIR_RIGHT, KeyCommand.DIR_DOWN, KeyCommand.KEY_A));
		assertFalse(kc.CheckCommand(KeyCommand.DIR_DOWN, KeyCommand.DIR_RIGHT, KeyCommand.KEY_B));
		// Down then right, then a new A press, matches; once matched it is used up and the repeat
		// fails.
		assertTrue(kc.CheckCommand(KeyCommand.DIR_DOWN, KeyCommand.DIR_RIGHT, KeyCommand.KEY_A));
		assertFalse(kc.CheckCommand(KeyCommand.DIR_DOWN, KeyCommand.DIR_RIGHT, KeyCommand.KEY_A));
		// Held A is no new press.
		stick(68, 270);
		stick(105, 230);
		holdA(true);
		assertFalse(kc.CheckCommand(KeyCommand.DIR_DOWN, KeyCommand.DIR_RIGHT, KeyCommand.KEY_A));
		// Too slow after the last direction.
		holdA(false);
		stick(68, 270);
		stick(105, 230);
		// 700 ms between the last direction and the press is too long for the command.
		Thread.sleep(700);
		holdA(true);
		assertFalse(kc.CheckCommand(KeyCommand.DIR_DOWN, KeyCommand.DIR_RIGHT, KeyCommand.KEY_A));
	}
}
