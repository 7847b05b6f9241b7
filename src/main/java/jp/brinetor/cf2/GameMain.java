/*
 * Runs the whole game from one singleton: GameProc advances the logic and GameDraw paints, and
 * both dispatch on the static m_iGameState. Each GameProc call is one frame in the frame counts
 * given in these comments. It covers loading, the title menus with a demo fight behind them,
 * practice, and matches, while Select, Stage and Ending handle some states themselves. A match is
 * a phase machine in m_iGameView (fade, round banner, fight, KO, finish, next opponent): ProcGame
 * steps it, DrawGame mirrors it, and m_dGameProcessTime, m_dGameProcessTimeDelay and m_lDelay time
 * it. Three fighter slots per side hold the VS, arcade, team and group casts, SubPlayerHP and
 * SubEnemyHP turn damage into knockouts, and in Bluetooth play a ready/start handshake gates each
 * round.
 */
package jp.brinetor.cf2;

import android.graphics.Color;

/**
 * Package-private singleton reached through GetInstance; most fields are instance state shared
 * between the proc and draw methods, while m_iGameState and m_iSTATE are static.
 */
public class GameMain {

	/**
	 * Created when the class loads, so the constructor's six User objects exist before Init or any
	 * state method runs.
	 */
	private static GameMain m_Instance = new GameMain();
	public static GameMain GetInstance() { return m_Instance; }

	/**
	 * Label language switch: PutTitle and DrawGame show one text set when it equals STATE_KOREA
	 * and the other set for any other value. DrawGame also uses it as the first index into
	 * BackGround's name and winner-message tables, so it must be 0 or 1 by the time a match is
	 * drawn; in Java a -1 index throws.
	 */
	public static int m_iSTATE = -1;

	/**
	 * Values of m_iGameState; GameProc and GameDraw switch on them, and a value with no case in a
	 * switch does nothing in that method.
	 */
	public static final int STATE_RSCLOAD				= -1;
	public static final int STATE_LOADING				= 0;
	public static final int STATE_LOGO					= 1;
	public static final int STATE_TITLE					= 2;
	public static final int STATE_GAME					= 3;
	public static final int STATE_ENDING				= 4;
	public static final int STATE_SELECT				= 5;
	public static final int STATE_PRACTICE				= 6;
	public static final int STATE_ARCADEGAME			= 7;
	public static final int STATE_BLUETOOTHGAME			= 8;

	
	/**
	 * Values of m_iGameMode. ARCADE_MODE and VS_MODE take the same fallback branches throughout
	 * ProcGame, while TEAM_MODE and GROUP_MODE have their own.
	 */
	public static final int ARCADE_MODE					= 1;
	public static final int VS_MODE						= 2;
	public static final int TEAM_MODE					= 3;
	public static final int GROUP_MODE					= 4;

	/**
	 * The four values m_iDifficult can take. The option page cycles EASY, NORMAL, HARD, VERYHARD
	 * and back to EASY, and both the toggle and the label react only to these exact numbers.
	 */
	static final int _DIFFICULT_EASY				= 250;
	static final int _DIFFICULT_NORMAL			= 150;
	static final int _DIFFICULT_HARD				= 50;
	static final int _DIFFICULT_VERYHARD			= 17;

	
	/**
	 * Static current state, starting at STATE_RSCLOAD; within this class only SetGameState writes
	 * it.
	 */
	static int	 m_iGameState = -1;
	static int   m_iGameSaveState = 0;
	/**
	 * Bar widths are computed from MAX_HP.
	 */
	static final int MAX_HP				= 400;
	/**
	 * Values for m_iSTATE.
	 */
	static final int STATE_KOREA		= 0;
	static final int STATE_OTHER		= 1;
	

	
	/**
	 * Phases of a round held in m_iGameView. Their numeric order matters: DrawGame shows the
	 * on-screen keys only for phases after _ROUND_FADEOUT1 and below _ROUND_GAMEEND.
	 */
	static final int _ROUND_FADEOUT1 = 0;
	static final int _ROUND_FADEOUT2 = 1;
	static final int _ROUND_FADEOUT3 = 2;
	static final int _ROUND_VIEW = 3;
	static final int _ROUND_FIGHT_READY = 4;
	static final int _ROUND_FIGHT = 5;
	static final int _ROUND_GAMEEND = 6;
	static final int _ROUND_GAMEFINISH = 7;
	static final int _ROUND_WINNER = 8;
	
	/**
	 * True while a match runs against another device. The Bluetooth page buttons set it, and
	 * InitTitle, the single-player buttons and the Back buttons of the Bluetooth pages clear it.
	 * It picks the networked branches throughout ProcGame and DrawGame.
	 */
	boolean m_bBlueToothFlag = false;
	
	/**
	 * One of the *_MODE values; InitTitle resets it to VS_MODE, and each menu button sets it
	 * before Select starts.
	 */
	int m_iGameMode;
	/**
	 * Back button for practice: ProcPractice tests it and DrawPractice draws it.
	 */
	Button m_pBackButton = new Button(R.drawable.backbutton,R.drawable.backbutton,10,10);
	/**
	 * Frame setting handed back to GameTimer.InitFrame once the KO delay has passed, replacing the
	 * InitFrame(20L) that SubPlayerHP and SubEnemyHP apply at the knockout.
	 */
	int m_iGameSpeed = 60;

	/**
	 * Three fighter slots per side. Group mode runs all of them at once; the other modes use only
	 * the slot at m_iPlayerSun or m_iEnemySun, and team mode steps that index to bring in the next
	 * fighter.
	 */
	User m_pUser[];
	User m_pEnemy[];

	/**
	 * Character id per slot, -1 for an empty slot. ResetGame falls back to these ids when it is
	 * given -1, and the HUD and the group re-spacing skip slots that hold -1.
	 */
	int m_iUserCharacter[] = {-1,-1,-1};
	int m_iEnemyCharacter[] = {-1,-1,-1};
	
	/**
	 * Background zoom: ProcBgZoom moves m_fGameBGZoom between 0.8 and 1.0 according to the flag,
	 * and the draw methods scale the canvas by it around the point (m_iScaleX, m_iScaleY).
	 */
	boolean m_bGameBGZoomFlag = true;
	float m_fGameBGZoom = 1;

	/**
	 * Last horizontal gap between the two active fighters, as measured by ProcBgZoom.
	 */
	int m_iDistance = 0;
	int m_iScaleX = 150;
	int m_iScaleY = 300;

	/**
	 * While true, ProcGame returns without doing anything; the button area that GameProc tests
	 * flips it on each release.
	 */
	boolean m_bPause;

	int m_iLogoAlpha;
	int m_iLogoOrder;
	long m_lLogoTime;

	/**
	 * Startup work here is only reading the saved options through LoadGame.
	 */
	void Init() {
		LoadGame();
	}

	/**
	 * Frees music and sound on a new thread, so Release returns before they are freed, and nothing
	 * here waits for that thread.
	 */
	void Release() {
		new Thread(new Runnable() {
			public void run() {	
				MusicPlayer.getInstance().Release();
				SoundManager.getInstance().Release();
			}
		}).start();
	}
	
	void SetGameState(int iState) { m_iGameState = iState; }
	
	/**
	 * One logic step for the current state.
	 */
	void GameProc() {		
		switch(m_iGameState) {
		case STATE_RSCLOAD:
			// The post-increment delays the step: the check sees 0 through 5 and fails, then
			// passes on the seventh call when it sees 6. The counter is reset so that
			// STATE_LOADING starts its own wait from 0.
			if (m_iLoadDelay++ > 5) {

				m_iLoadDelay = 0;
				Define.GetInstance().SetScreen();

				SetGameState(STATE_LOADING);
			}
			break;
		case STATE_LOADING:
			// Sees 0 and 1 first, so Initialize.Init first runs on the third call. The counter is
			// not reset here, so Init runs again on every later call for as long as the state
			// stays STATE_LOADING.
			if (m_iLoadDelay++ > 1) {

				Initialize.GetInstance().Init();
			}
			break;
		case STATE_TITLE:
			ProcTitle();
			break;
		case STATE_GAME:
			// ProcCombo runs even while paused, because only ProcGame checks m_bPause, so a
			// combo's three-second timeout keeps running during a pause.
			ProcGame(); 

			ProcCombo();

			if (m_bPause == false) {

				// Both branches test the same area, so each release there flips m_bPause; GameDraw
				// draws the pause or play icon to match.
				if (Define.GetInstance().CheckButtonUp(0,180,45,220,85) == true) {
					m_bPause = true;
				}

			} else {

				if (Define.GetInstance().CheckButtonUp(0,180,45,220,85) == true) {
					m_bPause = false;
				}
			}

			break;
		case STATE_ENDING:
			Ending.GetInstance().ProcEnding();
			break;
		case STATE_SELECT:
			Select.GetInstance().ProcSelect();
			break;
		case STATE_PRACTICE:
			ProcPractice();
			break;
		case STATE_ARCADEGAME:
			// Stage runs the arcade stage flow; only the combo banner is advanced here.
			Stage.GetInstance().ProcStage();
			ProcCombo();
			break;
		case STATE_BLUETOOTHGAME:
			// Same steps as STATE_GAME; the Bluetooth differences are inside ProcGame and
			// DrawGame, which read m_bBlueToothFlag.
			ProcGame();
			ProcCombo();

			if (m_bPause == false) {
				if (Define.GetInstance().CheckButtonUp(0,180,45,220,85) == true) {
					m_bPause = true;
				}
			} else {
				if (Define.GetInstance().CheckButtonUp(0,180,45,220,85) == true) {
					m_bPause = false;
				}
			}

			break;
		}	
	}
	
	/**
	 * Draws the current state, mirroring GameProc's switch; SetResize runs on every call before
	 * any state draws.
	 */
	void GameDraw() {
		
		Define.GetInstance().SetResize();
		
		switch(m_iGameState) {
		case STATE_RSCLOAD:
		case STATE_LOADING:
			Define.GetInstance().canvas.drawColor(Color.BLACK);
			// Both loading states show the same black screen and text.
			PutText(200,150,"努力加载中...",20,true);
			break;
		case STATE_TITLE:
			PutTitle();
			break;
		case STATE_GAME:
			Define.GetInstance().canvas.drawColor(Color.BLACK);
			DrawGame();

			if (m_bPause == false) {
				Sprite.GetInstance().PutSprite(200,65,R.drawable.pause_button, 255, false, true, false, true);
			} else {
				Sprite.GetInstance().PutSprite(200,65,R.drawable.play_button, 255, false, true, false, true);
			}
			break;
		case STATE_ENDING:
			Ending.GetInstance().DrawEnding();
			break;
		case STATE_SELECT:
			Select.GetInstance().DrawSelect();
			break;
		case STATE_PRACTICE:
			DrawPractice();
			break;
		case STATE_ARCADEGAME:
			Stage.GetInstance().DrawStage();
			break;
		case STATE_BLUETOOTHGAME:
			DrawGame();
			if (m_bPause == false) {
				Sprite.GetInstance().PutSprite(200,65,R.drawable.pause_button, 255, false, true, false, true);
			} else {
				Sprite.GetInstance().PutSprite(200,65,R.drawable.play_button, 255, false, true, false, true);
			}
			break;
		}
	}
	/**
	 * Index of the active fighter on each side in m_pUser and m_pEnemy. It is 0 except in team
	 * mode, where the side that loses a round moves on to its next slot.
	 */
	int m_iPlayerSun = 0;
	int m_iEnemySun = 0;
	
	/**
	 * Counts one more hit and restarts the three-second window. Only the first hit of a run puts
	 * the banner at x -200 with a speed of 9, so later hits do not restart the slide.
	 */
	void AddCombo() {
		
		m_iComboCount++;
		m_lComboTime = System.currentTimeMillis();
		if (m_bComboFlag == false) {
			m_fComboX = -200;
			m_fComboJX = 9.0f;
			m_bComboFlag = true;
		}
	}
	
	/**
	 * Ends the run three seconds after the last AddCombo and slides the banner. The speed drops by
	 * 0.2 after each move, so starting at 9 the banner moves 9 + 8.8 + ... + 0.2, about 207 pixels
	 * over 45 calls, and stops near x 7.
	 */
	void ProcCombo() {
		if (m_bComboFlag == true) {
			// A timeout clears the count and the flag but not the position; AddCombo resets the
			// position when the next run starts.
			if (System.currentTimeMillis() - m_lComboTime >= 3000) {
				m_iComboCount = 0;
				m_bComboFlag = false;
			}
			
			if (m_fComboJX > 0) {
				m_fComboX += m_fComboJX;
				
				// The double 0.2 is narrowed back to float by the compound assignment; the clamp
				// below catches a result that rounding leaves just under 0.
				m_fComboJX -= 0.2;
				if (m_fComboJX < 0) {
					m_fComboJX = 0;
				}
			}
		}
	}
	
	/**
	 * Banner and count share y 140; the number is drawn 150 pixels right of the banner, so it
	 * follows the slide.
	 */
	void DrawCombo() {
		if (m_bComboFlag == true) {
			Sprite.GetInstance().PutSprite(m_fComboX,140,R.drawable.combo,150,false,false,false,false);			
			Number.GetInstance().PutCombo((int)m_fComboX + 150,140,m_iComboCount,1);
		}	
	}
	
	/**
	 * Sprite id set to black or nextmatch by the finish and winner phases of ProcGame.
	 */
	int m_iNextMatchSpr;
	/**
	 * Opponent order for VS and arcade runs: InitStage fills the first 12 entries with distinct
	 * ids, and m_iStageCount indexes the current opponent.
	 */
	int m_iStage[] = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	/**
	 * Team line-ups of three ids per row; InitStage2 fills the first six rows with ids that are
	 * distinct across all of them.
	 */
	int m_iStage2[][] = {
			{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},
			{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},{-1,-1,-1},
			{-1,-1,-1}
	};
	/**
	 * Column and row cursors while InitStage2 fills m_iStage2; m_iStageCount is also the stage
	 * index and win counter of a run.
	 */
	int m_iStageCount2 = 0;
	int m_iStageCount = 0;
	int m_iLoadDelay = 0;
	/**
	 * 1 on the device that leads a Bluetooth match. It decides which device sends MC_ROUNDSTART
	 * and which side each device steers.
	 */
	int m_iMaster = 1;
	
