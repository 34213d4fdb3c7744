package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * STAND-IN for the Xiaomi push SDK's command result (the SDK is not served), e.g. the result of
 * "register" with the reg id as its first argument; result code 0 is success.
 */
public class MiPushCommandMessage implements Serializable {
    private String command;
    private List<String> commandArguments;
    private long resultCode;
    private String reason;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode, String reason) {
        this.command = command;
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
        this.reason = reason;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }
}
