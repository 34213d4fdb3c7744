/*
 * Serializable settings reply; dns_enable starts empty, can_share starts null.
 */
package com.sina.weibocamera.model.response;

import java.io.Serializable;

public class UserDnsResponse implements Serializable {
    //是否使用DNS解析
    public String dns_enable = "";
    public String can_share;

    public UserDnsResponse() {
    }
}
