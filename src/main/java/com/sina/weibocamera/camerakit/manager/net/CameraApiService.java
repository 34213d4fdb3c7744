package com.sina.weibocamera.camerakit.manager.net;

import b.w;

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

import d.c.f;
import d.c.l;
import d.c.o;
import d.c.q_2;
import d.c.t;
import d.c.u;

import io.reactivex.d_2;

import java.util.Map;

/**
 * 接口访问封装类，
 */
public interface CameraApiService {

    /**
     * 智能滤镜，以 multipart 方式上传图片
     */
    @l
    @o(a = "filter/intelligent")
    d_2<HttpResult<JsonIntelligenceFilter>> intelligenceFilter(@u Map<String, String> params, @q_2 w.b_2 file);

    /**
     * 拉取滤镜列表
     */
    @f(a = "filter/list")
    d_2<HttpResult<JsonFilterList>> getFilters();

    /**
     * 拉取滤镜详情
     */
    @f(a = "filter/get")
    d_2<HttpResult<JsonFilter>> getFilter(@t(a = "id") int id);

    @f(a = "stickers/packagesbycid")
    d_2<HttpResult<StickerLibraryCardTypeList>> getStickerPackages(@t(a = "cid") String cid);

    @f(a = "stickers/getpackagelistbysid")
    d_2<HttpResult<JsonStickerPackageList>> getStickerPackagesBySid(@t(a = "sid") String sid);

    @f(a = "stickers/listbypkgid")
    d_2<HttpResult<StickerListObject>> getStickers(@t(a = "pkgid") String pkgId);

    /**
     * sids is one String, so several sticker ids must be joined into that single value by the
     * caller. getStickers, by contrast, takes one package id.
     */
    @f(a = "stickers/listbysids")
    d_2<HttpResult<StickerListObject>> getStickersBySid(@t(a = "sids") String sids);

    /**
     * bid is an int here and in getStickerPackageStyle, while the other sticker lookups take
     * String ids.
     */
    @f(a = "stickers/listbybid")
    d_2<HttpResult<SPMixedListObject>> getStickersByBid(@t(a = "bid") int bid);

    @f(a = "stickers/categoriesbybid")
    d_2<HttpResult<StickerPackageStyleList>> getStickerPackageStyle(@t(a = "bid") int bid);

    /**
     * picData is a plain String, so any image data must already be turned into text by the caller.
     */
    @f(a = "stickers/getintelligentsticker")
    d_2<HttpResult<JsonSticker>> getIntelligentSticker(@t(a = "pic_data") String picData);

    /**
     * 获取动态贴纸列表
     */
    @f(a = "dynamicsticker/list")
    d_2<HttpResult<JsonDynamicStickerList>> getDynamicStickers();

    /**
     * 获取动态贴纸配置详情
     */
    @f(a = "dynamicsticker/get")
    d_2<HttpResult<JsonEffectModel>> getDynamicSticker(@t(a = "id") long id);

    @f(a = "music/taglist")
    d_2<HttpResult<JsonMusicTagList>> getMusicTags(@t(a = "count") int count);

    /**
     * Takes a cursor and count, unlike searchMusic, which has only the word. Both return
     * JsonMusicList.
     */
    @f(a = "music/listbytagid")
    d_2<HttpResult<JsonMusicList>> getMusicsByTag(@t(a = "tagid") String tagId, @t(a = "cursor") String cursor, @t(a = "count") int count);

    @f(a = "music/search")
    d_2<HttpResult<JsonMusicList>> searchMusic(@t(a = "word") String word);

    @f(a = "music/get")
    d_2<HttpResult<MusicStream>> getMusic(@t(a = "id") String id);

    /**
     * 获取变脸列表
     */
    @f(a = "mirror/list")
    d_2<HttpResult<JsonTemplateList>> getMirrors();

    /**
     * 获取变脸详情
     */
    @f(a = "mirror/get")
    d_2<HttpResult<JsonMirrorDetail>> getMirror(@t(a = "mid") int mid);


    /**
     * publishStory and the two report calls return Result rather than HttpResult, so no typed
     * entity comes back to the caller.
     */
    @f(a = "story/publish")
    d_2<Result> publishStory(@u Map<String, String> params);

    @f(a = "report/videoupload")
    d_2<Result> reportPublish(@u Map<String, String> params);

    @f(a = "report/share")
    d_2<Result> reportShare(@u Map<String, String> params);

    /**
     * Yields the same UploadInitEntity type as WeiboService.uploadInit, but wrapped in HttpResult.
     */
    @f(a = "story/file/init")
    d_2<HttpResult<UploadInitEntity>> initStory(@u Map<String, String> params);
}
