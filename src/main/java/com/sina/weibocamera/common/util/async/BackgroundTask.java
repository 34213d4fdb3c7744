package com.sina.weibocamera.common.util.async;

/**
 * The same background task under the package some callers import.
 */
public abstract class BackgroundTask extends com.sina.weibocamera.common.util.task.BackgroundTask {
}
