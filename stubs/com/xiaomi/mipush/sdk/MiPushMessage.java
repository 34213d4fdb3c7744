package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * STAND-IN for the Xiaomi push SDK's message (the SDK is not served): a message as the stand-in
 * PushMessageReceiver hands it to the app.
 */
public class MiPushMessage implements Serializable {
    private String messageId;
    private String title;
    private String description;
    private String content;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
