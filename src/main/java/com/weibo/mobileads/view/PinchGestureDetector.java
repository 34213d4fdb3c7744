/*
 * Detects a two-finger pinch and reports its start, scale and end to a ScaleListener. The first
 * touch down is copied, and a second pointer going down starts the gesture and records the
 * distance between the fingers. Each later move reports the new distance divided by that start
 * distance, with the fingers' midpoint as focus. A pointer lifting, or the last finger going up,
 * ends it.
 */
package com.weibo.mobileads.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.weibo.mobileads.util.MotionEventUtil.MotionEventCompat;

public class PinchGestureDetector {

	interface ScaleListener {
		boolean onScaleStart(MotionEvent downEvent, MotionEvent pointerDownEvent);

		boolean onScaleEnd(MotionEvent downEvent, MotionEvent pointerDownEvent,
				MotionEvent pointerUpEvent);

		boolean onScale(MotionEvent downEvent, MotionEvent pointerDownEvent,
				MotionEvent currentEvent, PointF scaleRatio, float scaleFactor);
	}

	private ScaleListener listener;

	private boolean inProgress = false;

	private float startSpan = 1;

	private PointF focusPoint = new PointF();

	private MotionEvent downEvent;

	private MotionEvent pointerDownEvent;

	private int touchSlop;

	public PinchGestureDetector(Context context, ScaleListener listener) {
		touchSlop = ViewConfiguration.getTouchSlop();
		this.listener = listener;
	}

	/**
	 * Distance between pointers 0 and 1: a dx of 30 and a dy of 40 give 50.
	 */
	protected static float getSpan(MotionEvent event) {

		final float x = MotionEventCompat.getX(event, 0)
				- MotionEventCompat.getX(event, 1);
		final float y = MotionEventCompat.getY(event, 0)
				- MotionEventCompat.getY(event, 1);

		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Midpoint of pointers 0 and 1: (100, 200) and (300, 400) give (200, 300).
	 */
	protected static void computeFocus(PointF focusPoint, MotionEvent event) {

		float x = (MotionEventCompat.getX(event, 0) + MotionEventCompat
				.getX(event, 1)) / 2;
		float y = (MotionEventCompat.getY(event, 0) + MotionEventCompat
				.getY(event, 1)) / 2;
		focusPoint.set(x, y);
	}

	public boolean handleTouch(MotionEvent event) {
		boolean ret = true;
		int action = event.getAction() & MotionEventCompat.actionMask;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			inProgress = false;
			if (downEvent != null)
				downEvent.recycle();
			// obtain makes a copy that stays valid after this call, and the previous copy is
			// recycled first.
			downEvent = MotionEvent.obtain(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (inProgress) {
				float span = getSpan(event);
				// Moves with a span within the touch slop are not reported; for example, a start
				// span of 200 and a span of 300 give a factor of 1.5.
				if (span > touchSlop) {
					float factor = span / startSpan;
					if (listener != null) {
						boolean update = listener.onScale(downEvent,
								pointerDownEvent, event, focusPoint, factor);
						return update;
					}
				}
			}
			break;
		default:
			if (action == MotionEventCompat.actionPointerDown) {
				inProgress = true;
				if (pointerDownEvent != null)
					pointerDownEvent.recycle();
				pointerDownEvent = MotionEvent.obtain(event);
				startSpan = getSpan(event);

				// The focus is updated only when the fingers start more than 10 pixels apart;
				// otherwise it keeps the value from the previous gesture.
				if (startSpan > 10.0f)
					computeFocus(focusPoint, event);

				if (listener != null)
					listener.onScaleStart(downEvent, pointerDownEvent);

				// A pointer going down returns true, a reported move returns the listener's
				// answer, and every other path returns false.
				return ret;
			}
			if (action != MotionEvent.ACTION_UP && action != MotionEventCompat.actionPointerUp) {
				break;
			}
			inProgress = false;

			if (listener != null)
				listener.onScaleEnd(downEvent, pointerDownEvent, event);
			break;
		}
		return false;
	}
}
