/*
 * Stores a signed-in account: the server's user object, SDK login details and first-login flags,
 * persisted by ORMLite with id as the primary key. After JSON conversion, onConverted copies the
 * nested user's id into id, so the stored key follows the user.
 */
package com.sina.weibocamera.model.json;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.sina.weibocamera.utils.speeder.BRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DAccount extends BResponse {

    @DatabaseField(id = true)
    public String id;

    private String is_first_login;//"1" 表示首次登录

    private String is_old_camera_user;//是否是老照相机用户, "1"是老照相机用户，“0”不是老照相机用户

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    @SerializedName("user")
    public JsonUser mUser;

    /**
     * foreignAutoRefresh makes ORMLite load the referenced row whenever the account is queried.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public RLogin mSDKInfo;

    public DAccount() {}

    public JsonUser getUser() {
        return mUser;
    }

    /**
     * When mUser is null, this builds a JsonUser holding only id, so getUser returns that stub
     * afterwards instead of null.
     */
    public String getUserId() {
        if (mUser != null) {
            return mUser.getId();
        } else {
            mUser = new JsonUser();
            mUser.setId(id);
            return id;
        }
    }

    public boolean isFirstLogin() {
        return isTrue(is_first_login);
    }

    public boolean isOldCameraUser() {
        return isTrue(is_old_camera_user);
    }

    @Override
    public void onConverted(BRequest request, JSONObject jsonObject) {
        super.onConverted(request, jsonObject);

        if (mUser != null) {
            id = mUser.getId();
        }
    }

    @Override
    public JSONObject reconvertJSONObject() throws JSONException {
        return super.reconvertJSONObject();
    }

    @Override
    public String toString() {
        return "[id:" + id + ";mUser:" + mUser + ";mSDKInfo:" + mSDKInfo + "]";
    }
}
