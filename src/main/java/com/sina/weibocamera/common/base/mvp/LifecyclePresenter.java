/*
 * Presenter that is itself a lifecycle owner and has to supply its own Lifecycle; it adds no
 * members.
 */
package com.sina.weibocamera.common.base.mvp;

import android.arch.lifecycle.LifecycleOwner;

public interface LifecyclePresenter extends LifecycleOwner {}
