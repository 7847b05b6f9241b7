/*
 * Simulates one fighter per instance. Each frame an input source feeds DoInput. ProcUser then
 * advances the animation, movement, gravity and the Jang projectile, and Crash tests this
 * fighter's hitting box and Jang against one opponent, going through Hit to the victim's
 * SetDamage. The ATK table sets timing, reach, damage and Ki cost for every attack state, and
 * PutUser draws the same boxes. Over Bluetooth, SendState sends only changed states; SetNetAction
 * and AIMove2 apply received ones, and ApplyNetDamage applies hits found on the other phone.
 * Target reads the opposing roster from the GameMain singleton, so GameMain must be set up before
 * any per-frame call.
 */
package jp.brinetor.cf2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * One fighter. m_fX/m_fY are the feet on the 400x300 screen. Player input (KeyProc), the computer
 * (AIMove/AIProc) and the other phone (AIMove2) all end up in DoInput or SetAni.
 */
public class User {
	float m_fX;
	float m_fY;
	/**
	 * In group mode Hit subtracts damage from this field directly; otherwise Hit hands the loss to
	 * GameMain's SubEnemyHP or SubPlayerHP.
	 */
	float m_fHP = GameMain.MAX_HP;
	/**
	 * Capped at MAX_KI. An unguarded landed hit adds 10, taking a damaging hit adds 5, and command
	 * moves spend it.
	 */
	int m_iSpecialKi;
	int m_iAniNumber;
	int m_iDamageCount;
	/**
	 * Set false only by SetDamage when a knockdown lands at 0 HP; DoInput, AIMove and AIProc then
	 * do nothing.
	 */
	boolean m_bLife = true;
	/**
	 * While set, DoInput refuses another Jang command, so a fighter has at most one projectile in
	 * flight.
	 */
	boolean m_bJangLife;
	/**
	 * Indexes SKILL and is added to R.drawable.chr00 to pick the body sprite.
	 */
	int m_cCharacterType;
	int m_iSide;
	/**
	 * Bit index in an attacker's m_iHitMask and the id sent over the socket, so slots must stay
	 * below 32.
	 */
	int m_iSlot;
	PlayerAni _PlayerAni = new PlayerAni();

	/**
	 * Ground line for the feet; y grows downward, so m_fY below FLOOR means airborne.
	 */
	static final float FLOOR = 250;
	/**
	 * Also scales the small gauge: PutSpecialKi maps MAX_KI onto 38 pixels.
	 */
	static final int MAX_KI = 150;

	/**
	 * The order matters: states up to ANI_CROUCH take input and can turn, and ANI_PUNCH..ANI_SUPER
	 * are attacks whose ATK row is the state minus ANI_PUNCH.
	 */
	static final int ANI_STAND = 0;
	static final int ANI_WALK = 1;
	static final int ANI_JUMP = 2;
	static final int ANI_CROUCH = 3;
	static final int ANI_PUNCH = 4;
	static final int ANI_KICK = 5;
	static final int ANI_JANG = 6;
	static final int ANI_UPPER = 7;
	static final int ANI_RUSH = 8;
	static final int ANI_SUPER = 9;
	static final int ANI_GUARD = 10;
	static final int ANI_HURT = 11;
	static final int ANI_DOWN = 12;

	// Per action ANI_PUNCH..ANI_SUPER: frames, first and last hitting frame, reach, hit box top and
	// bottom above the feet, damage, knocks down, Ki cost. The Jang row's damage is the projectile's.
	static final int ATK[][] = {
		{16, 4, 8, 50, 75, 55, 10, 0, 0},
		{24, 7, 13, 60, 50, 25, 16, 0, 0},
		{24, 0, -1, 0, 0, 0, 25, 0, 30},
		{30, 3, 14, 45, 100, 30, 28, 1, 30},
		{30, 5, 22, 45, 70, 30, 24, 0, 30},
		{40, 12, 30, 75, 90, 10, 60, 1, 100},
	};

	// Command moves as practice lists them: arrow, arrow, key. F is the table's right arrow, the
	// way the fighter faces; B is the left arrow, behind it.
	static final String CMD[] = {"DFA", "FDA", "DBB", "DDA", "DDB", "DFB", "DBA", "FDB", "BDB"};
	// Indexes into CMD per character, matching GameMain.InitPractice's m_iSkillPyo.
	static final String SKILL[] = {
		"012", "3024", "012", "0123", "0123", "0154", "01627", "0138", "012", "0178",
		"012", "012", "01274", "0163", "012", "012", "0124", "012", "01247", "0124",
		"5742", "0124", "0124", "012", "0124", "012", "01425", "01642"
	};

