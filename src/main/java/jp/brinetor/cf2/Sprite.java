/*
 * Draws cached resource bitmaps onto the frame canvas held in Define. GetBitmap decodes each id
 * once and keeps it until Remove, and every draw method fetches through it. All draws share one
 * Paint whose alpha is set per call. Transforming methods save the canvas, apply a local transform
 * and restore it, leaving the caller's zoom in place.
 */
package jp.brinetor.cf2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.HashMap;

public class Sprite {
	private static Sprite m_Instance = new Sprite();
	public static Sprite GetInstance() { return m_Instance; }

	HashMap<Integer, Bitmap> m_Bitmaps = new HashMap<Integer, Bitmap>();
	Paint m_Paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	// Decoded once, unscaled: 1 px = 1 game unit.
	synchronized Bitmap GetBitmap(int id) {
		Bitmap bitmap = m_Bitmaps.get(id);
		if (bitmap == null) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inScaled false, a resource keeps its pixel size on every screen density, so
			// sprite sizes stay in game units.
			opts.inScaled = false;
			bitmap = BitmapFactory.decodeResource(Define.GetInstance().m_Context.getResources(), id, opts);
			// A failed decode stores null, so the next call tries to decode again.
			m_Bitmaps.put(id, bitmap);
		}
		return bitmap;
	}

	// Drops a bitmap from the cache; it is decoded again when next drawn.
	synchronized void Remove(int id) {
		m_Bitmaps.remove(id);
	}

	Paint GetPaint(int alpha) {
		m_Paint.setAlpha(alpha);
		return m_Paint;
	}

	void PutSprite(float x, float y, int id, int alpha) {
		Define.GetInstance().canvas.drawBitmap(GetBitmap(id), x, y, GetPaint(alpha));
	}

	// bCenterX: x is the centre, else the left edge; bFlipX mirrors the sprite around x. Same for y.
	void PutSprite(float x, float y, int id, int alpha, boolean bFlipX, boolean bCenterX, boolean bFlipY, boolean bCenterY) {
		Bitmap bitmap = GetBitmap(id);
		Canvas canvas = Define.GetInstance().canvas;
		canvas.save();
		// Mirrors around x itself. A centred sprite stays centred, while a left-edge sprite
		// flipped in x extends to the left of x, as Stage's kibar drawn at 400 with bFlipX does.
		canvas.scale(bFlipX ? -1 : 1, bFlipY ? -1 : 1, x, y);
		canvas.drawBitmap(bitmap, bCenterX ? x - bitmap.getWidth() / 2f : x, bCenterY ? y - bitmap.getHeight() / 2f : y, GetPaint(alpha));
		canvas.restore();
	}

	// Scaled by fZoom around x,y: centred there when iCenter is 1, else x,y is the top-left.
	void PutSpriteZoom(float x, float y, int id, int iCenter, int alpha, float fZoom) {
		Bitmap bitmap = GetBitmap(id);
		Canvas canvas = Define.GetInstance().canvas;
		canvas.save();
		// Scaling around x,y keeps that point fixed, so centred sprites grow from their centre and
		// top-left ones from their corner; fZoom 0.5 draws a 100-wide sprite 50 wide.
		canvas.scale(fZoom, fZoom, x, y);
		if (iCenter == 1) {
			canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2f, y - bitmap.getHeight() / 2f, GetPaint(alpha));
		} else {
			canvas.drawBitmap(bitmap, x, y, GetPaint(alpha));
		}
		canvas.restore();
	}

	// Centred on x,y, scaled, rotated by fAngle degrees.
	void PutSpriteZoomRotate(float x, float y, int id, int alpha, float fZoom, float fAngle) {
		Bitmap bitmap = GetBitmap(id);
		Canvas canvas = Define.GetInstance().canvas;
		canvas.save();
		// Canvas operations act on the drawing in reverse order: the bitmap is centred on the
		// origin, scaled, rotated, then moved to x,y, so it spins in place.
		canvas.translate(x, y);
		canvas.rotate(fAngle);
		canvas.scale(fZoom, fZoom);
		canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, GetPaint(alpha));
		canvas.restore();
	}

	// Source rect (left, top, right, bottom) of the bitmap into the destination (x, y, width, height).
	void PutSpriteHP(int sl, int st, int sr, int sb, int id, int dx, int dy, int dw, int dh, boolean bFlip) {
		Canvas canvas = Define.GetInstance().canvas;
		canvas.save();
		if (bFlip) {
			// Mirrors around the centre of the destination, so the flipped image fills the same
			// rectangle.
			canvas.scale(-1, 1, dx + dw / 2f, 0);
		}
		canvas.drawBitmap(GetBitmap(id), new Rect(sl, st, sr, sb), new Rect(dx, dy, dx + dw, dy + dh), GetPaint(255));
		canvas.restore();
	}

	// The bitmap stretched over the 400x300 screen from x,y.
	void PutSpriteRectFull(Bitmap bitmap, int x, int y, int alpha) {
		// A null source rect means the whole bitmap, stretched to 400x300 whatever its size.
		Define.GetInstance().canvas.drawBitmap(bitmap, null, new RectF(x, y, x + 400, y + 300), GetPaint(alpha));
	}

	void PutScreenSize2(int x, int y, int id, int alpha) {
		PutSpriteRectFull(GetBitmap(id), x, y, alpha);
	}
}
