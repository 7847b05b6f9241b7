/*
 * Builds the link packets and acts on the ones that arrive. Every packet is a 2-byte little-endian
 * length, then a 1-byte ProtocolType ordinal at offset 2, then fields written by Parse. Begin
 * fills in the type and returns 3, each Set call adds its width to the offset, and Send writes the
 * final length into bytes 0-1. Packets given to AddSendPacket are copied into m_SendQueue and
 * written in order by one daemon thread, started on first use. Receive switches on the type byte
 * and writes into the shared GameMain, Select and Stage singletons, which the frame loop reads.
 */
package jp.brinetor.cf2;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The game's side of the link: packets queued by sendMessage go out on a sender thread, and
 * Receive acts on each packet from the other phone (on BlueToothIO's reading thread).
 */
public class GameSocket {
	private static GameSocket m_Instance = new GameSocket();
	public static GameSocket GetInstance() { return m_Instance; }

	/**
	 * The manifest's versionCode; both phones must match.
	 */
	static final int GAME_VERSION = 1;

	/**
	 * Callers on any thread add and only the sender thread takes, so packets leave in the order
	 * they were queued.
	 */
	private final LinkedBlockingQueue<byte[]> m_SendQueue = new LinkedBlockingQueue<byte[]>();
	/**
	 * Created once, on the first AddSendPacket, under the instance lock.
	 */
	private Thread m_SendThread;

	/**
	 * Packet of 7 bytes in an 8-byte array: header 3, version 2, game mode 2. Receive's MC_VERSION
	 * on the other phone compares both values.
	 */
	void SendVersion() {
		byte[] data = new byte[8];
		int len = Begin(Protocol.ProtocolType.MC_VERSION, data);
		len += Parse.GetInstance().SetShort((short)GAME_VERSION, data, len);
		len += Parse.GetInstance().SetShort((short)GameMain.GetInstance().m_iGameMode, data, len);
		Send(data, len);
	}

	/**
	 * Copies only the first len bytes, so the caller may reuse its buffer right away. The null
	 * check is under the lock, so two threads queuing at once still start a single sender. As a
	 * daemon, the thread does not keep the process alive, and an interrupt ends its loop.
	 */
	void AddSendPacket(byte[] buffer, int len) {
		m_SendQueue.add(Arrays.copyOf(buffer, len));
		synchronized (this) {
			if (m_SendThread == null) {
				m_SendThread = new Thread(new Runnable() {
					public void run() {
						try {
							while (true) {
								byte[] packet = m_SendQueue.take();
								// Read after the wait: the link may be a new one by then.
								CrashFighter2Activity.mBlueToothService.write(packet);
							}
						} catch (InterruptedException e) {
						}
					}
				});
				m_SendThread.setDaemon(true);
				m_SendThread.start();
			}
		}
	}

	/**
	 * The fighter that this phone drives: the other phone's copy follows it.
	 */
	void SendAction(int iSide, int iSlot, int iAni, float fX, float fY, int iDir) {
		// 3 + 1 + 1 + 2 + 4 + 4 + 1 = 16 bytes, which fills the array exactly. Receive reads the
		// same offsets: 3, 4, 5, 7, 11 and 15.
		byte[] data = new byte[16];
		int len = Begin(Protocol.ProtocolType.MC_ACTION, data);
		len += Parse.GetInstance().SetChar((byte)iSide, data, len);
		len += Parse.GetInstance().SetChar((byte)iSlot, data, len);
		len += Parse.GetInstance().SetShort((short)iAni, data, len);
		len += Parse.GetInstance().SetFloat(fX, data, len);
		len += Parse.GetInstance().SetFloat(fY, data, len);
		len += Parse.GetInstance().SetChar((byte)iDir, data, len);
		Send(data, len);
	}

	/**
	 * A hit that this phone's fighter lands on fighter (iSide, iSlot).
	 */
	void SendDamage(int iSide, int iSlot, int iType, int iDir, float fDamage) {
		// 3 + 1 + 1 + 2 + 1 + 4 = 12 bytes, matching the offsets 3, 4, 5, 7 and 8 that Receive
		// reads.
		byte[] data = new byte[12];
		int len = Begin(Protocol.ProtocolType.MC_DAMAGE, data);
		len += Parse.GetInstance().SetChar((byte)iSide, data, len);
		len += Parse.GetInstance().SetChar((byte)iSlot, data, len);
		len += Parse.GetInstance().SetShort((short)iType, data, len);
		len += Parse.GetInstance().SetChar((byte)iDir, data, len);
		len += Parse.GetInstance().SetFloat(fDamage, data, len);
		Send(data, len);
	}

	/**
	 * Leaves bytes 0-1 for Send to fill once the length is known, and returns 3, the offset of the
	 * first field.
	 */
	private int Begin(Protocol.ProtocolType type, byte[] data) {
		return 2 + Parse.GetInstance().SetChar((byte)type.ordinal(), data, 2);
	}

	/**
	 * The length is the number of bytes used, not the array size: SendVersion's 8-byte array goes
	 * out with a length of 7.
	 */
	private void Send(byte[] data, int len) {
		Parse.GetInstance().SetShort((short)len, data, 0);
		CrashFighter2Activity.sendMessage(data, len);
	}

	/**
	 * Acts on one packet from the other phone. Fields start at offset 3, after the length and
	 * the type. The master's fighters are side 0 on both phones.
	 */
	void Receive(byte[] data) {
		Parse p = Parse.GetInstance();
		GameMain gm = GameMain.GetInstance();
		Select sel = Select.GetInstance();
		boolean bMaster = gm.m_iMaster == 1;

		// A type byte outside ProtocolType's range throws ArrayIndexOutOfBoundsException from
		// values().
		switch (Protocol.ProtocolType.values()[p.GetChar(data, 2)]) {
		case MC_VERSION:
			boolean bKorea = GameMain.m_iSTATE == GameMain.STATE_KOREA;
			// The version is checked first, so a phone that differs in both version and mode
			// reports only the version.
			if (p.GetShort(data, 3) != GAME_VERSION) {
				CrashFighter2Activity.SendHandler(1, bKorea ? "게임버젼이 다릅니다. 업데이트 받아 주세요 !!!" : "GameVersion is Different !!!");
			} else if (p.GetShort(data, 5) != gm.m_iGameMode) {
				CrashFighter2Activity.SendHandler(1, bKorea ? "대전 모드가 다릅니다. !!!" : "GameMenu is Different !!!");
			}
			break;
		case MC_SELECT:
			// The other phone is ready with its character: [0] is the master's slot.
			sel.m_iEnemyCharacter = p.GetShort(data, 3);
			sel.m_bReady[bMaster ? 1 : 0] = true;
			gm.m_pEnemy[gm.m_iEnemySun].InitUser(1, sel.m_iEnemyCharacter, gm.m_iEnemySun);
			break;
		case MC_TEAMSELECT:
			// The sender's side: the other phone picks side 1 when this one is the master.
			int iSlot = p.GetShort(data, 3);
			int iChar = p.GetShort(data, 5);
			if (bMaster) {
				gm.m_iEnemyCharacter[iSlot] = iChar;
				gm.m_pEnemy[iSlot].InitUser(1, iChar, iSlot);
				// Slots arrive as 0, 1, 2 in order, so slot 1 gives a count of 2, and slot 2, the
				// third, completes the team.
				sel.m_iEnemySelectCount = iSlot + 1;
				if (iSlot == 2) {
					sel.m_bEnemySelectComplete = true;
				}
			} else {
				gm.m_iUserCharacter[iSlot] = iChar;
				gm.m_pUser[iSlot].InitUser(0, iChar, iSlot);
				sel.m_iPlayerSelectCount = iSlot + 1;
				if (iSlot == 2) {
					sel.m_bPlayerSelectComplete = true;
				}
			}
			break;
		case MC_VSSTART:
		case MC_TEAMMODESTART:
			// Same background as the sender; a rematch also closes 'Again Battle ?'.
			gm.InitGame(p.GetShort(data, 3));
			CrashFighter2Activity.SendHandler(8, "");
			break;
		case MC_ARCADESTART:
			// Both phones pass the master's character first, so Stage's m_iCharacter and
			// m_iPartner agree and PickEnemy gives the same enemies on each phone.
			if (bMaster) {
				Stage.GetInstance().InitStage(sel.m_iCharacter, sel.m_iEnemyCharacter);
			} else {
				Stage.GetInstance().InitStage(sel.m_iEnemyCharacter, sel.m_iCharacter);
			}
			break;
		case MC_ROUNDREADY:
			gm.m_bReady[1] = true;
			break;
		case MC_ROUNDSTART:
			// What the master does in ProcGame's fade when it sends MC_ROUNDSTART. Clearing
			// m_bReady[1] lets the next round's fade send MC_ROUNDREADY again.
			gm.m_bReady[1] = false;
			gm.m_dGameProcessTime = System.currentTimeMillis();
			gm.m_dGameProcessTimeDelay = 2000;
			gm.m_iGameView = GameMain._ROUND_VIEW;
			// Takes the round sound index from m_iRound relative to R.drawable.round1; only
			// indexes 0..5 play, as round1 to round6.
			int iRound = gm.m_iRound - 1 - R.drawable.round1;
			if (iRound >= 0 && iRound < 6) {
				SoundManager.getInstance().PlaySound("round" + (iRound + 1));
			}
			break;
		case MC_SELECT_GO:
			sel.InitSelect(false);
			CrashFighter2Activity.SendHandler(8, "");
			break;
		case MC_ACTION:
			// Offsets follow SendAction: ani at 5, x at 7, y at 11, dir at 15. GetUser reads the
			// side and slot from 3 and 4.
			GetUser(data).SetNetAction(p.GetShort(data, 5), p.GetFloat(data, 7), p.GetFloat(data, 11), p.GetChar(data, 15));
			break;
		case MC_DAMAGE:
			// Offsets follow SendDamage: type at 5, dir at 7, damage at 8.
			GetUser(data).ApplyNetDamage(p.GetShort(data, 5), p.GetChar(data, 7), p.GetFloat(data, 8));
			break;
		case MC_GAMEEXIT:
			// The other phone left: release the link first, so its closing is no lost connection.
			CrashFighter2Activity.mBlueToothService.stop();
			gm.InitDemo();
			gm.InitTitle();
			CrashFighter2Activity.SendHandler(8, "");
			break;
		}
	}

	/**
	 * A side byte of 0 picks m_pUser and any other value picks m_pEnemy. The master's fighters are
	 * side 0 on both phones, so no mirroring is needed. The slot byte indexes the array directly.
	 */
	private User GetUser(byte[] data) {
		GameMain gm = GameMain.GetInstance();
		return (data[3] == 0 ? gm.m_pUser : gm.m_pEnemy)[data[4]];
	}
}