	/**
	 * Chooses how Hit takes HP. WAY_GROUP takes it from the victim's own m_fHP. WAY_RING and
	 * WAY_NET go through GameMain; WAY_NET always counts a combo and never vibrates.
	 */
	static final int WAY_RING = 0;
	static final int WAY_GROUP = 1;
	static final int WAY_NET = 2;

	/**
	 * Shared by every fighter; PutUser and PutSpecialKi set its color before each use.
	 */
	static Paint m_Paint = new Paint();

	/**
	 * 1 faces right (+x) and 2 faces left; Sign turns it into +1 or -1.
	 */
	int m_iDir = 1;
	float m_fVX;
	float m_fVY;
	/**
	 * Damage multiplier set by StartAttack: 1.3 for commands ending in B, 1 otherwise.
	 */
	float m_fPower = 1;
	/**
	 * Frames that ANI_HURT or ANI_GUARD last before ProcUser returns to standing.
	 */
	int m_iStun;
	/**
	 * One bit per victim slot. SetAni clears it on every restart, so one swing hits a given victim
	 * at most once.
	 */
	int m_iHitMask;
	/**
	 * True while the stick points away from the facing; IsGuard needs it.
	 */
	boolean m_bBack;
	/**
	 * Key state from the previous frame, so KeyProc reports only fresh presses.
	 */
	boolean m_bHoldA;
	boolean m_bHoldB;

	/**
	 * The projectile keeps its launch height; ProcUser moves x by 6 px a frame in m_iJangDir.
	 */
	float m_fJangX;
	float m_fJangY;
	int m_iJangDir;
	/**
	 * Copied at launch, so the projectile keeps its multiplier after the fighter starts another
	 * attack.
	 */
	float m_fJangPower;

	/**
	 * Milliseconds of game time gathered since the last AI decision.
	 */
	int m_iAITime;
	/**
	 * The AI's current plan. AIProc replays it every frame, but clears the key and command after
	 * one use, so only the stick persists until the next decision.
	 */
	int m_iAIX;
	int m_iAIY;
	int m_iAIKey;
	int m_iAICmd = -1;

	// Last state sent over Bluetooth, and the last one received.
	int m_iSendAni = -1;
	float m_fSendX;
	float m_fSendY;
	int m_iSendDir;
	/**
	 * Set by SetNetAction and consumed once by AIMove2.
	 */
	boolean m_bNetAction;
	int m_iNetAni;
	float m_fNetX;
	float m_fNetY;
	int m_iNetDir;

	/**
	 * Remembers which animation is playing and how many frames it has run.
	 */
	class PlayerAni {
		int m_iAni;
		int m_iFrame;

		void _Init() {
			m_iAni = m_iAniNumber;
			m_iFrame = 0;
		}

		// A new m_iAniNumber, even one set from outside, starts from frame 0.
		void Next() {
			if (m_iAni != m_iAniNumber) {
				_Init();
			} else {
				m_iFrame++;
			}
		}
	}

	void InitUser(int iSide, int iCharacter, int iSlot) {
		m_iSide = iSide;
		m_iSlot = iSlot;
		m_cCharacterType = iCharacter;
		m_iSpecialKi = 0;
		m_iDamageCount = 0;
		m_bLife = true;
		// The sides start 200 px apart and face each other: side 0 at x 100 facing right, side 1
		// at x 300 facing left.
		m_fX = iSide == 0 ? 100 : 300;
		m_fY = FLOOR;
		SetDir(iSide == 0 ? 1 : 2);
		m_iAniNumber = ANI_STAND;
		ClearFlag();
	}

	/**
	 * Clears motion, stun, hit mask, Jang, AI plan and network state, and restarts the current
	 * animation at frame 0; m_iAniNumber itself is kept.
	 */
	void ClearFlag() {
		m_fVX = 0;
		m_fVY = 0;
		m_iStun = 0;
		m_iHitMask = 0;
		m_bBack = false;
		m_bJangLife = false;
		m_iAITime = 0;
		m_iAIX = 0;
		m_iAIY = 0;
		m_iAIKey = 0;
		m_iAICmd = -1;
		// -1 matches no animation, so the next SendState sends even an unchanged position.
		m_iSendAni = -1;
		m_bNetAction = false;
		_PlayerAni._Init();
	}

	void SetDir(int iDir) { m_iDir = iDir; }
	int GetDir() { return m_iDir; }

	/**
	 * Mirrors reach, pushback and spawn offsets for the facing.
	 */
	int Sign() { return m_iDir == 1 ? 1 : -1; }

	/**
	 * With bRestart false, repeating the running animation keeps its frame count, as walking does.
	 * With true, it restarts at frame 0 and clears the hit mask, so a repeated attack can hit
	 * again.
	 */
	void SetAni(int iAni, boolean bRestart) {
		if (bRestart == true || m_iAniNumber != iAni) {
			m_iAniNumber = iAni;
			_PlayerAni._Init();
			m_iHitMask = 0;
		}
	}

