/*
 * Runs the character-select screen. InitSelect or InitSelect2 resets the fields and GameMain's
 * fighters, plays the select music and sets STATE_SELECT. ProcSelect then runs each frame to fade
 * in, read touches and choose fighters, and DrawSelect renders the same state. In TEAM_MODE and
 * GROUP_MODE each side fills three slots from a grid of 28 faces; in other modes one fighter is
 * cycled with arrow buttons. When m_bBlueToothFlag is set, picks and start commands go out through
 * CrashFighter2Activity.sendMessage2 as 512-byte buffers whose first two bytes hold the filled
 * length.
 */
package jp.brinetor.cf2;

public class Select {
	/**
	 * Created once when the class loads; every caller reaches the same fields through GetInstance,
	 * so selections and timers persist between calls and screens.
	 */
	static private Select m_Instance = new Select();
	public static Select GetInstance() {
		return m_Instance;
	}	
	/**
	 * Fade counter raised by 4 each ProcSelect frame; touches are read only once it reaches 255,
	 * and until then DrawSelect draws the previous screen beneath.
	 */
	int m_iAlpha = 0;				//透明値
	/**
	 * Kept in 0..27 by the wrap-around arrow handling in ProcSelect.
	 */
	int m_iCharacter = 0;			//キャラ番号(自分)
	int m_iEnemyCharacter = 0;		//キャラ番号(敵)
	int m_iVSAlpha = 0;
	/**
	 * Index 0 is the ready flag of the side with m_iMaster == 1 and index 1 is the other side's;
	 * each device sets only the slot matching its own m_iMaster.
	 */
	boolean m_bReady[] = new boolean[2];
	boolean m_bPlayerSelectComplete = false;		//自分の選択が完了したか
	boolean m_bEnemySelectComplete = false;			//敵の選択が完了したか
	/**
	 * Set only by InitSelect(true); when true, the team VS screen starts the next game on a timer
	 * instead of waiting for a touch, and the fade shows DrawGame instead of the title.
	 */
	boolean m_bNextGame = false;
	/**
	 * Face last tapped for the current user slot; tapping the same face again confirms it, so a
	 * tap on any other face is only a preview.
	 */
	int m_iSelectCharacter = -1;					//選択中のキャラ番号
	int m_iSelectCharacter2 = -1;					//選択中のキャラ番号
	/**
	 * Confirmed slots per side, 0..3; reaching 3 marks that side complete.
	 */
	int m_iPlayerSelectCount = 0;
	int m_iEnemySelectCount = 0;	
	/**
	 * Time of the last completion or AI confirm, used to space AI picks 2000 ms apart;
	 * m_lSelectDelay2 spaces the random preview 100 ms apart.
	 */
	long m_lSelectDelay;
	long m_lSelectDelay2;	
	/**
	 * Scale of the VS sprite: 4.0 at init, minus 0.08 per frame, clamped at 1.0, so it settles
	 * after 38 frames ((4.0 - 1.0) / 0.08 = 37.5).
	 */
	float m_fZoom;

