/*
 * Receiver that ResultHandler hands each converted ApiException to; the three subscribers
 * implement it.
 */
package com.sina.weibocamera.common.network.request;

public interface ErrorCallback {

    void onError(ApiException e);
}
