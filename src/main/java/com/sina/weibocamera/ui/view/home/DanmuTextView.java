/*
 * Draws one horizontal lane of text blocks that enter at the right edge and move left a fixed
 * number of pixels per frame. addData turns text into StaticLayout blocks queued in mData. While
 * the lane runs, onDraw moves blocks from the queue into mShowingText when there is room, draws
 * them, shifts them left and schedules the next frame. start begins the frame loop, pause freezes
 * the current frame, and clear empties both lists and stops drawing. The lane marks itself
 * finished once both lists are empty. The listener is called on each running frame in which the
 * queue is empty, so a feeder can refill it.
 */
package com.sina.weibocamera.ui.view.home;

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

import com.sina.weibocamera.common.utils.PixelUtil;

import java.util.ArrayList;

public class DanmuTextView extends View{

    public static final int STATE_INIT = 0x00;
    public static final int STATE_RUNNING = 0x01;
    public static final int STATE_PAUSE = 0x02;
    public static final int STATE_STOP = 0x03;
    public static final int STATE_FINISH = 0x04;

    /**
     * Delay passed to postInvalidateDelayed after each running frame; setSpeed also reads it.
     */
    private int postTime = 0;

    private int mState;
    private int mWidth;
    /**
     * Pixels every visible block moves left per running frame: 5 by default, reset to 5 by clear,
     * and derived from a per-second speed by setSpeed.
     */
    private int mStepOffset;

    private TextPaint mTextPaint;

    /**
     * mData holds blocks waiting to enter; mShowingText holds the blocks on screen, oldest
     * (leftmost) first.
     */
    private ArrayList<TextBlockMessage> mData = new ArrayList<>();
    private ArrayList<TextBlockMessage> mShowingText = new ArrayList<>();

    private class TextBlockMessage{
        /**
         * mLength is the text width plus a 100dp trailing gap; mStartOffset is the x of the
         * block's left edge, which starts at the lane width.
         */
        StaticLayout mTextView;
        int mLength;
        int mStartOffset;
    }

    public interface DanmuStateListener{
        /**
         * Called on every running frame whose queue is empty, not just once; the lane passes
         * itself so that one listener can serve several lanes.
         */
        void onDataOver(DanmuTextView linearTextView);
    }

    private DanmuStateListener mStateListener;

    public void setStateListener(DanmuStateListener l) {
        this.mStateListener = l;
    }

    private void initView(){
        mTextPaint = new TextPaint();
        mTextPaint.setTextSize(PixelUtil.sp2px(14));
        mTextPaint.setColor(0xffffffff);
        mTextPaint.setDither(true);
        mTextPaint.setShadowLayer(1, 1, 1, 0x26000000);
        mTextPaint.setAntiAlias(true);
        mStepOffset = 5;
    }

    public DanmuTextView(Context context) {
        super(context);
        initView();
    }

    public DanmuTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DanmuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void translateX(){
        for(TextBlockMessage message : mShowingText){
            message.mStartOffset -= mStepOffset;
        }
    }