	/**
	 * Draws random ids until six rows of three distinct ids exist, filling row by row. It loops
	 * until 18 distinct values have come from GetRandom(28), and it ends with m_iStageCount back
	 * at 0 for the first row.
	 */
	void InitStage2() {
		
		m_iStageCount = 0;
		m_iStageCount2 = 0;
		
		for (int ii = 0; ii < 12; ++ii) {
			for (int ij = 0; ij < 3; ++ij) {
				m_iStage2[ii][ij] = -1;
			}
		}
		
		boolean bEquip;
		int icharacter;
		int ii;

		do {
			
			icharacter = GameValue.GetInstance().GetRandom(28);
			bEquip = true;

			// The break leaves only the inner loop, but bEquip stays false, so a match anywhere in
			// rows 0 to 5 rejects the draw.
			for (ii = 0; ii < 6; ++ii) {
				for (int ij = 0; ij < 3; ++ij) {
					if (m_iStage2[ii][ij] == icharacter) {
						bEquip = false;
						break;
					}	
				}
			}

			// Accepted ids fill columns 0, 1 and 2 and then wrap to the next row: after the third
			// accepted id, m_iStageCount2 goes back to 0 and m_iStageCount moves from 0 to 1.
			if (bEquip == true) {	
				m_iStage2[m_iStageCount][m_iStageCount2] = icharacter;
				
				m_iStageCount2++;
				if (m_iStageCount2 > 2) {
					m_iStageCount2 = 0;
					m_iStageCount++;
				}
			}
		} while(m_iStageCount < 6);
		
		m_iStageCount = 0;
	}

	/**
	 * Builds the run's 12 opponents with no repeats and also clears both sides' slot ids. It
	 * returns with m_iStageCount at 12, so callers set it back to 0 before picking an opponent.
	 */
	void InitStage() {

		for (int ii = 0; ii < 12; ++ii) {
			m_iStage[ii] = -1;
		}
		
		int icharacter;
		boolean bEquip;
		
		
		for (int ic = 0; ic < 3; ++ic) {
			m_iUserCharacter[ic] = -1;
			m_iEnemyCharacter[ic] = -1;
		}

		int ii;

		m_iStageCount = 0;
		
		// Rejection sampling: a draw is kept only if none of the first 12 entries holds it yet, so
		// the loop ends only after 12 distinct values have been drawn.
		do {
			
			icharacter = GameValue.GetInstance().GetRandom(28);
			bEquip = true;

			for (ii = 0; ii < 12; ++ii) {
				if (m_iStage[ii] == icharacter) {
					bEquip = false;
					break;
				}
			}

			if (bEquip == true) {
				m_iStage[m_iStageCount] = icharacter;
				m_iStageCount++;
			}
		} while(m_iStageCount < 12);
	}

	/**
	 * Re-creates the active pair for a round: an id above -1 is used as given, and -1 falls back
	 * to the slot's stored id. Fighters go to x 100 and 300 at y 250, effects are cleared, and
	 * both win counts are zeroed on every call. HP is not set here; callers follow with
	 * ResetGame2, which can refill it.
	 */
	void ResetGame(int iusechar,int ienemychar,int ibgtype,boolean bRoundClear) {
	
	
		if (iusechar > -1) {
			m_pUser[m_iPlayerSun].InitUser(0,iusechar,m_iPlayerSun);
		} else {
			m_pUser[m_iPlayerSun].InitUser(0,m_iUserCharacter[m_iPlayerSun],m_iPlayerSun);
		}
		
		if (ienemychar > -1) {
			m_pEnemy[m_iEnemySun].InitUser(1,ienemychar,m_iEnemySun);
		} else {
			m_pEnemy[m_iEnemySun].InitUser(1,m_iEnemyCharacter[m_iEnemySun],m_iEnemySun);
		}

		m_pUser[m_iPlayerSun].m_fX = 100;
		m_pEnemy[m_iEnemySun].m_fX = 300;

		m_pUser[m_iPlayerSun].m_fY = 250;
		m_pEnemy[m_iEnemySun].m_fY = 250;
		
		m_pUser[m_iPlayerSun].ClearFlag();
		m_pEnemy[m_iEnemySun].ClearFlag();

		m_pUser[m_iPlayerSun].m_iAniNumber = 0;
		m_pEnemy[m_iEnemySun].m_iAniNumber = 0;

		// -1 keeps the current background.
		if (ibgtype > -1) {
			BackGround.GetInstance().InitBackGround(ibgtype);
		}

		EffectManager.GetInstance().Release();

		m_iPlayerWin = 0;
		m_iEnemyWin = 0;
	
		// m_iRound holds a round sprite id rather than a count. ResetGame2 adds one afterwards and
		// the round phases show m_iRound - 1, so after ResetGame(..., true) followed by ResetGame2
		// the round1 sprite is shown.
		if (bRoundClear == true) {
			m_iRound = R.drawable.round1;
			m_bGameFinish = false;
		}
	}

	/**
	 * Group-mode setup: all three slots per side are re-created at full HP, users at x 50, 100 and
	 * 150 and enemies at 350, 300 and 250. Unlike ResetGame, it keeps the win counts unless
	 * bRoundClear is true, so a best-of-three keeps its score between rounds.
	 */
	void ResetGameGroup(int ibgtype,boolean bRoundClear) {
	
		int ipx = 50;
		int iex = 350;
	
		for (int i = 0; i < m_iUserCharacter.length; ++i) {
			m_pUser[i].InitUser(0,m_iUserCharacter[i],i);
			m_pEnemy[i].InitUser(1,m_iEnemyCharacter[i],i);

			m_pUser[i].m_fX = ipx;
			m_pEnemy[i].m_fX = iex;

			m_pUser[i].m_fY = 250;
			m_pEnemy[i].m_fY = 250;
			
			m_pUser[i].ClearFlag();
			m_pEnemy[i].ClearFlag();
			
			m_pUser[i].m_iAniNumber = 0;
			m_pEnemy[i].m_iAniNumber = 0;

			m_pUser[i].m_fHP = MAX_HP;
			m_pEnemy[i].m_fHP = MAX_HP;

			ipx += 50;
			iex -= 50;
		}

		if (ibgtype > -1) {
			BackGround.GetInstance().InitBackGround(ibgtype);
		}

		EffectManager.GetInstance().Release();

		if (bRoundClear == true) {
			m_iPlayerWin = 0;
			m_iEnemyWin = 0;
			m_iRound = R.drawable.round1;
			m_bGameFinish = false;
		}	
	}

	/**
	 * Prepares the next round for all three slots per side: positions (group mode keeps its own
	 * x), an optional HP refill per side, flags, animation, damage count and life. It then
	 * advances m_iRound and picks the opening phase from the win counts, so callers that zero the
	 * counts must do it first.
	 */
	void ResetGame2(boolean bUserHpMax,boolean bEnemyHpMax) {
		
		for (int i = 0; i < m_iUserCharacter.length; ++i) {
			if (m_iGameMode != GROUP_MODE) {
				m_pUser[i].m_fX = 100;
				m_pEnemy[i].m_fX = 300;
			}

			m_pUser[i].m_fY = 250;
			m_pEnemy[i].m_fY = 250;
			// Passing false leaves that side's HP as it is; team mode uses this to let the round
			// winner keep its damage.
			if (bUserHpMax == true) {
				m_pUser[i].m_fHP = MAX_HP;
			}


			if (bEnemyHpMax == true) {
				m_pEnemy[i].m_fHP = MAX_HP;
			}

			m_pUser[i].ClearFlag();
			m_pEnemy[i].ClearFlag();

			m_pUser[i]._PlayerAni._Init();
			m_pEnemy[i]._PlayerAni._Init();

			m_pUser[i].m_iDamageCount = 0;
			m_pEnemy[i].m_iDamageCount = 0;

			m_pUser[i].m_bLife = true;
			m_pEnemy[i].m_bLife = true;

			m_pUser[i].m_iAniNumber = 0;
			m_pEnemy[i].m_iAniNumber = 0;
		}

		// Moves to the next round sprite id; the round sounds in ProcGame compare m_iRound - 1.
		m_iRound++;

		// Opening phase: _ROUND_FADEOUT1 (the VS banner) for a single-device VS or arcade round
		// with no wins yet, _ROUND_FADEOUT2 for Bluetooth, team and group, and _ROUND_FADEOUT3 (a
		// plain fade) once either side has a win. Example: InitGame's ResetGame zeroes the wins,
		// so its first round gets the banner; a later VS round, reached with one win recorded,
		// gets _ROUND_FADEOUT3.
		if (m_bBlueToothFlag == true) {
			m_iGameView = _ROUND_FADEOUT2;
		} else {
			m_iGameView = _ROUND_FADEOUT1;
		}

		if (m_iGameMode == TEAM_MODE || m_iGameMode == GROUP_MODE) {
			m_iGameView = _ROUND_FADEOUT2;
		}

		if (m_iPlayerWin != 0 || m_iEnemyWin != 0) {
			m_iGameView = _ROUND_FADEOUT3;
		}

		// Restarts the opening's animation values: black overlay alpha at full, the VS banner at
		// zoom 4 and invisible, and the round and fight banners at size 0 in their growing stage
		// (1).
		m_iAlpha = 255;
		m_iWaitCount = 0;
		
		m_cGulZoom1 = 1.0f;
		m_iGulZoom1 = 0;
		
		m_cGulZoom2 = 1.0f;
		m_iGulZoom2 = 0;
		
		m_iTitleAlpha = 0;
		m_fZoom = 4.0f;
	}

	/**
	 * Outlined text: four copies offset by one pixel left, right, down and up under the dark-gray
	 * filter, then the centred copy under the white filter. It leaves the shared paint's filter on
	 * WhiteFilter.
	 */
	void PutText(float x,float y,String szText,int ifontsize,boolean bCenter) {
		
		GameValue.GetInstance().paint.setColorFilter(GameValue.GetInstance().DarkGrayFilter);
		Define.GetInstance().PutText((int)x + 1,(int)y,szText,ifontsize,Color.WHITE, bCenter);
		Define.GetInstance().PutText((int)x - 1,(int)y,szText,ifontsize,Color.WHITE, bCenter);
		Define.GetInstance().PutText((int)x,(int)y + 1,szText,ifontsize,Color.WHITE, bCenter);
		Define.GetInstance().PutText((int)x,(int)y - 1,szText,ifontsize,Color.WHITE, bCenter);

		GameValue.GetInstance().paint.setColorFilter(GameValue.GetInstance().WhiteFilter);
		Define.GetInstance().PutText((int)x,(int)y,szText,ifontsize,Color.WHITE, bCenter);
	}

	/**
	 * Same one-pixel outline as PutText, drawn through Define.PutTextRear; DrawGame uses it for
	 * the enemy-side names.
	 */
	void PutTextRear(float x, float y, String szText, int ifontsize) {

		GameValue.GetInstance().paint.setColorFilter(GameValue.GetInstance().DarkGrayFilter);
		Define.GetInstance().PutTextRear((int) x + 1, (int) y, szText, ifontsize,Color.WHITE);
		Define.GetInstance().PutTextRear((int) x - 1, (int) y, szText, ifontsize,Color.WHITE);
		Define.GetInstance().PutTextRear((int) x, (int) y + 1, szText, ifontsize,Color.WHITE);
		Define.GetInstance().PutTextRear((int) x, (int) y - 1, szText, ifontsize,Color.WHITE);

		GameValue.GetInstance().paint.setColorFilter(GameValue.GetInstance().WhiteFilter);
		Define.GetInstance().PutTextRear((int) x, (int) y, szText, ifontsize,Color.WHITE);
	}
	
	/**
	 * Returns to the title: both active indices go back to 0, Bluetooth is off, every slot is
	 * reset at full HP for the demo fight, BackGround is initialised with -1, and m_lDelay starts
	 * the title's one-second wait.
	 */
	void InitTitle() {
		
		m_iPlayerSun = 0;
		m_iEnemySun = 0;
		m_bBlueToothFlag = false;
		ResetGame2(true,true);
		
		m_iTitleMenu = 0;
		m_iTitleGulZoom = 0;
		
		BackGround.GetInstance().InitBackGround(-1);
		
		m_lDelay = System.currentTimeMillis();
		
		m_iGameMode = VS_MODE;
		SetGameState(STATE_TITLE);
	}
	