	/**
	 * Relies on the numeric order ANI_PUNCH..ANI_SUPER.
	 */
	boolean IsAttack() { return m_iAniNumber >= ANI_PUNCH && m_iAniNumber <= ANI_SUPER; }

	boolean IsGuard() {
		// Guarding needs a living fighter on the ground, holding back, in a free state or already
		// guarding; a fighter mid-attack, hurt or down cannot guard.
		return m_bLife && m_bBack && m_fY >= FLOOR && (m_iAniNumber <= ANI_CROUCH || m_iAniNumber == ANI_GUARD);
	}

	/**
	 * The opponent: in group mode the nearest living one, otherwise the fighter in the ring.
	 */
	User Target() {
		GameMain g = GameMain.GetInstance();
		// Side 0 fights m_pEnemy and side 1 fights m_pUser.
		User opp[] = m_iSide == 0 ? g.m_pEnemy : g.m_pUser;
		if (g.m_iGameMode != GameMain.GROUP_MODE) {
			return opp[m_iSide == 0 ? g.m_iEnemySun : g.m_iPlayerSun];
		}
		User t = null;
		for (User u : opp) {
			// Compares horizontal distance only; on a tie the earlier fighter stays, and the
			// result is null when none is alive.
			if (u.m_bLife == true && (t == null || Math.abs(u.m_fX - m_fX) < Math.abs(t.m_fX - m_fX))) {
				t = u;
			}
		}
		return t;
	}

	// The move a command gives: down-forward throws a Jang, down-back rushes, down-down is the
	// super, and an arrow then down is the uppercut.
	static int Move(int iCmd) {
		// For example, "DFA" has F second and gives ANI_JANG, "DBB" gives ANI_RUSH, "DDA" gives
		// ANI_SUPER, and "FDA" (D second, F first) gives ANI_UPPER.
		String c = CMD[iCmd];
		if (c.charAt(1) == 'F') return ANI_JANG;
		if (c.charAt(1) == 'B') return ANI_RUSH;
		return c.charAt(0) == 'D' ? ANI_SUPER : ANI_UPPER;
	}

	/**
	 * Turns table letters into screen arrows for the current facing. D is always down; F is right
	 * when facing right, else left; B is the reverse. Facing left, 'F' gives DIR_LEFT.
	 */
	int ScreenDir(char c) {
		if (c == 'D') return KeyCommand.DIR_DOWN;
		boolean bRight = (c == 'F') == (m_iDir == 1);
		return bRight ? KeyCommand.DIR_RIGHT : KeyCommand.DIR_LEFT;
	}

	void StartAttack(int iAni, float fPower) {
		SetAni(iAni, true);
		m_fPower = fPower;
		// Ground attacks stop sliding; jump attacks keep their air momentum.
		if (m_fY >= FLOOR) {
			m_fVX = 0;
		}
		// The Jang is silent here; its sound plays when ProcUser launches it.
		if (iAni != ANI_JANG) {
			SoundManager.getInstance().PlaySound("swing");
		}
	}

	/**
	 * One frame of input: stick -1/0/+1 (y -1 is up), fresh A/B presses, a CMD index or -1.
	 */
	void DoInput(int sx, int sy, boolean bA, boolean bB, int iCmd) {
		if (m_bLife == false) return;

		// A centred stick (sx 0) never counts as holding back.
		m_bBack = sx != 0 && sx != Sign();

		// In the air only A or B count, and only while jumping; the attack stays airborne until
		// ProcUser lands it.
		if (m_iAniNumber == ANI_JUMP || m_fY < FLOOR) {
			if (m_iAniNumber == ANI_JUMP && (bA || bB)) {
				StartAttack(bA ? ANI_PUNCH : ANI_KICK, 1);
			}
			return;
		}

		// Attacks, guard, hurt and down ignore input until ProcUser returns the fighter to
		// standing.
		if (m_iAniNumber > ANI_CROUCH) return;

		if (iCmd >= 0) {
			int m = Move(iCmd);
			// The cost is column 8 of the move's row, e.g. ANI_SUPER (9) uses row 5 and costs 100,
			// while Jang, uppercut and rush cost 30.
			int cost = ATK[m - ANI_PUNCH][8];
			// Without enough Ki, or with a Jang already out, the command falls through and the
			// same press gives a plain punch or kick.
			if (m_iSpecialKi >= cost && (m != ANI_JANG || m_bJangLife == false)) {
				m_iSpecialKi -= cost;
				// B-key commands hit 1.3 times harder, e.g. "DBB" rush: 24 × 1.3 = 31.2 HP, while
				// SetDamage gets the int 31.
				StartAttack(m, CMD[iCmd].charAt(2) == 'B' ? 1.3f : 1);
				return;
			}
		}

		if (bA || bB) {
			StartAttack(bA ? ANI_PUNCH : ANI_KICK, 1);
		} else if (sy < 0) {
			// With vy -8 and gravity 0.4 a frame, the jump rises about 76 px over 20 frames and
			// lands about 40 frames after takeoff.
			SetAni(ANI_JUMP, true);
			m_fVY = -8;
			m_fVX = sx * 3;
		} else if (sy > 0) {
			SetAni(ANI_CROUCH, false);
			m_fVX = 0;
		} else {
			SetAni(sx != 0 ? ANI_WALK : ANI_STAND, false);
			// Walking backward moves 2 px a frame, forward 2.5.
			m_fVX = sx * (m_bBack ? 2 : 2.5f);
		}
	}

