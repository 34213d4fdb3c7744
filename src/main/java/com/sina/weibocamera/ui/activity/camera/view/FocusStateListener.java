package com.sina.weibocamera.ui.activity.camera.view;

/**
 * Shows the state of the camera's focus: focusing, focused, failed, or nothing.
 */
public interface FocusStateListener {
    void showFocusing();

    void showFocused();

    void showFailed();

    void clearIndicator();
}