	/**
	 * Title logic: after a one-second wait the logo fades in, and the demo fight runs behind pages
	 * 0 and 1. m_iTitleMenu picks the page: 0 waits for a touch, 1 is the main menu, 2 options, 3
	 * and 5 the VS and team sub-menus, 4 the arcade sub-menu, and 31, 41 and 51 the Bluetooth
	 * wait-or-connect pages.
	 */
	void ProcTitle() {
		
		if (System.currentTimeMillis() - m_lDelay >= 1000) {
		
			// Alpha rises 5 per call and reaches 255 after 51 calls. The zoom starts from
			// ResetGame2's 4.0, so it is clamped to 1.2 on the first step; the angle climbs 6 per
			// call and stops at 360.
			m_iTitleAlpha += 5;
			m_fZoom += 0.02;
			m_fAngle += 6;
			
			if (m_iTitleAlpha >= 255) {
				m_iTitleAlpha = 255;
			}
			
			if (m_fZoom > 1.2f) {
				m_fZoom = 1.2f;
			}
			
			if (m_fAngle >= 360) {
				m_fAngle = 360;
			}
		}
		
		ProcBgZoom();

		// Touches are ignored until the logo is fully shown; after that, any touch in the 400 by
		// 300 area opens the main menu.
		if (m_iTitleAlpha >= 255) {
			
			// 메인 선택메뉴
			
			if (m_iTitleMenu == 0) {
				if (KeyCommand.GetInstance().mouse_button(0,0,400,300) == true) {
					m_iTitleMenu = 1;
				}
			}
			
		}
		
		// Set on every call, so the demo fighters cannot score KOs through SubPlayerHP or
		// SubEnemyHP. A false written by a button below lasts only until the next call unless the
		// state has moved on.
		m_bPractice = true;
		
		// The demo fight runs only behind pages 0 and 1, with both fighters AI-driven and -1
		// passed as the slot arguments.
		if (m_iTitleMenu < 2) {
			EffectManager.GetInstance().ProcEffect();
			m_pUser[0].CheckEnemyCrash(-1,-1);
			m_pEnemy[0].CheckUserCrash(-1,-1);
			m_pUser[0].ProcUser();
			m_pEnemy[0].ProcUser();
			
			m_pUser[0].AIMove(-1,-1);
			m_pUser[0].AIProc(-1,-1);
			
			m_pEnemy[0].AIMove(-1,-1);
			m_pEnemy[0].AIProc(-1,-1);
		
			BackGround.GetInstance().ProcBackGround();	
		}
		
		
		// m_iTitleGulZoom is the font size of the menu labels. It grows by 1 per call up to 20,
		// and each page change sets it to 0, so the new labels grow in over 20 calls.
		if (m_iTitleMenu > 0) {
			m_iTitleGulZoom++;
			
			if (m_iTitleGulZoom > 20) {
				m_iTitleGulZoom = 20;
			}
		}
		
		// Main menu. The page blocks are separate ifs in sequence, so a page switched to here is
		// tested again below in the same call; whether the same touch then counts there depends on
		// what mouse_button reports.
		if (m_iTitleMenu == 1) {
			// Arcade opens page 4, VS page 3 and team page 5; group and practice go straight to
			// character select, and options opens page 2.
			if (KeyCommand.GetInstance().mouse_button(55,120,147,147) == true) {
				m_iTitleGulZoom = 0;
				m_iTitleMenu = 4;
			}

			if (KeyCommand.GetInstance().mouse_button(255,117,346,147) == true) {
				m_bBlueToothFlag = false;
				m_bPractice = false;
				m_iTitleGulZoom = 0;
				m_iTitleMenu = 3;
			}
			
			if (KeyCommand.GetInstance().mouse_button(55,151,147,179) == true) {
				m_bBlueToothFlag = false;
				m_bPractice = false;
				m_iTitleGulZoom = 0;
				m_iTitleMenu = 5;
			}

			if(KeyCommand.GetInstance().mouse_button(255,151,346,179) == true) {
				m_bBlueToothFlag = false;
				m_bPractice = false;			
				m_iGameMode = GROUP_MODE;
				Select.GetInstance().InitSelect(false);
			}
		
			// Practice reuses VS select, but with m_bPractice true.
			if (KeyCommand.GetInstance().mouse_button(156,180,247,207) == true) {
				m_bPractice = true;
				m_bBlueToothFlag = false;
				m_iGameMode = VS_MODE;
				Select.GetInstance().InitSelect(false);			
			}
						
			if (KeyCommand.GetInstance().mouse_button(156,210,247,237) == true) {
				m_iTitleGulZoom = 0;
				m_iTitleMenu = 2;
			}
		}
		
		// Options page; each button toggles one setting in place.
		if (m_iTitleMenu == 2) {
			if (KeyCommand.GetInstance().mouse_button(175,240,229,265) == true) {
				m_iTitleGulZoom = 0;
				m_iTitleMenu = 1;
			}
			
			if (KeyCommand.GetInstance().mouse_button(152,111,248,135) == true) {
				// Turning music back on replays the remembered track, but only when m_iSaveBGM
				// holds one (a value above -1).
				if(MusicPlayer.getInstance().g_iBGM == 1) {
					MusicPlayer.getInstance().g_iBGM = 0;
					MusicPlayer.getInstance().BgmStop();
				} else {
					MusicPlayer.getInstance().g_iBGM = 1;
					if(MusicPlayer.getInstance().m_iSaveBGM > -1) {
						MusicPlayer.getInstance().BgmPlay(MusicPlayer.getInstance().m_iSaveBGM);
					}
				}
			}
			
			if(KeyCommand.GetInstance().mouse_button(152,140,250,164) == true) {
				if(SoundManager.getInstance().g_iSOUNDFLAG == 1) {
					SoundManager.getInstance().g_iSOUNDFLAG = 0;
				} else {
					SoundManager.getInstance().g_iSOUNDFLAG = 1;
				}
			}
	
			if (KeyCommand.GetInstance().mouse_button(132,169,266,194) == true) {
				// Any value other than "on" becomes "on", so the toggle settles on the two strings
				// that LoadGame and SaveGame use.
				if (CrashFighter2Activity.m_szVibrator.equals("on") == true) {
					CrashFighter2Activity.m_szVibrator = "off";
				} else {
					CrashFighter2Activity.m_szVibrator = "on";
				}
			}
			
			// Cycles EASY, NORMAL, HARD, VERYHARD, EASY; a value outside the four is left
			// unchanged.
			if (KeyCommand.GetInstance().mouse_button(110,200,287,224) == true) {
				if (m_iDifficult == _DIFFICULT_EASY) {
					m_iDifficult = _DIFFICULT_NORMAL;
				} else if (m_iDifficult == _DIFFICULT_NORMAL) {
					m_iDifficult = _DIFFICULT_HARD;
				} else if (m_iDifficult == _DIFFICULT_HARD) {
					m_iDifficult = _DIFFICULT_VERYHARD;
				} else if (m_iDifficult == _DIFFICULT_VERYHARD) {
					m_iDifficult = _DIFFICULT_EASY;
				}
			}		
		}
		
		// VS sub-menu: single player starts VS select, Bluetooth moves to page 31 and posts
		// message 3 to CrashFighter2Activity, and Back returns to page 1.
		if (m_iTitleMenu == 3) {

			if(KeyCommand.GetInstance().mouse_button(139,122,267,143) == true) {
				m_bBlueToothFlag = false;
				m_bPractice = false;
				m_iGameMode = VS_MODE;
				Select.GetInstance().InitSelect(false);
			}		
						
			// 블루투스 테스트
			
			if (KeyCommand.GetInstance().mouse_button(139,149,267,177) == true) {			
				m_iGameMode = VS_MODE;
				m_iTitleMenu = 31;
				CrashFighter2Activity.SendHandler(3,"");
			}
			
			if (KeyCommand.GetInstance().mouse_button(175, 240, 229, 265) == true) {
				m_iTitleGulZoom = 0;
				m_iTitleMenu = 1;
			}
		}
		
		// 팀
		
		if (m_iTitleMenu == 5) {
			// Team sub-menu, with the same layout as page 3 but setting TEAM_MODE and going to
			// page 51.
			if (KeyCommand.GetInstance().mouse_button(139,122,267,143) == true) {
				m_bBlueToothFlag = false;
				m_bPractice = false;
				m_iGameMode = TEAM_MODE;
				Select.GetInstance().InitSelect(false);
			}		
									
			if (KeyCommand.GetInstance().mouse_button(139,149,267,177) == true) {
				m_iGameMode = TEAM_MODE;
				m_iTitleMenu = 51;
				CrashFighter2Activity.SendHandler(3,"");
			}
			
			if (KeyCommand.GetInstance().mouse_button(175, 240, 229, 265) == true) {
				m_iTitleGulZoom = 0;
				m_iTitleMenu = 1;
			}
		}		

		
		// Bluetooth page for VS: the upper button posts message 4 and the lower one message 5. The
		// m_bBlueToothFlag guard lets only one of them fire until Back, which posts 7 and clears
		// the flag.
		if (m_iTitleMenu == 31) {
			if (KeyCommand.GetInstance().mouse_button(10,122,390,143) == true && m_bBlueToothFlag == false) {
				m_bBlueToothFlag = true;
				m_iGameMode = VS_MODE;
				CrashFighter2Activity.SendHandler(4,"");
			}

			if (KeyCommand.GetInstance().mouse_button(10,181,390,204) == true && m_bBlueToothFlag == false) {
				m_bBlueToothFlag = true;
				m_iGameMode = VS_MODE;
				CrashFighter2Activity.SendHandler(5,"");	
			}
			
			if (KeyCommand.GetInstance().mouse_button(175, 240, 229, 265) == true) {
				CrashFighter2Activity.SendHandler(7,"");
				m_bBlueToothFlag = false;
				m_iTitleGulZoom = 0;
				m_iTitleMenu = 1;
			}
		}
		
	
		// Arcade sub-menu; unlike pages 3 and 5, its Bluetooth button posts message 3 without
		// changing the page.
		if (m_iTitleMenu == 4) {
			if (KeyCommand.GetInstance().mouse_button(139,131,267,156) == true) {
				m_bBlueToothFlag = false;
				m_iGameMode = ARCADE_MODE;
				Select.GetInstance().InitSelect(false);		
			}

			// 블루투스 테스트

			if (KeyCommand.GetInstance().mouse_button(139,149,267,177) == true) {			
				m_iGameMode = ARCADE_MODE;
				CrashFighter2Activity.SendHandler(3,"");
			}

			if (KeyCommand.GetInstance().mouse_button(175, 240, 229, 265) == true) {
				m_iTitleGulZoom = 0;
				m_iTitleMenu = 1;
			}
		}

		// Bluetooth page for arcade, with the same buttons and messages as page 31 but
		// ARCADE_MODE.
		if (m_iTitleMenu == 41) {
			if (KeyCommand.GetInstance().mouse_button(10,122,390,143) == true && m_bBlueToothFlag == false) {
				m_bBlueToothFlag = true;
				m_iGameMode = ARCADE_MODE;
				CrashFighter2Activity.SendHandler(4,"");
			}

			if (KeyCommand.GetInstance().mouse_button(10,181,390,204) == true && m_bBlueToothFlag == false) {
				m_bBlueToothFlag = true;
				m_iGameMode = ARCADE_MODE;
				CrashFighter2Activity.SendHandler(5,"");	
			}
			
			if (KeyCommand.GetInstance().mouse_button(175, 240, 229, 265) == true) {
				CrashFighter2Activity.SendHandler(7,"");
				m_bBlueToothFlag = false;
				m_iTitleGulZoom = 0;
				m_iTitleMenu = 1;
			}
		}

		// Same as page 31 with TEAM_MODE.
		if (m_iTitleMenu == 51) {
			if (KeyCommand.GetInstance().mouse_button(10,122,390,143) == true && m_bBlueToothFlag == false) {
				m_bBlueToothFlag = true;
				m_iGameMode = TEAM_MODE;
				CrashFighter2Activity.SendHandler(4,"");
			}

			if (KeyCommand.GetInstance().mouse_button(10,181,390,204) == true && m_bBlueToothFlag == false) {
				m_bBlueToothFlag = true;
				m_iGameMode = TEAM_MODE;
				CrashFighter2Activity.SendHandler(5,"");	
			}
			
			if (KeyCommand.GetInstance().mouse_button(175, 240, 229, 265) == true) {
				CrashFighter2Activity.SendHandler(7,"");
				m_bBlueToothFlag = false;
				m_iTitleGulZoom = 0;
				m_iTitleMenu = 1;
			}			
		}		

		
	}  
	
	/**
	 * m_fZoom and m_fAngle are shared by the title logo, the VS banner of _ROUND_FADEOUT1 and the
	 * finish sprite; ResetGame2 and InitFinish set them up before their phases.
	 */
	int m_iTitleAlpha = 0;
	int m_iTitleMenu = 0;
	int m_iTitleGulZoom = 0;
	float m_fZoom = 0;
	float m_fAngle = 0;

