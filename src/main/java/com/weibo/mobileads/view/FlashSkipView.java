/*
 * Draws a translucent rounded button labelled "跳过" on its own surface and asks the listener to
 * close the ad on any touch down. Each time the surface is created, a new thread draws the button
 * once. The size, text position and text size come from the fields viewWidth, viewHeight, textX,
 * textY and textSize.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.weibo.mobileads.util.DeviceInfo;

public class FlashSkipView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private DismissListener skipListener;
	protected FlashSkipView() {
		super(null);
	}

	private float viewWidth;
	private float viewHeight;
	private Context context;

	private float textX;
	private float textY;
	private float textSize;

	private SurfaceHolder holder;
	private Canvas canvas;

	private Paint paint = new Paint();

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		// The button is drawn once per surface creation, off the UI thread; nothing redraws it
		// later.
		new Thread(this).start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void run() {
			drawSkipButton();
	}

	public int toPixels(Context context, float dipValue) {
		float density = DeviceInfo.getDisplayMetrics(context).density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dipValue * density + 0.5f);
	}

	public DismissListener getSkipListener() {
		return skipListener;
	}

	public void setOnSkipListener(DismissListener skipListener) {
		this.skipListener = skipListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (skipListener != null) {
			    // closeAd(true) is called on the first touch down; returning true for every event
			    // keeps the rest of the gesture on this view.
			    skipListener.closeAd(true);
			}
			break;
		}
		return true;
	}

	private void drawSkipButton() {
			paint.setAntiAlias(true);
			// lockCanvas returns null when the surface cannot be drawn, and then nothing is drawn.
			canvas = holder.lockCanvas(null);
			if(canvas == null) {
				return;
			}
			// The surface is cleared to transparent first, so only the button covers the content
			// beneath.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			paint.setARGB(102, 0, 0, 0);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0.0f);
			RectF rect = new RectF(0, 0, viewWidth, viewHeight);
			canvas.drawRoundRect(rect, toPixels(context, 3), toPixels(context, 3), paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0.0f);
			paint.setTextSize(textSize);
			paint.setARGB(255, 255, 255, 255);
			canvas.drawText("跳过", textX, textY, paint);
			holder.unlockCanvasAndPost(canvas);
	}
}
