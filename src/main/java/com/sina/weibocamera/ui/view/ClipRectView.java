/*
 * Draws a crop frame over the padded content area: a translucent mask outside the rectangle, an
 * optional grid, and a red border with round corner handles. fitArea sets the frame size from a
 * width/height ratio, and centerArea then re-centres it, so the user controls only the size and
 * never the position. A touch down picks a corner or edge handle. Each move grows or shrinks the
 * frame evenly about the view centre, clamps it to the content area and to a fifth of the view
 * size, and rolls it back if any corner would leave the image outline from
 * ClipRectImageView.getPicPoints(). On release, notifyAreaChanged refits the frame to fill the
 * content at its new aspect ratio and reports the size, position and scale to the listener.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sina.weibocamera.utils.DisplayUtils;

/**
 * 矩形裁切框动态视图
 */
public class ClipRectView extends View {
    private AreaChangeListener areaChangeListener;
    /**
     * Raw pixels, not dp; it widens every handle hit box by this much on each side.
     */
    private int touchSlop = 16; // 手指触摸误差值
    /**
     * Handle codes are chosen on ACTION_DOWN and read on ACTION_MOVE; touchRegion is not reset on
     * release, so it holds until the next down.
     */
    private static final int TOUCH_REGION_NONE = 0;
    private static final int TOUCH_REGION_TL = 1;
    private static final int TOUCH_REGION_TR = 2;
    private static final int TOUCH_REGION_BR = 3;
    private static final int TOUCH_REGION_BL = 4;
    private static final int TOUCH_REGION_T = 5;
    private static final int TOUCH_REGION_B = 6;
    private static final int TOUCH_REGION_L = 7;
    private static final int TOUCH_REGION_R = 8;
    private int touchRegion = TOUCH_REGION_NONE;
    private int lastTouchDistance; // 最近触摸点到中心的距离
    /**
     * Holds twice the x and y offsets of the touch from the view centre, not the raw touch, so a
     * change in it equals the change in frame width or height when the frame grows on both sides.
     */
    private Point lastTouchPoint = new Point(); // 最近的触摸坐标
    private float frameStrokeWidth = DisplayUtils.dp2px(2f);
    private float gridStrokeWidth = DisplayUtils.dp2px(1f);

    private int cornerRadius = (int) DisplayUtils.dp2px(6f); // 角的半径 px
    private int frameColor = 0xffFF5F5F;
    private int gridColor = 0xccFFFFFF;
    private int maskColor = 0xccE1E3E6;

    private final Paint paint = new Paint();
    /**
     * Used as (x, y, width, height): right holds the width and bottom the height, not edge
     * coordinates; hasAreaChanged compares against it.
     */
    private Rect lastAppliedRect = new Rect(); // 记录上次正式裁切框位置和大小
    /**
     * Stays 0 until setImageSize or a non-zero setRatio, and onDraw draws nothing while it is 0.
     */
    private float ratio; // 裁切框的比例
    private boolean freeRatio = true; // 是否是自由比例
    private boolean showGrid; // 是否展示网格
    private Point areaPosition = new Point(); // 框位置
    private int areaWidth, areaHeight; // 框宽高
    /**
     * Real edges of the frame as last drawn; the hit tests in onTouchEvent read it, so they see
     * the frame from the most recent onDraw.
     */
    private Rect drawRect = new Rect();
    private int imageWidth;
    private int imageHeight;
    private float imageRatio;
    private float viewRatio; // View 内容区域的比例
    private boolean ratioAboveImage; // 裁切比例是否大于图片比例
    /**
     * Same (x, y, width, height) layout as lastAppliedRect.
     */
    private Rect savedRect = new Rect();
    private float savedRatio;
    private boolean savedFreeRatio;

    public ClipRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * 以 View 高宽为上限确定裁剪框的大小
     *
     * @param ratio 矩形的宽高比
     */
    private void fitArea(float ratio) {
        // Picks the largest frame of the given ratio that fits the padded content, truncating to
        // int; e.g. content 1000x800 (viewRatio 1.25) gives 800x800 for ratio 1.0 and 1000x500 for
        // ratio 2.0. viewRatio is cached here for the fixed-ratio drag clamp.
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        viewRatio = w * 1f / h;
        if (ratio < viewRatio) { // 矩形更高，适配高度
            areaHeight = h;
            areaWidth = (int) (areaHeight * ratio);
        } else { // 矩形更宽,适配宽度
            areaWidth = w;
            areaHeight = (int) (areaWidth / ratio);
        }
    }