	/**
	 * Title drawing: the background and demo fighters are drawn inside a save/restore with the
	 * zoom scale, so the logo and menu labels drawn after the restore are not zoomed. Any page
	 * past 0 gets a black overlay at alpha 100, and each page's labels come from one of two sets
	 * chosen by m_iSTATE.
	 */
	void PutTitle() {
	
		Define.GetInstance().canvas.drawColor(Color.BLACK);
		Define.GetInstance().canvas.save();
		
		Define.GetInstance().canvas.scale(m_fGameBGZoom,m_fGameBGZoom,m_iScaleX,m_iScaleY);
		BackGround.GetInstance().DrawBackGround();
		
		if (m_iTitleMenu < 2) {
		
			m_pUser[0].PutShadow();
			m_pEnemy[0].PutShadow();
			m_pUser[0].PutUser(0,0,255);
			m_pEnemy[0].PutUser(0,0,255);
			m_pUser[0].PutJang();
			m_pEnemy[0].PutJang();
			
			EffectManager.GetInstance().DrawEffect();
		}

		Define.GetInstance().canvas.restore();

		Sprite.GetInstance().PutSpriteZoomRotate(200,100,R.drawable.title,m_iTitleAlpha,m_fZoom,m_fAngle);
		
		if (m_iTitleMenu > 0) {
			Sprite.GetInstance().PutSpriteRectFull(Rsc.GetInstance().m_pBlack,0,0,100);
		}
		
		// These label positions line up with the hit boxes in ProcTitle; moving one means moving
		// the other.
		if (m_iTitleMenu == 1) {
			if (m_iSTATE == STATE_KOREA) {
				PutText(100,130,"아케이드",m_iTitleGulZoom,true);
				PutText(300,130,"대전모드",m_iTitleGulZoom,true);
				PutText(100,160,"팀 모드",m_iTitleGulZoom,true);
				PutText(300,160,"개싸움",m_iTitleGulZoom,true);
				PutText(200,190,"연습하기",m_iTitleGulZoom,true);
				PutText(200,220,"옵션",m_iTitleGulZoom,true);
			} else {
				PutText(100,130,"街机模式",m_iTitleGulZoom,true);
				PutText(300,130,"对战模式",m_iTitleGulZoom,true);
				PutText(100,160,"团队模式",m_iTitleGulZoom,true);
				PutText(300,160,"群殴模式",m_iTitleGulZoom,true);
				PutText(200,190,"练习",m_iTitleGulZoom,true);
				PutText(200,220,"设置",m_iTitleGulZoom,true);
			}			
		}
		
		if (m_iTitleMenu == 2) {
			if (m_iSTATE == STATE_KOREA) {
				if (MusicPlayer.getInstance().g_iBGM == 1) {
					PutText(200,120,"음악 켜짐",m_iTitleGulZoom,true);
				} else {
					PutText(200,120,"음악 꺼짐",m_iTitleGulZoom,true);
				}
				
				if (SoundManager.getInstance().g_iSOUNDFLAG == 1) {
					PutText(200,150,"사운드 켜짐",m_iTitleGulZoom,true);
				} else {
					PutText(200,150,"사운드 꺼짐",m_iTitleGulZoom,true);
				}

				if (CrashFighter2Activity.m_szVibrator.equals("on") == true) {
					PutText(200,180,"진동 켜짐",m_iTitleGulZoom,true);
				} else {
					PutText(200,180,"진동 꺼짐",m_iTitleGulZoom,true);
				}
				
				if (m_iDifficult == _DIFFICULT_EASY) {
					PutText(200,210,"난이도 쉬움",m_iTitleGulZoom,true);
				} 
				
				if (m_iDifficult == _DIFFICULT_NORMAL) {
					PutText(200,210,"난이도 보통",m_iTitleGulZoom,true);
				} 
				
				if (m_iDifficult == _DIFFICULT_HARD) {
					PutText(200,210,"난이도 어려움",m_iTitleGulZoom,true);
				} 
				
				if (m_iDifficult == _DIFFICULT_VERYHARD) {
					PutText(200,210,"난이도 극악",m_iTitleGulZoom,true);
				} 
				
				PutText(200,250,"뒤로",m_iTitleGulZoom,true);
			} else {
				if (MusicPlayer.getInstance().g_iBGM == 1) {
					PutText(200,120,"背景音:开",m_iTitleGulZoom,true);
				} else {
					PutText(200,120,"背景音:关",m_iTitleGulZoom,true);
				}
				
				if (SoundManager.getInstance().g_iSOUNDFLAG == 1) {
					PutText(200,150,"动作音:开",m_iTitleGulZoom,true);
				} else {
					PutText(200,150,"动作音:关",m_iTitleGulZoom,true);
				}

				if (CrashFighter2Activity.m_szVibrator.equals("on") == true) {
					PutText(200,180,"震动:开",m_iTitleGulZoom,true);
				} else {
					PutText(200,180,"震动:关",m_iTitleGulZoom,true);
				}
				
				if (m_iDifficult == _DIFFICULT_EASY) {
					PutText(200,210,"难道:简单",m_iTitleGulZoom,true);
				} 
				
				if (m_iDifficult == _DIFFICULT_NORMAL) {
					PutText(200,210,"难道:普通",m_iTitleGulZoom,true);
				} 
				
				if (m_iDifficult == _DIFFICULT_HARD) {
					PutText(200,210,"难道:困难",m_iTitleGulZoom,true);
				} 
				
				if (m_iDifficult == _DIFFICULT_VERYHARD) {
					PutText(200,210,"难道:极难",m_iTitleGulZoom,true);
				}
				
				PutText(200,250,"返回",m_iTitleGulZoom,true);
			}
			
		}
		
		if (m_iTitleMenu == 3 || m_iTitleMenu == 5) {
			if (m_iSTATE == STATE_KOREA) {
				PutText(200,130,"싱글 플레이",m_iTitleGulZoom,true);
				PutText(200,160,"블루투스 대전",m_iTitleGulZoom,true);
				PutText(200,250,"뒤로",m_iTitleGulZoom,true);
			} else {
				PutText(200,130,"单人游戏",m_iTitleGulZoom,true);
				PutText(200,160,"蓝牙联机",m_iTitleGulZoom,true);
				PutText(200,250,"返回",m_iTitleGulZoom,true);
			}
		}
		
		if (m_iTitleMenu == 31 || m_iTitleMenu == 41 || m_iTitleMenu == 51) {
			if (m_iSTATE == STATE_KOREA) {
				PutText(200,130,"대기하기",m_iTitleGulZoom,true);
				PutText(200,190,"접속하기",m_iTitleGulZoom,true);
				PutText(200,250,"뒤로",m_iTitleGulZoom,true);
			} else {
				PutText(200,130,"等待响应",m_iTitleGulZoom,true);
				PutText(200,190,"其它用户连接",m_iTitleGulZoom,true);
				PutText(200,250,"返回",m_iTitleGulZoom,true);
			}
		}
		
		if (m_iTitleMenu == 4) {
			if (m_iSTATE == STATE_KOREA) {
				PutText(200,140,"싱글 플레이",m_iTitleGulZoom,true);
				PutText(200,170,"블루투스 플레이",m_iTitleGulZoom,true);
				
				PutText(200,250,"뒤로",m_iTitleGulZoom,true);
			} else {
				PutText(200,140,"单人游戏",m_iTitleGulZoom,true);
				PutText(200,170,"蓝牙对战",m_iTitleGulZoom,true);
				
				PutText(200,250,"BACK",m_iTitleGulZoom,true);
			}
		}
		
		// The touch prompt appears only on page 0 and only after the logo is fully shown, the same
		// moment ProcTitle starts accepting the touch.
		if (m_iTitleAlpha >= 255) {
			if (m_iTitleMenu == 0) {
				if (m_iSTATE == STATE_KOREA) {
					PutText(200,250,"터치해주세요",16,true);
				} else {
					PutText(200,250,"触摸屏幕",16,true);
				}
				
			}
		
		} 
	}
	
	void SaveOption() {
	}
	
	void LoadOption() {
	}
	
	void SaveGame() {
		// The options, under the keys and on/off values that CrashFighter2Activity.Init reads.
		android.content.Context context = Define.GetInstance().m_Context;
		Util.SetValue(context, "CF2", 0, "music", MusicPlayer.getInstance().g_iBGM == 1 ? "on" : "off");
		Util.SetValue(context, "CF2", 0, "sound", SoundManager.getInstance().g_iSOUNDFLAG == 1 ? "on" : "off");
		Util.SetValue(context, "CF2", 0, "vibrator", CrashFighter2Activity.m_szVibrator);
		// Stored as its decimal text; LoadGame parses it back with Integer.parseInt.
		Util.SetValue(context, "CF2", 0, "difficult", String.valueOf(m_iDifficult));
	}
	
	
	void LoadGame() {
		// An unset option keeps its default (on, and _DIFFICULT_NORMAL).
		android.content.Context context = Define.GetInstance().m_Context;
		MusicPlayer.getInstance().g_iBGM = Util.GetValue(context, "CF2", 0, "music").equals("off") ? 0 : 1;
		SoundManager.getInstance().g_iSOUNDFLAG = Util.GetValue(context, "CF2", 0, "sound").equals("off") ? 0 : 1;
		CrashFighter2Activity.m_szVibrator = Util.GetValue(context, "CF2", 0, "vibrator").equals("off") ? "off" : "on";
		String szDifficult = Util.GetValue(context, "CF2", 0, "difficult");
		// Any non-empty text must be a whole number, or parseInt throws NumberFormatException.
		if (szDifficult.equals("") == false) {
			m_iDifficult = Integer.parseInt(szDifficult);
		}
	}
	
	// 자식객체 
	
	GameMain() {
		// All six User objects exist from construction, so the three-slot loops in ResetGame2,
		// ResetGameGroup and CheckGroupFinish never meet a null slot.
		m_pUser = new User[3];
		m_pUser[0] = new User();
		m_pUser[1] = new User();
		m_pUser[2] = new User();

		m_pEnemy = new User[3];
		m_pEnemy[0] = new User();
		m_pEnemy[1] = new User();
		m_pEnemy[2] = new User();
	}
	
	/**
	 * Round sprite id, not a count; ResetGame sets it and ResetGame2 advances it.
	 */
	int m_iRound;
	
	/**
	 * x of the winner portrait in _ROUND_WINNER. It slides 10 per call from 550 (team and group)
	 * or 400 (other modes) down to 200.
	 */
	int m_iWinnerX;
	/**
	 * Black overlay alpha reused by several phases: it fades out at the start of a round, fades in
	 * after a KO, and serves as the next-match alpha in _ROUND_WINNER.
	 */
	int m_iAlpha;
	/**
	 * Fade-in alpha of the single-device enemy during _ROUND_FADEOUT1; DrawGame pins it to 255 in
	 * team and group modes.
	 */
	int m_iEnemyAlpha = 0;
	/**
	 * Rounds won in the current match, raised by SubPlayerHP, SubEnemyHP and CheckGroupFinish.
	 */
	int m_iEnemyWin;
	int m_iPlayerWin;
	
	boolean m_bContinue;
	boolean m_bGamingMenu;
	boolean m_bGameEnding;
	/**
	 * Set when a team's third fighter (slot 2) is knocked out; the team branch of _ROUND_GAMEEND
	 * reads it.
	 */
	boolean m_bGameFinish = false;

	/**
	 * Calls spent on the settled VS banner before _ROUND_FADEOUT1 ends.
	 */
	int m_iWaitCount;
	/**
	 * Start time for the title wait, the finish sprite's hold and the winner screen.
	 */
	long m_lDelay;
	int m_iGameView;

	/**
	 * A timed phase ends once the current time minus m_dGameProcessTime reaches
	 * m_dGameProcessTimeDelay milliseconds.
	 */
	long m_dGameProcessTimeDelay;
	long m_dGameProcessTime;
	
	/**
	 * Banner sizes in percent (drawn at value * 0.01 scale) for the round sprite (1) and the fight
	 * sprite (2). Each m_cGulZoom value is its stage: 1 growing, 2 shrinking, 0 done.
	 */
	float m_iGulZoom1;
	float m_cGulZoom1;
	float m_iGulZoom2;
	float m_cGulZoom2;
	
	boolean m_bPractice;
	
	int m_iDifficult = _DIFFICULT_NORMAL;
	/**
	 * Sprite id shown by the finish phase; it is compared against gameover to choose between
	 * returning to the title and advancing the run.
	 */
	int m_iFinishSpr = 0;
	
	/**
	 * Switches to _ROUND_GAMEFINISH and restarts the spin-in of ispr from zoom 0 and angle 0.
	 * m_lDelay marks the start of its 3-second hold.
	 */
	void InitFinish(int ispr) {
		// From these starts, at +5 alpha, +0.02 zoom and +6 degrees per call, the sprite is fully
		// shown after 51 calls, reaches zoom 1.0 after 50 and finishes its turn after 60.
		m_iTitleAlpha = 0;
		m_iFinishSpr = ispr;
	
		m_fZoom = 0;
		m_fAngle = 0;
				
		m_iGameView = _ROUND_GAMEFINISH;
		
		m_lDelay = System.currentTimeMillis();
	}
	
	/**
	 * Starts a match for m_iGameMode. The Bluetooth branch arms the round handshake and enters
	 * STATE_BLUETOOTHGAME; the single-device branch builds the cast for team, group or a
	 * 12-opponent run and enters STATE_GAME. Both call ResetGame with bRoundClear true before
	 * ResetGame2, so the wins are zero and round1 comes first.
	 */
	void InitGame(int ibgtype) {
	
		// Cleared so that SubPlayerHP and SubEnemyHP apply damage again; the title and practice
		// leave it true.
		m_bPractice = false;
		
		m_iPlayerSun = 0;
		m_iEnemySun = 0;
		
		if (m_bBlueToothFlag == true) {
		
			m_bReady[0] = false;
			m_bReady[1] = false;
						
			if (m_iGameMode == TEAM_MODE) {
				if (m_iMaster == 1) {
					ResetGame(-1,-1,ibgtype,true);
				} else {
					ResetGame(-1,-1,ibgtype,true);
				}

			} else {
				// The non-master device passes Select's two ids in swapped order; it is also the
				// device that drives m_pEnemy with KeyProc in ProcGame.
				if (m_iMaster == 1) {
					ResetGame(Select.GetInstance().m_iCharacter,Select.GetInstance().m_iEnemyCharacter,ibgtype,true);
				} else {				
					ResetGame(Select.GetInstance().m_iEnemyCharacter,Select.GetInstance().m_iCharacter,ibgtype,true);
				}
			}
			
			ResetGame2(true,true);
			m_bOpenInterface = false;
			// The HUD bars start off screen. Once m_bOpenInterface turns true at the end of
			// _ROUND_VIEW, the top bar slides 5 per call from -70 to 30 (20 calls) and the bottom
			// bar 1 per call from 300 to 275 (25 calls).
			m_iInterfaceY1 = -70;
			m_iInterfaceY2 = 300;
			
			SetGameState(STATE_BLUETOOTHGAME);
			
		} else {		
			// The counters restart for a new run; VS and arcade then draw 12 opponents and face
			// m_iStage[0] first.
			m_iStageCount2 = 0;
			m_iStageCount = 0;
			
			if (m_iGameMode == TEAM_MODE) {
				ResetGame(-1,-1,BackGround.GetInstance().GetBgRandom(),true);
			} else {
				if (m_iGameMode == GROUP_MODE) {					
					ResetGameGroup(BackGround.GetInstance().GetBgRandom(),true);
				} else {
					InitStage();
					// InitStage leaves the counter at 12, so it is set back to the first opponent
					// here.
					m_iStageCount = 0;
					
					ResetGame(Select.GetInstance().m_iCharacter,m_iStage[m_iStageCount],BackGround.GetInstance().GetBgRandom(),true);
				}
			}
			
			ResetGame2(true,true);
			m_bOpenInterface = false;
			m_iInterfaceY1 = -70;
			m_iInterfaceY2 = 300;
	
			SetGameState(STATE_GAME);
		}
	}
	
	/**
	 * Starts a single-device match from the stored slot ids with a random background, the same
	 * setup InitGame gives team mode without Bluetooth.
	 */
	void InitGame2(int ibgtype) {
	
		m_bPractice = false;
		
		m_iPlayerSun = 0;
		m_iEnemySun = 0;
		
		ResetGame(-1,-1,BackGround.GetInstance().GetBgRandom(),true);
		
		ResetGame2(true,true);
		m_bOpenInterface = false;
		m_iInterfaceY1 = -70;
		m_iInterfaceY2 = 300;

		SetGameState(STATE_GAME);
	}

	/**
	 * Combo run state: whether a run is active, the hit count, the time of the last hit, and the
	 * banner's x and speed.
	 */
	boolean m_bComboFlag;
	
	int m_iComboCount;
	
	long m_lComboTime;
	
	float m_fComboX;
	float m_fComboJX;
	
	/**
	 * Limits the end-of-match SendHandler(6) of a Bluetooth match to one post; _ROUND_FIGHT_READY
	 * clears it as each fight starts.
	 */
	boolean m_bSendHandler = false;
	/**
	 * Round handshake flags; within this class only index 1 is read, and index 0 is only cleared.
	 */
	boolean m_bReady[] = new boolean[2];
	