	void ProcUser() {
		// SetAni already syncs m_iAni, so this increments and an attack set by SetAni is at frame
		// 1 on its first ProcUser.
		_PlayerAni.Next();
		int a = m_iAniNumber;
		int f = _PlayerAni.m_iFrame;
		boolean bGround = m_fY >= FLOOR;
		User t = Target();

		// Only a free fighter on the ground turns; attacks, jumps and hurt keep their facing.
		if (t != null && bGround && a <= ANI_CROUCH) {
			if (t.m_fX > m_fX) SetDir(1);
			if (t.m_fX < m_fX) SetDir(2);
		}

		if (IsAttack()) {
			int k[] = ATK[a - ANI_PUNCH];
			// Launches on frame 8, 30 px ahead and 60 px above the feet; the flag check stops a
			// second launch.
			if (a == ANI_JANG && f == 8 && m_bJangLife == false) {
				m_bJangLife = true;
				m_fJangX = m_fX + Sign() * 30;
				m_fJangY = m_fY - 60;
				m_iJangDir = m_iDir;
				m_fJangPower = m_fPower;
				SoundManager.getInstance().PlaySound("jang");
			}
			// Uppercut row k[1] is 3, so the hop (vy -7) starts on frame 3.
			if (a == ANI_UPPER && f == k[1]) {
				m_fVY = -7;
			}
			if (a == ANI_RUSH) {
				// Rush slides 5 px a frame only in its hitting frames 5..22, 90 px in all, before
				// the 20..380 clamp.
				m_fVX = (f >= k[1] && f <= k[2]) ? Sign() * 5 : 0;
			}
			// An attack ends after k[0] frames, back to standing or, in the air, to jumping.
			if (f >= k[0]) {
				SetAni(bGround ? ANI_STAND : ANI_JUMP, false);
			}
		} else if (a == ANI_HURT || a == ANI_GUARD) {
			// m_iStun comes from SetDamage (10 for guard, 14 + power/2 for hurt) or is 30 from
			// AIMove2.
			if (f >= m_iStun) {
				SetAni(ANI_STAND, false);
				m_iDamageCount = 0;
			}
		} else if (a == ANI_DOWN) {
			// A downed fighter rises 70 frames into the fall once on the ground; a dead one stays
			// down.
			if (bGround && f >= 70 && m_bLife) {
				SetAni(ANI_STAND, false);
				m_iDamageCount = 0;
			}
		}

		// Walking stops short of the opponent instead of passing through.
		boolean bBlock = t != null && a == ANI_WALK && Math.abs(t.m_fX - m_fX) < 35 && (t.m_fX - m_fX) * m_fVX > 0;
		// The block holds only while walking within 35 px and moving toward the target.
		if (bBlock == false) {
			m_fX += m_fVX;
		}

		// Gravity runs while airborne or when a launch has just set a negative vy on the floor.
		if (m_fY < FLOOR || m_fVY < 0) {
			m_fVY += 0.4f;
			m_fY += m_fVY;
			if (m_fY >= FLOOR) {
				m_fY = FLOOR;
				m_fVY = 0;
				// A downed fighter keeps its slide after landing; ground friction then slows it.
				if (m_iAniNumber != ANI_DOWN) {
					m_fVX = 0;
					// Air punches and kicks end on landing; other states, such as hurt, play on.
					if (m_iAniNumber == ANI_JUMP || m_iAniNumber == ANI_PUNCH || m_iAniNumber == ANI_KICK) {
						SetAni(ANI_STAND, false);
					}
				}
			}
		} else if (a != ANI_WALK && a != ANI_RUSH) {
			// Ground friction: pushback 2.5 becomes 2, then 1.6, and so on. Walking and rushing
			// set their own speed each frame.
			m_fVX *= 0.8f;
		}

		// Keeps the feet inside the 400-wide screen with a 20 px margin.
		m_fX = Math.max(20, Math.min(380, m_fX));

		if (m_bJangLife == true) {
			m_fJangX += m_iJangDir == 1 ? 6 : -6;
			// The projectile vanishes 30 px beyond either edge.
			if (m_fJangX < -30 || m_fJangX > 430) {
				m_bJangLife = false;
			}
		}
	}

