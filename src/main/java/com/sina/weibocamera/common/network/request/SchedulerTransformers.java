package com.sina.weibocamera.common.network.request;

import io.a.h_2;

public class SchedulerTransformers {

    public static <T> h_2<T, T> ioToMain() {
        return upstream -> upstream
                .b(io.a.g.a_2.a())
                .a(io.a.a.b.a_2.a());
    }

    /**
     * Same as ioToMain, except that the first scheduler comes from io.a.g.a_2.b() instead of a().
     */
    public static <T> h_2<T, T> computationToMain() {
        return upstream -> upstream
                .b(io.a.g.a_2.b())
                .a(io.a.a.b.a_2.a());
    }
}
