/*
 * Turns the on-screen stick and buttons into fighting-game commands. InputCommand, called once per
 * frame, reduces the stick to one direction and keeps a two-entry history of direction changes
 * with the time of the latest. It also marks buttons newly pressed this frame. CheckCommand then
 * matches a two-direction-plus-button motion against that state and clears the history when it
 * fires.
 */
package jp.brinetor.cf2;

public class KeyCommand {
	private static KeyCommand m_Instance = new KeyCommand();
	public static KeyCommand GetInstance() { return m_Instance; }

	// Stick directions as seen on screen (not relative to a fighter's facing).
	static final int DIR_NONE = 0;
	static final int DIR_UP = 1;
	static final int DIR_DOWN = 2;
	static final int DIR_LEFT = 3;
	static final int DIR_RIGHT = 4;
	static final int KEY_A = 1;
	static final int KEY_B = 2;

	// A command's last direction may come at most this long before the button.
	static final long COMMAND_TIME = 600;

	int m_iStick = DIR_NONE;
	// The last two directions the stick moved to, older first, and when the newer one came.
	int m_iDir[] = {DIR_NONE, DIR_NONE};
	long m_lDirTime;
	boolean m_bKeyA;
	boolean m_bKeyB;
	// KEY_A / KEY_B bits newly pressed this frame.
	int m_iNewKey;

	// A tap: a release of pointer 0 inside the box, taken once.
	boolean mouse_button(int x1, int y1, int x2, int y2) {
		return Define.GetInstance().CheckButtonUp(0, x1, y1, x2, y2);
	}

	void InputCommand() {
		Player player = Player.getInstance();
		// Vertical beats horizontal: a stick held down-left counts as DIR_DOWN.
		int idir = DIR_NONE;
		if (player.GetStickY() > 0) {
			idir = DIR_DOWN;
		} else if (player.GetStickY() < 0) {
			idir = DIR_UP;
		} else if (player.GetStickX() < 0) {
			idir = DIR_LEFT;
		} else if (player.GetStickX() > 0) {
			idir = DIR_RIGHT;
		}

		// The history changes only when the stick moves to a new non-neutral direction. RIGHT,
		// neutral, RIGHT records {RIGHT, RIGHT}, while holding RIGHT records it once.
		if (idir != m_iStick) {
			m_iStick = idir;
			if (idir != DIR_NONE) {
				m_iDir[0] = m_iDir[1];
				m_iDir[1] = idir;
				m_lDirTime = System.currentTimeMillis();
			}
		}

		boolean bA = player.IsKeyA();
		boolean bB = player.IsKeyB();
		// Edge detection: a button held across frames sets its bit only in its first frame.
		m_iNewKey = 0;
		if (bA && !m_bKeyA) {
			m_iNewKey |= KEY_A;
		}
		if (bB && !m_bKeyB) {
			m_iNewKey |= KEY_B;
		}
		m_bKeyA = bA;
		m_bKeyB = bB;
	}

	/**
	 * Example: the stick goes DOWN then RIGHT, and A is pressed within 600 ms of reaching RIGHT;
	 * that matches CheckCommand(DIR_DOWN, DIR_RIGHT, KEY_A). Clearing the history means one motion
	 * fires at most one command.
	 */
	boolean CheckCommand(int iDir1, int iDir2, int iKey) {
		if ((m_iNewKey & iKey) != 0 && m_iDir[0] == iDir1 && m_iDir[1] == iDir2
				&& System.currentTimeMillis() - m_lDirTime <= COMMAND_TIME) {
			m_iDir[0] = DIR_NONE;
			m_iDir[1] = DIR_NONE;
			return true;
		}
		return false;
	}
}
