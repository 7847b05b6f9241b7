/*
 * Runs arcade mode from the first stage to the ending. InitStage fixes the characters and resets
 * to stage 0, and StartStage places each stage's fighters and starts its fade. Once per frame,
 * ProcStage slides the HUD, runs the hit checks, fighters and effects, then steps the round phase:
 * fade-in, round and fight banners, the fight, the KO, and then the next stage or a finish.
 * DrawStage draws the matching frame. Control runs only in the fight and KO phases, and the phase
 * timers share GameMain's m_dGameProcessTime fields with the network round start.
 */
package jp.brinetor.cf2;

import android.graphics.Color;

/**
 * Arcade (STATE_ARCADEGAME). The player in m_pUser[0] (and over Bluetooth the other phone's
 * character in m_pUser[1]) fights the computer fighters of STAGE_MAX stages in turn; stage s brings
 * s + 1 enemies in m_pEnemy[0..s]. Fighters run as in group mode: slot pairs for the AI and the
 * group hit checks, which take HP from the fighters directly. The round phases reuse GameMain's
 * m_iGameView values and timers.
 */
public class Stage {
	private static Stage m_Instance = new Stage();
	public static Stage GetInstance() { return m_Instance; }

	static final int STAGE_MAX = 3;

	int m_iCharacter;
	/**
	 * The second user's character, or -1 for a lone player, which gives m_iUsers a value of 1.
	 */
	int m_iPartner;
	int m_iStage;
	int m_iUsers;
	/**
	 * Always m_iStage + 1, set by StartStage.
	 */
	int m_iEnemies;
	/**
	 * True when the last fight phase ended with every enemy down.
	 */
	boolean m_bClear;

	void InitStage(int iCharacter, int iPartner) {
		GameMain gm = GameMain.GetInstance();
		gm.m_iGameMode = GameMain.ARCADE_MODE;
		gm.m_bPractice = false;

		m_iCharacter = iCharacter;
		m_iPartner = iPartner;
		m_iUsers = (iPartner > -1) ? 2 : 1;
		m_iStage = 0;
		StartStage();

		gm.SetGameState(GameMain.STATE_ARCADEGAME);
	}

	/**
	 * Puts the fighters of stage m_iStage in place at full HP and starts the fade-in from black.
	 */
	void StartStage() {
		GameMain gm = GameMain.GetInstance();
		// Stage 0 brings 1 enemy; with STAGE_MAX 3 the last stage brings 3, matching the three
		// character slots filled below.
		m_iEnemies = m_iStage + 1;

		for (int i = 0; i < 3; ++i) {
			// Unused slots get -1.
			gm.m_iUserCharacter[i] = (i == 0) ? m_iCharacter : (i < m_iUsers ? m_iPartner : -1);
			gm.m_iEnemyCharacter[i] = (i < m_iEnemies) ? PickEnemy(i) : -1;
		}

		for (int i = 0; i < m_iUsers; ++i) {
			// Users stand at x 100 and 60, enemies at 300, 330 and 360, all at y 250.
			PlaceFighter(gm.m_pUser[i], 0, gm.m_iUserCharacter[i], i, 100 - i * 40);
		}
		for (int i = 0; i < m_iEnemies; ++i) {
			PlaceFighter(gm.m_pEnemy[i], 1, gm.m_iEnemyCharacter[i], i, 300 + i * 30);
		}

		gm.m_iPlayerSun = 0;
		gm.m_iEnemySun = 0;
		// Backgrounds repeat from the first one if there are fewer backgrounds than stages.
		BackGround.GetInstance().InitBackGround(m_iStage % BackGround.GetInstance().m_ibg.length);
		EffectManager.GetInstance().Release();

		// Starting at alpha 255 in _ROUND_FADEOUT3 shows full black, which ProcStage then fades
		// out. The banner zooms start at 0 and the HUD bars start off-screen.
		gm.m_iGameView = GameMain._ROUND_FADEOUT3;
		gm.m_iAlpha = 255;
		gm.m_iGulZoom1 = 0;
		gm.m_iGulZoom2 = 0;
		gm.m_bOpenInterface = false;
		gm.m_iInterfaceY1 = -70;
		gm.m_iInterfaceY2 = 300;
	}

