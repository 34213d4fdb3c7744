package com.sina.weibocamera.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens or closes, judged by how much of the root view
 * the window still shows.
 */
public class KeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardOpen(int keyboardHeight);

        void onKeyboardClose();
    }

    private final Activity mActivity;
    private final View mRootView;
    private KeyboardListener mListener;
    private boolean mOpen;

    public KeyboardObserver(Activity activity, View rootView) {
        mActivity = activity;
        mRootView = rootView;
    }

    public void register(KeyboardListener listener) {
        mListener = listener;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void unregister() {
        mListener = null;
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        int screenHeight = mRootView.getRootView().getHeight();
        int keyboardHeight = screenHeight - visible.bottom;
        // More than a quarter of the screen covered counts as an open keyboard.
        boolean open = keyboardHeight > screenHeight / 4;
        if (open != mOpen && mListener != null) {
            mOpen = open;
            if (open) {
                mListener.onKeyboardOpen(keyboardHeight);
            } else {
                mListener.onKeyboardClose();
            }
        }
    }
}
