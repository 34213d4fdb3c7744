/*
 * Full-screen, focusable popup for editing a shift-shaft blur. The user picks one of three modes
 * (no shaft, circle or line) and drags the chosen shape on a MoveShaftView. A mode click switches
 * the ShiftShaft type and reports the old and new adjusters to the listener. Drag start sets the
 * active filter's blur size to 0; drag end writes the view's pixel geometry back into that filter
 * as fractions and restores the blur. Cancel, OK and the back key all dismiss the popup first and
 * then notify the listener.
 */
package com.sina.weibocamera.camerakit.ui.view.moveshaft;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.process.filters.render.GaussianLineBlurRender;
import com.sina.weibocamera.camerakit.process.filters.render.GaussianSelectiveBlurRender;
import com.sina.weibocamera.camerakit.process.filters.tool.ShiftShaft;
import com.weibo.image.core.filter.Adjuster;

public class MoveShaftPopupWindow extends PopupWindow {

	private MoveShaftView mShiftShaftImageView;

	private LinearLayout mCircleView;

	private LinearLayout mLineView;

	private LinearLayout mNoView;

	// Shift shaft types: 0 = none, 1 = circle, 2 = line
	public MoveShaftPopupWindow(Context context, int panelHeight, final ShiftShaft tool, final IMoveShaftToolAdjustedListener listener) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.vw_shift_shaft_popup, null);

		View toolPanel = contentView.findViewById(R.id.tool_panel);
		// The caller's panelHeight overrides the tool panel's layout height; the cast assumes the
		// panel sits in a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) toolPanel.getLayoutParams();
		layoutParams.height = panelHeight;
		toolPanel.setLayoutParams(layoutParams);

		mCircleView = (LinearLayout) contentView.findViewById(R.id.circle);
		mCircleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Work runs only when the type actually changes, so tapping the selected option
				// fires no adjuster callback; the highlight below is still reapplied.
				if (tool.getCurrentType() != ShiftShaft.TYPE_CIRCLE) {
					// mShiftShaftImageView is assigned near the end of the constructor, but this
					// handler only runs on a click, which comes after construction.
					mShiftShaftImageView.setControlType(ShiftShaft.TYPE_CIRCLE);

					// The adjuster is read before setType so the listener receives the pair in
					// effect before and after the switch.
					Adjuster oldAdjuster = tool.getAdjuster();

					tool.setType(ShiftShaft.TYPE_CIRCLE);
					Adjuster newAdjuster = tool.getAdjuster();

					listener.onAdjusterChanged(oldAdjuster, newAdjuster);
				}

				mNoView.setSelected(false);
				mLineView.setSelected(false);
				mCircleView.setSelected(true);
			}
		});

		mLineView = (LinearLayout) contentView.findViewById(R.id.line);
		mLineView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (tool.getCurrentType() != ShiftShaft.TYPE_LINE) {
					mShiftShaftImageView.setControlType(ShiftShaft.TYPE_LINE);

					Adjuster oldAdjuster = tool.getAdjuster();
					tool.setType(ShiftShaft.TYPE_LINE);
					Adjuster newAdjuster = tool.getAdjuster();

					listener.onAdjusterChanged(oldAdjuster, newAdjuster);
				}

				mNoView.setSelected(false);
				mLineView.setSelected(true);
				mCircleView.setSelected(false);
			}
		});

		mNoView = (LinearLayout) contentView.findViewById(R.id.no);
		mNoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (tool.getCurrentType() != ShiftShaft.TYPE_INVALID) {
					mShiftShaftImageView.setControlType(ShiftShaft.TYPE_INVALID);

					Adjuster oldAdjuster = tool.getAdjuster();
					tool.setType(ShiftShaft.TYPE_INVALID);

					// No adjuster is fetched for the invalid type, so the listener gets null as
					// the new adjuster and must accept it.
					listener.onAdjusterChanged(oldAdjuster, null);
				}

				mNoView.setSelected(true);
				mLineView.setSelected(false);
				mCircleView.setSelected(false);
			}
		});

		// The initial highlight mirrors the tool's current type; any type other than circle or
		// line highlights the "no" option.
		switch (tool.getCurrentType()) {
			case ShiftShaft.TYPE_CIRCLE:
				mNoView.setSelected(false);
				mLineView.setSelected(false);
				mCircleView.setSelected(true);
				break;
			case ShiftShaft.TYPE_LINE:
				mNoView.setSelected(false);
				mLineView.setSelected(true);
				mCircleView.setSelected(false);
				break;
			default:
				mNoView.setSelected(true);
				mLineView.setSelected(false);
				mCircleView.setSelected(false);
		}

		TextView titleView = (TextView) contentView.findViewById(R.id.title);
		titleView.setText(tool.getName());

		ImageView cancel = (ImageView) contentView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The popup is dismissed before the listener is told, so listener code runs with
				// the popup already closed.
				dismiss();
				listener.onClickCancel();
			}
		});

		ImageView ok = (ImageView) contentView.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				listener.onClickOk();
			}
		});

		// Only the back key's ACTION_DOWN is consumed, so the cancel path runs once per press;
		// other keys return false and pass on.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;

				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
					dismiss();
					listener.onClickCancel();

					handled = true;
				}

				return handled;
			}
		});

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// The popup must be focusable for the back-key listener above to receive key events.
		setFocusable(true);

		// Both axes are scaled by the screen width, so relative filter coordinates map onto a
		// square region screenWidth pixels on each side.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

		mShiftShaftImageView = (MoveShaftView) contentView.findViewById(R.id.shift_shaft);
		int controlType = tool.getCurrentType();

		float circleRadius = tool.getGaussianSelectiveBlurFilter().getCircleRadius() * screenWidth;
		PointF circleCenterRelative = tool.getGaussianSelectiveBlurFilter().getCircleCenter();
		// The y axis is flipped, because filter y grows upward and view y grows downward; with
		// screenWidth 1080 and a relative center (0.5, 0.25), the viewport center is (540, 810).
		PointF circleCenterViewport = new PointF(circleCenterRelative.x * screenWidth, (1.0f - circleCenterRelative.y) * screenWidth);

		// The line width is truncated to whole pixels, so a relative width of 0.1 at 1080 gives
		// 108.
		int lineWidthPixels = (int) (tool.getGaussianLineBlurFilter().getLineWidth() * screenWidth);
		PointF lineCenterStartRelative = tool.getGaussianLineBlurFilter().getLineStartPoint();
		PointF lineCenterEndRelative = tool.getGaussianLineBlurFilter().getLineEndPoint();
		PointF lineCenterStartViewport = new PointF(lineCenterStartRelative.x * screenWidth, (1.0f - lineCenterStartRelative.y) * screenWidth);
		PointF lineCenterEndViewport = new PointF(lineCenterEndRelative.x * screenWidth, (1.0f - lineCenterEndRelative.y) * screenWidth);
		// Every animator callback is empty; the listener exists only to satisfy setup's signature.
		Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
			}

			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationRepeat(Animator animator) {
			}
		};

		mShiftShaftImageView.setup(context, controlType, circleCenterViewport, circleRadius, lineWidthPixels, lineCenterStartViewport, lineCenterEndViewport, new MoveShaftView.TouchListener() {

			@Override
			public void onDragStart() {
				// Blur is turned off while the shape is dragged; onDragEnd sets it back to 1.
				switch (tool.getCurrentType()) {
					case ShiftShaft.TYPE_LINE:
						// The active type decides which filter is changed; for the invalid type no
						// filter is touched, but the listener below is still notified.
						tool.getGaussianLineBlurFilter().setBlurSize(0);
						break;
					case ShiftShaft.TYPE_CIRCLE:
						tool.getGaussianSelectiveBlurFilter().setBlurSize(0);
						break;
					default:
						break;
				}

				// Notifying here makes the caller re-render with blur off while the user drags.
				listener.onToolAdjusted(0);
			}

			@Override
			public void onDragEnd() {
				switch (tool.getCurrentType()) {
					case ShiftShaft.TYPE_LINE: {
						PointF lineCenterStartRelative = mShiftShaftImageView.getLineCenterStart();
						PointF lineCenterEndRelative = mShiftShaftImageView.getLineCenterEnd();
						double lineWidth = mShiftShaftImageView.getLineWidth();
						GaussianLineBlurRender gaussianLineBlurFilter = tool.getGaussianLineBlurFilter();
						gaussianLineBlurFilter.setBlurSize(1f);
						// This inverts the setup conversion, dividing by the view's size instead
						// of the screen width; with a 1080 by 1080 view, a width of 108 gives 0.1.
						gaussianLineBlurFilter.setLineWidth((float) lineWidth / mShiftShaftImageView.getWidth());
						// The point is divided by the view size and y is flipped back; a viewport
						// y of 810 in a 1080-high view gives 1 - 0.75 = 0.25.
						gaussianLineBlurFilter.setLineStartPoint(new PointF(lineCenterStartRelative.x / mShiftShaftImageView.getWidth(),
								1.0f - lineCenterStartRelative.y / mShiftShaftImageView.getHeight()));
						gaussianLineBlurFilter.setLineEndPoint(new PointF(lineCenterEndRelative.x / mShiftShaftImageView.getWidth(),
								1.0f - lineCenterEndRelative.y / mShiftShaftImageView.getHeight()));
						break;
					}
					case ShiftShaft.TYPE_CIRCLE: {
						PointF circleCenterViewport = mShiftShaftImageView.getCircleCenter();
						double circleRadius = mShiftShaftImageView.getCircleRadius();

						GaussianSelectiveBlurRender gaussianSelectiveBlurFilter = tool.getGaussianSelectiveBlurFilter();
						// Blur is restored to 1 before the new geometry is written, ending the
						// drag-time blur-off state.
						gaussianSelectiveBlurFilter.setBlurSize(1f);
						// The radius is normalised by the view width, matching the multiplication
						// by the screen width in setup.
						gaussianSelectiveBlurFilter.setCircleRadius((float) circleRadius / mShiftShaftImageView.getWidth());
						gaussianSelectiveBlurFilter.setCircleCenter(new PointF(circleCenterViewport.x / mShiftShaftImageView.getWidth(),
								1.0f - circleCenterViewport.y / mShiftShaftImageView.getHeight()));
						break;
					}
					default:
						break;
				}

				// The listener is notified for every type, including invalid, so the caller
				// re-renders after each drag.
				listener.onToolAdjusted(0);
			}
		}, animatorListener);
	}
}
