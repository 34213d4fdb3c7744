package com.sina.weibocamera.common.network.async;

/**
 * Background work that NetworkStateManager starts, pauses and stops as the network comes and goes.
 */
public interface TaskController {
    void start();

    void pause();

    void stop();

    boolean isRunning();
}
