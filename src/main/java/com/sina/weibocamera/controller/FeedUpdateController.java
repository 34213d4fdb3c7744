package com.sina.weibocamera.controller;

import android.util.SparseArray;

/**
 * The screens that refresh their feeds when asked, each under its own key.
 */
public class FeedUpdateController {

    public interface FeedUpdateListener {
        void onClickUpdate();
    }

    private static FeedUpdateController sInstance;

    private final SparseArray<FeedUpdateListener> mListeners = new SparseArray<>();

    public static synchronized FeedUpdateController getInstance() {
        if (sInstance == null) {
            sInstance = new FeedUpdateController();
        }
        return sInstance;
    }

    public void register(int key, FeedUpdateListener listener) {
        mListeners.put(key, listener);
    }

    public void unregister(int key) {
        mListeners.remove(key);
    }
}
