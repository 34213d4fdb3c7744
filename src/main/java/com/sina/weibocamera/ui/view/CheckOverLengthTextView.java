/*
 * A TextView that reports whether its text is cut off with an ellipsis. It reads TextView's
 * private layout through reflection and checks the ellipsis count of the last line. The listener
 * is called after every global layout and after every draw, so it can receive the same value many
 * times. expandText lifts the line limit and removes the ellipsis, so later reports reflect the
 * full text.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * 检测TextView是否超出最大显示行数
 */
public class CheckOverLengthTextView extends TextView {

    public interface OnTextLengthChangeListener {
        void onLengthChanged(boolean hasEllipsis);
    }

    /**
     * Holds the last successfully computed result. hasEllipsis returns it when the reflective
     * lookup fails.
     */
    private boolean ellipsized;
    private OnTextLengthChangeListener listener;

    public CheckOverLengthTextView(Context context) {
        super(context);
        registerLayoutListener();
    }

    public CheckOverLengthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerLayoutListener();
    }

    public CheckOverLengthTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerLayoutListener();
    }

    private void registerLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (listener != null) {
                    listener.onLengthChanged(CheckOverLengthTextView.this.hasEllipsis());
                }
            }
        });
    }

    public void expandText() {
        setMaxLines(Integer.MAX_VALUE);
        setEllipsize(null);
    }

    /**
     * getSuperclass() is TextView only for a direct instance of this class. For a subclass the
     * lookup throws NoSuchFieldException, which is printed, and the previous result is returned. A
     * layout that is not built yet returns false without changing the stored value.
     */
    public boolean hasEllipsis() {
        int lineCount = getLineCount();
        try {
            Field layoutField = getClass().getSuperclass().getDeclaredField("mLayout");
            layoutField.setAccessible(true);
            Layout layout = (Layout) layoutField.get(this);
            if (layout == null) {
                return false;
            }
            ellipsized = layout.getEllipsisCount(lineCount - 1) > 0;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return ellipsized;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onLengthChanged(hasEllipsis());

        }
    }

    public void setOnTextLengthChangeListener(OnTextLengthChangeListener listener) {
        this.listener = listener;
    }
}
