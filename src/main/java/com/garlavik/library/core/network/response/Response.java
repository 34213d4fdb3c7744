package com.garlavik.library.core.network.response;

/**
 * The parsed outcome of a request: a result, or the error that stopped it.
 */
public class Response<T> {

    public final T result;
    public final ResponseError error;

    private Response(T result, ResponseError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(ResponseError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
