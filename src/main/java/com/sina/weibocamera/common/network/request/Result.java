package com.sina.weibocamera.common.network.request;

/**
 * A result with no data: the code and msg of BaseResult, under the name the camera API uses.
 */
public class Result extends BaseResult {
}