	void KeyProc() {
		Player p = Player.getInstance();
		boolean bA = p.IsKeyA() && m_bHoldA == false;
		boolean bB = p.IsKeyB() && m_bHoldB == false;
		m_bHoldA = p.IsKeyA();
		m_bHoldB = p.IsKeyB();

		int iCmd = -1;
		if (bA || bB) {
			String s = SKILL[m_cCharacterType];
			// Stops at the first match in SKILL order, so earlier entries win when sequences
			// overlap; SKILL[1] "3024" tries "DDA" first.
			for (int ii = 0; ii < s.length() && iCmd < 0; ++ii) {
				String c = CMD[s.charAt(ii) - '0'];
				boolean bKeyA = c.charAt(2) == 'A';
				// Only commands whose own key was freshly pressed are tested, with arrows mapped
				// through the current facing.
				if ((bKeyA ? bA : bB) && KeyCommand.GetInstance().CheckCommand(ScreenDir(c.charAt(0)), ScreenDir(c.charAt(1)), bKeyA ? KeyCommand.KEY_A : KeyCommand.KEY_B)) {
					iCmd = s.charAt(ii) - '0';
				}
			}
		}

		DoInput(p.GetStickX(), p.GetStickY(), bA, bB, iCmd);
		SendState();
	}

	/**
	 * Decides every m_iDifficult ms of game time: fewer ms means quicker decisions, and the odds to
	 * guard and to attack rise with it.
	 */
	void AIMove(int iUser, int iEnemy) {
		if (m_bLife == false) return;
		GameMain g = GameMain.GetInstance();
		// If frames were 16 ms and m_iDifficult 200, a decision would come every 13th frame (13 ×
		// 16 = 208).
		m_iAITime += GameTimer.GetInstance().m_lMillisecPerFrame;
		if (m_iAITime < g.m_iDifficult) return;
		m_iAITime = 0;

		m_iAIX = 0;
		m_iAIY = 0;
		m_iAIKey = 0;
		m_iAICmd = -1;

		User t = Target();
		if (t == null || t.m_bLife == false) return;

		GameValue v = GameValue.GetInstance();
		// Skill level from the decision period, e.g. 150 ms gives 0.5; 300 ms gives 0.
		double lv = 1 - g.m_iDifficult / 300.0;
		float dx = Math.abs(t.m_fX - m_fX);
		int f = t.m_fX > m_fX ? 1 : -1;
		String s = SKILL[m_cCharacterType];

		// Under threat (an attack within 90 px or a Jang within 100), the AI holds away with
		// probability lv; on the ground in a free state that also makes IsGuard true.
		if (((t.IsAttack() && dx < 90) || (t.m_bJangLife && Math.abs(t.m_fJangX - m_fX) < 100)) && v.GetProbabilty(lv)) {
			m_iAIX = -f;
		} else if (dx < 65) {
			// Up close it attacks with probability 0.3 + 0.6·lv, using a non-Jang command 30% of
			// the time, else a plain A or B; otherwise it steps back half the time.
			if (v.GetProbabilty(0.3 + 0.6 * lv)) {
				int c = s.charAt(v.GetRandom(s.length())) - '0';
				if (Move(c) != ANI_JANG && v.GetProbabilty(0.3)) {
					m_iAICmd = c;
				} else {
					// 1 means A and 2 means B, as AIProc reads them.
					m_iAIKey = 1 + v.GetRandom(2);
				}
			} else if (v.GetProbabilty(0.5)) {
				m_iAIX = -f;
			}
		} else {
			// Beyond 150 px it may plan the last Jang command in the character's list; it always
			// walks toward the target and jumps 8% of the time.
			if (dx > 150 && v.GetProbabilty(0.2 + 0.3 * lv)) {
				for (int ii = 0; ii < s.length(); ++ii) {
					if (Move(s.charAt(ii) - '0') == ANI_JANG) {
						m_iAICmd = s.charAt(ii) - '0';
					}
				}
			}
			m_iAIX = f;
			if (v.GetProbabilty(0.08)) {
				m_iAIY = -1;
			}
		}
	}

	void AIProc(int iUser, int iEnemy) {
		if (m_bLife == false) return;
		// DoInput tries the command first, so a planned Jang fires even while the stick walks
		// forward.
		DoInput(m_iAIX, m_iAIY, m_iAIKey == 1, m_iAIKey == 2, m_iAICmd);
		m_iAIKey = 0;
		m_iAICmd = -1;
		SendState();
	}