    /**
     * Even-odd ray test: each polygon edge crossed by a ray running right from target flips the
     * result. Horizontal edges are skipped, and the half-open y test stops a shared vertex from
     * counting twice. E.g. square (0,0),(10,0),(10,10),(0,10) with target (5,5): only edge x=10
     * crosses to the right, so the result is true.
     */
    private boolean isPointInPolygon(PointF target, PointF[] polygon) {
        boolean result = false;
        for (int i = 0; i < polygon.length; i++) {
            final PointF point1 = polygon[i];
            final PointF point2 = polygon[(i + 1) % polygon.length];
            if (point1.y != point2.y && !(target.y < Math.min(point1.y, point2.y)) && !(target.y >= Math.max(point1.y, point2.y))) {
                // Horizontal distance from point1 to where this edge meets the line y = target.y.
                double offsetX = (double) (target.y - point1.y) * (point2.x - point1.x) / (point2.y - point1.y);
                if (point1.x + offsetX > target.x) result = !result;
            }
        }
        return result;
    }

    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    /** 刷新裁切区域数据并记录为正式裁切框 */
    private void refreshArea() {
        fitArea(ratio);
        centerArea();
        // This snapshot becomes the baseline for hasAreaChanged; only setImageSize calls
        // refreshArea, so setRatio and drags leave the baseline as it was.
        lastAppliedRect.set(areaPosition.x, areaPosition.y, areaWidth, areaHeight);
    }

