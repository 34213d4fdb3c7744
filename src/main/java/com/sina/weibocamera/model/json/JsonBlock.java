/*
 * A response for one block record; isBlocked is true until parsing sets it.
 */
package com.sina.weibocamera.model.json;

public class JsonBlock extends BResponse {

    public boolean isBlocked = true;

    public String created_at;

    public JsonUser user;
}
