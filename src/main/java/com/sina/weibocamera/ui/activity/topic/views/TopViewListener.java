package com.sina.weibocamera.ui.activity.topic.views;

import android.view.View;

/**
 * Told of a tap on TopView's back icon, title or either right-hand icon; the view tells which.
 */
public interface TopViewListener {

    void onClick(View v);
}