	/**
	 * Over Bluetooth both phones must pick the same enemies without a message for it, so the pick
	 * follows the two characters, which both phones know.
	 */
	int PickEnemy(int iSlot) {
		if (GameMain.GetInstance().m_bBlueToothFlag == true) {
			// Example: character 4, partner 10, stage 1, slot 2 gives (4 + 30 + 5 + 14 + 1) % 28 =
			// 26. Each slot adds 7, so the three enemies of one stage differ.
			return (m_iCharacter + m_iPartner * 3 + m_iStage * 5 + iSlot * 7 + 1) % 28;
		}
		return GameValue.GetInstance().GetRandom(28);
	}

	void PlaceFighter(User pUser, int iSide, int iCharacter, int iSlot, int x) {
		// InitUser runs first; position, full HP, flags and animation are set after it, so a
		// fighter from an earlier stage starts fresh.
		pUser.InitUser(iSide, iCharacter, iSlot);
		pUser.m_fX = x;
		pUser.m_fY = 250;
		pUser.m_fHP = GameMain.MAX_HP;
		pUser.ClearFlag();
		pUser.m_iAniNumber = 0;
	}

	/**
	 * The first fighter still standing, or slot 0 when none is.
	 */
	int Front(User p[], int n) {
		// Example: HP values {0, 40, 0} with n 3 give 1.
		for (int i = 0; i < n; ++i) {
			if (p[i].m_fHP > 0) {
				return i;
			}
		}
		return 0;
	}

	boolean Alive(User p[], int n) {
		// When no one stands, Front returns 0 and p[0] has no HP, so the result is false.
		return p[Front(p, n)].m_fHP > 0;
	}

	void SetDelay(long lDelay) {
		GameMain.GetInstance().m_dGameProcessTime = System.currentTimeMillis();
		GameMain.GetInstance().m_dGameProcessTimeDelay = lDelay;
	}

	boolean TimeUp() {
		GameMain gm = GameMain.GetInstance();
		return System.currentTimeMillis() - gm.m_dGameProcessTime >= gm.m_dGameProcessTimeDelay;
	}

	/**
	 * The computer enemies think on the master (or alone) and follow the received actions on the
	 * other phone. The fighter this phone drives takes the keys, the other phone's fighter follows
	 * its received actions.
	 */
	void Control() {
		GameMain gm = GameMain.GetInstance();
		// Alone or as master, this phone drives m_pUser[0] from the keys and runs the enemy AI;
		// the other phone drives m_pUser[1].
		boolean bDecide = (gm.m_bBlueToothFlag == false || gm.m_iMaster == 1);
		int iLocal = bDecide ? 0 : 1;

		for (int j = 0; j < m_iEnemies; ++j) {
			if (bDecide == true) {
				// Enemy j targets user j % m_iUsers: with two users, enemies 0 and 2 go for user 0
				// and enemy 1 goes for user 1.
				gm.m_pEnemy[j].AIMove(j % m_iUsers, j);
				gm.m_pEnemy[j].AIProc(j % m_iUsers, j);
			} else {
				gm.m_pEnemy[j].AIMove2();
			}
		}

		if (m_iUsers > 1) {
			gm.m_pUser[1 - iLocal].AIMove2();
		}

		Player.getInstance().ProcKeyAlpha();
		// InputCommand must run before KeyProc, so the fighter sees this frame's stick and new
		// presses.
		KeyCommand.GetInstance().InputCommand();
		gm.m_pUser[iLocal].KeyProc();
	}

