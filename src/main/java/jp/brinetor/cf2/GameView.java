/*
 * Drives the game on a dedicated thread. Each frame it calls NextFrame, GameProc and GameDraw into
 * an offscreen canvas, then asks the UI thread to redraw, and onDraw copies that bitmap to the
 * screen. The frame, the size change and onDraw all hold m_Lock, so the bitmap is never swapped or
 * shown mid-frame. The thread lives from attach to detach.
 */
package jp.brinetor.cf2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Runs the frame loop on its own thread while attached: each frame is drawn into an offscreen
 * bitmap the size of the view, which onDraw then shows.
 */
public class GameView extends View implements Runnable {
	Thread m_Thread;
	volatile boolean m_bRun;
	// Guards the bitmap, so a frame and onDraw never overlap.
	final Object m_Lock = new Object();
	Bitmap m_Bitmap;
	Canvas m_Canvas;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stored before any frame runs, because Sprite and SoundManager load resources through
		// this context.
		Define.GetInstance().m_Context = context;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		synchronized (m_Lock) {
			// Recreated at the view's size on every size change; until the first one exists, the
			// loop skips its frames.
			m_Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			m_Canvas = new Canvas(m_Bitmap);
			Define.GetInstance().SetViewSize(w, h);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		m_bRun = true;
		m_Thread = new Thread(this, "GameView");
		m_Thread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		m_bRun = false;
		try {
			// Waits for the running frame to finish, so no frame runs after detach; an interrupt
			// while waiting is rethrown unchecked.
			m_Thread.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		super.onDetachedFromWindow();
	}

	public void run() {
		while (m_bRun) {
			long lStart = System.currentTimeMillis();
			synchronized (m_Lock) {
				if (m_Bitmap != null) {
					// Set every frame, because onSizeChanged may have replaced the canvas.
					Define.GetInstance().canvas = m_Canvas;
					GameValue.GetInstance().NextFrame();
					// The save/restore pair keeps transforms left by GameProc or GameDraw from
					// carrying into the next frame.
					m_Canvas.save();
					GameMain.GetInstance().GameProc();
					GameMain.GetInstance().GameDraw();
					m_Canvas.restore();
				}
			}
			postInvalidate();
			// Sleeps off the rest of the period: with 16 ms per frame and a 10 ms frame, it sleeps
			// 6 ms. A frame longer than the period starts the next one at once. Reading the period
			// every frame lets InitFrame change the rate while running.
			long lWait = GameTimer.GetInstance().m_lMillisecPerFrame - (System.currentTimeMillis() - lStart);
			if (lWait > 0) {
				try {
					Thread.sleep(lWait);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		synchronized (m_Lock) {
			if (m_Bitmap != null) {
				canvas.drawBitmap(m_Bitmap, 0, 0, null);
			}
		}
	}
}
