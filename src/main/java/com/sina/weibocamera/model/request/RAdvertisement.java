/*
 * Request for the opening advertisement that carries the screen width and content height as
 * strings. Both are read once in the constructor, which build simply calls, so an instance keeps
 * the size from the moment it was created.
 */
package com.sina.weibocamera.model.request;

import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.model.json.BResponse;
import com.sina.weibocamera.utils.speeder.BRequest;
import com.sina.weibocamera.common.util.ScreenUtil;

public class RAdvertisement extends BRequest {

    private String width;
    private String height;

    public RAdvertisement() {
        this.width = String.valueOf(ScreenUtil.getScreenWidth());
        this.height = String.valueOf(ScreenUtil.getContentHeight(BaseApplication.instance));
    }

    public static RAdvertisement build() {
        return new RAdvertisement();
    }

    @Override
    public String getGetMethodPath() {
        return "/setting/openadv";
    }

    @Override
    protected Class<? extends BResponse> getResponseClassType() {
        return null;
    }
}
