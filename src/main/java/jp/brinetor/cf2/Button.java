/*
 * An on-screen button with a normal and a pressed image at a stored position. Its hit box is the
 * normal image's size at that position. A tap counts when GameValue has a release of pointer 0
 * inside the box that nothing has taken yet.
 */
package jp.brinetor.cf2;

import android.graphics.Bitmap;

public class Button {
	int m_iNormal;
	int m_iPressed;
	int m_iX;
	int m_iY;

	Button(int iNormal, int iPressed, int x, int y) {
		m_iNormal = iNormal;
		m_iPressed = iPressed;
		m_iX = x;
		m_iY = y;
	}

	// A tap inside the button's box, taken once; -1,-1 = its own position.
	boolean ProcButton(int x, int y) {
		int box[] = GetBox(x, y);
		return Define.GetInstance().CheckButtonUp(0, box[0], box[1], box[2], box[3]);
	}

	// Shows the pressed image while pointer 0 is held inside.
	void DrawButton(int x, int y) {
		int box[] = GetBox(x, y);
		GameValue gv = GameValue.GetInstance();
		// Pressed means pointer 0 is down and inside the box, so dragging out shows the normal
		// image again.
		boolean bPressed = gv.IsHeld(0) && gv.InBox(0, box[0], box[1], box[2], box[3]);
		Sprite.GetInstance().PutSprite(box[0], box[1], bPressed ? m_iPressed : m_iNormal, 255);
	}

	int[] GetBox(int x, int y) {
		// Both coordinates must be -1 to use the stored position; one -1 alone is taken as a real
		// coordinate.
		if (x == -1 && y == -1) {
			x = m_iX;
			y = m_iY;
		}
		Bitmap bitmap = Sprite.GetInstance().GetBitmap(m_iNormal);
		// The box is x1, y1, x2, y2: an 80x30 image at 10,20 gives {10, 20, 90, 50}.
		return new int[] {x, y, x + bitmap.getWidth(), y + bitmap.getHeight()};
	}
}