    /** 根据 View 的高宽居中裁切区域，摆放位置 */
    private void centerArea() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Integer halving puts an odd leftover pixel on the right or bottom; e.g. content 1001
        // wide, frame 800, left padding 10 gives x = 100 + 10 = 110, leaving 101 on the right.
        areaPosition.set((w - areaWidth) / 2 + getPaddingLeft(), (h - areaHeight) / 2 + getPaddingTop());
    }

    private void notifyAreaChanged() {
        // Refits the dragged aspect ratio to the largest size that fits, so after every release
        // the frame fills the content in one dimension. The third argument is fitted width over
        // dragged width; e.g. 1000x800 content with a 400x400 drag refits to 800x800, which gives
        // 2.0.
        int lastAreaWidth = areaWidth;
        fitArea(areaWidth * 1f / areaHeight);
        centerArea();
        if (null != areaChangeListener) {
            // areaPosition is passed as the field object itself, so a listener that keeps it sees
            // later moves.
            areaChangeListener.onAreaChanged(new Point(areaWidth, areaHeight), areaPosition, areaWidth * 1f / lastAreaWidth);
        }
        invalidate();
    }

    private boolean isAreaInsideImage() {
        // The frame counts as inside only when all four of its corners pass isPointInPolygon
        // against the image outline, whose points are compared directly with frame coordinates.
        PointF[] images = ClipRectImageView.getPicPoints();
        PointF[] area = new PointF[] {
                new PointF(areaPosition.x, areaPosition.y),
                new PointF(areaWidth + areaPosition.x, areaPosition.y),
                new PointF(areaWidth + areaPosition.x, areaHeight + areaPosition.y),
                new PointF(areaPosition.x, areaPosition.y + areaHeight)
        };
        for (int i = 0; i < area.length; i++) {
            if (!isPointInPolygon(area[i], images)) {
                return false;
            }
        }
        return true;
    }

    public void setImageSize(int imageWidth, int imageHeight) {
        // Resets to free mode at the image's own aspect ratio and records that fitted frame as the
        // new baseline; the result depends on the current view size, so it needs a laid-out view.
        // A zero height makes imageRatio infinite or NaN.
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageRatio = imageWidth * 1f / imageHeight;
        ratio = imageRatio;
        freeRatio = true;
        ratioAboveImage = ratio > imageRatio;
        refreshArea();
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    public boolean isFreeRatio() {
        return freeRatio;
    }

    public void saveState() {
        // restoreState puts these values back without refitting, notifying or touching
        // lastAppliedRect.
        savedRect.set(areaPosition.x, areaPosition.y, areaWidth, areaHeight);
        savedRatio = ratio;
        savedFreeRatio = freeRatio;
    }

    public void restoreState() {
        areaPosition.set(savedRect.left, savedRect.top);
        areaWidth = savedRect.right;
        areaHeight = savedRect.bottom;
        ratio = savedRatio;
        freeRatio = savedFreeRatio;
        invalidate();
    }

    public boolean hasAreaChanged() {
        // Any setRatio or committed drag that changes the size or position makes this true until
        // the next setImageSize.
        return lastAppliedRect.left != areaPosition.x
                || lastAppliedRect.top != areaPosition.y
                || lastAppliedRect.right != areaWidth || lastAppliedRect.bottom != areaHeight;
    }

    public Point getAreaPosition() {
        // Returns the live field, so callers see later moves, while getAreaSize builds a new Point
        // on each call.
        return areaPosition;
    }

    public Point getAreaSize() {
        return new Point(areaWidth, areaHeight);
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.ratio == 0) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        int l = areaPosition.x;
        int t = areaPosition.y;
        int r = l + areaWidth;
        int b = t + areaHeight;
        drawRect.set(l, t, r, b);
        paint.setColor(maskColor);
        // 绘制裁剪框外部的遮罩
        canvas.drawRect(0, 0, w, t, paint);
        canvas.drawRect(0, b, w, h, paint);
        canvas.drawRect(0, t, l, b, paint);
        canvas.drawRect(r, t, w, b, paint);

        // 绘制网格
        if (showGrid) {
            paint.setColor(gridColor);
            paint.setStrokeWidth(gridStrokeWidth);
            // Sixths in integer pixels, so the last cell takes the remainder; e.g. width 803 gives
            // csw 133, lines at 133 to 665, and a last cell 138 wide.
            int csw = areaWidth / 6;
            int csh = areaHeight / 6;
            for (int i = 1; i < 6; i++) {
                canvas.drawLine(i * csw + l, t, i * csw + l, b, paint);
                canvas.drawLine(l, t + i * csh, r, t + i * csh, paint);
            }
        }

        paint.setColor(frameColor);
        paint.setStrokeWidth(frameStrokeWidth);
        // 绘制框的边框
        canvas.drawLine(l, t, l, b, paint);
        canvas.drawLine(r, t, r, b, paint);
        canvas.drawLine(l, t, r, t, paint);
        canvas.drawLine(l, b, r, b, paint);
        // The paint keeps its default FILL style, so the handles are solid discs of cornerRadius,
        // the same radius the corner hit boxes use.
        canvas.drawCircle(l, t, cornerRadius, paint);
        canvas.drawCircle(r, t, cornerRadius, paint);
        canvas.drawCircle(l, b, cornerRadius, paint);
        canvas.drawCircle(r, b, cornerRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        int action = event.getAction();
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        int touchDistance = (int) Math.sqrt((touchX - getWidth() / 2) * (touchX - getWidth() / 2) + (touchY - getHeight() / 2) * (touchY - getHeight() / 2));
        // Distances are measured from the view centre because the frame is re-centred after each
        // move and grows on both sides; x2 and y2 are the full width and height a frame edge at
        // the touch would give, e.g. x=700 in a 1000-wide view gives x2=400.
        int x2 = Math.abs(getWidth() / 2 - touchX) * 2;
        int y2 = Math.abs(getHeight() / 2 - touchY) * 2;
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // 记录最近触摸点的坐标
            lastTouchDistance = touchDistance;
            lastTouchPoint.set(x2, y2);

            // Corners are tested first, then the top and bottom edges, then left and right, so a
            // corner wins where boxes overlap. Each corner box is a square of side
            // 2*(cornerRadius+touchSlop) centred on TL and then shifted by areaWidth and
            // areaHeight to reach TR, BR and BL.
            Rect r = new Rect();
            // 在四个角内
            r.set(drawRect.left - cornerRadius - touchSlop, drawRect.top - cornerRadius - touchSlop,
                    drawRect.left + cornerRadius + touchSlop, drawRect.top + cornerRadius + touchSlop);
            if (r.contains(touchX, touchY)) {
                touchRegion = TOUCH_REGION_TL;
                break;
            }
            r.set(r.left + areaWidth, r.top, r.right + areaWidth, r.bottom);
            if (r.contains(touchX, touchY)) {
                touchRegion = TOUCH_REGION_TR;
                break;
            }
            r.set(r.left, r.top + areaHeight, r.right, r.bottom + areaHeight);
            if (r.contains(touchX, touchY)) {
                touchRegion = TOUCH_REGION_BR;
                break;
            }
            r.set(r.left - areaWidth, r.top, r.right - areaWidth, r.bottom);
            if (r.contains(touchX, touchY)) {
                touchRegion = TOUCH_REGION_BL;
                break;
            }
            // Edge strips are 2*touchSlop thick and reach touchSlop past the frame ends; the
            // second strip of each pair is shifted by areaHeight or areaWidth.
            r.set(drawRect.left - touchSlop, drawRect.top - touchSlop,
                    drawRect.right + touchSlop, drawRect.top + touchSlop);
            if (r.contains(touchX, touchY)) {
                touchRegion = TOUCH_REGION_T;
                // If ACTION_DOWN returns false, Android sends no more of that gesture here, so
                // edge drags work only in free-ratio mode.
                handled = freeRatio;
                break;
            }
            r.set(r.left, r.top + areaHeight, r.right, r.bottom + areaHeight);
            if (r.contains(touchX, touchY)) {
                touchRegion = TOUCH_REGION_B;
                handled = freeRatio;
                break;
            }

            r.set(drawRect.left - touchSlop, drawRect.top - touchSlop,
                    drawRect.left + touchSlop, drawRect.bottom + touchSlop);
            if (r.contains(touchX, touchY)) {
                touchRegion = TOUCH_REGION_L;
                handled = freeRatio;
                break;
            }
            r.set(r.left + areaWidth, r.top, r.right + areaWidth, r.bottom);
            if (r.contains(touchX, touchY)) {
                touchRegion = TOUCH_REGION_R;
                handled = freeRatio;
                break;
            }

            // A touch away from every handle is declined, so this view gets none of that gesture.
            handled = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Kept so that a move which pushes a corner outside the image can be undone.
            int lastWidth = areaWidth;
            int lastHeight = areaHeight;
            switch (touchRegion) {
                case TOUCH_REGION_TL:
                case TOUCH_REGION_TR:
                case TOUCH_REGION_BL:
                case TOUCH_REGION_BR:
                    if (freeRatio) {
                        // Width and height follow the doubled-offset deltas on their own; e.g. x2
                        // going from 400 to 440 widens the frame by 40, which is 20 on each side
                        // after re-centring.
                        areaWidth += x2 - lastTouchPoint.x;
                        areaHeight += y2 - lastTouchPoint.y;
                    } else {
                        // Height follows twice the change in centre distance, and width is
                        // rebuilt from height and ratio. lastTouchDistance is only advanced in this
                        // branch.
                        areaHeight += (touchDistance - lastTouchDistance) * 2;
                        areaWidth = (int) (areaHeight * ratio);
                        lastTouchDistance = touchDistance;
                        // If the ratio is wider than the content, width is capped; otherwise
                        // height is. E.g. content 1000x800, ratio 2 and width 1100 become
                        // 1000x500. The minimum that follows is a fifth of the whole view, not of
                        // the content.
                        if (ratio > viewRatio && areaWidth > getWidth() - getPaddingLeft() - getPaddingRight()) {
                            areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                            areaHeight = (int) (areaWidth / ratio);
                        } else if (areaHeight > getHeight() - getPaddingTop() - getPaddingBottom()) {
                            areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                            areaWidth = (int) (areaHeight * ratio);
                        }
                        if (ratio < viewRatio && areaWidth < getWidth() / 5) {
                            areaWidth = getWidth() / 5;
                            areaHeight = (int) (areaWidth / ratio);
                        } else if (areaHeight < getHeight() / 5) {
                            areaHeight = getHeight() / 5;
                            areaWidth = (int) (areaHeight * ratio);
                        }
                        break;
                    }
                    break;
                case TOUCH_REGION_T:
                case TOUCH_REGION_B:
                    // Edge drags change one dimension only, and they get here only in free mode
                    // because down declines them otherwise.
                    areaHeight += y2 - lastTouchPoint.y;
                    break;
                case TOUCH_REGION_L:
                case TOUCH_REGION_R:
                    areaWidth += x2 - lastTouchPoint.x;
                    break;
            }
            // Updated on every move, so the next delta is measured from this point.
            lastTouchPoint.set(x2, y2);

            // Each dimension is clamped on its own between a fifth of the whole view and the
            // padded content size; e.g. a 1000-wide view with no padding allows widths 200 to
            // 1000.
            if (freeRatio) {
                if (areaWidth > getWidth() - getPaddingLeft() - getPaddingRight()) {
                    areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                } else if (areaWidth < getWidth() / 5) {
                    areaWidth = getWidth() / 5;
                }
                if (areaHeight > getHeight() - getPaddingTop() - getPaddingBottom()) {
                    areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                } else if (areaHeight < getHeight() / 5) {
                    areaHeight = (getHeight()) / 5;
                }
            }
            // A rejected move restores the size and skips the redraw, but lastTouchPoint (and, in
            // fixed mode, lastTouchDistance) has already moved on, so that delta is dropped, not
            // carried into the next move.
            if (!isAreaInsideImage()) {
                areaHeight = lastHeight;
                areaWidth = lastWidth;
                break;
            }
            // Re-centring after each resize keeps the frame growing about the content centre.
            centerArea();
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Both release and cancel commit, refitting and notifying even when the drag did not
            // change the size.
            notifyAreaChanged();
            break;
        default:
            // Other actions, such as events from a second finger, are returned as not handled.
            handled = false;
            break;
        }
        return handled;
    }

    public void setOnAreaChangeListener(AreaChangeListener areaChangeListener) {
        this.areaChangeListener = areaChangeListener;
    }

    public void setRatio(float ratio) {
        // Zero switches to free mode but keeps the previous ratio value, so the frame is refitted
        // to the last fixed ratio or to the image ratio. Neither the baseline nor the listener is
        // updated here.
        if (0 == ratio) {
            freeRatio = true;
        } else {
            this.ratio = ratio;
            freeRatio = false;
        }
        this.ratioAboveImage = this.ratio > imageRatio;
        fitArea(this.ratio);
        centerArea();
        invalidate();
    }
}
