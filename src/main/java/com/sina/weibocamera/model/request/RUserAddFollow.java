/*
 * Follow request: sends the target user to /friendships/create and keeps that user object so its
 * following flag can be set from the outcome.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.json.JsonUser;
import com.sina.weibocamera.model.response.DSimpleResponse;
import com.sina.weibocamera.utils.speeder.BRequest;

public class RUserAddFollow extends BRequest {

    private String ouid;
    /**
     * Marked transient, so Java serialization and Gson's default settings skip it; the user is
     * kept only so updateStatus can change it.
     */
    public transient JsonUser mUser;

    /**
     * The user must be non-null; its id becomes ouid, and that same object is kept for
     * updateStatus.
     */
    public static RUserAddFollow build(JsonUser user) {
        RUserAddFollow attention = new RUserAddFollow();
        attention.mUser = user;
        attention.ouid = user.getId();
        return attention;
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DSimpleResponse.class;
    }

    @Override
    public String getGetMethodPath() {
        return "/friendships/create";
    }

    /**
     * Appending ouid gives each target user a separate key.
     */
    @Override
    public String getKey() {
        return super.getKey() + "/" + ouid;
    }

    /**
     * Writes "1" to the kept user's following flag on success and "0" otherwise, changing the
     * caller's JsonUser in place.
     */
    public void updateStatus(boolean success) {
        if (success) {
            String sts = "1";
            mUser.setFollowing(sts);
        } else {
            String sts = "0";
            mUser.setFollowing(sts);
        }
    }
}
