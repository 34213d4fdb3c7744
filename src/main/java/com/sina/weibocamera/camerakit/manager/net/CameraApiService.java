/*
 * Declares the Retrofit endpoints of the camera backend, which CameraApiManager resolves against
 * ApiHelper.getHostV2(). Each call returns a Flowable, and with Retrofit's RxJava adapter the
 * request is sent only when it is subscribed. Most responses arrive wrapped in HttpResult with a
 * typed payload, while the publish and report calls return a bare Result. Lookups pass single
 * values through @Query, and the publish, report and init calls take maps built by the caller
 * whose entries become query parameters.
 */
package com.sina.weibocamera.camerakit.manager.net;

import okhttp3.MultipartBody;

import com.sina.weibocamera.camerakit.manager.publish.UploadInitEntity;
import com.sina.weibocamera.camerakit.model.entity.MusicStream;
import com.sina.weibocamera.camerakit.model.json.effect.JsonDynamicStickerList;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffectModel;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilter;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilterList;
import com.sina.weibocamera.camerakit.model.json.filter.JsonIntelligenceFilter;
import com.sina.weibocamera.camerakit.model.json.magic.JsonMirrorDetail;
import com.sina.weibocamera.camerakit.model.json.magic.JsonTemplateList;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicList;
import com.sina.weibocamera.camerakit.model.json.music.JsonMusicTagList;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonStickerPackageList;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerLibraryCardTypeList;
import com.sina.weibocamera.camerakit.model.json.sticker.StickerPackageStyleList;
import com.sina.weibocamera.camerakit.model.response.SPMixedListObject;
import com.sina.weibocamera.camerakit.model.response.StickerListObject;
import com.sina.weibocamera.common.network.request.HttpResult;
import com.sina.weibocamera.common.network.request.Result;

import io.reactivex.Flowable;

import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.Map;

/**
 * 接口访问封装类，
 */
public interface CameraApiService {

    /**
     * 智能滤镜，以 multipart 方式上传图片
     */
    @Multipart
    @POST("filter/intelligent")
    Flowable<HttpResult<JsonIntelligenceFilter>> intelligenceFilter(@QueryMap Map<String, String> params, @Part MultipartBody.Part file);

    /**
     * 拉取滤镜列表
     */
    @GET("filter/list")
    Flowable<HttpResult<JsonFilterList>> getFilters();

    /**
     * 拉取滤镜详情
     */
    @GET("filter/get")
    Flowable<HttpResult<JsonFilter>> getFilter(@Query("id") int id);

    /**
     * Returns StickerLibraryCardTypeList rather than the JsonStickerPackageList of the sid lookup
     * below, so callers of the two parse different shapes.
     */
    @GET("stickers/packagesbycid")
    Flowable<HttpResult<StickerLibraryCardTypeList>> getStickerPackages(@Query("cid") String cid);

    @GET("stickers/getpackagelistbysid")
    Flowable<HttpResult<JsonStickerPackageList>> getStickerPackagesBySid(@Query("sid") String sid);

    @GET("stickers/listbypkgid")
    Flowable<HttpResult<StickerListObject>> getStickers(@Query("pkgid") String pkgId);

    /**
     * The sids string goes out verbatim as a single query value; this interface does nothing to
     * split or join it.
     */
    @GET("stickers/listbysids")
    Flowable<HttpResult<StickerListObject>> getStickersBySid(@Query("sids") String sids);

    /**
     * Unlike the package and sticker lookups above, bid is an int, and the payload is
     * SPMixedListObject instead of StickerListObject.
     */
    @GET("stickers/listbybid")
    Flowable<HttpResult<SPMixedListObject>> getStickersByBid(@Query("bid") int bid);

    @GET("stickers/categoriesbybid")
    Flowable<HttpResult<StickerPackageStyleList>> getStickerPackageStyle(@Query("bid") int bid);

    /**
     * pic_data is placed in the URL query of a GET, so Retrofit percent-encodes it into the
     * request line.
     */
    @GET("stickers/getintelligentsticker")
    Flowable<HttpResult<JsonSticker>> getIntelligentSticker(@Query("pic_data") String picData);

    /**
     * 获取动态贴纸列表
     */
    @GET("dynamicsticker/list")
    Flowable<HttpResult<JsonDynamicStickerList>> getDynamicStickers();

    /**
     * 获取动态贴纸配置详情
     */
    @GET("dynamicsticker/get")
    Flowable<HttpResult<JsonEffectModel>> getDynamicSticker(@Query("id") long id);

    @GET("music/taglist")
    Flowable<HttpResult<JsonMusicTagList>> getMusicTags(@Query("count") int count);

    /**
     * Takes a cursor and count, as searchMusic does. Both return JsonMusicList.
     */
    @GET("music/listbytagid")
    Flowable<HttpResult<JsonMusicList>> getMusicsByTag(@Query("tagid") String tagId, @Query("cursor") String cursor, @Query("count") int count);

    @GET("music/search")
    Flowable<HttpResult<JsonMusicList>> searchMusic(@Query("word") String word, @Query("cursor") String cursor, @Query("count") int count);

    @GET("music/get")
    Flowable<HttpResult<MusicStream>> getMusic(@Query("id") String id);

    /**
     * 获取变脸列表
     */
    @GET("mirror/list")
    Flowable<HttpResult<JsonTemplateList>> getMirrors();

    /**
     * 获取变脸详情
     */
    @GET("mirror/get")
    Flowable<HttpResult<JsonMirrorDetail>> getMirror(@Query("mid") int mid);


    /**
     * Every map entry becomes a URL parameter of the GET, and Retrofit rejects a null key or
     * value, so the Flowable fails instead of sending.
     */
    @GET("story/publish")
    Flowable<Result> publishStory(@QueryMap Map<String, String> params);

    /**
     * Only the Result status comes back, and no payload type is declared.
     */
    @GET("report/videoupload")
    Flowable<Result> reportPublish(@QueryMap Map<String, String> params);

    @GET("report/share")
    Flowable<Result> reportShare(@QueryMap Map<String, String> params);

    /**
     * Yields the same UploadInitEntity type as WeiboService.uploadInit, but wrapped in HttpResult
     * and fetched from the camera host instead of the multimedia host.
     */
    @GET("story/file/init")
    Flowable<HttpResult<UploadInitEntity>> initStory(@QueryMap Map<String, String> params);
}
