/*
 * Enumerates the two supported request methods, each carrying its HTTP wire name.
 */
package com.sina.weibo.net.http;

public enum HttpMethod {
    GET("GET"), POST("POST");

    private String value;

    private HttpMethod(String v) {
        this.value = v;
    }

    public String getValue() {
        return value;
    }

}
