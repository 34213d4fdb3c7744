package com.sina.weibocamera.manager.push.model;

/**
 * A push message as the push channels deliver it, in JSON:
 * {"title":"..","content":"..","extra":{"scheme":"weibocamera://.."}}.
 */
public class PushMessage {
    public String title;
    public String content;
    public Extra extra;

    public static class Extra {
        public String scheme;
    }
}
