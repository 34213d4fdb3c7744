package com.tencent.tauth;

/**
 * Part of the QQ connect SDK stand-in (see Tencent): the outcome of a share.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