	void ProcStage() {
		GameMain gm = GameMain.GetInstance();

		if (gm.m_bOpenInterface == true) {
			// Opening slides the top bar down 5 per frame to 30, which takes 20 frames from -70,
			// and the bottom bar up 1 per frame to 275. Closing moves both back off-screen.
			gm.m_iInterfaceY1 = Math.min(gm.m_iInterfaceY1 + 5, 30);
			gm.m_iInterfaceY2 = Math.max(gm.m_iInterfaceY2 - 1, 275);
		} else {
			gm.m_iInterfaceY1 = Math.max(gm.m_iInterfaceY1 - 5, -130);
			gm.m_iInterfaceY2 = Math.min(gm.m_iInterfaceY2 + 1, 300);
		}

		// The fighters "in the ring" for the zoom and the HUD are the front ones of each side.
		gm.m_iPlayerSun = Front(gm.m_pUser, m_iUsers);
		gm.m_iEnemySun = Front(gm.m_pEnemy, m_iEnemies);
		gm.ProcBgZoom();
		BackGround.GetInstance().ProcBackGround();

		// Hits are decided on the master only; User sends the damage to the other phone.
		if (gm.m_bBlueToothFlag == false || gm.m_iMaster == 1) {
			for (int i = 0; i < m_iUsers; ++i) {
				for (int j = 0; j < m_iEnemies; ++j) {
					gm.m_pUser[i].CheckEnemyCrashGroup(i, j);
					gm.m_pEnemy[j].CheckUserCrashGroup(i, j);
				}
			}
		}

		// Fighters update in every phase, including the fades and the KO.
		for (int i = 0; i < m_iUsers; ++i) {
			gm.m_pUser[i].ProcUser();
		}
		for (int j = 0; j < m_iEnemies; ++j) {
			gm.m_pEnemy[j].ProcUser();
		}

		EffectManager.GetInstance().ProcEffect();

		switch (gm.m_iGameView) {
		case GameMain._ROUND_FADEOUT3:
			// At 5 per frame, 255 to 0 takes 51 frames. The stage number picks the voice, so stage
			// 0 plays round1.
			gm.m_iAlpha -= 5;
			if (gm.m_iAlpha <= 0) {
				gm.m_iAlpha = 0;
				gm.m_iGameView = GameMain._ROUND_VIEW;
				SetDelay(2000);
				SoundManager.getInstance().PlaySound("round" + (m_iStage + 1));
			}
			break;
		case GameMain._ROUND_VIEW:
			// The round banner reaches full size in 20 frames and shows for 2 s; then the
			// interface opens and the fight banner takes over.
			gm.m_iGulZoom1 = Math.min(gm.m_iGulZoom1 + 5, 100);
			if (TimeUp() == true) {
				gm.m_bOpenInterface = true;
				gm.m_iGameView = GameMain._ROUND_FIGHT_READY;
				SetDelay(2000);
				SoundManager.getInstance().PlaySound("fight");
			}
			break;
		case GameMain._ROUND_FIGHT_READY:
			gm.m_iGulZoom1 = Math.max(gm.m_iGulZoom1 - 5, 0);
			gm.m_iGulZoom2 = Math.min(gm.m_iGulZoom2 + 10, 100);
			if (TimeUp() == true) {
				gm.m_iGameView = GameMain._ROUND_FIGHT;
			}
			break;
		case GameMain._ROUND_FIGHT:
			gm.m_iGulZoom2 = Math.max(gm.m_iGulZoom2 - 10, 0);
			Control();

			// Checked every fight frame. If both sides fall in the same frame, m_bClear is true
			// and the stage counts as cleared.
			m_bClear = (Alive(gm.m_pEnemy, m_iEnemies) == false);
			if (m_bClear == true || Alive(gm.m_pUser, m_iUsers) == false) {
				gm.m_iGameView = GameMain._ROUND_GAMEEND;
				gm.m_bOpenInterface = false;
				gm.m_iAlpha = 0;
				SetDelay(3000);
				SoundManager.getInstance().PlaySound("ko");
			}
			break;
		case GameMain._ROUND_GAMEEND:
			// Control keeps running through the KO pause, so fighters keep moving and the other
			// phone's actions still apply.
			Control();
			if (TimeUp() == true) {
				// After the 3 s KO pause there are three outcomes. A loss ends on gameover, and a
				// clear of stage 2, the last, ends on winner. Any other clear fades to black at 5
				// per frame, then starts the next stage.
				if (m_bClear == false) {
					gm.InitFinish(R.drawable.gameover);
					SoundManager.getInstance().PlaySound("gameover");
				} else if (m_iStage + 1 >= STAGE_MAX) {
					gm.InitFinish(R.drawable.winner);
				} else {
					// Fade to black, then the next stage.
					gm.m_iAlpha += 5;
					if (gm.m_iAlpha >= 255) {
						m_iStage++;
						StartStage();
					}
				}
			}
			break;
		case GameMain._ROUND_GAMEFINISH:
			// The finish sprite fades in and turns to 360 degrees in 60 frames while it grows to
			// full size. 3 s after m_lDelay, gameover returns to the demo and title, and winner
			// fades to black and then starts the ending.
			gm.m_iTitleAlpha = Math.min(gm.m_iTitleAlpha + 5, 255);
			gm.m_fZoom = Math.min(gm.m_fZoom + 0.02f, 1.0f);
			gm.m_fAngle = Math.min(gm.m_fAngle + 6, 360);

			if (System.currentTimeMillis() - gm.m_lDelay >= 3000) {
				if (gm.m_iFinishSpr == R.drawable.gameover) {
					gm.InitDemo();
					gm.InitTitle();
				} else {
					gm.m_iAlpha += 5;
					if (gm.m_iAlpha >= 255) {
						Ending.GetInstance().InitEnding();
					}
				}
			}
			break;
		}
	}

