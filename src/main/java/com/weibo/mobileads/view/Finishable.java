/*
 * Single-method contract for a task that can be told to finish.
 */
package com.weibo.mobileads.view;

/**
 * 可关闭任务
 */
public interface Finishable {
	void finish();
}
