package com.sina.weibocamera.common.base.mvp;

import android.arch.lifecycle.e_2;

public interface LifecyclePresenter extends e_2 {}
