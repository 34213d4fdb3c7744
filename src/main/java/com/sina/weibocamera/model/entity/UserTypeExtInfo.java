/*
 * Serializable user entry attached to a post, with a uid, names and a scheme.
 */
package com.sina.weibocamera.model.entity;

import java.io.Serializable;

public class UserTypeExtInfo implements Serializable {
    private static final long serialVersionUID = 0L;
    public String uid;
    public String name;
    public String display_name;
    public String scheme;
}
