package com.sina.weibocamera.camerakit.manager.api;

import com.google.gson.annotations.SerializedName;
import com.sina.weibocamera.camerakit.manager.net.CameraApiManager;
import com.sina.weibocamera.camerakit.manager.net.CameraApiService;
import com.sina.weibocamera.camerakit.manager.publish.FileUploadResult;
import com.sina.weibocamera.camerakit.manager.publish.PublishResponse;
import com.sina.weibocamera.camerakit.manager.publish.UploadTokenResponse;
import com.sina.weibocamera.common.network.request.ApiHelper;
import com.sina.weibocamera.common.network.request.BaseResult;
import com.sina.weibocamera.common.network.request.DataResult;

import java.util.Map;

import io.reactivex.Flowable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * The camera backend: filters, effects, stickers, mirrors and music come from CameraApiService on
 * ApiHelper's host; publishing goes through PublishService on the same host and the chunked
 * uploads through UploadService on the upload host (ApiHelper.getMultimediaHost()).
 */
public class MusicApi {
    private static UploadService uploadService;
    private static PublishService publishService;

    static {
        createService();
    }

    /**
     * Rebuilds the upload and publish services from ApiHelper's current hosts.
     */
    public static void createService() {
        uploadService = ApiHelper.createRetrofitBuilder().baseUrl(ApiHelper.getMultimediaHost()).build()
                .create(UploadService.class);
        publishService = ApiHelper.createRetrofitBuilder().baseUrl(ApiHelper.getHostV2()).build()
                .create(PublishService.class);
    }

    public static CameraApiService getInstance() {
        return CameraApiManager.getService();
    }

    public static CameraApiService getService() {
        return CameraApiManager.getService();
    }

    public static UploadService getUploadService() {
        return uploadService;
    }

    public static PublishService getPublishService() {
        return publishService;
    }

    public interface UploadService {
        /**
         * Answers the file token and the chunk size in KB, with no wrapper.
         */
        @FormUrlEncoded
        @POST("multimedia/open_init.json")
        Flowable<UploadTokenResponse> initVideoUpload(@FieldMap Map<String, String> params);

        /**
         * One section of a published video; the last one answers the new post's mid and object id.
         */
        @POST("multimedia/open_upload.json")
        Flowable<SectionResult> uploadVideoSection(@QueryMap Map<String, String> params, @Body RequestBody section);

        /**
         * One chunk of a story file; the last one answers the file id.
         */
        @POST("multimedia/upload.json")
        Flowable<FileUploadResult> uploadChunk(@QueryMap Map<String, String> params, @Body RequestBody chunk);
    }

    public interface PublishService {
        @GET("story/file/init")
        Flowable<DataResult<UploadTokenResponse>> initUpload(@QueryMap Map<String, String> params);

        @GET("story/publish")
        Flowable<BaseResult> commitFile(@QueryMap Map<String, String> params);

        @GET("report/videoupload")
        Flowable<BaseResult> reportPublish(@QueryMap Map<String, String> params);
    }

    public static class SectionResult extends PublishResponse {
        @SerializedName("succ")
        public boolean success;
        @SerializedName("object_id")
        public String objectId;
        public String mid;
    }
}
