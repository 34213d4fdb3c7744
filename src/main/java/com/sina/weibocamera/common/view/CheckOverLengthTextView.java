/*
 * Text view that reports, through OverLengthListener, whether its text is cut off with an ellipsis
 * on its last shown line. The check runs after every draw and on every global layout pass, through
 * a layout listener added in init and registered again on attach. showAll and hide switch between
 * unlimited lines and a line limit with an end ellipsis, which changes what checkOverLength sees.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import java.lang.reflect.Field;

/**
 * 显示文字，同时提供是否超过限制行数的判断
 */
public class CheckOverLengthTextView extends AppCompatTextView {

    public CheckOverLengthTextView(Context context) {
        super(context);
        init();
    }

    public CheckOverLengthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckOverLengthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public interface OverLengthListener {
        void onOverLengthChanged(boolean isOverLength);
    }

    private OverLengthListener mListener;
    /**
     * Last result of checkOverLength; it stays unchanged when the reflection fails.
     */
    private boolean mIsOverLength;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    public void setOnTextLengthChangeListener(OverLengthListener listener) {
        mListener = listener;
    }

    public void removeOnTextLengthChangeListener() {
        mListener = null;
    }

    private void init() {
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mListener != null) {
                    mListener.onOverLengthChanged(checkOverLength());
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps the listener registered once, even though init already
        // added it.
        getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mListener != null) {
            mListener.onOverLengthChanged(checkOverLength());
        }
    }

    public void showAll() {
        // With Integer.MAX_VALUE lines and no ellipsize, every line shows and no ellipsis is
        // reported.
        setMaxLines(Integer.MAX_VALUE);
        setEllipsize(null);
    }

    public void hide(int maxLines) {
        setMaxLines(maxLines);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public boolean isOverLength() {
        return mIsOverLength;
    }

    /**
     * Reads TextView's private layout via reflection and checks whether its last line is ellipsized.
     */
    public boolean checkOverLength() {
        int lineCount = getLineCount();

        Layout layout = null;

        try {
            // Two steps up from getClass() reach TextView only when the runtime class is exactly
            // this one.
            Field field = getClass().getSuperclass().getSuperclass().getDeclaredField("mLayout");
            field.setAccessible(true);
            layout = (Layout) field.get(this);

            if (layout == null) {
                // With no layout yet the result is false, but mIsOverLength is not updated.
                return false;
            }

            // With maxLines 3 and an end ellipsis on text that needs five lines, getLineCount
            // gives 3 and index 2 reports ellipsized characters, so the result is true.
            int ellipsisCount = layout.getEllipsisCount(lineCount - 1); // 使用 -1 是从 0 开始计数...
            mIsOverLength = ellipsisCount > 0 ? true : false;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return mIsOverLength;
    }
}
