/*
 * Request for a user's profile, aimed at a user by id or by nickname. The build variants fill one
 * of the two, and buildMe takes the id of the user in the current session. The key gets a suffix
 * from whichever identifier is set.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.common.manager.UserSession;
import android.text.TextUtils;

import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.model.response.DProfile;
import com.sina.weibocamera.utils.speeder.BRequest;

/**
 * 描述：用户详情请求
 */
public class RProfile extends BRequest {

    private String ouid;

    private String nickname;

    public static RProfile build(String ouid, String nickname) {
        RProfile r = new RProfile();
        r.ouid = ouid;
        r.nickname = nickname;
        return r;
    }

    public static RProfile buildById(String uid) {
        return build(uid, null);
    }

    public static RProfile buildByName(String nickname) {
        return build(null, nickname);
    }

    public static RProfile buildMe() {
        return build(UserSession.getCurrentUserId(), null);
    }

    /**
     * The id takes precedence over the nickname: build("123", "bob") gives "/123" and build(null,
     * "bob") gives "/bob". When both are null or empty the tail is empty, so the key is the base
     * key alone.
     */
    private String createKeyTail() {
        if (!TextUtils.isEmpty(ouid)) {
            return "/" + ouid;
        }

        if (!TextUtils.isEmpty(nickname)) {
            return "/" + nickname;
        }

        return "";
    }

    @Override
    protected int getCachePolicy() {
        return 3;
    }

    @Override
    public String getGetMethodPath() {
        return "/user/show";
    }

    @Override
    public String getKey() {
        return super.getKey() + createKeyTail();
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return DProfile.class;
    }
}
