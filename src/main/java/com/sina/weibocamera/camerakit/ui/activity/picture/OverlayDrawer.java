package com.sina.weibocamera.camerakit.ui.activity.picture;

import android.graphics.Canvas;

import com.sina.weibocamera.camerakit.ui.view.frame.FrameView;

/**
 * What the picture export needs from the layer above the image: the stickers and the frame, drawn
 * onto the output canvas, and the sticker controller hidden while a tool popup is open.
 */
public interface OverlayDrawer {
    boolean hideLastStickerController();

    void showLastStickerController();

    boolean isFrameShown();

    boolean isFrameEditing();

    FrameView getFrameView();

    void drawFrameToCanvas(Canvas canvas, int targetWidth, int targetHeight);

    void drawStickersToCanvas(Canvas canvas, int targetWidth, int targetHeight);
}
