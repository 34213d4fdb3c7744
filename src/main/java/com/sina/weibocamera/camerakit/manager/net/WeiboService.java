/*
 * Declares the upload endpoints on ApiHelper's multimedia host, and its responses are parsed
 * straight into entity types without the HttpResult wrapper.
 */
package com.sina.weibocamera.camerakit.manager.net;

import okhttp3.RequestBody;

import com.sina.weibocamera.camerakit.manager.publish.UploadFileEntity;
import com.sina.weibocamera.camerakit.manager.publish.UploadInitEntity;

import io.reactivex.Flowable;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface WeiboService {

    /**
     * FormUrlEncoded sends the map as a form body, not in the URL.
     */
    @FormUrlEncoded
    @POST("multimedia/open_init.json")
    Flowable<UploadInitEntity> uploadInit(@FieldMap Map<String, String> params);

    /**
     * The file is the whole request body, so params travel in the query string.
     */
    @POST("multimedia/open_upload.json")
    Flowable<UploadFileEntity> upload(@QueryMap Map<String, String> params, @Body RequestBody file);

    @POST("multimedia/upload.json")
    Flowable<UploadFileEntity> uploadStory(@QueryMap Map<String, String> params, @Body RequestBody file);

}
