package com.sina.weibocamera.camerakit.manager.net;

import b.ab;

import com.sina.weibocamera.camerakit.manager.publish.UploadFileEntity;
import com.sina.weibocamera.camerakit.manager.publish.UploadInitEntity;

import d.c.a_2;
import d.c.e;
import d.c.o;
import d.c.u;

import io.reactivex.d_2;

import java.util.Map;

public interface WeiboService {

    /**
     * Returns the entity directly, with no HttpResult wrapper.
     */
    @e
    @o(a = "multimedia/open_init.json")
    d_2<UploadInitEntity> uploadInit(@d.c.d_2 Map<String, String> params);

    /**
     * Same parameters as uploadStory. Only the path differs, so the endpoint decides which upload
     * runs.
     */
    @o(a = "multimedia/open_upload.json")
    d_2<UploadFileEntity> upload(@u Map<String, String> params, @a_2 ab file);

    @o(a = "multimedia/upload.json")
    d_2<UploadFileEntity> uploadStory(@u Map<String, String> params, @a_2 ab file);

}
