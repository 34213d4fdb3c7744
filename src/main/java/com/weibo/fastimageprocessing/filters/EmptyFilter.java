package com.weibo.fastimageprocessing.filters;

/**
 * Passes the image through unchanged.
 */
public class EmptyFilter extends BasicFilter {
}
