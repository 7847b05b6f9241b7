/*
 * Draws a combo count as text 30 units tall through GameMain.PutText, passing y plus COMBO_SIZE.
 */
package jp.brinetor.cf2;

public class Number {
	private static Number m_Instance = new Number();
	public static Number GetInstance() { return m_Instance; }

	static final int COMBO_SIZE = 30;

	// The count as big digits, top-left at x,y.
	void PutCombo(int x, int y, int iCount, int iType) {
		GameMain.GetInstance().PutText(x, y + COMBO_SIZE, String.valueOf(iCount), COMBO_SIZE, false);
	}
}
