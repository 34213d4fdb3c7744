/*
 * Draws one horizontal row of scrolling text. While the state is REFILL, queued items enter at the
 * right edge and move left by speed pixels every frame. An item waits in waitingItems until the
 * last active item has left a 120 px gap, then joins activeItems, and it leaves once it has passed
 * the left edge. onDraw advances the animation and asks for the next frame itself, so the row
 * moves only while that loop runs. pause freezes the row, and when both lists are empty it turns
 * IDLE, which addTexts uses to restart it. While nothing is waiting, a DanmuRefillListener is told
 * on every frame so it can supply more text.
 */
package com.sina.weibocamera.ui.view.danmu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.sina.weibocamera.common.util.DensityUtil;

import java.util.ArrayList;

/**
 * Description: 弹幕显示控件
 */
public class DanmuTextView extends View {

    /**
     * Width from the last layout change. New items start at this x, and the gap check measures
     * from it.
     */
    private int viewWidth;
    /**
     * Starts at 0, which is none of the State values, so nothing is drawn until start() is called.
     */
    private int state;

    /**
     * Items built by addTexts that are not yet on screen, in arrival order.
     */
    private ArrayList<DanmuItem> waitingItems = new ArrayList<>();
    /**
     * Items on screen, oldest first: the front one leaves first and the last one decides the gap.
     */
    private ArrayList<DanmuItem> activeItems = new ArrayList<>();

    private TextPaint paint;
    /**
     * Delay in ms before the next frame; 0 asks for it right away.
     */
    private int interval = 0;
    /**
     * Pixels each active item moves left per drawn frame.
     */
    private int speed;
    private DanmuRefillListener stateListener;

    /**
     * x is the left edge in view coordinates. width is the full text width plus 100 dp and serves
     * as the layout width and in the gap and off-screen checks.
     */
    private class DanmuItem {
        int x, width;
        StaticLayout layout;
    }


    public DanmuTextView(Context context) {
        super(context);
        paint = new TextPaint();
        interval = 0;
        initPaint();
    }

