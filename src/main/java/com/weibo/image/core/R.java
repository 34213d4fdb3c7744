package com.weibo.image.core;

public final class R {
}
