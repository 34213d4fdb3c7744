/*
 * Callback that receives a changed model of its PresenterModel type.
 */
package com.sina.weibocamera.common.base.presenter;

public interface DataChangeListener<T extends PresenterModel> {
    void onDataChanged(T t);
}