    public DanmuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new TextPaint();
        interval = 0;
        initPaint();
    }

    public DanmuTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new TextPaint();
        interval = 0;
        initPaint();
    }

    /**
     * Width is the given size in any mode. Without an exact height, the row is one line of the
     * paint's font plus 10 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int measureHeight;
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        if (modeH == MeasureSpec.EXACTLY) {
            measureHeight = height;
        } else {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int contentHeight = (int) (fontMetrics.bottom - fontMetrics.top + 10);
            measureHeight = contentHeight;
        }
        setMeasuredDimension(width, measureHeight);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewWidth = right - left;
            int viewHeight = bottom - top;

        }
    }

    /**
     * In REFILL, each frame retires at most one item that has fully passed the left edge, takes at
     * most one waiting item if there is room, draws, then moves everything left. For example, with
     * viewWidth 1080 and a last item at x 600 and width 300, the gap is 180, so the next item
     * enters at x 1080.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (state) {
            case State.REFILL:
                DanmuItem newItem = null;
                if (activeItems.size() > 0) {
                    DanmuItem lastItem = activeItems.get(activeItems.size() - 1);
                    DanmuItem firstItem = activeItems.get(0);
                    if ((firstItem.x + firstItem.width) <= 0) {
                        activeItems.remove(0);
                    }
                    if (viewWidth - (lastItem.x + lastItem.width) >= 120) {
                        if (waitingItems.size() > 0) {
                            newItem = waitingItems.remove(0);
                        }
                    }

                } else {
                    if (waitingItems.size() > 0) {
                        newItem = waitingItems.remove(0);
                    }
                }
                if (newItem != null) {
                    newItem.x = viewWidth;
                    activeItems.add(newItem);
                }
                for (DanmuItem item : activeItems) {
                    canvas.save();
                    canvas.translate(item.x, 0);
                    item.layout.draw(canvas);
                    canvas.restore();
                }
                moveItems();
                // Fires on every frame while nothing is waiting, not just once.
                if (waitingItems.size() == 0 && stateListener != null) {
                    stateListener.onStateChanged(this);
                }
                // IDLE ends the frame loop: the invalidate below still runs once, but the next
                // onDraw matches no case.
                if (activeItems.size() == 0 && waitingItems.size() == 0) {
                    state = State.IDLE;
                }
                this.postInvalidateDelayed(interval);
                break;
            // Redraws items where they are, without moving them or asking for another frame, so
            // the row stays frozen.
            case State.STOP:
                for (DanmuItem item : activeItems) {
                    canvas.save();
                    canvas.translate(item.x, 0);
                    item.layout.draw(canvas);
                    canvas.restore();
                }
                break;
        }
    }

    /**
     * White 14 sp text with a faint shadow; speed defaults to 5 px per frame.
     */
    private void initPaint() {
        paint.setTextSize(DensityUtil.spToPx(14));
        paint.setColor(0xffffffff);
        paint.setDither(true);
        paint.setShadowLayer(1f, 1f, 1f, 0x26000000);
        paint.setAntiAlias(true);
        speed = 5;
    }

    private void moveItems() {
        for (DanmuItem item : activeItems) {
            item.x -= speed;
        }
    }

    public void setSpeed(int speed) {
        // Converts pixels per second into pixels per frame: with interval 0 a frame is drawn on
        // every display refresh, so the divisor is the refresh rate; at 60 Hz setSpeed(300) gives 5
        // and anything under 60 gives 0.
        this.speed = (int) (speed / (interval == 0 ? ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRefreshRate() : 1000 / (float) interval));
    }

    public int getState() {
        return state;
    }

    /**
     * 暂停后继续 或者重新开始
     */
    public void start() {
        // Switching to REFILL and invalidating restarts the frame loop in onDraw. Calling this
        // while already running does nothing.
        if (state != State.REFILL) {
            state = State.REFILL;
            invalidate();
        }
    }

    /**
     * 暂停滚动
     */
    public void pause() {
        // The STOP branch of onDraw posts no further frame, so this ends the loop.
        if (state != State.STOP) {
            state = State.STOP;
            invalidate();
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Drops all items and sets WAIT, which onDraw does not draw, so the row goes blank. It
        // also undoes setSpeed. addTexts does not restart a WAIT row, so start() must follow.
        waitingItems.clear();
        activeItems.clear();
        state = State.WAIT;
        speed = 5;
        invalidate();
    }

    public int getRestDataSize() {
        return waitingItems.size();
    }

    public void setStateListener(DanmuRefillListener listener) {
        stateListener = listener;
    }

    /**
     * Text is cut with an ellipsis to 20 times the text size, but the item width is measured on
     * the uncut text plus 100 dp. Null or empty lists are ignored.
     */
    public void addTexts(ArrayList<CharSequence> texts) {
        if (texts != null && texts.size() > 0) {
            for (CharSequence text : texts) {
                DanmuItem item = new DanmuItem();
                CharSequence newText = TextUtils.ellipsize(text, paint, paint.getTextSize() * 20, TextUtils.TruncateAt.END);
                item.width = (int) paint.measureText(text, 0, text.length()) + DensityUtil.dpToPx(100);
                item.layout = new StaticLayout(newText, paint, item.width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                waitingItems.add(item);
            }
            // Only an IDLE row restarts itself; a paused, reset or never-started row waits for
            // start().
            if (state == State.IDLE) {
                start();
            }
        }
    }

    /**
     * Values held in state. onDraw acts only on REFILL and STOP, so WAIT and IDLE draw nothing.
     */
    public class State {
        /**
         * Set by reset.
         */
        public static final int WAIT = 3;
        public static final int REFILL = 1;
        public static final int STOP = 2;
        // All items have scrolled out and no more are waiting
        public static final int IDLE = 4;
    }

    /**
     * Called from onDraw on each frame while the row has nothing waiting.
     */
    public interface DanmuRefillListener {
        void onStateChanged(DanmuTextView textView);
    }
}
