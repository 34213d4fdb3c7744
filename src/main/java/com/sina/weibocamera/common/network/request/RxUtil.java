/*
 * Transformers for Flowable.compose that subscribe the upstream on RxJava's io scheduler or on a
 * new thread, and deliver results on the Android main thread.
 */
package com.sina.weibocamera.common.network.request;

import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtil {
    public static <T> FlowableTransformer<T, T> io_main() {
        return

                upstream -> upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> FlowableTransformer<T,T> new_main() {
        return

                upstream -> upstream.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread());
    }
}