	/**
	 * Builds a one-message packet. len starts at 2 to leave room for the length, grows by what
	 * SetChar reports writing, and is then stored as a short at offset 0, so the length counts
	 * itself. The whole 512-byte array is passed on, and nothing is sent while Bluetooth is off.
	 */
	void SendReady() {
		if(GameMain.GetInstance().m_bBlueToothFlag == true) {
			int len = 2;
			byte []data = new byte[512];	
			len += Parse.GetInstance().SetChar((byte)Protocol.ProtocolType.MC_ROUNDREADY.ordinal(),data,len);
			Parse.GetInstance().SetShort((short)len,data,0);
			CrashFighter2Activity.sendMessage2(data);
		}
	}

	/**
	 * Same layout as SendReady with MC_ROUNDSTART; the master sends it from the fade phase once
	 * the other device is ready.
	 */
	void SendStart() {
		if (GameMain.GetInstance().m_bBlueToothFlag == true) {
			int len = 2;
			byte []data = new byte[512];	
			len += Parse.GetInstance().SetChar((byte)Protocol.ProtocolType.MC_ROUNDSTART.ordinal(),data,len);
			Parse.GetInstance().SetShort((short)len,data,0);
			CrashFighter2Activity.sendMessage2(data);
		}
	}
	
	/**
	 * Group-mode KO check: a side with all three slots at 0 HP or below gives the other side a
	 * win, and both sides can score in one call. It is called only from _ROUND_FIGHT, which a
	 * finish leaves, so each result counts once.
	 */
	void CheckGroupFinish() {
		if (m_iGameMode == GROUP_MODE) {
			boolean bFinish = false;
				
			if (m_pUser[0].m_fHP <= 0 && m_pUser[1].m_fHP <= 0 && m_pUser[2].m_fHP <= 0) {
				m_iEnemyWin++;
				bFinish = true;
			}
			
			if (m_pEnemy[0].m_fHP <= 0 && m_pEnemy[1].m_fHP <= 0 && m_pEnemy[2].m_fHP <= 0) {
				m_iPlayerWin++;
				bFinish = true;
			}
			
			// Only the first finish starts the KO phase: the interface closes, the KO sound plays,
			// the black overlay starts from 0, and a one-second timer begins.
			if (m_iGameView != _ROUND_GAMEEND) {
				if (bFinish == true) {
					m_iGameView = _ROUND_GAMEEND;
					
					m_bOpenInterface = false;
					SoundManager.getInstance().PlaySound("ko");
					m_iAlpha = 0;

					m_dGameProcessTime = System.currentTimeMillis();
					
					m_dGameProcessTimeDelay = 1000;
				}
			}
		}
	}

	/**
	 * Per-frame match logic, skipped entirely while paused. The HUD slide, background zoom, hit
	 * checks, fighter updates and effects run on every call, and then the m_iGameView phase
	 * decides what happens to the round.
	 */
	void ProcGame() {
		if (m_bPause == false) {
		
			// The top bar's y moves between -130 and 30 at 5 per call, and the bottom bar's y
			// between 275 and 300 at 1 per call.
			if (m_bOpenInterface == true) {
				m_iInterfaceY1 += 5;
				if (m_iInterfaceY1 > 30) {
					m_iInterfaceY1 = 30;
				}

				m_iInterfaceY2--;
				if (m_iInterfaceY2 < 275) {
					m_iInterfaceY2 = 275;
				}
			} else {
				m_iInterfaceY1 -= 5;
				if (m_iInterfaceY1 < -130) {
					m_iInterfaceY1 = -130;
				}

				m_iInterfaceY2++;
				if (m_iInterfaceY2 > 300) {
					m_iInterfaceY2 = 300;
				}
			}

			ProcBgZoom(); 

			BackGround.GetInstance().ProcBackGround();

			// Every pairing of a user slot and an enemy slot is checked from both sides, nine
			// checks per side per call.
			if (m_iGameMode == GROUP_MODE) {			
				for (int ig = 0; ig < 3; ++ig) {
					m_pUser[0].CheckEnemyCrashGroup(0,ig);
					m_pUser[1].CheckEnemyCrashGroup(1,ig);
					m_pUser[2].CheckEnemyCrashGroup(2,ig);
					
					m_pEnemy[0].CheckUserCrashGroup(ig,0);
					m_pEnemy[1].CheckUserCrashGroup(ig,1);
					m_pEnemy[2].CheckUserCrashGroup(ig,2);
				}
			} else {
				// With Bluetooth only one device runs the hit check: the master on its m_pUser
				// fighter, and the other device on its m_pEnemy fighter.
				if (m_bBlueToothFlag == true) {										
					if (m_iMaster == 1) {
						m_pUser[m_iPlayerSun].CheckUserCrash2();
					} else {
						m_pEnemy[m_iEnemySun].CheckEnemyCrash2();
					}
				} else {
					m_pUser[m_iPlayerSun].CheckEnemyCrash(-1,-1);
					m_pEnemy[m_iEnemySun].CheckUserCrash(-1,-1);
				}					
			}
		
			// Fighters are not advanced on calls where GameTimer's m_lMillisecPerFrame is 50.
			if (GameTimer.GetInstance().m_lMillisecPerFrame != 50) {				
				if (m_iGameMode == GROUP_MODE) {
					
					for (int ig = 0; ig < 3; ++ig) {
						m_pUser[ig].ProcUser();
						m_pEnemy[ig].ProcUser();
					}
				
					
				} else {
					m_pUser[m_iPlayerSun].ProcUser();
					m_pEnemy[m_iEnemySun].ProcUser();
				}
			}
			
			EffectManager.GetInstance().ProcEffect();
			
			int ii;
			
			// Phase machine: FADEOUT1 (VS banner), then FADEOUT2 or FADEOUT3 (the black lifts),
			// VIEW (round banner, 2 s), FIGHT_READY (fight banner, 2 s) and FIGHT. A KO leads to
			// GAMEEND, and from there either to the next round's fade or to FINISH, WINNER and
			// then the next match, the ending or the title.
			switch(m_iGameView) {
			case _ROUND_FADEOUT1: // 페이드 아웃 처리
	
				// Worked timing with m_iEnemyAlpha starting at 0: it passes 255 on the 128th call.
				// From then the VS banner reaches full alpha after 64 calls (its zoom has already
				// reached 1.0 after 38), and m_iWaitCount++ > 100 first holds 102 calls after
				// that.
				m_iEnemyAlpha += 2;
				
				if (m_iEnemyAlpha > 255) {
					m_iEnemyAlpha = 255;
					
					m_iTitleAlpha += 4;
				
					if (m_iTitleAlpha >= 255) {
						m_iTitleAlpha = 255;
					}
					
					m_fZoom -= 0.08f;
					
					if (m_fZoom <= 1.0f) {
						m_fZoom = 1.0f;
					}
						
					if (m_iTitleAlpha >= 255 && m_fZoom <= 1.0f) {
						if (m_iWaitCount++ > 100) {
							m_iGameView = _ROUND_FADEOUT2;
						}				
					}	
				}
				break;
			case _ROUND_FADEOUT2:
			case _ROUND_FADEOUT3:
			
				
				// The black overlay lifts at 5 per call, taking 51 calls from 255 to 0; only then
				// does the round move on.
				m_iAlpha -= 5;
				
				if (m_iAlpha <= 0) {
					m_iAlpha = 0;

					// Bluetooth round handshake. The master stays in this fully faded state until
					// m_bReady[1] is true, then sends MC_ROUNDSTART, clears it for the next round
					// and starts the round. The other device sets its own m_bReady[1] once per
					// round (MC_ROUNDSTART clears it there) and sends MC_ROUNDREADY. On that
					// device this branch never leaves the fade phase by itself.
					if (m_bBlueToothFlag == true) {
						if (m_iMaster == 1) {
							
							if (m_bReady[1] == true) {

								SendStart();
								m_bReady[1] = false;

								m_iGameView = _ROUND_VIEW;
								m_dGameProcessTime = System.currentTimeMillis();
								m_dGameProcessTimeDelay = 2000;
										
								// Sounds are matched against m_iRound - 1; past round6 no round
								// sound plays.
								if (m_iRound - 1 == R.drawable.round1) {
									SoundManager.getInstance().PlaySound("round1");
								} else if (m_iRound - 1 == R.drawable.round2) {
									SoundManager.getInstance().PlaySound("round2");
								}  else if (m_iRound - 1 == R.drawable.round3) {
									SoundManager.getInstance().PlaySound("round3");
								}  else if (m_iRound - 1 == R.drawable.round4) {
									SoundManager.getInstance().PlaySound("round4");
								} else if (m_iRound - 1 == R.drawable.round5) {
									SoundManager.getInstance().PlaySound("round5");
								} else if (m_iRound - 1 == R.drawable.round6) {
									SoundManager.getInstance().PlaySound("round6");
								}	
							}

						} else {

							if (m_bReady[1] == false) {
								m_bReady[1] = true;

								SendReady();
							}
						}

					} else {
						// Without Bluetooth the round banner starts at once.
						m_iGameView = _ROUND_VIEW;
						m_dGameProcessTime = System.currentTimeMillis();
						m_dGameProcessTimeDelay = 2000;
							
						// First round only: special gauges start empty. In group mode occupied
						// slots are re-spaced, users at x 30, 80, 130 and enemies at 370, 320,
						// 270, with empty slots skipped; for example, if user slot 1 is empty,
						// slot 2 goes to x 80.
						if (m_iRound - 1 == R.drawable.round1) {

							if (m_iGameMode == GROUP_MODE) {
								for (int ig = 0; ig < 3; ++ig) {
									m_pUser[ig].m_iSpecialKi = 0;
									m_pEnemy[ig].m_iSpecialKi = 0;
								}
								
								// 캐릭터 위치 리셋
								
								int ic;
								int ixx;
								
								ixx = 30;
								for (ic = 0; ic < 3; ++ic) {
									if (GameMain.GetInstance().m_iUserCharacter[ic] > -1) {
										m_pUser[ic].m_fX = ixx;
										ixx += 50;
									}
								}

								ixx = 370;
								for (ic = 0; ic < 3; ++ic) {
									if (GameMain.GetInstance().m_iEnemyCharacter[ic] > -1) {
										m_pEnemy[ic].m_fX = ixx;
										ixx -= 50;
									}
								}
								
							} else {
								m_pUser[m_iPlayerSun].m_iSpecialKi = 0;
								m_pEnemy[m_iEnemySun].m_iSpecialKi = 0;
							}

							SoundManager.getInstance().PlaySound("round1");		
														
						} else if (m_iRound - 1 == R.drawable.round2) {
							SoundManager.getInstance().PlaySound("round2");
						}  else if (m_iRound - 1 == R.drawable.round3) {
							SoundManager.getInstance().PlaySound("round3");
						}  else if (m_iRound - 1 == R.drawable.round4) {
							SoundManager.getInstance().PlaySound("round4");
						} else if (m_iRound - 1 == R.drawable.round5) {
							SoundManager.getInstance().PlaySound("round5");
						} else if (m_iRound - 1 == R.drawable.round6) {
							SoundManager.getInstance().PlaySound("round6");
						}	
					}
				}
				break;
			case _ROUND_VIEW:
								
				// The round banner grows 5 per call to 100 (20 calls) while the 2000 ms run. The
				// end of the wait opens the HUD, plays the fight sound and switches the round
				// banner to shrinking.
				if (m_cGulZoom1 == 1) {
					m_iGulZoom1 += 5;
					
					if (m_iGulZoom1 > 100) {
						m_iGulZoom1 = 100;
					}
				}
	
				long dNow = System.currentTimeMillis();
	
				if (dNow - m_dGameProcessTime >= m_dGameProcessTimeDelay) {
					m_bOpenInterface = true;
					
					m_iGameView = _ROUND_FIGHT_READY;
					m_dGameProcessTime = System.currentTimeMillis();
					m_dGameProcessTimeDelay = 2000;
					SoundManager.getInstance().PlaySound("fight");
	
					m_cGulZoom1 = 2;
				}
				break;
			case _ROUND_FIGHT_READY:
				
				// The round banner shrinks 5 per call while the fight banner grows 10 per call and
				// is full after 10 calls; after another 2000 ms the fight begins.
				if (m_cGulZoom1 == 2) {
					m_iGulZoom1 -= 5;
					if (m_iGulZoom1 < 0) {
						m_iGulZoom1 = 0;
						m_cGulZoom1 = 0;
					}
				}
				
				if (m_cGulZoom2 == 1) {
					m_iGulZoom2 += 10;
					if (m_iGulZoom2 > 100) {
						m_iGulZoom2 = 100;
					}
				}
				
				
				dNow = System.currentTimeMillis();
				
				if (dNow - m_dGameProcessTime >= m_dGameProcessTimeDelay) {
					m_bSendHandler = false;
					m_iGameView = _ROUND_FIGHT;
					m_cGulZoom2 = 2;
				}
				break;
			case _ROUND_FIGHT:

				// The fight banner shrinks 10 per call, and DrawGame stops drawing it once its
				// stage becomes 0.
				if (m_cGulZoom2 == 2) {
					m_iGulZoom2 -= 10;
					if (m_iGulZoom2 < 0) {
						m_iGulZoom2 = 0;
						m_cGulZoom2 = 0;
					}
				}
				
				// Computer-driven fighters: in group mode, user slots 1 and 2 and all enemy slots.
				// With Bluetooth, the side this device does not drive with KeyProc gets AIMove2.
				// Otherwise it is the enemy, except in practice.
				if (m_iGameMode == GROUP_MODE) {

					for (ii = 1; ii < 3; ++ii) {
						m_pUser[ii].AIMove(ii,ii);
						m_pUser[ii].AIProc(ii,ii);
					}

					for (ii = 0; ii < 3; ++ii) {
						m_pEnemy[ii].AIMove(ii,ii);
						m_pEnemy[ii].AIProc(ii,ii);
					}

				} else {
					
					if (m_bBlueToothFlag == true) {
						if (m_iMaster == 1) {
							m_pEnemy[m_iEnemySun].AIMove2();
						} else {
							m_pUser[m_iPlayerSun].AIMove2();					
						}
					} else {		
						if (m_bPractice == false) {
							m_pEnemy[m_iEnemySun].AIMove(-1,-1);
							m_pEnemy[m_iEnemySun].AIProc(-1,-1);
						}
					}
				}
					
				Player.getInstance().ProcKeyAlpha();		
				KeyCommand.GetInstance().InputCommand();
				
				// Locally driven fighter: slot 0 in group mode, m_pEnemy on a non-master Bluetooth
				// device, and m_pUser everywhere else.
				if (m_iGameMode == GROUP_MODE) {
					m_pUser[0].KeyProc();
				} else {
					if (m_bBlueToothFlag == true) {
						if (m_iMaster == 1) {
							m_pUser[m_iPlayerSun].KeyProc();
						} else {
							m_pEnemy[m_iEnemySun].KeyProc();
						}
					} else {
						m_pUser[m_iPlayerSun].KeyProc();
					}
				}
				
				// Outside group mode this call returns at once, because those rounds end through
				// SubPlayerHP or SubEnemyHP.
				CheckGroupFinish();
				
				break;
			case _ROUND_GAMEEND:
				
				// Input keeps running after the KO, so the local fighter can still move, and the
				// computer fighters of group mode keep acting too.
				Player.getInstance().ProcKeyAlpha();
				
				if (m_iGameMode == GROUP_MODE) {
					m_pUser[0].KeyProc();

					for (ii = 1; ii < 3; ++ii) {
						m_pUser[ii].AIMove(ii,ii);
						m_pUser[ii].AIProc(ii,ii);
					}

					for (ii = 0; ii < 3; ++ii) {
						m_pEnemy[ii].AIMove(ii,ii);
						m_pEnemy[ii].AIProc(ii,ii);
					}
				} else {
					if (m_bBlueToothFlag == true) {
						if (m_iMaster == 1) {
							m_pUser[m_iPlayerSun].KeyProc();
						} else {
							m_pEnemy[m_iEnemySun].KeyProc();
						}
					} else {
						m_pUser[m_iPlayerSun].KeyProc();
					}			
				}					

				dNow = System.currentTimeMillis();

				// Worked timing: with a KO at time t and its 1000 ms delay, the frame setting is
				// restored from t + 1000, and the outcome is decided from t + 4000.
				if (dNow - m_dGameProcessTime >= m_dGameProcessTimeDelay) {					
					GameTimer.GetInstance().InitFrame(m_iGameSpeed);
					
					if (dNow - m_dGameProcessTime >= m_dGameProcessTimeDelay + 3000) {

						if (m_iGameMode == GROUP_MODE) {
							// Group mode is best of three, so two wins end the match. Otherwise
							// the black overlay fades in from 0 at 5 per call, and after 51 calls
							// the sides are rebuilt with the score kept, which makes ResetGame2
							// choose _ROUND_FADEOUT3.
							if (m_iPlayerWin >= 2) {								
								m_iAlpha = 0;
								InitFinish(R.drawable.winner);
								
							} else if (m_iEnemyWin >= 2) {
								InitFinish(R.drawable.gameover);
							
								SoundManager.getInstance().PlaySound("gameover");
							} else {
								m_iAlpha += 5;

								if (m_iAlpha >= 255) {
									ResetGameGroup(-1,false);
									ResetGame2(true,true);
								}
							}

						} else if (m_iGameMode == TEAM_MODE) {

							// In team mode m_iPlayerSun and m_iEnemySun index the fighter in the
							// ring, and each grows by one when that side loses a round.
							// m_bGameFinish is set by SubPlayerHP or SubEnemyHP when the fighter
							// at index 2, the last of three, is knocked out; m_iEnemyWin tells
							// that it was the player's.
							if (m_iPlayerSun >= 2 && m_bGameFinish == true && m_iEnemyWin > 0) {
								
								// With Bluetooth the end of the match is posted once as message 6
								// instead of showing the finish here.
								if (m_bBlueToothFlag == true) {
									if (m_bSendHandler == false) {																		
										m_bSendHandler = true;
									
										CrashFighter2Activity.SendHandler(6,"");
									}
								} else {
									InitFinish(R.drawable.gameover);
									SoundManager.getInstance().PlaySound("gameover");
								}

							} else {
								// The enemy's last fighter is down, so the player wins the team
								// match.
								if (m_iEnemySun >= 2 && m_bGameFinish == true) {									
									if (m_bBlueToothFlag == true) {
										if (m_bSendHandler == false) {
											m_bSendHandler = true;

											CrashFighter2Activity.SendHandler(6,"");
										}
									} else {
										m_iAlpha = 0;
										InitFinish(R.drawable.winner);
									

									}
								} else {
									
									// Both branches below do the same. After 51 calls of fade, the
									// side that lost the round steps to its next slot; the loser's
									// slots are refilled to MAX_HP and the winner keeps its HP.
									// The winner's count is zeroed first, so ResetGame2 picks
									// _ROUND_FADEOUT2, and ResetGame then loads the new pair
									// without touching m_iRound.
									if (m_bBlueToothFlag == true) {

										m_iAlpha += 5;
										
										if (m_iAlpha >= 255) {									
											if (m_iPlayerWin > 0) {
												m_iPlayerWin = 0;
												m_iEnemySun++;
												ResetGame2(false,true);
											}

											if (m_iEnemyWin > 0) {
												m_iEnemyWin = 0;
												m_iPlayerSun++;
												ResetGame2(true,false);
											}
	
											ResetGame(-1,-1,-1,false);													
										}
										
									} else {										
										m_iAlpha += 5;

										if (m_iAlpha >= 255) {									
											if (m_iPlayerWin > 0) {
												m_iPlayerWin = 0;
												m_iEnemySun++;
												ResetGame2(false,true);
											}

											if (m_iEnemyWin > 0) {
												m_iEnemyWin = 0;
												m_iPlayerSun++;
												ResetGame2(true,false);
											}
	
											ResetGame(-1,-1,-1,false);
										}
									}
								}
							}

						} else {
						
							// VS and arcade are best of three, so two wins end the match. Without
							// a finish, the overlay fades in from 0 and ResetGame2 starts the next
							// round with both sides at full HP.
							if (m_iPlayerWin >= 2) {								
								if (m_bBlueToothFlag == true) {
									if (m_bSendHandler == false) {																		
										m_bSendHandler = true;
									
										CrashFighter2Activity.SendHandler(6,"");
									}
								} else {
									m_iAlpha = 0;
									InitFinish(R.drawable.winner);
								}
							} else {
								if (m_iEnemyWin >= 2) {									
									if (m_bBlueToothFlag == true) {
										if (m_bSendHandler == false) {
											m_bSendHandler = true;

											CrashFighter2Activity.SendHandler(6,"");
										}
									} else {
										InitFinish(R.drawable.gameover);
										SoundManager.getInstance().PlaySound("gameover");
									}
								} else {
									
									if (m_bBlueToothFlag == true) {

										m_iAlpha += 5;
										
										if (m_iAlpha >= 255) {
											ResetGame2(true,true);
										}
										
									} else {

										m_iAlpha += 5;

										if (m_iAlpha >= 255) {
											ResetGame2(true,true);
										}
									}
								}
							}
						}
					}
				}			
				break;
			// Finish phase: input keeps running and the finish sprite animates. After its 3000 ms
			// hold a game over returns to the title, while a win moves the run on: team and group
			// runs end after 6 wins, VS and arcade after 12.
			case _ROUND_GAMEFINISH:   	       
				 	
				if (m_iGameMode == GROUP_MODE) {
					m_pUser[0].KeyProc();
				} else {
					if (m_bBlueToothFlag == true) {	
						if (m_iMaster == 1) {
							m_pUser[m_iPlayerSun].KeyProc();
						} else {
							m_pEnemy[m_iEnemySun].KeyProc();
						}
					} else {
						m_pUser[m_iPlayerSun].KeyProc();
					}
				}		
				
				m_iTitleAlpha += 5;
				
				m_fZoom += 0.02;
				m_fAngle += 6;
				
				if (m_iTitleAlpha >= 255) {
					m_iTitleAlpha = 255;
				}
				
				if (m_fZoom > 1.0f) {
					m_fZoom = 1.0f;
				}
				
				if (m_fAngle >= 360) {
					m_fAngle = 360;
				}
					
				// Both handshake flags are cleared on every call of this phase, so the next
				// round's handshake starts clean.
				m_bReady[0] = false;
				m_bReady[1] = false;
						
				if (System.currentTimeMillis() - m_lDelay >= 3000) {
					if (m_iFinishSpr == R.drawable.gameover) {
						
						InitTitle();

					} else {
					
						if (m_iGameMode == TEAM_MODE || m_iGameMode == GROUP_MODE) {
							// On a non-final win this runs once and the phase changes. On the
							// final win the phase stays, so the counter keeps rising and m_iAlpha
							// climbs by 1 per call; from 0 it passes 255 after 256 calls, and then
							// the ending starts.
							m_iStageCount++;
							if (m_iStageCount >= 6) {
								
								m_iNextMatchSpr = R.drawable.black;
								
								m_iAlpha++;
								if (m_iAlpha > 255) {
									m_iAlpha = 255;
									
									Ending.GetInstance().InitEnding();
								}	

							} else {
								m_iGameView = _ROUND_WINNER;
								m_lDelay = System.currentTimeMillis();
								m_iWinnerX = 550;
							}		
							
						} else {
							m_iStageCount++;
							if (m_iStageCount >= 12) {
													
								m_iNextMatchSpr = R.drawable.black;
								
								m_iAlpha++;
								if (m_iAlpha > 255) {
									m_iAlpha = 255;
									
									Ending.GetInstance().InitEnding();
								}	
								
							} else {
								m_iGameView = _ROUND_WINNER;
								m_lDelay = System.currentTimeMillis();
								m_iWinnerX = 400;
							}
						}
						
					}
				}			
				break;
			// Next-match screen: the portrait slides in and the overlay fades up at 4 per call.
			// After 4500 ms, team and group go back to character select, and VS and arcade load
			// m_iStage[m_iStageCount] with a random background index; then ResetGame2 opens the
			// round.
			case _ROUND_WINNER:
			
				m_iNextMatchSpr = R.drawable.nextmatch;
				
				m_iWinnerX -= 10;
				if (m_iWinnerX < 200) {
					m_iWinnerX = 200;
				}
				
				m_iAlpha += 4;
				
				if (m_iAlpha > 255) {
					m_iAlpha = 255;
				}
				
				if (System.currentTimeMillis() - m_lDelay >= 4500) {
					if (m_iGameMode == TEAM_MODE || m_iGameMode == GROUP_MODE) {
						Select.GetInstance().InitSelect(true);
					} else {
						ResetGame(Select.GetInstance().m_iCharacter,m_iStage[m_iStageCount],GameValue.GetInstance().GetRandom(BackGround.GetInstance().m_ibg.length),true);
					}
					ResetGame2(true,true);				
				}
				break;
			}
		}
	}
	