	void SendState() {
		if (GameMain.GetInstance().m_bBlueToothFlag == true) {
			// Sends only when something changed since the last send.
			if (m_iSendAni != m_iAniNumber || m_fSendX != m_fX || m_fSendY != m_fY || m_iSendDir != m_iDir) {
				m_iSendAni = m_iAniNumber;
				m_fSendX = m_fX;
				m_fSendY = m_fY;
				m_iSendDir = m_iDir;
				GameSocket.GetInstance().SendAction(m_iSide, m_iSlot, m_iAniNumber, m_fX, m_fY, m_iDir);
			}
		}
	}

	/**
	 * Only the latest state is kept: newer packets overwrite older ones before AIMove2 reads them.
	 */
	void SetNetAction(int iAni, float fX, float fY, int iDir) {
		m_iNetAni = iAni;
		m_fNetX = fX;
		m_fNetY = fY;
		m_iNetDir = iDir;
		m_bNetAction = true;
	}

	// The fighter the other phone drives takes each received state once.
	void AIMove2() {
		if (m_bNetAction == false) return;
		m_bNetAction = false;
		m_fX = m_fNetX;
		m_fY = m_fNetY;
		SetDir(m_iNetDir);
		// The animation restarts only when it changes; stun 30 makes a received hurt or guard last
		// 30 frames unless another state replaces it.
		if (m_iNetAni != m_iAniNumber) {
			SetAni(m_iNetAni, true);
			m_iStun = 30;
		}
	}

	/**
	 * The ring and net checks hit the fighter Target picks; the group checks hit the fighter at
	 * the given index.
	 */
	void CheckEnemyCrash(int iUser, int iEnemy) { Crash(Target(), WAY_RING); }
	void CheckUserCrash(int iUser, int iEnemy) { Crash(Target(), WAY_RING); }
	void CheckEnemyCrashGroup(int iUser, int iEnemy) { Crash(GameMain.GetInstance().m_pEnemy[iEnemy], WAY_GROUP); }
	void CheckUserCrashGroup(int iUser, int iEnemy) { Crash(GameMain.GetInstance().m_pUser[iUser], WAY_GROUP); }
	void CheckUserCrash2() { Crash(Target(), WAY_NET); }
	void CheckEnemyCrash2() { Crash(Target(), WAY_NET); }

	/**
	 * This fighter's attack and Jang against t's body (shorter when crouching; nothing hits a
	 * fighter lying down). An attack hits each victim once.
	 */
	void Crash(User t, int iWay) {
		if (t == null || t.m_bLife == false || t.m_iAniNumber == ANI_DOWN) return;

		// The victim's body is 36 px wide around its x and reaches 85 px above the feet, or 55
		// when crouching.
		float l = t.m_fX - 18;
		float r = t.m_fX + 18;
		float top = t.m_fY - (t.m_iAniNumber == ANI_CROUCH ? 55 : 85);
		int f = _PlayerAni.m_iFrame;

		// The Jang state hits only through its projectile, tested below.
		if (IsAttack() && m_iAniNumber != ANI_JANG && (m_iHitMask & (1 << t.m_iSlot)) == 0) {
			int k[] = ATK[m_iAniNumber - ANI_PUNCH];
			float x1 = m_fX + Sign() * 10;
			float x2 = m_fX + Sign() * k[3];
			// A punch (frames 4..8, reach 50, 75..55 above the feet) facing right from x 100 spans
			// x 110..150 and y 175..195. It hits a standing target at x 140, whose top is 165. A
			// crouching target's top is 195, and 195 > 195 fails, so the punch misses.
			if (f >= k[1] && f <= k[2] && Math.min(x1, x2) < r && Math.max(x1, x2) > l && m_fY - k[4] < t.m_fY && m_fY - k[5] > top) {
				m_iHitMask |= 1 << t.m_iSlot;
				Hit(t, k[6] * m_fPower, k[7], iWay);
			}
		}

		// The Jang box is 30 by 20; the projectile ends on its first contact, so no hit mask is
		// needed.
		if (m_bJangLife == true && m_fJangX - 15 < r && m_fJangX + 15 > l && m_fJangY - 10 < t.m_fY && m_fJangY + 10 > top) {
			m_bJangLife = false;
			// Jang row damage 25 times the power copied at launch.
			Hit(t, ATK[ANI_JANG - ANI_PUNCH][6] * m_fJangPower, 0, iWay);
		}
	}

