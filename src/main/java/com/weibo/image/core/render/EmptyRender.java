package com.weibo.image.core.render;

/**
 * Passes the image through unchanged; stands for "no effect" in a filter slot.
 */
public class EmptyRender extends BasicRender {
}