	/**
	 * HUD slide state: m_bOpenInterface chooses the direction, Y1 is the top bar's y and Y2 the
	 * bottom bar's.
	 */
	boolean m_bOpenInterface = false;
	int m_iInterfaceY1 = 0;
	int m_iInterfaceY2 = 0;

	/**
	 * Draws a match. The world (background, VS banner, shadows, fighters, effects) is drawn inside
	 * a save/restore with the zoom scale; then come the unscaled HUD (combo, faces, HP, wins,
	 * keys), the phase overlay, and the pause sprite last, on top of everything.
	 */
	void DrawGame() {		
		Define.GetInstance().canvas.save();
		Define.GetInstance().canvas.scale(m_fGameBGZoom,m_fGameBGZoom,m_iScaleX,m_iScaleY);
		BackGround.GetInstance().DrawBackGround();
		
		// The stage image and VS banner appear only in single-device VS and arcade: the banner
		// uses m_iTitleAlpha while it settles in FADEOUT1, then fades out with m_iAlpha in
		// FADEOUT2.
		if ((m_iGameView == _ROUND_FADEOUT1 || m_iGameView == _ROUND_FADEOUT2) && 
			m_bBlueToothFlag == false && m_iGameMode != TEAM_MODE && m_iGameMode != GROUP_MODE) {
			Sprite.GetInstance().PutSprite(0,0,R.drawable.stageview,m_iAlpha);
			if (m_iGameView == _ROUND_FADEOUT1) {
				Sprite.GetInstance().PutSpriteZoomRotate(200,150,R.drawable.vs,m_iTitleAlpha,m_fZoom,0);
			} 
			if (m_iGameView == _ROUND_FADEOUT2) {
				Sprite.GetInstance().PutSpriteZoomRotate(200,150,R.drawable.vs,m_iAlpha,m_fZoom,0);
			}
		}
		
		// This draw method writes state that ProcGame reads, so team and group fighters are never
		// faded in.
		if (m_iGameMode == TEAM_MODE || m_iGameMode == GROUP_MODE) {
			m_iEnemyAlpha = 255;
		}
		
		if (m_iGameMode == GROUP_MODE) {			
			for (int ig = 0; ig < 3; ++ig) {
				m_pEnemy[ig].PutShadow();
				m_pUser[ig].PutShadow();
			
				m_pEnemy[ig].PutUser(0,0,255);
				m_pUser[ig].PutUser(0,0,255);			
				m_pEnemy[ig].PutJang();
				m_pUser[ig].PutJang();
			}			
		} else {

			m_pEnemy[m_iEnemySun].PutShadow();
			m_pUser[m_iPlayerSun].PutShadow();

			// Without Bluetooth the active enemy fades in with m_iEnemyAlpha.
			if (m_bBlueToothFlag == false) {
				m_pEnemy[m_iEnemySun].PutUser(0,0,m_iEnemyAlpha);
			} else {
				m_pEnemy[m_iEnemySun].PutUser(0,0,255);
			}

			m_pUser[m_iPlayerSun].PutUser(0,0,255);
			m_pEnemy[m_iEnemySun].PutJang();
			m_pUser[m_iPlayerSun].PutJang();
		}
		
		EffectManager.GetInstance().DrawEffect();
		Define.GetInstance().canvas.restore();

		DrawCombo();
		
		// HP 의 출력함^^
		
		if (m_iGameMode == GROUP_MODE) {

			// Each occupied slot gets its face, a 38-pixel HP bar and a Ki gauge; users start at
			// x 40 and step right by 60, enemies start at 335 and step left.
			for (int iface = 0; iface < 3; ++ iface) {
				if (m_iUserCharacter[iface] > -1) {
					Sprite.GetInstance().PutSprite(iface * 60 + 40,m_iInterfaceY1 + 34,BackGround.GetInstance().m_iPlayerFace + m_pUser[iface].m_cCharacterType,255);
					Sprite.GetInstance().PutSprite(iface * 60 + 40 - 7,m_iInterfaceY1 + 34 + 26,R.drawable.team_hp_bg,255);

					m_pUser[iface].PutSpecialKi(iface * 60 + 40 - 6,m_iInterfaceY1 + 34 + 27 + 9);

					// The (int) cast applies to m_fHP before the multiply, and both divisions
					// truncate: HP 250 gives 62 and then 23 pixels of 38. Below HP 12 the width is
					// 0 and no bar is drawn.
					int Hp1 = (int)m_pUser[iface].m_fHP * 100 / MAX_HP;
					int Hp2 = Hp1 * 38 / 100;

					if (Hp2 > 0) {
						Sprite.GetInstance().PutSpriteHP(0,0,Hp2,8,R.drawable.team_hp_bar,iface * 60 + 40 - 6,m_iInterfaceY1 + 34 + 27,Hp2,8,false);
					}
				}

				if (m_iEnemyCharacter[iface] > -1) {
					Sprite.GetInstance().PutSprite(335 - iface * 60,m_iInterfaceY1 + 34,BackGround.GetInstance().m_iPlayerFace + m_pEnemy[iface].m_cCharacterType,255);
					Sprite.GetInstance().PutSprite(335 - iface * 60 - 7,m_iInterfaceY1 + 34 + 26,R.drawable.team_hp_bg,255);

					m_pEnemy[iface].PutSpecialKi(335 - iface * 60 - 6,m_iInterfaceY1 + 34 + 27 + 9);

					int Hp1 = (int)m_pEnemy[iface].m_fHP * 100 / MAX_HP;
					int Hp2 = Hp1 * 38 / 100;

					if (Hp2 > 0) {
						Sprite.GetInstance().PutSpriteHP(0,0,Hp2,8,R.drawable.team_hp_bar,335 - iface * 60 - 6,m_iInterfaceY1 + 34 + 27,Hp2,8,false);
					}
				}	
			}
	
		} else {
			
			Sprite.GetInstance().PutSprite(200,m_iInterfaceY1,R.drawable.kobar,255,false,true,false,false);
			Sprite.GetInstance().PutSprite(0,m_iInterfaceY2,R.drawable.kibar,255,false,false,false,false);
			Sprite.GetInstance().PutSprite(400,m_iInterfaceY2,R.drawable.kibar,255,true,false,false,false);
			
			m_pUser[m_iPlayerSun].PutSpecialKi(0,0);
			m_pEnemy[m_iEnemySun].PutSpecialKi(0,0);
			
			// Same truncating sums with a 148-pixel bar: HP 400 gives 148, and HP 250 gives 62 and
			// then 91. The player's bar is placed at x 159 - Hp2 and the enemy's at a fixed 241.
			int Hp1 = (int)m_pUser[m_iPlayerSun].m_fHP * 100 / MAX_HP;
			int Hp2 = Hp1 * 148 / 100;
			
			if (Hp2 > 0) {
				Sprite.GetInstance().PutSpriteHP(148 - Hp2,0,148,16,R.drawable.hpbar1,159 - Hp2,m_iInterfaceY1 + 18,Hp2,16,false);
			}

			if (m_iGameMode == TEAM_MODE) {
				for (int iface = 0; iface < 3; ++ iface) {
					if (m_iUserCharacter[iface] > -1) {
						Sprite.GetInstance().PutSprite(0,m_iInterfaceY1 + 34 + iface * 26,BackGround.GetInstance().m_iPlayerFace + m_pUser[iface].m_cCharacterType,255);
						
						// Fighters before the active index have already lost, so their faces get
						// the x mark.
						if (m_iPlayerSun > iface) {
							Sprite.GetInstance().PutSprite(0,m_iInterfaceY1 + 34 + iface * 26,R.drawable.x,255);
						}
						
						PutText(30,m_iInterfaceY1 + 41 + iface * 26,BackGround.GetInstance().m_szPlayerName[m_iSTATE][m_pUser[iface].m_cCharacterType],12,false);
					}
				}

			} else {
				// Outside team mode each side shows one face and one name.
				Sprite.GetInstance().PutSprite(0,m_iInterfaceY1 + 34,BackGround.GetInstance().m_iPlayerFace + m_pUser[0].m_cCharacterType,255);
				PutText(30,m_iInterfaceY1 + 41,BackGround.GetInstance().m_szPlayerName[m_iSTATE][m_pUser[0].m_cCharacterType],12,false);
			}

			Hp2 = (((int)m_pEnemy[m_iEnemySun].m_fHP * 100 / MAX_HP) * 148 / 100);

			if (Hp2 > 0) {
				Sprite.GetInstance().PutSpriteHP(0,0,Hp2,16,R.drawable.hpbar2,241,m_iInterfaceY1 + 18,Hp2,16,false);
			}

			if (m_iGameMode == TEAM_MODE) {
				for (int iface = 0; iface < 3; ++ iface) {
					if (m_iEnemyCharacter[iface] > -1) {
						Sprite.GetInstance().PutSprite(375,m_iInterfaceY1 + 34 + iface * 26,BackGround.GetInstance().m_iPlayerFace + m_pEnemy[iface].m_cCharacterType,255);
						
						if (m_iEnemySun > iface) {
							Sprite.GetInstance().PutSprite(375,m_iInterfaceY1 + 34 + iface * 26,R.drawable.x,255);
						}
						
						PutTextRear(370,m_iInterfaceY1 + 41 + iface * 26,BackGround.GetInstance().m_szPlayerName[m_iSTATE][m_pEnemy[iface].m_cCharacterType],12);
					}
				}
			} else {
				Sprite.GetInstance().PutSprite(375,m_iInterfaceY1 + 34,BackGround.GetInstance().m_iPlayerFace + m_pEnemy[m_iEnemySun].m_cCharacterType,255);
				PutTextRear(370,m_iInterfaceY1 + 41,BackGround.GetInstance().m_szPlayerName[m_iSTATE][m_pEnemy[m_iEnemySun].m_cCharacterType],12);
			}

		}

		DrawWin();

		// By the numeric order of the phases, keys show during FADEOUT2, FADEOUT3, VIEW,
		// FIGHT_READY and FIGHT.
		if (m_iGameView != _ROUND_FADEOUT1 && m_iGameView < _ROUND_GAMEEND) {
			Player.getInstance().PutKey();
		}
		
		// Phase overlays: the black fade (in FADEOUT2 only with Bluetooth, where the VS banner is
		// not drawn), the round and fight banners at their percent sizes, the KO sprite under a
		// black fade-in, and the finish and next-match screens.
		switch(m_iGameView) {
		case _ROUND_FADEOUT2:
			if (m_bBlueToothFlag == true) {
	
				Sprite.GetInstance().PutScreenSize2(0,0,R.drawable.black,m_iAlpha);
			}
			break;
		case _ROUND_FADEOUT3:
			Sprite.GetInstance().PutScreenSize2(0,0,R.drawable.black,m_iAlpha);
			break;
		case _ROUND_VIEW:
			Sprite.GetInstance().PutSpriteZoom(200,150,m_iRound - 1,1,255,m_iGulZoom1 * 0.01f);
			break;
		case _ROUND_FIGHT_READY:
			Sprite.GetInstance().PutSpriteZoom(200,150,m_iRound - 1,1,255,m_iGulZoom1 * 0.01f);
			Sprite.GetInstance().PutSpriteZoom(200,150,R.drawable.fight,1,255,m_iGulZoom2 * 0.01f);
			break;
		case _ROUND_FIGHT:
			if (m_cGulZoom2 == 2) {
				Sprite.GetInstance().PutSpriteZoom(200,150,R.drawable.fight,1,255,m_iGulZoom2 * 0.01f);
			}
			break;
		case _ROUND_GAMEEND:
			Sprite.GetInstance().PutSprite(200,150,R.drawable.ko,255,false,true,false,true);
			Sprite.GetInstance().PutSpriteRectFull(Rsc.GetInstance().m_pBlack,0,0,m_iAlpha);
			break;
		case _ROUND_GAMEFINISH:	
			Sprite.GetInstance().PutSpriteZoomRotate(200,150,m_iFinishSpr,m_iTitleAlpha,m_fZoom,m_fAngle);
			Sprite.GetInstance().PutSpriteRectFull(Rsc.GetInstance().m_pBlack,0,0,m_iAlpha);
			break;
		case _ROUND_WINNER: 
			Sprite.GetInstance().PutSpriteZoomRotate(200,150,m_iFinishSpr,m_iTitleAlpha,m_fZoom,m_fAngle);
			Sprite.GetInstance().PutSprite(0,0,R.drawable.nextmatch,m_iAlpha);
			if (m_iGameMode == TEAM_MODE || m_iGameMode == GROUP_MODE) {
				Sprite.GetInstance().PutSpriteZoom(m_iWinnerX - 120, 175, 2130842638 + m_pUser[1].m_cCharacterType, 1, m_iAlpha, 0.7f);
				Sprite.GetInstance().PutSpriteZoom(m_iWinnerX + 120, 175, 2130842638 + m_pUser[2].m_cCharacterType, 1, m_iAlpha, 0.7f);
					
				Sprite.GetInstance().PutSprite(m_iWinnerX,150,2130842638 + m_pUser[0].m_cCharacterType,m_iAlpha,false,true,false,true);
			} else {
				Sprite.GetInstance().PutSprite(m_iWinnerX,150,2130842638 + m_pUser[0].m_cCharacterType,m_iAlpha,false,true,false,true);
			}
			// The winner text comes from the table for m_iSTATE, keyed by slot 0's character.
			PutText(m_iWinnerX,270,BackGround.GetInstance().m_szWinnerMsg[m_iSTATE][m_pUser[0].m_cCharacterType],16,true);
			break;
		default:
			break;
		}

		if (GameMain.GetInstance().m_bPause == true) {
			Sprite.GetInstance().PutSprite(200,150,R.drawable.pause,255,false,true,false,true);
		}
	}
	