	void DrawStage() {
		GameMain gm = GameMain.GetInstance();
		Sprite sp = Sprite.GetInstance();

		Define.GetInstance().canvas.drawColor(Color.BLACK);
		Define.GetInstance().canvas.save();
		// The world is zoomed around m_iScaleX/Y; the restore before the HUD keeps the HUD
		// unscaled.
		Define.GetInstance().canvas.scale(gm.m_fGameBGZoom, gm.m_fGameBGZoom, gm.m_iScaleX, gm.m_iScaleY);
		BackGround.GetInstance().DrawBackGround();

		// Shadows come first, then enemies, then users, so users draw over enemies.
		for (int j = 0; j < m_iEnemies; ++j) {
			gm.m_pEnemy[j].PutShadow();
		}
		for (int i = 0; i < m_iUsers; ++i) {
			gm.m_pUser[i].PutShadow();
		}
		for (int j = 0; j < m_iEnemies; ++j) {
			gm.m_pEnemy[j].PutUser(0, 0, 255);
			gm.m_pEnemy[j].PutJang();
		}
		for (int i = 0; i < m_iUsers; ++i) {
			gm.m_pUser[i].PutUser(0, 0, 255);
			gm.m_pUser[i].PutJang();
		}

		EffectManager.GetInstance().DrawEffect();
		Define.GetInstance().canvas.restore();

		gm.DrawCombo();

		// HUD as in VS: the front fighter of each side gets the big HP bar and the Ki gauge, and
		// every fighter's face is listed, crossed out once down.
		User pUser = gm.m_pUser[gm.m_iPlayerSun];
		User pEnemy = gm.m_pEnemy[gm.m_iEnemySun];

		sp.PutSprite(200, gm.m_iInterfaceY1, R.drawable.kobar, 255, false, true, false, false);
		sp.PutSprite(0, gm.m_iInterfaceY2, R.drawable.kibar, 255, false, false, false, false);
		sp.PutSprite(400, gm.m_iInterfaceY2, R.drawable.kibar, 255, true, false, false, false);

		pUser.PutSpecialKi(0, 0);
		pEnemy.PutSpecialKi(0, 0);

		// Percent first, then the 148 px bar width: half of MAX_HP gives 50 * 148 / 100 = 74. Both
		// bars keep their inner end fixed, at x 159 and 241, and shrink toward the middle as HP
		// drops.
		int Hp2 = ((int)pUser.m_fHP * 100 / GameMain.MAX_HP) * 148 / 100;
		if (Hp2 > 0) {
			sp.PutSpriteHP(148 - Hp2, 0, 148, 16, R.drawable.hpbar1, 159 - Hp2, gm.m_iInterfaceY1 + 18, Hp2, 16, false);
		}
		Hp2 = ((int)pEnemy.m_fHP * 100 / GameMain.MAX_HP) * 148 / 100;
		if (Hp2 > 0) {
			sp.PutSpriteHP(0, 0, Hp2, 16, R.drawable.hpbar2, 241, gm.m_iInterfaceY1 + 18, Hp2, 16, false);
		}

		DrawFaces(gm.m_pUser, m_iUsers, 0);
		DrawFaces(gm.m_pEnemy, m_iEnemies, 375);
		gm.PutText(200, gm.m_iInterfaceY1 + 48, "STAGE " + (m_iStage + 1) + "/" + STAGE_MAX, 12, true);

		// Relies on the view constants placing the fade, banner and fight phases below
		// _ROUND_GAMEEND, so the pad is hidden from the KO on.
		if (gm.m_iGameView < GameMain._ROUND_GAMEEND) {
			Player.getInstance().PutKey();
		}

		switch (gm.m_iGameView) {
		case GameMain._ROUND_FADEOUT3:
			sp.PutScreenSize2(0, 0, R.drawable.black, gm.m_iAlpha);
			break;
		case GameMain._ROUND_VIEW:
		case GameMain._ROUND_FIGHT_READY:
		case GameMain._ROUND_FIGHT:
			// round1..round6 have consecutive ids; the stage number picks one.
			if (gm.m_iGulZoom1 > 0) {
				sp.PutSpriteZoom(200, 150, R.drawable.round1 + m_iStage, 1, 255, gm.m_iGulZoom1 * 0.01f);
			}
			if (gm.m_iGulZoom2 > 0) {
				sp.PutSpriteZoom(200, 150, R.drawable.fight, 1, 255, gm.m_iGulZoom2 * 0.01f);
			}
			break;
		case GameMain._ROUND_GAMEEND:
			sp.PutSprite(200, 150, R.drawable.ko, 255, false, true, false, true);
			// m_iAlpha is 0 through the KO pause and rises during the fade to the next stage.
			sp.PutSpriteRectFull(Rsc.GetInstance().m_pBlack, 0, 0, gm.m_iAlpha);
			break;
		case GameMain._ROUND_GAMEFINISH:
			sp.PutSpriteZoomRotate(200, 150, gm.m_iFinishSpr, gm.m_iTitleAlpha, gm.m_fZoom, gm.m_fAngle);
			sp.PutSpriteRectFull(Rsc.GetInstance().m_pBlack, 0, 0, gm.m_iAlpha);
			break;
		}
	}

	void DrawFaces(User p[], int n, int x) {
		GameMain gm = GameMain.GetInstance();

		for (int i = 0; i < n; ++i) {
			// Rows are 26 apart, starting 34 below the top bar, so they slide with it.
			int y = gm.m_iInterfaceY1 + 34 + i * 26;
			// The face sprite is m_iPlayerFace offset by the fighter's character type.
			Sprite.GetInstance().PutSprite(x, y, BackGround.GetInstance().m_iPlayerFace + p[i].m_cCharacterType, 255);
			if (p[i].m_fHP <= 0) {
				Sprite.GetInstance().PutSprite(x, y, R.drawable.x, 255);
			}

			String szName = BackGround.GetInstance().m_szPlayerName[GameMain.m_iSTATE][p[i].m_cCharacterType];
			// Left-column names start at x 30, beside the face; right-column names go through
			// PutTextRear at x - 5.
			if (x == 0) {
				gm.PutText(30, y + 7, szName, 12, false);
			} else {
				gm.PutTextRear(x - 5, y + 7, szName, 12);
			}
		}
	}
}
