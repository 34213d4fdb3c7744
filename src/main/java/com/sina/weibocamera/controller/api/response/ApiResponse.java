package com.sina.weibocamera.controller.api.response;

/**
 * An API answer: its code (0 is success), message, result text and the parsed data.
 */
public class ApiResponse<T> {

    public int code = -1;
    public String msg;
    public String result;
    public T data;

    public ApiResponse() {
    }

    public ApiResponse(int code, String msg, String result, T data) {
        this.code = code;
        this.msg = msg;
        this.result = result;
        this.data = data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
