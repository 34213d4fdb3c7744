package com.sina.weibocamera.model.json;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sina.weibocamera.utils.speeder.BRequest;

/**
 * The sign-in request: the partner SDK's uid and token, kept with the account so that a later
 * start can sign in again without asking.
 */
@DatabaseTable(tableName = "r_login")
public class RLogin extends BRequest {

    @DatabaseField(id = true)
    public String uid;
    @DatabaseField
    public String access_token;
    @DatabaseField
    public String expires_in;

    public static RLogin build(String uid, String accessToken, String expiresIn) {
        RLogin r = new RLogin();
        r.uid = uid;
        r.access_token = accessToken;
        r.expires_in = expiresIn;
        return r;
    }

    @Override
    public String getGetMethodPath() {
        return "/user/login";
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DAccount.class;
    }

    @Override
    public String toString() {
        return "[uid:" + uid + "]";
    }
}