	void Hit(User t, float fDamage, int iType, int iWay) {
		GameMain g = GameMain.GetInstance();
		boolean bGuard = t.IsGuard();
		// The victim is turned to face the attacker, so SetDamage pushes it away from the
		// attacker.
		int d = t.m_fX < m_fX ? 1 : 2;
		// A guarded hit takes no HP; SetDamage still gets the full damage but ignores it when
		// guarding.
		float fHP = bGuard ? 0 : fDamage;

		t.SetDamage(iType, d, (int)fDamage, bGuard, 1);
		SoundManager.getInstance().PlaySound(bGuard ? "guard" : "hit");

		if (bGuard == false) {
			// The attacker gains 10 Ki per unguarded hit.
			m_iSpecialKi = Math.min(MAX_KI, m_iSpecialKi + 10);
			if (iWay == WAY_GROUP) {
				t.m_fHP = Math.max(0, t.m_fHP - fHP);
			} else if (t.m_iSide == 1) {
				g.SubEnemyHP(fHP);
			} else {
				g.SubPlayerHP(fHP);
			}
			// GameMain knocks the ring fighter down itself, except over Bluetooth.
			if (t.m_fHP <= 0 && t.m_bLife == true) {
				// A power-0 type-1 SetDamage forces the knockdown and, at 0 HP, ends m_bLife, with
				// no spark and no Ki gain.
				t.SetDamage(1, d, 0, false, 0);
			}
			// Combos count hits by side 0 outside the title screen, and every net hit.
			if (iWay == WAY_NET || (m_iSide == 0 && GameMain.m_iGameState != GameMain.STATE_TITLE)) {
				g.AddCombo();
			}
			// The phone vibrates when a side-0 fighter is hit locally outside practice.
			if (iWay != WAY_NET && t.m_iSide == 0 && g.m_bPractice == false) {
				CrashFighter2Activity.StartVibrator(40);
			}
		}

		if (g.m_bBlueToothFlag == true) {
			// A guard is sent as type 2, which ApplyNetDamage reads back as a guard.
			GameSocket.GetInstance().SendDamage(t.m_iSide, t.m_iSlot, bGuard ? 2 : iType, d, fHP);
		}
	}

	/**
	 * iType 0 staggers, 1 knocks down (a fighter at 0 HP then stays down); iDir is the way the
	 * victim faces, and it is pushed the other way. iEffect 1 adds a spark.
	 */
	void SetDamage(int iType, int iDir, int iPower, boolean bGuard, int iEffect) {
		SetDir(iDir);
		// Read after turning, so -s points away from the attacker.
		int s = Sign();
		if (iEffect != 0) {
			EffectManager.GetInstance().AddEffect(m_fX + s * 15, m_fY - 60);
		}

		if (bGuard == true) {
			SetAni(ANI_GUARD, true);
			// A guard freezes 10 frames and slides back at 2 px a frame, slowed by friction.
			m_iStun = 10;
			m_fVX = -s * 2;
			return;
		}

		if (iPower > 0) {
			m_iSpecialKi = Math.min(MAX_KI, m_iSpecialKi + 5);
		}

		// ProcUser resets the count when the fighter stands again, so the fifth hit of an unbroken
		// chain knocks down.
		m_iDamageCount++;
		// Hits in the air and the fifth hit in a row knock down.
		if (iType == 1 || m_fY < FLOOR || m_iDamageCount > 4) {
			SetAni(ANI_DOWN, true);
			// The knockdown hop rises about 18 px, since vy -4 loses 0.4 a frame.
			m_fVY = -4;
			m_fVX = -s * 2.5f;
			if (m_fHP <= 0) {
				m_bLife = false;
			}
		} else {
			SetAni(ANI_HURT, true);
			// A kick (16) gives 14 + 8 = 22 stun frames and a 2.6 px pushback.
			m_iStun = 14 + iPower / 2;
			m_fVX = -s * (1 + iPower / 10f);
		}
	}

	/**
	 * A hit the other phone found on this fighter. iType 2 is a guarded hit.
	 */
	void ApplyNetDamage(int iType, int iDir, float fDamage) {
		GameMain g = GameMain.GetInstance();
		boolean bGuard = iType == 2;

		// A guard arrives as type 2 and is passed on as type 0 with bGuard set.
		SetDamage(bGuard ? 0 : iType, iDir, (int)fDamage, bGuard, 1);
		SoundManager.getInstance().PlaySound(bGuard ? "guard" : "hit");

		// The Jang that hit is gone on the other phone.
		User t = Target();
		// The opponent's Jang within 60 px of this fighter is taken as the one that hit.
		if (t != null && t.m_bJangLife == true && Math.abs(t.m_fJangX - m_fX) < 60) {
			t.m_bJangLife = false;
		}

		if (bGuard == false) {
			CrashFighter2Activity.StartVibrator(40);
			// In group and arcade modes HP is kept on the fighter; otherwise it goes through
			// GameMain.
			if (g.m_iGameMode == GameMain.GROUP_MODE || g.m_iGameMode == GameMain.ARCADE_MODE) {
				m_fHP = Math.max(0, m_fHP - fDamage);
			} else if (m_iSide == 1) {
				g.SubEnemyHP(fDamage);
			} else {
				g.SubPlayerHP(fDamage);
			}
			// As in Hit, a power-0 knockdown ends the fighter at 0 HP.
			if (m_fHP <= 0 && m_bLife == true) {
				SetDamage(1, iDir, 0, false, 0);
			}
		}
	}

