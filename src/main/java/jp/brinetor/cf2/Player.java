/*
 * Holds the virtual joypad: the knob position set by the activity, the two button boxes and the
 * button fade. Direction comes from the knob's offset from its rest point 68,230, beyond a dead
 * zone. A button counts as down while a pointer is held in its box, as reported by GameValue.
 * KeyCommand reads both each frame, and PutKey draws them.
 */
package jp.brinetor.cf2;

public class Player {
	private static Player m_Instance = new Player();
	public static Player getInstance() { return m_Instance; }

	// Stick knob; the activity moves it while a pointer holds the joypad (rest 68,230).
	int m_iControlX = 68;
	int m_iControlY = 230;

	// Button boxes {x1, y1, x2, y2}, bottom right, clear of the joypad and the pause box.
	static final int KEY_A_BOX[] = {280, 230, 330, 280};
	static final int KEY_B_BOX[] = {340, 190, 390, 240};
	static final int STICK_DEAD = 15;
	static final int KEY_DIM = 100;

	int m_iAlphaA = KEY_DIM;
	int m_iAlphaB = KEY_DIM;

	// Held buttons show at full alpha, released ones fade back to dim.
	void ProcKeyAlpha() {
		// A released button loses 10 alpha per frame, so going from 255 back to 100 takes 16
		// frames.
		m_iAlphaA = IsKeyA() ? 255 : Math.max(KEY_DIM, m_iAlphaA - 10);
		m_iAlphaB = IsKeyB() ? 255 : Math.max(KEY_DIM, m_iAlphaB - 10);
	}

	void PutKey() {
		Sprite sp = Sprite.GetInstance();
		sp.PutSprite(68, 230, R.drawable.pad, 200, false, true, false, true);
		sp.PutSprite(m_iControlX, m_iControlY, R.drawable.stick, 255, false, true, false, true);
		// Each sprite is centred on its box: A at 305,255 and B at 365,215.
		sp.PutSprite((KEY_A_BOX[0] + KEY_A_BOX[2]) / 2, (KEY_A_BOX[1] + KEY_A_BOX[3]) / 2, R.drawable.akey, m_iAlphaA, false, true, false, true);
		sp.PutSprite((KEY_B_BOX[0] + KEY_B_BOX[2]) / 2, (KEY_B_BOX[1] + KEY_B_BOX[3]) / 2, R.drawable.bkey, m_iAlphaB, false, true, false, true);
	}

	// A press of pointer p inside the box, taken once.
	boolean CheckButtonDown(int p, int x1, int y1, int x2, int y2) {
		return GameValue.GetInstance().TakeButtonDown(p, x1, y1, x2, y2);
	}

	int GetStickX() {
		// Dead zone of 15 on either side: x from 53 to 83 reads 0, 52 reads -1 and 84 reads 1.
		// GetStickY works the same way around 230.
		if (m_iControlX < 68 - STICK_DEAD) {
			return -1;
		}
		return m_iControlX > 68 + STICK_DEAD ? 1 : 0;
	}

	int GetStickY() {
		if (m_iControlY < 230 - STICK_DEAD) {
			return -1;
		}
		return m_iControlY > 230 + STICK_DEAD ? 1 : 0;
	}

	boolean IsKeyA() { return IsHeldIn(KEY_A_BOX); }
	boolean IsKeyB() { return IsHeldIn(KEY_B_BOX); }

	// Pointer 0 or 1 held inside the box.
	boolean IsHeldIn(int box[]) {
		GameValue gv = GameValue.GetInstance();
		// Both pointers are checked, so a button works with one finger on the stick and another on
		// the button, whichever pointer index each finger has.
		for (int p = 0; p < 2; ++p) {
			if (gv.IsHeld(p) && gv.InBox(p, box[0], box[1], box[2], box[3])) {
				return true;
			}
		}
		return false;
	}
}
