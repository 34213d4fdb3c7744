package com.sina.weibocamera.common.network.request;

import io.reactivex.android.b.a_2;
import io.reactivex.h;

public class RxUtil {
    public static <T> h<T, T> io_main() {
        return

                upstream -> upstream.b(io.reactivex.f.a_2.a())
                        .a(a_2.a());
    }

    public static <T> h<T,T> new_main() {
        return

                upstream -> upstream.b(io.reactivex.f.a_2.b())
                        .a(a_2.a());
    }
}
