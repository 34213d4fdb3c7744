package com.sina.weibocamera.manager.push.model;

import com.sina.weibocamera.common.network.request.BaseResult;

/**
 * The push server's answer (PushUrls).
 */
public class PushResult extends BaseResult {
}
