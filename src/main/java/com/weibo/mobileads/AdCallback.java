/*
 * Adds nothing to BaseAdCallback.
 */
package com.weibo.mobileads;

public interface AdCallback extends BaseAdCallback {
}
