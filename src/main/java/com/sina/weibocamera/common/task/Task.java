/*
 * Unit of work that the scheduler starts with run and checks with isFinished.
 */
package com.sina.weibocamera.common.task;

public interface Task {
    boolean isFinished();
    void run();
}
