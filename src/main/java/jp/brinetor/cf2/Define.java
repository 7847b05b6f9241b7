/*
 * A singleton that holds the frame's Canvas and the Context, and maps the real view size onto the
 * game's fixed 400x300 space. It also provides the box hit test, the check for a button release,
 * and text drawing with the shared paint.
 */
package jp.brinetor.cf2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Define {
	private static Define m_Instance = new Define();
	public static Define GetInstance() { return m_Instance; }

	Canvas canvas;
	Context m_Context;

	// Size of the game view in screen pixels (GameView sets it once the view has a size).
	int m_iViewWidth = 400;
	int m_iViewHeight = 300;
	// Game units (400x300) per screen pixel.
	float m_fWidth = 1;
	float m_fHeight = 1;

	/**
	 * The new size takes effect only after SetScreen recomputes the factors.
	 */
	void SetViewSize(int iWidth, int iHeight) {
		m_iViewWidth = iWidth;
		m_iViewHeight = iHeight;
	}

	void SetScreen() {
		// For an 800x600 view, both factors become 0.5 game units per pixel.
		m_fWidth = 400f / m_iViewWidth;
		m_fHeight = 300f / m_iViewHeight;
	}

	// Scales the frame's canvas so that game code draws in 400x300.
	void SetResize() {
		// Scales by the inverse factors, so with 0.5 the canvas scales by 2 and 400 units fill 800
		// pixels. canvas must already be set for the frame.
		canvas.scale(1 / m_fWidth, 1 / m_fHeight);
	}

	float GetWidth() { return m_fWidth; }
	float GetHeight() { return m_fHeight; }
	int GetScreenX() { return 400; }

	boolean HITCHECK(float x1, float y1, float x2, float y2, int bx1, int by1, int bx2, int by2) {
		// The boxes overlap when neither lies wholly past the other; edges that only touch also
		// count.
		return x1 <= bx2 && x2 >= bx1 && y1 <= by2 && y2 >= by1;
	}

	// A pending release of pointer p inside the box, taken once.
	boolean CheckButtonUp(int p, int x1, int y1, int x2, int y2) {
		return GameValue.GetInstance().TakeButtonUp(p, x1, y1, x2, y2);
	}

	// y is the baseline; the caller has set the paint's colour filter.
	void PutText(int x, int y, String szText, int ifontsize, int color, boolean bCenter) {
		// The paint is shared, so the align, size and colour set here stay for whoever uses it
		// next.
		Paint paint = GameValue.GetInstance().paint;
		paint.setTextAlign(bCenter ? Paint.Align.CENTER : Paint.Align.LEFT);
		paint.setTextSize(ifontsize);
		paint.setColor(color);
		canvas.drawText(szText, x, y, paint);
	}

	void PutTextRear(int x, int y, String szText, int ifontsize, int color) {
		Paint paint = GameValue.GetInstance().paint;
		// Right alignment makes x the right edge of the text.
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(ifontsize);
		paint.setColor(color);
		canvas.drawText(szText, x, y, paint);
	}
}