	/**
	 * Win icons, 25 pixels apart, for VS and group only. In VS the player's icons run right from x
	 * 105 and the enemy's left from 270, 42 below the top bar; group mode starts at x 40 and 340,
	 * 80 below it. Example: two VS player wins put icons at 105 and 130.
	 */
	void DrawWin() 
	{
		int ii;
		
		if (m_iGameMode == VS_MODE) 
		{
			if (m_iPlayerWin > 0) 
			{
				for (ii = 0; ii < m_iPlayerWin; ++ii) 
				{
					Sprite.GetInstance().PutSprite(ii * 25 + 105,m_iInterfaceY1 + 42,R.drawable.winicon,255);
				}
			}

			if (m_iEnemyWin > 0) 
			{
				for (ii = 0; ii < m_iEnemyWin; ii++) 
				{
					Sprite.GetInstance().PutSprite(270 - ii * 25,m_iInterfaceY1 + 42,R.drawable.winicon,255);
				}
			}
		}
		
		if (m_iGameMode == GROUP_MODE) 
		{
			if (m_iPlayerWin > 0) 
			{
				for (ii = 0; ii < m_iPlayerWin; ++ii) 
				{
					Sprite.GetInstance().PutSprite(ii * 25 + 40,m_iInterfaceY1 + 80,R.drawable.winicon,255);
				}
			}

			if (m_iEnemyWin > 0) 
			{
				for (ii = 0; ii < m_iEnemyWin; ii++) 
				{
					Sprite.GetInstance().PutSprite(340 - ii * 25,m_iInterfaceY1 + 80,R.drawable.winicon,255);
				}
			}
		}
	}
	
	/**
	 * Applies damage to the active player fighter; it is ignored in practice and once a KO phase
	 * has begun, so a second hit cannot count twice. Reaching 0 clamps HP and starts the KO phase
	 * with the interface closed and the frame set to 20. It knocks the fighter down on a single
	 * device, gives the enemy a win, marks a team match finished for slot 2, and starts the
	 * one-second timer with the overlay at 0.
	 */
	void SubPlayerHP(float fHP) {
		if (m_bPractice == false) {

			if (m_iGameView != _ROUND_GAMEEND) {
				m_pUser[m_iPlayerSun].m_fHP = m_pUser[m_iPlayerSun].m_fHP - fHP;
				if (m_pUser[m_iPlayerSun].m_fHP <= 0) 
				{
					m_pUser[m_iPlayerSun].m_fHP = 0;
				
					m_iGameView = _ROUND_GAMEEND;
					
					m_bOpenInterface = false;
			
					GameTimer.GetInstance().InitFrame(20L);
					
					// 죽었을때..

					if (m_bBlueToothFlag == false) {
						m_pUser[m_iPlayerSun].SetDamage(1,m_pUser[m_iPlayerSun].GetDir(),0,false,0);
					}

					SoundManager.getInstance().PlaySound("ko");
			
					m_iEnemyWin++;
					
					if (m_iPlayerSun == 2) {
						m_bGameFinish = true;
					}

					m_dGameProcessTime = System.currentTimeMillis();
					m_dGameProcessTimeDelay = 1000;
					
					m_iAlpha = 0;
				}
			}
		}
	}
	
	/**
	 * Mirror of SubPlayerHP for the active enemy, giving the player the win.
	 */
	void SubEnemyHP(float fHP) {
		if (m_bPractice == false) {
			
			if (m_iGameView != _ROUND_GAMEEND) {
				
				m_pEnemy[m_iEnemySun].m_fHP = m_pEnemy[m_iEnemySun].m_fHP - fHP;
				if (m_pEnemy[m_iEnemySun].m_fHP <= 0) 
				{
					GameTimer.GetInstance().InitFrame(20L);
					m_iPlayerWin++;
					
					if (m_iEnemySun == 2) {
						m_bGameFinish = true;
					}
					
					m_iGameView = _ROUND_GAMEEND;
					m_bOpenInterface = false;
					
					m_pEnemy[m_iEnemySun].m_fHP = 0;
			
					if (m_bBlueToothFlag == false) {
						m_pEnemy[m_iEnemySun].SetDamage(1,m_pEnemy[m_iEnemySun].GetDir(),0,false,0);
					}
			
					SoundManager.getInstance().PlaySound("ko");
				
					m_dGameProcessTime = System.currentTimeMillis();
					
					m_dGameProcessTimeDelay = 1000;
					m_iAlpha = 0;
				}
			}

		}
	}
	
