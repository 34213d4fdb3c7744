/*
 * Control overlay contract: attached to a VideoPlayer, it shows state, progress, loading and a
 * cover image.
 */
package com.sina.weibocamera.ui.view.video;

import android.widget.ImageView;

public interface IController {
    void hideCover();
    void update(State state);
    void setPlayer(VideoPlayer player);
    void setProgress(int progress);

    void setLoading(boolean loading);
    ImageView getCoverView();
    void reset();
}
