package com.sina.weibocamera.utils.task;

/**
 * Settings of a task given to TaskExecutor.
 */
public class TaskConfig {

    public enum Priority {
        LOW, NORMAL, HIGH, HIGH_IO
    }
}