    public void addData(ArrayList<CharSequence> data){
        if(data != null && data.size() > 0){
            for(CharSequence text : data) {
                TextBlockMessage message = new TextBlockMessage();
                // Text wider than 20 times the text size in pixels is cut with an ellipsis at the
                // end. The added 100dp leaves a gap behind each block; for example, 300 px of text
                // at density 3 gives mLength 600.
                CharSequence ellipsized = TextUtils.ellipsize(text, mTextPaint, 20 * mTextPaint.getTextSize(), TextUtils.TruncateAt.END);
                // width is measured on the ellipsized text, the same text that is drawn
                message.mLength = (int)mTextPaint.measureText(ellipsized, 0, ellipsized.length()) + PixelUtil.dp2px(100);
                message.mTextView = new StaticLayout(ellipsized, mTextPaint, message.mLength, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                mData.add(message);
            }
            // A finished lane restarts when new data arrives. A lane that is stopped, paused or
            // not yet started only queues it.
            if(mState == STATE_FINISH){
                start();
            }
        }
    }

    public void clear(){
        mData.clear();
        mShowingText.clear();
        // onDraw draws nothing in STOP and only reschedules frames while running, so this ends the
        // frame loop.
        mState = STATE_STOP;
        mStepOffset = 5;
        invalidate();
    }

    public int getRestDataSize(){
        return mData.size();
    }

    public int getState(){
        return mState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch(mState){
            case STATE_RUNNING:{
                int middleOffset = 120;
                TextBlockMessage message = null;
                if(mShowingText.size() > 0){
                    TextBlockMessage bottom = mShowingText.get(mShowingText.size() - 1);
                    TextBlockMessage up = mShowingText.get(0);
                    // Only the leftmost block can leave. It is dropped once its right end, gap
                    // included, passes x = 0, and at most one block is dropped per frame.
                    if(up.mStartOffset + up.mLength <= 0){
                        mShowingText.remove(0);
                    }
                    // A new block enters only when the newest block's right end, gap included, is
                    // at least 120 px inside the right edge. For example, with width 1080 and the
                    // newest block ending at 950 the space is 130, so the next block enters at x =
                    // 1080.
                    if(mWidth - (bottom.mStartOffset + bottom.mLength) >= middleOffset){
                        if(mData.size() > 0){
                            message = mData.remove(0);
                        }
                    }
                }else{
                    if(mData.size() > 0){
                        message = mData.remove(0);
                    }
                }
                if(message != null){
                    message.mStartOffset = mWidth;
                    mShowingText.add(message);
                }
                for(TextBlockMessage textView : mShowingText){
                    canvas.save();
                    canvas.translate(textView.mStartOffset, 0);
                    textView.mTextView.draw(canvas);
                    canvas.restore();
                }
                // Blocks shift after drawing, so a new block is first drawn at mWidth, just past
                // the right edge.
                translateX();
                if(mData.size() == 0 && mStateListener != null){
                    mStateListener.onDataOver(this);
                }
                // The listener runs before this check, so data added in onDataOver keeps the lane
                // running instead of letting it finish.
                if(mShowingText.size() == 0 && mData.size() == 0){
                    mState = STATE_FINISH;
                }
                // The next frame is scheduled even on the frame that sets FINISH; that frame falls
                // to default and draws nothing, which ends the loop.
                this.postInvalidateDelayed(postTime);
            }break;
            case STATE_PAUSE:{
                // A paused lane redraws its blocks where they stopped and schedules no further
                // frame.
                for(TextBlockMessage textView : mShowingText){
                    canvas.save();
                    canvas.translate(textView.mStartOffset, 0);
                    textView.mTextView.draw(canvas);
                    canvas.restore();
                }
            }break;
            default:break;

        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                               int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed){
            // New blocks enter at this width, and it stays 0 until the first layout.
            mWidth = right - left;
            int height = bottom - top;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // An exact height is kept. Any other mode gets one text line (font bottom minus top) plus
        // 10 px, whatever the parent's limit. Width always comes from the spec.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, height);
        }
        else {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            height = (int) (fm.bottom - fm.top + 10);
            setMeasuredDimension(width, height);
        }
    }

    public void pause(){
        // A change of state is required before redrawing, so repeated calls do nothing.
        if(mState != STATE_PAUSE){
            mState = STATE_PAUSE;
            invalidate();
        }
    }

    public void setSpeed(int px){
        // With postTime 0 a frame is drawn on every display refresh, so frequency is the refresh
        // rate. For example, px = 300 at 60 Hz gives a step of 5 px per frame, and any px under 60
        // truncates to 0.
        float frequency = postTime == 0 ? ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRefreshRate() : 1000.0f / postTime;
        mStepOffset = (int)(px/frequency);
    }

    public void start(){
        // Calling start on a running lane does nothing, so a second frame loop is never begun.
        if(mState != STATE_RUNNING){
            mState = STATE_RUNNING;
            invalidate();
        }
    }
}
