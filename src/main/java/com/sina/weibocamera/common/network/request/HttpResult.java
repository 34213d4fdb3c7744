/*
 * Generic result type that adds nothing to DataResult<T> beyond its name.
 */
package com.sina.weibocamera.common.network.request;

public class HttpResult<T> extends DataResult<T> {

}