	/**
	 * m_fZoom2 pulses the rotating team background between 1.4 and 1.8 while m_fAngle turns it by
	 * 0.1 each frame.
	 */
	float m_fZoom2;
	float m_fAngle;
	int m_iAlpha2;
	/**
	 * Lowered by 5 per frame; the background only turns and pulses once it reaches 0, and nothing
	 * in this class raises it.
	 */
	int m_iBgAlpha;
	boolean m_bZoomFlag;
	boolean m_bAlphaFlag;
	/**
	 * Counted with a post-increment against 100, so the automatic next game begins about 102
	 * frames after the VS sprite settles.
	 */
	int m_iVsDelay;
	/**
	 * bFlag true keeps the user's team (picks and completion) and clears only the enemy picks;
	 * false clears everything and puts character 0 in user slot 0.
	 */
	void InitSelect(boolean bFlag){
		m_bPlayerSelectComplete = bFlag;
		m_bEnemySelectComplete = false;
		
		m_fAngle = 0.0f;
		m_iAlpha = 0;
		m_iAlpha2 = 0;
		m_fZoom2 = 1.4f;
		
		if(bFlag == true){
			m_bNextGame = true;
		}
		// Both arrays are indexed with the user array's length, so the enemy array must be at
		// least as long; -1 marks an empty slot that ProcSelect and DrawSelect skip.
		for(int ii = 0; ii < GameMain.GetInstance().m_iUserCharacter.length; ii++){
			if(bFlag == false){
				GameMain.GetInstance().m_iUserCharacter[ii] = -1;	//キャラ番号(自分)
			}
			GameMain.GetInstance().m_iEnemyCharacter[ii] = -1;	//キャラ番号(敵)
		}
		if(bFlag == false){
			GameMain.GetInstance().m_iUserCharacter[0] = 0;	//キャラ番号(自分)
		}
		//プレイヤーの初期化（決定用、背景用）
		GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].ClearFlag();
		GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].m_iAniNumber = 0;//モーションをストップ
		// In team modes with bFlag true the user fighter is not reinitialised, so the chosen team
		// stays on screen.
		if(GameMain.GetInstance().m_iGameMode == GameMain.TEAM_MODE || GameMain.GetInstance().m_iGameMode == GameMain.GROUP_MODE){
			if(bFlag == false){
				GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].InitUser(0,0,GameMain.GetInstance().m_iPlayerSun);//キャラ初期化
			}
		}
		else{

			GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].InitUser(0,m_iCharacter,GameMain.GetInstance().m_iPlayerSun);//キャラ初期化
		}
	
		// Same positions that ProcSelect reapplies on every fade frame in the single-fighter
		// modes.
		GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].m_fX = 200.0f;
		GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].m_fY = 200.0f;
		GameMain.GetInstance().m_pEnemy[GameMain.GetInstance().m_iEnemySun].m_fX = 380.0f;
		GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].m_bJangLife = false;
		GameMain.GetInstance().m_pEnemy[GameMain.GetInstance().m_iEnemySun].m_bJangLife = false;

		m_iAlpha = 0;
		MusicPlayer.getInstance().BgmPlay(R.raw.select);
		// Tests m_bNextGame rather than bFlag; InitSelect never sets it back to false, so once a
		// next game has run InitStage2 is skipped here.
		if(GameMain.GetInstance().m_iGameMode == GameMain.TEAM_MODE || GameMain.GetInstance().m_iGameMode == GameMain.GROUP_MODE){
			if(m_bNextGame == false){

				GameMain.GetInstance().InitStage2();
				
			}
		}
		else{
			
			Rsc.GetInstance().LoadBG(R.drawable.playerselect);
		}
		m_bReady[0] = false;
		m_bReady[1] = false;
		GameMain.GetInstance().SetGameState(GameMain.STATE_SELECT);
		// With m_iSelectCharacter at 0, a first tap on face 0 confirms at once, while a tap on any
		// other face only previews.
		if(bFlag == false){
			m_iSelectCharacter = 0;
			GameMain.GetInstance().m_iUserCharacter[0] = 0;
		}
		m_iSelectCharacter2 = 0;
		// In linked play the enemy fighter starts as character 0 in slot 0 until the other
		// device's choice arrives.
		if(GameMain.GetInstance().m_bBlueToothFlag == true){
			GameMain.GetInstance().m_iEnemyCharacter[0] = 0;	//キャラ番号(敵)
			GameMain.GetInstance().m_pEnemy[GameMain.GetInstance().m_iEnemySun].ClearFlag();
			GameMain.GetInstance().m_pEnemy[GameMain.GetInstance().m_iEnemySun].m_iAniNumber = 0;
			GameMain.GetInstance().m_pEnemy[GameMain.GetInstance().m_iEnemySun].InitUser(1,0,GameMain.GetInstance().m_iEnemySun);//キャラ初期化
			GameMain.GetInstance().m_pEnemy[GameMain.GetInstance().m_iEnemySun].m_bJangLife = false;
		}
		// Counts restart even when bFlag keeps the user team; completion is then carried by
		// m_bPlayerSelectComplete, not by the count.
		m_iPlayerSelectCount = 0;
		m_iEnemySelectCount = 0;
		// Starts the 2000 ms AI timer so that after InitSelect(true) the first enemy pick lands 2
		// seconds after entry.
		m_lSelectDelay = System.currentTimeMillis();
		m_fZoom = 4.0f;
		m_iVSAlpha = 0;
		m_iVsDelay = 0;

	}
	/**
	 * Lighter reset for the single-fighter screen: keeps m_iCharacter, the counts, fade, zoom and
	 * complete flags, and only rebuilds the user fighter, music, background, ready flags and
	 * state.
	 */
	void InitSelect2(){
		GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].ClearFlag();
		GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].m_iAniNumber = 0;//モーションをストップ
		GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].InitUser(0,m_iCharacter,GameMain.GetInstance().m_iPlayerSun);//キャラ初期化	
		GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].m_fX = 200.0f;
		GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].m_fY = 200.0f;
		GameMain.GetInstance().m_pEnemy[GameMain.GetInstance().m_iEnemySun].m_fX = 380.0f;
		MusicPlayer.getInstance().BgmPlay(R.raw.select);

		Rsc.GetInstance().LoadBG(R.drawable.playerselect);

		m_bReady[0] = false;
		m_bReady[1] = false;
		GameMain.GetInstance().SetGameState(GameMain.STATE_SELECT);
	}
	//キャラクター送信
	void SendCharacter(short schar){
		if(GameMain.GetInstance().m_bBlueToothFlag == true){
			// len starts at 2 to reserve the length header; each Set call returns the bytes it
			// wrote, and the header is written last because only then is the total known.
			int len = 2;
			byte[] data = new byte[512];
			len += Parse.GetInstance().SetChar((byte)Protocol.ProtocolType.MC_SELECT.ordinal(),data, len);
			len += Parse.GetInstance().SetShort(schar, data, len);					//キャラ番号
			//長さを設定
			Parse.GetInstance().SetShort((short)len, data, 0);
			CrashFighter2Activity.sendMessage2(data);
		}
	}
	//バトル開始
	void SendVsStart(){
		if(GameMain.GetInstance().m_bBlueToothFlag == true){
			// The background index is picked on the sending side, sent in the message, and then
			// used by the sender's own InitGame call.
			int ibgtype = GameValue.GetInstance().GetRandom(BackGround.GetInstance().m_ibg.length);//背景
			int len = 2;
			byte[] data = new byte[512];
			len += Parse.GetInstance().SetChar((byte)Protocol.ProtocolType.MC_VSSTART.ordinal(),data, len);
			len += Parse.GetInstance().SetShort((short)ibgtype, data, len);					//背景
			//長さを設定
			Parse.GetInstance().SetShort((short)len, data, 0);
			CrashFighter2Activity.sendMessage2(data);
			
			GameMain.GetInstance().InitGame(ibgtype);
		}
	}
	//バトル開始
	void SendArcadeStart(){
		if(GameMain.GetInstance().m_bBlueToothFlag == true){
			int len = 2;
			byte[] data = new byte[512];
			len += Parse.GetInstance().SetChar((byte)Protocol.ProtocolType.MC_ARCADESTART.ordinal(),data, len);
			//長さを設定
			Parse.GetInstance().SetShort((short)len, data, 0);
			CrashFighter2Activity.sendMessage2(data);
			// The master passes its own m_iCharacter first and the other device passes
			// m_iEnemyCharacter first, so the argument order depends on which side sends.
			if(GameMain.GetInstance().m_iMaster == 1){
				Stage.GetInstance().InitStage(GetInstance().m_iCharacter,GetInstance().m_iEnemyCharacter);
			}
			else{
				Stage.GetInstance().InitStage(GetInstance().m_iEnemyCharacter,GetInstance().m_iCharacter);
			}
			
		}
	}
	void ProcSelect(){
		
		// Background animation waits until m_iBgAlpha has fallen to 0, then turns by 0.1 per frame
		// and wraps past 360.
		m_iBgAlpha -= 5;
		if(m_iBgAlpha <= 0){
			m_iBgAlpha = 0;
			m_fAngle += 0.1;
			if(m_fAngle > 360){
				m_fAngle = 0;
			}
			
			if(m_bZoomFlag == true){
				// At 0.001 per frame, one sweep from 1.4 to 1.8 takes about 400 frames.
				m_fZoom2 += 0.001;
				if(m_fZoom2 > 1.8f){
					m_bZoomFlag = false;
				}
			}
			else{
				m_fZoom2 -= 0.001;
				if(m_fZoom2 < 1.4f){
					m_bZoomFlag = true;
				}
			}
		}
		
		// Triangle wave: rises 1 per frame past 200, then falls below 100, and repeats.
		if(m_bAlphaFlag == true){
			m_iAlpha2++;
			if(m_iAlpha2 > 200){
				m_bAlphaFlag = false;
			}
		}
		else{
			m_iAlpha2--;
			if(m_iAlpha2 < 100){
				m_bAlphaFlag = true;
			}
		}
		// From 0 at 4 per frame, m_iAlpha passes 255 on the 64th frame (64 * 4 = 256), which
		// switches from the fade branch to the input branch.
		m_iAlpha += 4;
		if(m_iAlpha < 255){
			// While fading, all three team slots are halted and turned to face each other (user
			// direction 1, enemy direction 2).
			if(GameMain.GetInstance().m_iGameMode == GameMain.TEAM_MODE || GameMain.GetInstance().m_iGameMode == GameMain.GROUP_MODE){

				for(int ic = 0;ic < 3;ic++){
					GameMain.GetInstance().m_pUser[ic].ClearFlag();
					GameMain.GetInstance().m_pUser[ic].m_iAniNumber = 0;//モーションをストップ
					GameMain.GetInstance().m_pUser[ic].SetDir(1);			//キャラの向き
					
					GameMain.GetInstance().m_pEnemy[ic].ClearFlag();
					GameMain.GetInstance().m_pEnemy[ic].m_iAniNumber = 0;//モーションをストップ
					GameMain.GetInstance().m_pEnemy[ic].SetDir(2);			//キャラの向き	
				}
			
			}
			else{
				GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].ClearFlag();
				GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].m_iAniNumber = 0;//モーションをストップ
				GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].m_fX = 200.0f;
				GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].m_fY = 200.0f;
				GameMain.GetInstance().m_pEnemy[GameMain.GetInstance().m_iEnemySun].m_fX = 380.0f;
			}
			
		}
		
		if(m_iAlpha >= 255){
			
			//複数選択モードの場合
			if(GameMain.GetInstance().m_iGameMode == GameMain.TEAM_MODE || GameMain.GetInstance().m_iGameMode == GameMain.GROUP_MODE){
				//自分が選択
				
				//タッチ位置
				int ix = 50;
				int iy = 50;
				for(int i = 0;i < 28;i++){
					//顔アイコンタッチ
					if(Player.getInstance().CheckButtonDown(0,ix, iy,ix + 25,iy + 25 )){
						
						// Two-tap choice: a new face previews into the current slot; the same face
						// again confirms it, advances the slot and pre-fills the next slot with
						// character 0.
						if(GameMain.GetInstance().m_bBlueToothFlag == true){
							
							// On the master device local picks fill m_pUser slots; on the other
							// device they fill m_pEnemy slots, and each confirm sends the slot
							// index and character with SendTeamCharacter.
							if(GameMain.GetInstance().m_iMaster == 1){
								if(m_iPlayerSelectCount < 3){
									if(m_iSelectCharacter != i){
										
										SoundManager.getInstance().PlaySound("select_char");
										m_iSelectCharacter = i;
										
										GameMain.GetInstance().m_pUser[m_iPlayerSelectCount].InitUser(0,i,m_iPlayerSelectCount);
										GameMain.GetInstance().m_iUserCharacter[m_iPlayerSelectCount] = i;
										
									}
									else if(m_iSelectCharacter == i){
										
										SoundManager.getInstance().PlaySound("select_complete");
										GameMain.GetInstance().m_pUser[m_iPlayerSelectCount].InitUser(0,i,m_iPlayerSelectCount);
										GameMain.GetInstance().m_iUserCharacter[m_iPlayerSelectCount] = i;
										SendTeamCharacter((short)m_iPlayerSelectCount,(short)i);
										m_iPlayerSelectCount++;
										if(m_iPlayerSelectCount < 3){
											
											GameMain.GetInstance().m_iUserCharacter[m_iPlayerSelectCount] = 0;
											GameMain.GetInstance().m_pUser[m_iPlayerSelectCount].InitUser(0,0,m_iPlayerSelectCount);
											m_iSelectCharacter = 0;
											
										}
										else{
											m_bPlayerSelectComplete = true;
											m_lSelectDelay = System.currentTimeMillis();
										}
									}
								}
							}
							else{
								if(m_iEnemySelectCount < 3){
									if(m_iSelectCharacter2 != i){

										SoundManager.getInstance().PlaySound("select_char");
										m_iSelectCharacter2 = i;
										
										GameMain.GetInstance().m_pEnemy[m_iEnemySelectCount].InitUser(1,i,m_iEnemySelectCount);
										GameMain.GetInstance().m_iEnemyCharacter[m_iEnemySelectCount] = i;
										
									}
									else if(m_iSelectCharacter2 == i){
										SoundManager.getInstance().PlaySound("select_complete");
										GameMain.GetInstance().m_pEnemy[m_iEnemySelectCount].InitUser(1,i,m_iEnemySelectCount);
										GameMain.GetInstance().m_iEnemyCharacter[m_iEnemySelectCount] = i;
										SendTeamCharacter((short)m_iEnemySelectCount,(short)i);
										m_iEnemySelectCount++;
										if(m_iEnemySelectCount < 3){
											
											GameMain.GetInstance().m_iEnemyCharacter[m_iEnemySelectCount] = 0;
											GameMain.GetInstance().m_pEnemy[m_iEnemySelectCount].InitUser(1,0,m_iEnemySelectCount);
											m_iSelectCharacter2 = 0;
											
										}
										else{
											m_bEnemySelectComplete = true;
											m_lSelectDelay = System.currentTimeMillis();
										}
									}
								}
							}
						}
						else{

							if(m_iPlayerSelectCount < 3){
								if(m_iSelectCharacter != i){

									SoundManager.getInstance().PlaySound("select_char");
									m_iSelectCharacter = i;
									GameMain.GetInstance().m_pUser[m_iPlayerSelectCount].InitUser(0,i,m_iPlayerSelectCount);
									GameMain.GetInstance().m_iUserCharacter[m_iPlayerSelectCount] = i;
																	
								}
								else if(m_iSelectCharacter == i){
									SoundManager.getInstance().PlaySound("select_complete");
									GameMain.GetInstance().m_pUser[m_iPlayerSelectCount].InitUser(0,i,m_iPlayerSelectCount);
									GameMain.GetInstance().m_iUserCharacter[m_iPlayerSelectCount] = i;
									
									m_iPlayerSelectCount++;
									if(m_iPlayerSelectCount < 3){
										
										GameMain.GetInstance().m_iUserCharacter[m_iPlayerSelectCount] = 0;
										GameMain.GetInstance().m_pUser[m_iPlayerSelectCount].InitUser(0,0,m_iPlayerSelectCount);
										m_iSelectCharacter = 0;
										
									}
									else{
										m_bPlayerSelectComplete = true;
										m_lSelectDelay = System.currentTimeMillis();
									}
								}
							}
						}
					}
					
					// Local AI opponent. This runs inside the 28-face loop but is gated by the
					// timers. Each 2000 ms it confirms the next enemy slot from
					// m_iStage2[m_iStageCount], and between those a random face previews every 100
					// ms. For example, if the player completes at t = 0, slots fill at 2000, 4000
					// and 6000 ms and the enemy is marked complete at 8000 ms.
					if(GameMain.GetInstance().m_bBlueToothFlag == false){
						if(m_bPlayerSelectComplete == true){
							if(System.currentTimeMillis() - m_lSelectDelay >= 2000){
								m_lSelectDelay = System.currentTimeMillis();
								if(m_iEnemySelectCount < 3){
									SoundManager.getInstance().PlaySound("select_complete");
									GameMain.GetInstance().m_pEnemy[m_iEnemySelectCount].InitUser(1,GameMain.GetInstance().m_iStage2[GameMain.GetInstance().m_iStageCount][m_iEnemySelectCount],m_iEnemySelectCount);
									GameMain.GetInstance().m_iEnemyCharacter[m_iEnemySelectCount] = GameMain.GetInstance().m_iStage2[GameMain.GetInstance().m_iStageCount][m_iEnemySelectCount];
									m_iEnemySelectCount++;
									if(m_iEnemySelectCount < 3){
										// Pre-fills the next slot with its stage character, so the
										// preview starts from the real pick.
										GameMain.GetInstance().m_iEnemyCharacter[m_iEnemySelectCount] = GameMain.GetInstance().m_iStage2[GameMain.GetInstance().m_iStageCount][m_iEnemySelectCount];
										GameMain.GetInstance().m_pEnemy[m_iEnemySelectCount].InitUser(1,GameMain.GetInstance().m_iEnemyCharacter[m_iEnemySelectCount],m_iEnemySelectCount);
										
									}
									
								}
								else{
									m_bEnemySelectComplete = true;
								}
								
							}
							else if(m_iEnemySelectCount < 3){
								if(System.currentTimeMillis() - m_lSelectDelay2 >= 100){
									m_lSelectDelay2 = System.currentTimeMillis();
									SoundManager.getInstance().PlaySound("select_char");
									GameMain.GetInstance().m_pEnemy[m_iEnemySelectCount].InitUser(1,GameValue.GetInstance().GetRandom(28),m_iEnemySelectCount);
									GameMain.GetInstance().m_iEnemyCharacter[m_iEnemySelectCount] = GameMain.GetInstance().m_pEnemy[m_iEnemySelectCount].m_cCharacterType;
								}
							}
						}
					}
					
					ix += 30;
					if(ix >= 350){
						ix = 50;
						iy += 30;
					}
					
				}
				
				// Once both sides are complete, the VS sprite fades in by 4 and shrinks by 0.08
				// per frame; the start needs both alpha 255 (64 frames) and zoom 1.0 (38 frames).
				if(m_bPlayerSelectComplete == true && m_bEnemySelectComplete == true){
					m_iVSAlpha+=4;
					m_fZoom -= 0.08f;
					if(m_fZoom <= 1.0f){
						m_fZoom = 1.0f;
					}
					if(m_iVSAlpha >= 255){
						if(m_fZoom <= 1.0f){
							m_iVSAlpha = 255;
							if(m_bNextGame == true){
								if(m_iVsDelay++ > 100){
									m_iVsDelay = 0;
									
									GameMain.GetInstance().InitGame2(-1);
								}
							}
							else{
								// Any touch on the full 400 by 300 area starts the game.
								if(Player.getInstance().CheckButtonDown(0,0,0,400,300)){

									SoundManager.getInstance().PlaySound("selectplayer");
								
									if(GameMain.GetInstance().m_bBlueToothFlag == true){
										// Only the master starts a linked team game, and
										// m_bReady[0] limits it to one start message.
										if(GameMain.GetInstance().m_iMaster == 1 && m_bReady[0] == false){
											m_bReady[0] = true;
											SendTeamModeStart();
										}
									}
								
									else{
										GameMain.GetInstance().InitGame(-1);
									}
								}
							}
						}
					}
					
				}
			
			
			}
			else if(KeyCommand.GetInstance().mouse_button(80,245,319,282)){

				SoundManager.getInstance().PlaySound("selectplayer");
					if(GameMain.GetInstance().m_bBlueToothFlag == true){
						if(GameMain.GetInstance().m_iMaster == 1){
							// Each side marks its own ready slot, [0] for the master and [1] for
							// the other, and sends its character once. The start message goes out
							// only from the side that becomes ready while the other slot is
							// already true. Arcade mode starts the stages; other modes start a VS battle.
							if(m_bReady[0] == false){
								m_bReady[0] = true;
								SendCharacter((short)m_iCharacter);
								if(m_bReady[1] == true){
									if(GameMain.GetInstance().m_iGameMode == GameMain.ARCADE_MODE){
										SendArcadeStart();
									}
									else{
										SendVsStart();
									}
								}
							}
						}
						else{
							if(m_bReady[1] == false){
								m_bReady[1] = true;
								SendCharacter((short)m_iCharacter);
								if(m_bReady[0] == true){
									if(GameMain.GetInstance().m_iGameMode == GameMain.ARCADE_MODE){
										SendArcadeStart();
									}
									else{
										SendVsStart();
									}
								}
							}
						}
					}
					else{
						
						//ステージ初期化
						if(GameMain.GetInstance().m_iGameMode == GameMain.ARCADE_MODE){
							
							// Local arcade starts the stage run against -1; a local practice or VS
							// game starts directly.
							Stage.GetInstance().InitStage(m_iCharacter,-1);
						}
						else if(GameMain.GetInstance().m_bPractice == true){
							GameMain.GetInstance().InitPractice();
						}
						else{
							GameMain.GetInstance().InitGame(-1);
						}
					}
				
			}
			
			// Back button: linked play hands code 9 to the activity's handler, and local play
			// returns through the demo to the title.
			if(GameMain.GetInstance().m_pBackButton.ProcButton(-1,-1)){
			
				if(GameMain.GetInstance().m_bBlueToothFlag == true){
					CrashFighter2Activity.SendHandler(9,"");
				}
				else{
					GameMain.GetInstance().InitDemo();
					GameMain.GetInstance().InitTitle();
				}
			}
			// Clamped so the next frame's += 4 gives 259, which skips the fade branch and reads
			// input again.
			m_iAlpha = 255;
			
			if(GameMain.GetInstance().m_iGameMode == GameMain.TEAM_MODE || GameMain.GetInstance().m_iGameMode == GameMain.GROUP_MODE){
				
				for(int ic = 0;ic < 3;ic++){
					// Only filled slots (character above -1) animate.
					if(GameMain.GetInstance().m_iUserCharacter[ic] > -1){
						GameMain.GetInstance().m_pUser[ic].ProcUser();
					}
					if(GameMain.GetInstance().m_iEnemyCharacter[ic] > -1){
						GameMain.GetInstance().m_pEnemy[ic].ProcUser();
					}
				}
			}else{
				GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].ProcUser();
				if(GameMain.GetInstance().m_iMaster == 1){
					// Arrows work only until this side's ready flag is set, which locks the
					// choice. Left from 0 wraps to 27 and right from 27 wraps to 0.
					if(m_bReady[0] == false){
						if(KeyCommand.GetInstance().mouse_button(12,112,65,189)){
							
							m_iCharacter--;
							if(m_iCharacter < 0){
								m_iCharacter = 27;
							}
							GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].InitUser(0,m_iCharacter,GameMain.GetInstance().m_iPlayerSun);//キャラ初期化	
						}
						if(KeyCommand.GetInstance().mouse_button(335,112,388,189)){
							
							m_iCharacter++;
							if(m_iCharacter > 27){
								m_iCharacter = 0;
							}
							GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].InitUser(0,m_iCharacter,GameMain.GetInstance().m_iPlayerSun);//キャラ初期化				
						}
					}
				}
				else{
					if(m_bReady[1] == false){
						if(KeyCommand.GetInstance().mouse_button(12,112,65,189)){
							
							m_iCharacter--;
							if(m_iCharacter < 0){
								m_iCharacter = 27;
							}
							GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].InitUser(0,m_iCharacter,GameMain.GetInstance().m_iPlayerSun);//キャラ初期化	
						}
						if(KeyCommand.GetInstance().mouse_button(335,112,388,189)){
							
							m_iCharacter++;
							if(m_iCharacter > 27){
								m_iCharacter = 0;
							}
							GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].InitUser(0,m_iCharacter,GameMain.GetInstance().m_iPlayerSun);//キャラ初期化				
						}
					}
				}
			}
		}		
	}
	
	/**
	 * Mirrors ProcSelect: behind the fade it draws the game or the title, then the team or single
	 * layout, the back button and this side's ready mark.
	 */
	void DrawSelect(){
		
		if(m_iAlpha < 255){
			if(m_bNextGame == true){
				GameMain.GetInstance().DrawGame();
			}
			else{
				GameMain.GetInstance().PutTitle();
			}
		}
	
		//キャラクター
		
		// (中央x,中央y,画像番号,透明値,拡大率,角度)
		if(GameMain.GetInstance().m_iGameMode == GameMain.TEAM_MODE || GameMain.GetInstance().m_iGameMode == GameMain.GROUP_MODE){
			// Faces use the same 30-pixel grid as the ProcSelect hit-test, so changing either
			// layout breaks touch mapping.
			Sprite.GetInstance().PutSpriteZoomRotate(200,150,R.drawable.space,m_iAlpha2,m_fZoom2,m_fAngle);
		
			int ix = 50;
			int iy = 50;
			
			for(int i = 0;i < 28;i++){

				Sprite.GetInstance().PutSprite(ix ,iy,BackGround.GetInstance().m_iPlayerFace + i,m_iAlpha);
				
				
				ix += 30;
				if(ix >= 350){
					ix = 50;
					iy += 30;
				}
				
			}
			
			
			if(m_iAlpha >= 255){
				// User fighters are drawn from x 30 moving right and enemies from x 370 moving
				// left, 50 apart; empty slots take no space.
				int ixx = 30;
				
				for(int ic = 0;ic < 3;ic++){
					if(GameMain.GetInstance().m_iUserCharacter[ic] > -1){
						
						GameMain.GetInstance().m_pUser[ic].PutUser(ixx,270,255);
						GameMain.GetInstance().PutText(ixx, 280, BackGround.GetInstance().m_szPlayerName[GameMain.m_iSTATE][GameMain.GetInstance().m_iUserCharacter[ic]], 14, true);
						ixx += 50;
					}
				}
			
				ixx = 370;
				for(int ic = 0;ic < 3;ic++){
					if(GameMain.GetInstance().m_iEnemyCharacter[ic] > -1){
						
						GameMain.GetInstance().m_pEnemy[ic].PutUser(ixx,270,255);
						GameMain.GetInstance().PutText(ixx, 280, BackGround.GetInstance().m_szPlayerName[GameMain.m_iSTATE][GameMain.GetInstance().m_iEnemyCharacter[ic]], 14, true);
						ixx -= 50;
					}
				}
			
				
			}
			// The start prompt appears only where a touch can start the game: on the master in
			// linked play, or locally when no automatic next game is pending.
			if(m_bPlayerSelectComplete == true && m_bEnemySelectComplete == true){
				if(m_iVSAlpha >= 255){
					if(m_fZoom <= 1.0f){
						if(GameMain.GetInstance().m_bBlueToothFlag == true){
							if(GameMain.GetInstance().m_iMaster == 1){
								
								GameMain.GetInstance().PutText(200, 260, "TOUCH TO START", 30, true);
							}
						}
						else{
							if(m_bNextGame == false){
								
								GameMain.GetInstance().PutText(200, 260, "TOUCH TO START", 30, true);
							}
						}
					}
				}
				//VS
				Sprite.GetInstance().PutSpriteZoomRotate(200,150,R.drawable.vs,m_iVSAlpha,m_fZoom,0);
			}
			
		}
		else{
			Rsc.GetInstance().DrawBG(0,0,m_iAlpha);
		
			if(m_iAlpha >= 255){
				GameMain.GetInstance().m_pBackButton.DrawButton(-1,-1);
				// Arrow sprites sit at the corners of the ProcSelect arrow hit boxes (12,112 and
				// 335,112).
				Sprite.GetInstance().PutSprite(12,112,R.drawable.next_left, 255);
				Sprite.GetInstance().PutSprite(335,112,R.drawable.next_right, 255);
				
				GameMain.GetInstance().m_pUser[GameMain.GetInstance().m_iPlayerSun].PutUser(200,200,255);
				GameMain.GetInstance().PutText(200, 210, BackGround.GetInstance().m_szPlayerName[GameMain.m_iSTATE][m_iCharacter], 25, true);
			}
			GameMain.GetInstance().PutText(200, 260, "\u5f00\u59cb\u6e38\u620f", 30, true);
		}
		GameMain.GetInstance().m_pBackButton.DrawButton(-1,-1);
		// Each device shows its own ready flag, chosen by m_iMaster like the other ready checks.
		if(GameMain.GetInstance().m_iMaster == 1){
			if(m_bReady[0] == true){
				Sprite.GetInstance().PutSprite(200,150,R.drawable.ready, 255,false,true,false,true);
			}
		}
		else{
			if(m_bReady[1] == true){
				Sprite.GetInstance().PutSprite(200,150,R.drawable.ready, 255,false,true,false,true);
			}
		}

	}

	//チームで選択したキャラクター送信(ssun : 選択順の番号, schar : キャラ番号)
	void SendTeamCharacter(short ssun ,short schar){
		if(GameMain.GetInstance().m_bBlueToothFlag == true){

			// Layout as in SendCharacter, with the slot index before the character so the receiver
			// can fill the matching slot.
			int len = 2;
			byte[] data = new byte[512];
			len += Parse.GetInstance().SetChar((byte)Protocol.ProtocolType.MC_TEAMSELECT.ordinal(),data, len);
			len += Parse.GetInstance().SetShort(ssun, data, len);
			len += Parse.GetInstance().SetShort(schar, data, len);					//キャラ番号
			//長さを設定
			Parse.GetInstance().SetShort((short)len, data, 0);
			CrashFighter2Activity.sendMessage2(data);
		}
	}
	//バトル開始
	void SendTeamModeStart(){
		if(GameMain.GetInstance().m_bBlueToothFlag == true){
			// Same steps as SendVsStart under the team start type: pick a background, send it,
			// then start locally with the same index.
			int ibgtype = GameValue.GetInstance().GetRandom(BackGround.GetInstance().m_ibg.length);//背景
			int len = 2;
			byte[] data = new byte[512];
			len += Parse.GetInstance().SetChar((byte)Protocol.ProtocolType.MC_TEAMMODESTART.ordinal(),data, len);
			len += Parse.GetInstance().SetShort((short)ibgtype, data, len);					//背景
			//長さを設定
			Parse.GetInstance().SetShort((short)len, data, 0);
			CrashFighter2Activity.sendMessage2(data);
			GameMain.GetInstance().InitGame(ibgtype);
		}
	}
}
