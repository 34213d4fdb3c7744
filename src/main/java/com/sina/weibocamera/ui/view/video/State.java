/*
 * Playback states, from IDLE through END or ERROR, that IController.update receives.
 */
package com.sina.weibocamera.ui.view.video;

public enum State {
    IDLE,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    COMPLETED,
    END,
    ERROR
}