	/**
	 * Draws the character's body sprite bent by the action, a limb box while an attack hits, and
	 * a side marker (blue side 0, red side 1) above the head.
	 */
	void PutUser(int x, int y, int alpha) {
		Canvas c = Define.GetInstance().canvas;
		int a = m_iAniNumber;
		int f = _PlayerAni.m_iFrame;

		c.save();
		// 0,0 draws at the fighter's own feet; any other point draws the fighter there.
		if (x == 0 && y == 0) {
			c.translate(m_fX, m_fY);
		} else {
			c.translate(x, y);
		}
		// The horizontal mirror lets the offsets below all be written facing right.
		if (m_iDir == 2) {
			c.scale(-1, 1);
		}

		int iAlpha = alpha;
		if (a == ANI_CROUCH) {
			c.scale(1, 0.65f);
		} else if (a == ANI_JUMP) {
			c.scale(1, 0.85f);
		} else if (a == ANI_GUARD) {
			c.rotate(-6);
		} else if (a == ANI_HURT) {
			c.rotate(-12);
			// A hurt fighter flickers: half alpha in every other 3-frame span.
			if ((f / 3) % 2 == 0) {
				iAlpha = alpha / 2;
			}
		} else if (a == ANI_DOWN) {
			// Lying down: rotated onto its side and lifted 25 px.
			c.translate(0, -25);
			c.rotate(-90);
		} else if (a == ANI_RUSH) {
			c.rotate(12);
		}

		// Assumes the chr drawables are numbered consecutively by character type.
		Sprite.GetInstance().PutSprite(-25, -90, R.drawable.chr00 + m_cCharacterType, iAlpha);

		m_Paint.setColor(m_iSide == 0 ? Color.BLUE : Color.RED);
		m_Paint.setAlpha(alpha);
		if (IsAttack()) {
			int k[] = ATK[a - ANI_PUNCH];
			if (a == ANI_JANG) {
				if (f >= 4 && f < 16) {
					// The Jang wind-up shows a hand box on frames 4..15.
					c.drawRect(15, -66, 35, -54, m_Paint);
				}
			} else if (f >= k[1] && f <= k[2]) {
				// The same box Crash tests: from 10 px ahead out to the reach, between k[4] and
				// k[5] above the feet.
				c.drawRect(10, -k[4], k[3], -k[5], m_Paint);
			}
		}
		if (a == ANI_GUARD) {
			c.drawRect(20, -80, 28, -40, m_Paint);
		}
		// The side marker is a 12 by 8 box 94..102 px above the feet.
		c.drawRect(-6, -102, 6, -94, m_Paint);

		c.restore();
	}

	void PutShadow() {
		// The shadow stays on the floor under the fighter, even in the air.
		Sprite.GetInstance().PutSprite(m_fX, FLOOR, R.drawable.shadow, 120, false, true, false, true);
	}

	void PutJang() {
		if (m_bJangLife == true) {
			// The sprite is flipped when the projectile travels left.
			Sprite.GetInstance().PutSprite(m_fJangX, m_fJangY, R.drawable.jang, 255, m_iJangDir == 2, true, false, true);
		}
	}

	/**
	 * 0,0 fills this side's bottom Ki bar (one pixel per Ki, the enemy's from the right edge);
	 * any other x,y draws a small 38-pixel gauge there.
	 */
	void PutSpecialKi(int x, int y) {
		Canvas c = Define.GetInstance().canvas;
		// The bar turns orange once Ki covers the super's cost of 100.
		m_Paint.setColor(m_iSpecialKi >= ATK[ANI_SUPER - ANI_PUNCH][8] ? Color.rgb(255, 140, 0) : Color.YELLOW);
		if (x == 0 && y == 0) {
			int iy = GameMain.GetInstance().m_iInterfaceY2 + 9;
			if (m_iSide == 0) {
				// A full 150 Ki runs from x 5 to 155.
				c.drawRect(5, iy, 5 + m_iSpecialKi, iy + 7, m_Paint);
			} else {
				c.drawRect(395 - m_iSpecialKi, iy, 395, iy + 7, m_Paint);
			}
		} else {
			// For example, 75 Ki draws 75 × 38 / 150 = 19 px.
			c.drawRect(x, y, x + m_iSpecialKi * 38 / MAX_KI, y + 3, m_Paint);
		}
	}
}
