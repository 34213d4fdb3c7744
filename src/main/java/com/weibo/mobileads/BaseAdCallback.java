package com.weibo.mobileads;

/**
 * Base of the SDK's callback types; it declares no members because no caller uses any.
 */
public interface BaseAdCallback {
}
