/*
 * Stand-in for the Tencent MTA analytics SDK's start error (not served).
 */
package com.tencent.stat;

public class MtaSDkException extends Exception {

    public MtaSDkException(String message) {
        super(message);
    }
}