	/**
	 * Demo setup: random ids go in slot 0 of each side, the user is placed at GetScreenX() minus
	 * 50 and the enemy at x 50, and both start at full HP.
	 */
	void InitDemo() {
	
		m_iUserCharacter[0] = GameValue.GetInstance().GetRandom(28);
		m_iEnemyCharacter[0] = GameValue.GetInstance().GetRandom(28);
		
		m_pUser[0].InitUser(0,m_iUserCharacter[0],0);
		m_pEnemy[0].InitUser(1,m_iEnemyCharacter[0],0);

		m_pUser[0].m_fX = Define.GetInstance().GetScreenX() - 50.0f;
		m_pEnemy[0].m_fX = 50;

		m_pUser[0].m_fY = 250;
		m_pEnemy[0].m_fY = 250;

		m_pUser[0].m_fHP = MAX_HP;
		m_pEnemy[0].m_fHP = MAX_HP;
		
		m_pUser[0].ClearFlag();
		m_pEnemy[0].ClearFlag();

		m_pUser[0].m_iAniNumber = 0;
		m_pEnemy[0].m_iAniNumber = 0;

		m_iPlayerSun = 0;
		m_iEnemySun = 0;
	}

	/**
	 * Practice move table, drawn with m_iSkillPyo[i][j] at x i*40 + 130 and y j*40 + 50. The first
	 * index is the position within a move (arrow, arrow, key) and the second is the move's line.
	 * Example: [0][2], [1][2] and [2][2] sit at x 130, 170 and 210 on y 130; -1 cells are skipped.
	 */
	int m_iSkillPyo[][] = {{-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1},{-1,-1,-1,-1,-1}};
	
	void ClearSkillPyo() {
	
		for (int ii = 0; ii < 5; ++ii) {
			for (int ij = 0; ij < 5; ++ij) {
				m_iSkillPyo[ii][ij] = -1;
			}
		}

	}
	/**
	 * Starts practice against a random opponent with bRoundClear false and puts the bottom bar
	 * straight at 275, since practice has no slide. It then fills the move table for the selected
	 * character: every id from 0 to 27 matches exactly one block below, and each block sets three
	 * to five moves.
	 */
	void InitPractice() 
	{
		m_iInterfaceY2 = 275;
	
		m_bPractice = true;
		
		ResetGame(Select.GetInstance().m_iCharacter,GameValue.GetInstance().GetRandom(28),BackGround.GetInstance().GetBgRandom(),false);
		
		ClearSkillPyo();
		
		if (Select.GetInstance().m_iCharacter == 0 || Select.GetInstance().m_iCharacter == 14 || Select.GetInstance().m_iCharacter == 15  || Select.GetInstance().m_iCharacter == 17 || Select.GetInstance().m_iCharacter == 23 || Select.GetInstance().m_iCharacter == 25) 
		{
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.bkey;
		}
		
		
		if (Select.GetInstance().m_iCharacter == 1) 
		{
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_dn;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_dn;
			m_iSkillPyo[1][1] = R.drawable.arrow_rt;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.bkey;

			m_iSkillPyo[0][3] = R.drawable.arrow_dn;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.bkey;
		} 
		
		if (Select.GetInstance().m_iCharacter == 2 || Select.GetInstance().m_iCharacter == 11 || Select.GetInstance().m_iCharacter == 10) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.bkey;
		}
		
		if (Select.GetInstance().m_iCharacter == 3 || Select.GetInstance().m_iCharacter == 4) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.bkey;

			m_iSkillPyo[0][3] = R.drawable.arrow_dn;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.akey;
		}
		
		if (Select.GetInstance().m_iCharacter == 5) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_rt;
			m_iSkillPyo[2][2] = R.drawable.bkey;

			m_iSkillPyo[0][3] = R.drawable.arrow_dn;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.bkey;
		}
		
		if (Select.GetInstance().m_iCharacter == 6) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.akey;

			m_iSkillPyo[0][3] = R.drawable.arrow_dn;
			m_iSkillPyo[1][3] = R.drawable.arrow_lt;
			m_iSkillPyo[2][3] = R.drawable.bkey;

			m_iSkillPyo[0][4] = R.drawable.arrow_rt;
			m_iSkillPyo[1][4] = R.drawable.arrow_dn;
			m_iSkillPyo[2][4] = R.drawable.bkey;
		}
		
		if (Select.GetInstance().m_iCharacter == 7) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_dn;
			m_iSkillPyo[2][2] = R.drawable.akey;

			m_iSkillPyo[0][3] = R.drawable.arrow_lt;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.bkey;
		}
		
		if (Select.GetInstance().m_iCharacter == 8) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.bkey;

			m_iSkillPyo[0][3] = R.drawable.arrow_rt;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.akey;
		}
		
		if (Select.GetInstance().m_iCharacter == 9) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_rt;
			m_iSkillPyo[1][2] = R.drawable.arrow_dn;
			m_iSkillPyo[2][2] = R.drawable.bkey;

			m_iSkillPyo[0][3] = R.drawable.arrow_lt;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.bkey;
		}
		
		if (Select.GetInstance().m_iCharacter == 12) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.bkey;

			m_iSkillPyo[0][3] = R.drawable.arrow_rt;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.bkey;
			
			m_iSkillPyo[0][4] = R.drawable.arrow_dn;
			m_iSkillPyo[1][4] = R.drawable.arrow_dn;
			m_iSkillPyo[2][4] = R.drawable.bkey;
		}
		
		if (Select.GetInstance().m_iCharacter == 13) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.akey;

			m_iSkillPyo[0][3] = R.drawable.arrow_dn;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.akey;
		}
		
		if (Select.GetInstance().m_iCharacter == 16) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.bkey;

			m_iSkillPyo[0][3] = R.drawable.arrow_dn;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.bkey;
		}
		
		if (Select.GetInstance().m_iCharacter == 18) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.bkey;

			m_iSkillPyo[0][3] = R.drawable.arrow_dn;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.bkey;
			
			m_iSkillPyo[0][4] = R.drawable.arrow_rt;
			m_iSkillPyo[1][4] = R.drawable.arrow_dn;
			m_iSkillPyo[2][4] = R.drawable.bkey;
		}
		
		if (Select.GetInstance().m_iCharacter == 19) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.bkey;

			m_iSkillPyo[0][3] = R.drawable.arrow_dn;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.bkey;
		}
		
		if (Select.GetInstance().m_iCharacter == 20) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.bkey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.bkey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_dn;
			m_iSkillPyo[2][2] = R.drawable.bkey;

			m_iSkillPyo[0][3] = R.drawable.arrow_dn;
			m_iSkillPyo[1][3] = R.drawable.arrow_lt;
			m_iSkillPyo[2][3] = R.drawable.bkey;
		}
		
		if (Select.GetInstance().m_iCharacter == 21 || Select.GetInstance().m_iCharacter == 24) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.bkey;

			m_iSkillPyo[0][3] = R.drawable.arrow_dn;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.bkey;
		}
		
		if (Select.GetInstance().m_iCharacter == 22) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.bkey;

			m_iSkillPyo[0][3] = R.drawable.arrow_dn;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.bkey;
		}
		
		if (Select.GetInstance().m_iCharacter == 26) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_dn;
			m_iSkillPyo[2][2] = R.drawable.bkey;

			m_iSkillPyo[0][3] = R.drawable.arrow_dn;
			m_iSkillPyo[1][3] = R.drawable.arrow_lt;
			m_iSkillPyo[2][3] = R.drawable.bkey;
			
			m_iSkillPyo[0][4] = R.drawable.arrow_dn;
			m_iSkillPyo[1][4] = R.drawable.arrow_rt;
			m_iSkillPyo[2][4] = R.drawable.bkey;
		}
		
		if (Select.GetInstance().m_iCharacter == 27) {
			m_iSkillPyo[0][0] = R.drawable.arrow_dn;
			m_iSkillPyo[1][0] = R.drawable.arrow_rt;
			m_iSkillPyo[2][0] = R.drawable.akey;
	
			m_iSkillPyo[0][1] = R.drawable.arrow_rt;
			m_iSkillPyo[1][1] = R.drawable.arrow_dn;
			m_iSkillPyo[2][1] = R.drawable.akey;

			m_iSkillPyo[0][2] = R.drawable.arrow_dn;
			m_iSkillPyo[1][2] = R.drawable.arrow_lt;
			m_iSkillPyo[2][2] = R.drawable.akey;

			m_iSkillPyo[0][3] = R.drawable.arrow_dn;
			m_iSkillPyo[1][3] = R.drawable.arrow_dn;
			m_iSkillPyo[2][3] = R.drawable.bkey;
			
			m_iSkillPyo[0][4] = R.drawable.arrow_dn;
			m_iSkillPyo[1][4] = R.drawable.arrow_lt;
			m_iSkillPyo[2][4] = R.drawable.bkey;
		}

		// Practice uses slot 0 on both sides.
		m_iPlayerSun = 0;
		m_iEnemySun = 0;
		
		SetGameState(STATE_PRACTICE);
	}
	
	/**
	 * Practice logic without round phases or pause: hit checks, fighters, combo and effects run on
	 * each call, input drives slot 0, and both special gauges are pinned to 149 after input.
	 * SubPlayerHP and SubEnemyHP return at once while m_bPractice is true.
	 */
	void ProcPractice()
	{
		if (m_pBackButton.ProcButton(-1,-1) == true) {
			Select.GetInstance().InitSelect2();
		}

		ProcBgZoom();
		
		BackGround.GetInstance().ProcBackGround();
		
		m_pUser[0].CheckEnemyCrash(-1,-1);
		m_pEnemy[0].CheckUserCrash(-1,-1);
		
		m_pUser[0].ProcUser();
		m_pEnemy[0].ProcUser();
		
		ProcCombo();
		
		EffectManager.GetInstance().ProcEffect();
	
		Player.getInstance().ProcKeyAlpha();
		KeyCommand.GetInstance().InputCommand();
	
		m_pUser[0].KeyProc();
		
		m_pUser[0].m_iSpecialKi = 149;
		m_pEnemy[0].m_iSpecialKi = 149;
	}
	
	/**
	 * Practice drawing: the scaled world, then fixed ki bars at y 275, the combo, the move table
	 * at alpha 155, the keys and the back button.
	 */
	void DrawPractice() {
	
		Define.GetInstance().canvas.save();
		Define.GetInstance().canvas.scale(m_fGameBGZoom,m_fGameBGZoom,m_iScaleX,m_iScaleY);
		BackGround.GetInstance().DrawBackGround();
		
		m_pUser[0].PutShadow();
		m_pEnemy[0].PutShadow();
		m_pUser[0].PutUser(0,0,255);
		m_pEnemy[0].PutUser(0,0,255);
		
		m_pUser[0].PutJang();
		m_pEnemy[0].PutJang();
		
		EffectManager.GetInstance().DrawEffect();
		
		Define.GetInstance().canvas.restore();
		
		Sprite.GetInstance().PutSprite(0,275,R.drawable.kibar,255,false,false,false,false);
		Sprite.GetInstance().PutSprite(400,275,R.drawable.kibar,255,true,false,false,false);
		
		m_pUser[0].PutSpecialKi(0,0);
		m_pEnemy[0].PutSpecialKi(0,0);
		
		DrawCombo();

		for (int ii = 0; ii < 5; ++ii) {
			for (int ij = 0; ij < 5; ++ij) {
				if (m_iSkillPyo[ij][ii] > -1) {
					Sprite.GetInstance().PutSprite(ij * 40 + 130,ii * 40 + 50,m_iSkillPyo[ij][ii],155);
				}
			}
		}

		Player.getInstance().PutKey();
		
		m_pBackButton.DrawButton(-1,-1);
	}	

	// Zooms the background out while the fighters are far apart (or always in group mode)
	void ProcBgZoom() {
		// The zoom moves 0.006 per call, so going from 1.0 to the 0.8 floor takes 34 calls. The
		// flag is set after the move, so a change takes effect on the next call.
		if (m_bGameBGZoomFlag == true) {
			m_fGameBGZoom += 0.006;
			if (m_fGameBGZoom > 1.0f) {
				m_fGameBGZoom = 1.0f;
			}
		} else {
			m_fGameBGZoom -= 0.006;
			if (m_fGameBGZoom < 0.8f) {
				m_fGameBGZoom = 0.8f;
			}
		}

		if (m_iGameMode == GROUP_MODE) {
			m_bGameBGZoomFlag = false;
		} else {
			m_iDistance = (int)Math.abs(m_pUser[m_iPlayerSun].m_fX - m_pEnemy[m_iEnemySun].m_fX);

			// After ResetGame the fighters start 200 apart (x 100 and 300), under the 250
			// threshold, so a round opens with the zoom heading back to 1.0.
			if (m_iDistance > 250) {
				m_bGameBGZoomFlag = false;
			} else {
				m_bGameBGZoomFlag = true;
			}
		}
	}

	/**
	 * Picks slot 0 of either side according to GameValue.GetProbabilty(0.5).
	 */
	User GetUser() 
	{
		return GameValue.GetInstance().GetProbabilty(0.5) ? m_pUser[0] : m_pEnemy[0];
	}
	
	/**
	 * Heals slot 0 only, clamped at MAX_HP; it bypasses SubPlayerHP, so a negative amount gets no
	 * KO handling.
	 */
	void AddPlayerHp(int ihp) 
	{
		m_pUser[0].m_fHP += ihp;
		if (m_pUser[0].m_fHP >= MAX_HP) 
		{
			m_pUser[0].m_fHP = MAX_HP;
		}
	}
	
	void AddEnemyHp(int ihp) 
	{
		m_pEnemy[0].m_fHP += ihp;
		if (m_pEnemy[0].m_fHP >= MAX_HP) 
		{
			m_pEnemy[0].m_fHP = MAX_HP;
		}
	}
}
