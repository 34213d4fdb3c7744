package com.weibo.image.core.view;

/**
 * The layout around a render view; it sizes itself to the image's aspect ratio.
 */
public interface IContainerView {
    /**
     * @param aspectRatio width / height of the image
     * @param width       the widest the container may get
     * @param height      the tallest the container may get
     * @return true if the size changes
     */
    boolean setAspectRatio(float aspectRatio, int width, int height);

    /**
     * @return true if the rotation changes
     */
    boolean setRotate90Degrees(int rotation90Degrees);

    int getPreviewWidth();

    int getPreviewHeight();
}
