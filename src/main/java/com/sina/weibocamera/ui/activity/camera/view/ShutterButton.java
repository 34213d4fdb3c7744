/*
 * Image button for a camera shutter that passes press and release, clicks and long presses to
 * optional listeners. Press changes are read from drawable state updates and reported only when
 * the pressed flag actually flips.
 */
package com.sina.weibocamera.ui.activity.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ShutterButton extends ImageView implements View.OnLongClickListener {
    /**
     * A callback to be invoked when a ShutterButton's pressed state changes.
     */
    public interface ShutterListener {
        /**
         * Called when the ShutterButton pressed state changes.
         *
         * @param pressed The new pressed state.
         */
        void onPressChanged(boolean pressed);

        void onShutterClick();
    }

    public interface LongPressListener {
        void onLongPress();
    }

    private boolean wasPressed;
    private ShutterListener shutterListener;
    private LongPressListener longPressListener;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(this);
    }

    private void notifyPress(boolean pressed) {
        if (shutterListener != null) {
            shutterListener.onPressChanged(pressed);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        // A press is reported at once; a release is posted to the view's message queue, so it
        // reaches the listener after the current state change finishes.
        if (pressed != wasPressed) {
            if (!pressed) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        notifyPress(pressed);
                    }
                });
            } else {
                notifyPress(pressed);
            }
            wasPressed = pressed;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longPressListener != null) {
            longPressListener.onLongPress();
        }
        // Returning false leaves the long press unconsumed, so lifting the finger can still lead
        // to performClick and onShutterClick.
        return false;
    }

    @Override
    public boolean performClick() {
        // The shutter callback runs after any normal click listener and does not change the
        // returned result.
        boolean ret = super.performClick();
        if (shutterListener != null) {
            shutterListener.onShutterClick();
        }
        return ret;
    }

    public void setOnShutterButtonListener(ShutterListener listener) {
        shutterListener = listener;
    }

    public void setOnShutterButtonLongPressListener(LongPressListener listener) {
        longPressListener = listener;
    }
}
