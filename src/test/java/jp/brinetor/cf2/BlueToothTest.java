/*
 * Drives the game's Bluetooth versus flow under Robolectric while the test plays the remote phone
 * through a shadow socket. Each test first gets a live link, either as host (waitAsHost listens,
 * then a simulated device connects) or as client (connectAsClient picks the bonded device in
 * DeviceList). link then starts a daemon thread that splits everything this phone writes into
 * packets on m_Sent. expect takes those packets by type, and feed and send write packets into the
 * socket's input for the game to read. Handler work posted by socket threads only runs when the
 * main looper is idled, so every step that waits on the game idles it.
 */
package jp.brinetor.cf2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.brinetor.cf2.Protocol.ProtocolType;

/**
 * The test plays the other phone through the shadow socket, with packets made by Parse.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueToothTest {
	/**
	 * Instances from GetInstance shared with the game code; setUp resets the fields the flow
	 * depends on before each test.
	 */
	final GameMain gm = GameMain.GetInstance();
	final Select sel = Select.GetInstance();
	final Parse p = Parse.GetInstance();
	final BluetoothAdapter m_Adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * setUp makes this address the only bonded device, so DeviceList shows it as item 0, the one
	 * connectAsClient clicks.
	 */
	final BluetoothDevice m_Device = m_Adapter.getRemoteDevice("00:11:22:33:44:55");
	/**
	 * Filled by the drain thread in link and emptied by expect; a blocking queue lets expect wait
	 * across threads with a timeout.
	 */
	final LinkedBlockingQueue<byte[]> m_Sent = new LinkedBlockingQueue<byte[]>();
	ActivityController<CrashFighter2Activity> m_Controller;
	/**
	 * Shadow of the connected socket: its input feeder is what this phone reads, its output sink
	 * is what this phone writes. tearDown closes the feeder.
	 */
	ShadowBluetoothSocket m_Other;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(m_Adapter).setEnabled(true);
		shadowOf(m_Adapter).setBondedDevices(Collections.singleton(m_Device));
		// Cleared so a service left by an earlier test is never read; tests read it again after
		// the activity's menu actions.
		CrashFighter2Activity.mBlueToothService = null;
		// Created only, not started or resumed; waitAsHost resumes it when listening waits for
		// onResume.
		m_Controller = Robolectric.buildActivity(CrashFighter2Activity.class).create();
		MusicPlayer.getInstance().g_iBGM = 0;	// no MediaPlayer data under Robolectric
		gm.InitDemo();
		gm.InitTitle();
		// Character 3 is this phone's pick; later asserts expect 3 in the sent MC_SELECT and in
		// the local fighter.
		sel.m_iCharacter = 3;
	}

	/** Title: Bluetooth VS, which turns the adapter's session on or asks for Bluetooth (menu 31). */
	void openBluetoothMenu() {
		gm.m_iTitleMenu = 3;
		// Tap at (200,160) on menu 3 picks the Bluetooth entry; ProcTitle reads the tap and idle
		// runs whatever the menu posted.
		tap(200, 160);
		gm.ProcTitle();
		idle();
		assertEquals(31, gm.m_iTitleMenu);
	}

	@After
	public void tearDown() throws Exception {
		if (CrashFighter2Activity.mBlueToothService != null) {
			// Stops the service so its socket threads do not outlive the test and touch the next
			// one.
			CrashFighter2Activity.mBlueToothService.stop();
		}
		if (m_Other != null) {
			m_Other.getInputStreamFeeder().close();
		}
	}

	/**
	 * Runs all queued main-looper messages; anything posted from a socket thread takes effect only
	 * after this.
	 */
	static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

	static void tap(int x, int y) {
		GameValue.GetInstance().SetMouseX(0, x);
		GameValue.GetInstance().SetMouseY(0, y);
		GameValue.GetInstance().SetMouseButtonUp(0, true);
		// NextFrame publishes the position and release set above, so the next ProcTitle or
		// ProcSelect sees exactly one tap.
		GameValue.GetInstance().NextFrame();
	}

	static void waitUntil(BooleanSupplier cond) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 seconds, idling the looper each time; a final idle
		// and assert make a timeout fail the test.
		for (int i = 0; i < 500 && !cond.getAsBoolean(); ++i) {
			Thread.sleep(10);
			idle();
		}
		idle();
		assertTrue(cond.getAsBoolean());
	}

	/** Host: "wait" on menu 31; back from the discoverable request, if one was made, onResume listens. */
	void waitAsHost() throws Exception {
		openBluetoothMenu();
		tap(200, 130);
		gm.ProcTitle();
		idle();
		// If the adapter was not already discoverable, the game asked to become discoverable and
		// listening starts in onResume, so start and resume are driven here; when it already is
		// discoverable, listening starts directly.
		if (m_Adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			m_Controller.start().resume();
		}
		BlueToothIO io = CrashFighter2Activity.mBlueToothService;
		waitUntil(() -> io.getState() == BlueToothIO.STATE_LISTEN);
		// deviceConnected returns the socket the accept thread gets for m_Device, as if the remote
		// phone had connected.
		ShadowBluetoothServerSocket server = Shadow.extract(io.m_AcceptThread.m_ServerSocket);
		link(server.deviceConnected(m_Device));
	}

	/** The other way: "connect" on menu 31, then a pick in DeviceList. */
	void connectAsClient() throws Exception {
		openBluetoothMenu();
		tap(200, 190);
		gm.ProcTitle();
		idle();
		// The "connect" tap at (200,190) started DeviceList for a result; that intent builds
		// DeviceList and later routes the result back.
		Intent scan = shadowOf(m_Controller.get()).getNextStartedActivityForResult().intent;
		DeviceList list = Robolectric.buildActivity(DeviceList.class, scan).setup().get();
		ViewGroup content = list.findViewById(android.R.id.content);
		shadowOf((ListView)content.getChildAt(0)).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// Handing DeviceList's result to the main activity starts the connection to the picked
		// device.
		shadowOf(m_Controller.get()).receiveResult(scan, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		BlueToothIO io = CrashFighter2Activity.mBlueToothService;
		waitUntil(() -> io.getState() == BlueToothIO.STATE_CONNECTED);
		link(io.m_ConnectedThread.m_Socket);
	}

	/** Keeps what this phone writes, packet by packet. */
	void link(BluetoothSocket socket) throws Exception {
		m_Other = Shadow.extract(socket);
		// Each packet begins with a two-byte length that counts itself; zero bytes before it are
		// skipped as the padding of the sender's 512-byte buffers. Example: a packet with a type
		// and one short has length 5, so after the two length bytes readFully takes 3 more. Any
		// exception, such as the sink closing, ends the thread quietly.
		Thread drain = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(m_Other.getOutputStreamSink());
				while (true) {
					byte[] data = new byte[512];
					do {
						data[0] = in.readByte();
					} while (data[0] == 0);
					data[1] = in.readByte();
					in.readFully(data, 2, p.GetShort(data, 0) - 2);
					// A fresh 512-byte array per packet, so queued packets never share storage.
					m_Sent.add(data);
				}
			} catch (Exception e) {
			}
		});
		// Daemon so a drain blocked in a read never keeps the JVM alive.
		drain.setDaemon(true);
		drain.start();
		waitUntil(() -> CrashFighter2Activity.mBlueToothService.getState() == BlueToothIO.STATE_CONNECTED);
		// A made link moves the game into character selection on either side.
		assertEquals(GameMain.STATE_SELECT, GameMain.m_iGameState);
	}

	/**
	 * Waits up to 5 seconds per packet and drops packets of other types until one has the wanted
	 * type ordinal at byte 2, so dropped packets are gone for later calls.
	 */
	byte[] expect(ProtocolType type) throws InterruptedException {
		byte[] data;
		do {
			data = m_Sent.poll(5, TimeUnit.SECONDS);
			assertNotNull("no " + type, data);
		} while (data[2] != type.ordinal());
		return data;
	}

	/** A packet from the other phone, as its sendMessage2 writes it: a whole 512-byte buffer. */
	void feed(ProtocolType type, int... shorts) throws Exception {
		// Layout: length short at 0, type byte at 2, then shorts from 3. SetChar and SetShort
		// return bytes written, so feed(MC_SELECT, 5) gives len 2+1+2 = 5, stored at offset 0.
		byte[] data = new byte[512];
		int len = 2 + p.SetChar((byte)type.ordinal(), data, 2);
		for (int s : shorts) {
			len += p.SetShort((short)s, data, len);
		}
		p.SetShort((short)len, data, 0);
		// The whole 512-byte buffer goes out, zero padding included, as the other phone sends it.
		send(data);
	}

	void send(byte[] data) throws Exception {
		m_Other.getInputStreamFeeder().write(data);
		// Flushing makes the bytes available to the game's reader at once.
		m_Other.getInputStreamFeeder().flush();
	}

	static String lastMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence msg = d == null ? null : shadowOf(d).getMessage();
		// Empty string when there is no dialog or no message, so callers can compare with equals
		// without a null check.
		return msg == null ? "" : msg.toString();
	}

	/** Arcade: the activity opens menu 41 once Bluetooth is on; Back there stops listening. */
	@Test
	public void arcadeBluetoothWaitThenBackStopsListening() throws Exception {
		gm.m_iTitleMenu = 4;
		tap(200, 160);
		gm.ProcTitle();
		idle();
		// Bluetooth is enabled in setUp, so the arcade entry opens menu 41 directly; the tap at
		// (200,130) there starts listening and (200,250) is Back.
		assertEquals(41, gm.m_iTitleMenu);
		tap(200, 130);
		gm.ProcTitle();
		idle();
		BlueToothIO io = CrashFighter2Activity.mBlueToothService;
		waitUntil(() -> io.getState() == BlueToothIO.STATE_LISTEN);
		tap(200, 250);
		gm.ProcTitle();
		idle();
		assertEquals(1, gm.m_iTitleMenu);
		assertEquals(BlueToothIO.STATE_NONE, io.getState());
	}

	@Test
	public void connectFromDeviceListStartsSelectionAndSendsVersion() throws Exception {
		connectAsClient();
		// The connecting phone is not the master (0); the host is 1.
		assertEquals(0, gm.m_iMaster);
		byte[] version = expect(ProtocolType.MC_VERSION);
		// The version packet carries the game version at offset 3 and the mode at offset 5.
		assertEquals(GameSocket.GAME_VERSION, p.GetShort(version, 3));
		assertEquals(GameMain.VS_MODE, p.GetShort(version, 5));
	}

	@Test
	public void selectFromOtherPhoneThenLocalStartBeginsTheFight() throws Exception {
		waitAsHost();
		assertEquals(1, gm.m_iMaster);
		feed(ProtocolType.MC_SELECT, 5);
		waitUntil(() -> sel.m_bReady[1]);
		assertEquals(5, sel.m_iEnemyCharacter);

		// Full alpha marks the selection screen fully shown, so it takes the start tap at
		// (200,260).
		sel.m_iAlpha = 255;
		tap(200, 260);
		sel.ProcSelect();
		assertEquals(GameMain.STATE_BLUETOOTHGAME, GameMain.m_iGameState);
		assertEquals(3, gm.m_pUser[0].m_cCharacterType);
		assertEquals(5, gm.m_pEnemy[0].m_cCharacterType);
		assertEquals(3, p.GetShort(expect(ProtocolType.MC_SELECT), 3));
		assertEquals(BackGround.GetInstance().m_iBgType, p.GetShort(expect(ProtocolType.MC_VSSTART), 3));
	}

	@Test
	public void startFromMasterUsesItsBackgroundAndClosesTheDialog() throws Exception {
		connectAsClient();
		feed(ProtocolType.MC_SELECT, 6);
		waitUntil(() -> sel.m_bReady[0]);
		// Handler message 6 puts up a dialog on the client; it must stay up until the master's
		// MC_VSSTART closes it.
		CrashFighter2Activity.SendHandler(6, "");
		idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());

		feed(ProtocolType.MC_VSSTART, 2);
		waitUntil(() -> !again.isShowing());
		assertEquals(GameMain.STATE_BLUETOOTHGAME, GameMain.m_iGameState);
		// The client takes background 2 from the master's MC_VSSTART rather than choosing its own.
		assertEquals(2, BackGround.GetInstance().m_iBgType);
		// m_pUser is the master's fighter on both phones.
		assertEquals(6, gm.m_pUser[0].m_cCharacterType);
		assertEquals(3, gm.m_pEnemy[0].m_cCharacterType);
	}

	@Test
	public void roundHandshake() throws Exception {
		connectAsClient();
		feed(ProtocolType.MC_VSSTART, 0);
		waitUntil(() -> GameMain.m_iGameState == GameMain.STATE_BLUETOOTHGAME);
		// The other phone, faded out, reports ready and waits for the master's start.
		gm.m_iAlpha = 5;
		gm.ProcGame();
		expect(ProtocolType.MC_ROUNDREADY);
		assertEquals(GameMain._ROUND_FADEOUT2, gm.m_iGameView);
		feed(ProtocolType.MC_ROUNDSTART);
		waitUntil(() -> gm.m_iGameView == GameMain._ROUND_VIEW);
		assertFalse(gm.m_bReady[1]);	// the next round reports ready again
	}

	@Test
	public void phoneThatConnectedOnceThenWaitsWhileDiscoverableIsTheMaster() throws Exception {
		connectAsClient();
		feed(ProtocolType.MC_GAMEEXIT);
		waitUntil(() -> GameMain.m_iGameState == GameMain.STATE_TITLE);
		// Closing the old link and being discoverable lets waitAsHost listen without resuming the
		// activity.
		m_Other.getInputStreamFeeder().close();
		shadowOf(m_Adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		waitAsHost();
		assertEquals(1, gm.m_iMaster);
		feed(ProtocolType.MC_SELECT, 5);
		waitUntil(() -> sel.m_bReady[1]);
		sel.SendVsStart();
		// The master waits for MC_ROUNDREADY, then starts round 1 and sends MC_ROUNDSTART.
		feed(ProtocolType.MC_ROUNDREADY);
		waitUntil(() -> gm.m_bReady[1]);
		// With the other side ready, ProcGame at the fade-out starts round 1 and sends
		// MC_ROUNDSTART.
		gm.m_iAlpha = 5;
		gm.ProcGame();
		assertEquals(GameMain._ROUND_VIEW, gm.m_iGameView);
		expect(ProtocolType.MC_ROUNDSTART);
	}

	@Test
	public void refusingBluetoothThenWaitShowsTheWaitingDialog() {
		shadowOf(m_Adapter).setEnabled(false);
		openBluetoothMenu();
		Intent enable = shadowOf(m_Controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		// Cancelling the enable request shows the activation failure message; waiting afterwards
		// still puts up the waiting ProgressDialog.
		shadowOf(m_Controller.get()).receiveResult(enable, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("Bluetooth activation failure", lastMessage());
		tap(200, 130);
		gm.ProcTitle();
		idle();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
	}

	@Test
	public void fightPacketsReachTheFighterTheyName() throws Exception {
		waitAsHost();
		feed(ProtocolType.MC_SELECT, 5);
		waitUntil(() -> sel.m_bReady[1]);
		sel.SendVsStart();
		// Made by the same code, played back as the other phone's User sends them: its fighter
		// (side 1) moves, and hits the master's.
		GameSocket.GetInstance().SendDamage(0, 0, 0, 1, 30f);
		GameSocket.GetInstance().SendAction(1, 0, 0, 123.5f, 250f, 1);
		send(expect(ProtocolType.MC_DAMAGE));
		send(expect(ProtocolType.MC_ACTION));
		waitUntil(() -> gm.m_pUser[0].m_fHP == GameMain.MAX_HP - 30);
		assertEquals(GameMain.MAX_HP, gm.m_pEnemy[0].m_fHP, 0);
		// AIMove2 applies the received action to the enemy fighter.
		gm.m_pEnemy[0].AIMove2();
		assertEquals(123.5f, gm.m_pEnemy[0].m_fX, 0);
		assertEquals(1, gm.m_pEnemy[0].GetDir());
	}

	@Test
	public void exitFromOtherPhoneReturnsToTitleWithoutLostMessage() throws Exception {
		waitAsHost();
		feed(ProtocolType.MC_GAMEEXIT);
		waitUntil(() -> GameMain.m_iGameState == GameMain.STATE_TITLE);
		assertEquals(BlueToothIO.STATE_NONE, CrashFighter2Activity.mBlueToothService.getState());
		assertFalse(gm.m_bBlueToothFlag);
		m_Other.getInputStreamFeeder().close();
		// Time for the reader to notice the closed stream; after a game exit it must not report a
		// lost connection.
		Thread.sleep(100);
		idle();
		assertNotEquals("Connection has been lost.", lastMessage());
	}

	@Test
	public void versionOrModeMismatchAndLostLinkShowTheirMessages() throws Exception {
		connectAsClient();
		feed(ProtocolType.MC_VERSION, GameSocket.GAME_VERSION + 1, GameMain.VS_MODE);
		waitUntil(() -> lastMessage().equals("GameVersion is Different !!!"));
		// Switching m_iSTATE selects the localized text for the mode-mismatch message checked
		// below.
		GameMain.m_iSTATE = GameMain.STATE_KOREA;
		feed(ProtocolType.MC_VERSION, GameSocket.GAME_VERSION, GameMain.ARCADE_MODE);
		waitUntil(() -> lastMessage().equals("대전 모드가 다릅니다. !!!"));
		// Closing the feeder ends the game's input stream, which is reported as a lost connection.
		m_Other.getInputStreamFeeder().close();
		waitUntil(() -> lastMessage().equals("Connection has been lost."));
	}
}
