/*
 * Keeps a cached list of downloadable image-effect templates and turns each one into a Magic
 * filter whose mirrors are GL shader packages. At startup the list comes from DataCache or,
 * failing that, a built-in JSON string. requestMagics refreshes the list from the server, persists
 * it and rebuilds the edit filter list through ToolFilterManager, while requestMagicById answers
 * from the list or fetches a single mirror. Each Magic owns a MagicAdjuster that keeps one
 * progress value per mirror, and a MagicRender that downloads, unzips and parses the current
 * mirror's package through the shared static downloader on each incoming frame before drawing with
 * its shaders and textures.
 */
package com.sina.weibocamera.camerakit.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Pair;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.net.CameraApiManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.magic.JsonMirror;
import com.sina.weibocamera.camerakit.model.json.magic.JsonMirrorDetail;
import com.sina.weibocamera.camerakit.model.json.magic.JsonTemplate;
import com.sina.weibocamera.camerakit.model.json.magic.JsonTemplateList;
import com.sina.weibocamera.camerakit.process.ImageBitmapCache;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.cache.DataCache;
import com.sina.weibocamera.common.network.async.TaskController;
import com.sina.weibocamera.common.network.async.CacheableDownload;
import com.sina.weibocamera.common.network.async.Downloader;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResult;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.util.AesCipher;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.ZipUtils;
import com.sina.weibocamera.common.utils.json.JsonUtil;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.core.render.EmptyRender;
import com.weibo.image.core.render.MultiBmpInputRender;
import com.weibo.image.core.util.BitmapUtil;
import com.weibo.image.core.util.TextureBindUtil;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton created eagerly in the static block. It implements TaskController so that pause,
 * resume and stop requests reach the one downloader that every MagicRender uses.
 */
public class MagicsDataManager implements TaskController {
    /**
     * The same key is read in init and written in requestMagics, so a list fetched once is loaded
     * on later starts before the built-in templates are considered.
     */
    private static final String CACHE_MAGICS_KEY = "CACHE_MAGICS_KEY_NEW";
    private static MagicsDataManager sInstance;
    /**
     * Static because MagicRender is a static nested class and reads it directly. It is assigned at
     * the end of init, which runs from the static block during class initialization, so code
     * reaching it through this class finds it already set.
     */
    private static Downloader mMagicDownloader;
    /**
     * Templates in display order; each JsonTemplate holds its mirrors, and a mirror's mid is what
     * getCacheMagic matches. requestMagics replaces this reference with the server's list instead
     * of copying into it.
     */
    private ArrayList<JsonTemplate> mCacheMagics;

    /**
     * Runs once from the static block; the list must exist before init appends the cached or
     * built-in templates to it.
     */
    private MagicsDataManager(){
        mCacheMagics = new ArrayList<>();
        init();
    }

    /**
     * Rebuilds the whole edit filter list from the current cache. The OriginalMagic sits at
     * position 0 and the cached templates follow in order, so with three cached templates
     * ToolFilterManager receives four entries. requestMagics calls this before its request and
     * again after a successful refresh.
     */
    private void createEditMagic(){
        List<Magic> magics = new ArrayList<>();
        // Passing null makes the Magic constructor skip render setup; OriginalMagic then installs
        // its own adjuster over an EmptyRender.
        magics.add(new OriginalMagic(BaseApplication.gContext, null));
        for(JsonTemplate template : mCacheMagics){
            magics.add(createMagic(template));
        }
        ToolFilterManager.getInstance().createEditMagics(magics);
    }

    /**
     * Each call builds a new Magic and therefore a new MagicRender, whose constructor runs parse
     * for mirror 0 right away. That may unzip a cached package or start a download on the calling
     * thread.
     */
    private Magic createMagic(JsonTemplate template){
        return new Magic(BaseApplication.gContext, template);
    }

    static{
        // Creates the only instance when the class is initialized, so getInstance does not return
        // null and the constructor's cache read and JSON parse happen at that moment.
        sInstance = new MagicsDataManager();
    }

    /**
     * Returns the instance built in the static block; there is no lazy creation or locking.
     */
    public static MagicsDataManager getInstance(){
        return sInstance;
    }

    /**
     * Fills mCacheMagics in two stages: first whatever list DataCache holds under the key, then
     * the built-in JSON, but only if the list is still empty. The shared downloader is created
     * last, whichever source supplied the templates.
     */
    private void init(){
        // DataCache returns an untyped value, and the cast relies on it being the ArrayList of
        // templates that requestMagics stored under the same key. A missing entry yields null and
        // falls through to the built-in list.
        ArrayList<JsonTemplate> list = (ArrayList<JsonTemplate>) DataCache.getInstance().get(CACHE_MAGICS_KEY);
        if(list != null){
            mCacheMagics.addAll(list);
        }

        // Built-in templates used when nothing has been cached yet
        if(mCacheMagics.isEmpty()){
            // Parsed with the shared Gson instance into JsonTemplateList. The string lists
            // templates, each with a status and a mirrors array whose entries carry mid, tid,
            // status and zip_url. isOffline and isMirrorOffline compare status with "0", and
            // getCacheMagic and containsId match on mid.
            JsonTemplateList templateList = JsonUtil.GSON.fromJson("    {\n" +
                    "        \"count\":15,\n" +
                    "        \"templates\":[\n" +
                    "            {\n" +
                    "                \"tid\":\"1\",\n" +
                    "                \"name\":\"双景\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/002gQFVijx075K3QgLXW040f01000dSf0k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/002gQFVijx075K3QiAuY040f01000dSf0k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000001\",\n" +
                    "                        \"tid\":\"1\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001lfND2jx075K3PZiDK040f010000eZ0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000002\",\n" +
                    "                        \"tid\":\"1\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/000Mqbwnjx075K3Q0BHa040f010000fU0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000003\",\n" +
                    "                        \"tid\":\"1\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/0015Uuy9jx075K3Q1ltR040f010000fb0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000004\",\n" +
                    "                        \"tid\":\"1\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001K6jEIjx075K3Q17H1040f010000dS0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000005\",\n" +
                    "                        \"tid\":\"1\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001LVvaijx075K3Q1joP040f010000ik0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"2\",\n" +
                    "                \"name\":\"画框\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/001dOyt3jx075K3Qiox2040f01000eKL0k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/001dOyt3jx075K3QiFXG040f01000eKL0k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000006\",\n" +
                    "                        \"tid\":\"2\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/002Crfcpjx075K3Q09l6040f0100039d0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000007\",\n" +
                    "                        \"tid\":\"2\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/0026gInejx075K3Q1JFS040f010003b80k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000008\",\n" +
                    "                        \"tid\":\"2\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/002niybWjx075K3Q1RdC040f010003ac0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000009\",\n" +
                    "                        \"tid\":\"2\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001ZrRKNjx075K3Q1XsI040f010003d50k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000010\",\n" +
                    "                        \"tid\":\"2\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/000M8kA5jx075K3Q22Fi040f010003aI0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"3\",\n" +
                    "                \"name\":\"热浪\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/003af571jx075K3QiwkU040f01000ipV0k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/003af571jx075K3QiQ6I040f01000ipV0k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000011\",\n" +
                    "                        \"tid\":\"3\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/0028NLUYjx075K3Q1Cof040f010000kn0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000012\",\n" +
                    "                        \"tid\":\"3\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001wp0Qkjx075K3Q2cyb040f010000kM0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000013\",\n" +
                    "                        \"tid\":\"3\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/002rXZJZjx075K3Q27lB040f010000kQ0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000014\",\n" +
                    "                        \"tid\":\"3\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/0043CMJEjx075K3Q2XTG040f010000km0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000015\",\n" +
                    "                        \"tid\":\"3\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/000FD140jx075K3Q4utO040f010000jW0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"4\",\n" +
                    "                \"name\":\"天际\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/000tddlnjx075K3Qj1yn040f01000iHo0k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/000tddlnjx075K3Qj49F040f01000iHo0k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000016\",\n" +
                    "                        \"tid\":\"4\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/004xXD6Pjx075K3Q2REz040f010000f20k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000017\",\n" +
                    "                        \"tid\":\"4\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/003BRsBKjx075K3Q2ZYH040f010000eL0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000018\",\n" +
                    "                        \"tid\":\"4\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/003wCfx9jx075K3Q4Maz040f010000dV0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000019\",\n" +
                    "                        \"tid\":\"4\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001hxy1Sjx075K3Q4S9x040f010000fj0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000020\",\n" +
                    "                        \"tid\":\"4\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/003fez7zjx075K3Q4KBN040f010000e60k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"5\",\n" +
                    "                \"name\":\"木屐\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/00166RWZjx075K3QiVji040f01000cCZ0k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/00166RWZjx075K3QjwfB040f01000cCZ0k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000021\",\n" +
                    "                        \"tid\":\"5\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/003JI4VZjx075K3Q54nC040f010000fz0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000022\",\n" +
                    "                        \"tid\":\"5\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/004AtTrwjx075K3Q4UuI040f010000fY0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000023\",\n" +
                    "                        \"tid\":\"5\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/004bEPHrjx075K3Q3xNu040f010000gx0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000024\",\n" +
                    "                        \"tid\":\"5\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/000tbOIvjx075K3Q54nC040f010000iW0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000025\",\n" +
                    "                        \"tid\":\"5\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/004m7KV0jx075K3Q52OQ040f010000iw0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"6\",\n" +
                    "                \"name\":\"三色\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/003yjKtFjx075K3QjD0Y040f01000eVv0k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/003yjKtFjx075K3QjqgD040f01000eVv0k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000026\",\n" +
                    "                        \"tid\":\"6\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/003Srqj8jx075K3Q5wZO040f010000gs0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000027\",\n" +
                    "                        \"tid\":\"6\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001uQKR4jx075K3Q5mAE040f010000gD0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000028\",\n" +
                    "                        \"tid\":\"6\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/002nCNyqjx075K3Q5GCz040f010000kQ0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000029\",\n" +
                    "                        \"tid\":\"6\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/004CQFw6jx075K3Q5mAE040f010000jy0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000030\",\n" +
                    "                        \"tid\":\"6\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001sH2drjx075K3Q5SQD040f010000gH0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"7\",\n" +
                    "                \"name\":\"焦点\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/003PizdDjx075K3QjLBd040f01000fbv0k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/003PizdDjx075K3Qjpuf040f01000fbv0k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000031\",\n" +
                    "                        \"tid\":\"7\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/0002QFdrjx075K3Q5UVG040f010000qB0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000032\",\n" +
                    "                        \"tid\":\"7\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/004kGzNQjx075K3Q6ThB040f010000sC0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000033\",\n" +
                    "                        \"tid\":\"7\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001hXfpOjx075K3Q7djy040f010000pb0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000034\",\n" +
                    "                        \"tid\":\"7\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001SX6i2jx075K3Q6Zgz040f010000sY0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000035\",\n" +
                    "                        \"tid\":\"7\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/003PUow0jx075K3Q8glO040f010000pv0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"8\",\n" +
                    "                \"name\":\"四格\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/004DINFLjx075K3QjRQj040f01000nc20k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/004DINFLjx075K3QjKOP040f01000nc20k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000036\",\n" +
                    "                        \"tid\":\"8\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/000LefyYjx075K3Q8vHq040f010000gY0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000037\",\n" +
                    "                        \"tid\":\"8\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001wF9Wrjx075K3Q8MeP040f010000gE0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000038\",\n" +
                    "                        \"tid\":\"8\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/004hPYCOjx075K3Q9P0X040f010000fv0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000039\",\n" +
                    "                        \"tid\":\"8\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001ohs5Pjx075K3Q9ArJ040f010000kf0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000040\",\n" +
                    "                        \"tid\":\"8\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/002jQdUajx075K3Qa3Ab040f010000kp0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"9\",\n" +
                    "                \"name\":\"印象\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/003J2fZpjx075K3QjKyI040f01000fSm0k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/003J2fZpjx075K3Qk9Nd040f01000fSm0k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000041\",\n" +
                    "                        \"tid\":\"9\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/004thHl7jx075K3Qb0nm040f0100044H0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000042\",\n" +
                    "                        \"tid\":\"9\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/003bgIS5jx075K3Qb5zW040f0100041x0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000043\",\n" +
                    "                        \"tid\":\"9\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/002TMAERjx075K3Q9FUr040f010004480k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000044\",\n" +
                    "                        \"tid\":\"9\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/0002cSXQjx075K3Q9Nsb040f0100041X0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000045\",\n" +
                    "                        \"tid\":\"9\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001IZsajjx075K3QbkVy040f0100041w0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"10\",\n" +
                    "                \"name\":\"双骄\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/002cF6LCjx075K3QiLqn040f01000k6B0k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/002cF6LCjx075K3Qk1Zl040f01000k6B0k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000046\",\n" +
                    "                        \"tid\":\"10\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/002L09jfjx075K3Q9YDJ040f010000gC0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000047\",\n" +
                    "                        \"tid\":\"10\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/002H8dzSjx075K3QbfIY040f010000fp0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000048\",\n" +
                    "                        \"tid\":\"10\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/004pUbVsjx075K3Qab7W040f010000g30k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000049\",\n" +
                    "                        \"tid\":\"10\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/003zifVTjx075K3QbKGk040f010000fW0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000050\",\n" +
                    "                        \"tid\":\"10\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/0037Zwxpjx075K3QbsZx040f010000gC0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"11\",\n" +
                    "                \"name\":\"回忆\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/000q8oAjjx075K3QkvUb040f01000klH0k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/000q8oAjjx075K3QkcEE040f01000klH0k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000051\",\n" +
                    "                        \"tid\":\"11\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/004wb1y8jx075K3QanSg040f010001QN0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000052\",\n" +
                    "                        \"tid\":\"11\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/000p6ToJjx075K3Qc0i3040f010001R80k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000053\",\n" +
                    "                        \"tid\":\"11\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001juMdbjx075K3QbzKT040f010001Qu0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000054\",\n" +
                    "                        \"tid\":\"11\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/00110Q7Ejx075K3QaGRG040f010001Q10k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000055\",\n" +
                    "                        \"tid\":\"11\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/000foIgTjx075K3QbRXV040f010001Sb0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"12\",\n" +
                    "                \"name\":\"栅格\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/002F8Xicjx075K3QknA3040f01000lur0k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/002F8Xicjx075K3QkFwX040f01000lur0k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000056\",\n" +
                    "                        \"tid\":\"12\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/000sGrMsjx075K3QcrRJ040f010000hM0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000057\",\n" +
                    "                        \"tid\":\"12\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/002PUQUrjx075K3QcAYg040f010000lx0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000058\",\n" +
                    "                        \"tid\":\"12\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/000bGYwkjx075K3QcJ2f040f010000i40k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000059\",\n" +
                    "                        \"tid\":\"12\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/003j9yjtjx075K3QcuZi040f010000ig0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000060\",\n" +
                    "                        \"tid\":\"12\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/0031fzTPjx075K3QcsE7040f010000hp0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"13\",\n" +
                    "                \"name\":\"风车\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/003HJ6Pdjx075K3QkRL2040f01000hZ30k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/003HJ6Pdjx075K3QjqwL040f01000hZ30k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000061\",\n" +
                    "                        \"tid\":\"13\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/002yzFySjx075K3QdMK3040f010000uc0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000062\",\n" +
                    "                        \"tid\":\"13\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/0037wRhejx075K3Qem7C040f010000uB0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000063\",\n" +
                    "                        \"tid\":\"13\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/004vbnAAjx075K3QeuHS040f010000us0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000064\",\n" +
                    "                        \"tid\":\"13\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/0014PGTSjx075K3Qff0Q040f010000zB0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000065\",\n" +
                    "                        \"tid\":\"13\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/001eAW6Qjx075K3Qfjr1040f010000Ap0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"14\",\n" +
                    "                \"name\":\"风铃\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/002O5GU2jx075K3QkHS7040f01000faR0k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/002O5GU2jx075K3QkGzu040f01000faR0k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000066\",\n" +
                    "                        \"tid\":\"14\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/000N3Vhtjx075K3Qe9Tx040f010000iL0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000067\",\n" +
                    "                        \"tid\":\"14\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/004ykd84jx075K3QfJbN040f010000hF0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000068\",\n" +
                    "                        \"tid\":\"14\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/0029IlGVjx075K3Qej03040f010000iO0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000069\",\n" +
                    "                        \"tid\":\"14\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/000ARTyPjx075K3QgNMQ040f010000i00k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000070\",\n" +
                    "                        \"tid\":\"14\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/003vOOr5jx075K3QgAg7040f010000l20k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            },\n" +
                    "            {\n" +
                    "                \"tid\":\"15\",\n" +
                    "                \"name\":\"热恋\",\n" +
                    "                \"status\":\"1\",\n" +
                    "                \"mtime\":\"2016-10-19 16:18:14\",\n" +
                    "                \"tag_type\":\"1\",\n" +
                    "                \"icon_small\":\"http://cdn.example/004hxGWdjx075K3QldlK040f01000l4h0k01\",\n" +
                    "                \"icon_large\":\"http://cdn.example/004hxGWdjx075K3QkYMw040f01000l4h0k01\",\n" +
                    "                \"mirrors\":[\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000071\",\n" +
                    "                        \"tid\":\"15\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/002UW7Vmjx075K3Qi3cs040f010002QW0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000072\",\n" +
                    "                        \"tid\":\"15\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/000qjDXUjx075K3QhMyb040f010002Ro0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000073\",\n" +
                    "                        \"tid\":\"15\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/003IQwYyjx075K3QidBC040f010002RA0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000074\",\n" +
                    "                        \"tid\":\"15\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/003iNPYdjx075K3Qijks040f010002RX0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    },\n" +
                    "                    {\n" +
                    "                        \"mid\":\"1000075\",\n" +
                    "                        \"tid\":\"15\",\n" +
                    "                        \"status\":\"1\",\n" +
                    "                        \"zip_url\":\"http://cdn.example/0020cP7Ejx075K3QikD5040f010002RM0k01\",\n" +
                    "                        \"mtime\":\"2016-10-19 16:17:59\"\n" +
                    "                    }\n" +
                    "                ]\n" +
                    "            }\n" +
                    "        ]\n" +
                    "    }", JsonTemplateList.class);

            // Both null checks cover a failed or partial parse. If either is null nothing is added
            // and mCacheMagics stays empty, so createEditMagic offers only the OriginalMagic until
            // a refresh succeeds.
            if(templateList != null && templateList.mirrors != null){
                mCacheMagics.addAll(templateList.mirrors);
            }
        }

        // MagicRender.parse calls this downloader. Magics are built only after class
        // initialization has finished, so the field is set by the time any render needs it.
        mMagicDownloader = new Downloader(BaseApplication.gContext);
    }

    /**
     * Fetches one mirror by id from the server. On success the listener gets a new Magic with the
     * mirror's position in it; on an empty reply or a failed request it gets null. The returned
     * subscriber also serves as the Disposable for cancelling. The fetched template is not added
     * to mCacheMagics, so a later lookup of the same id requests it again.
     */
    private Disposable requestMagic(final int id, final IRequestMagic listener, final boolean showFilterInvalidToast){
        HttpResultSubscriber<JsonMirrorDetail> subscriber = new HttpResultSubscriber<JsonMirrorDetail>() {
            @Override
            protected void onSuccess(JsonMirrorDetail jsonMirrorDetail) {
                if (jsonMirrorDetail != null && jsonMirrorDetail.template != null) {
                    if (jsonMirrorDetail.template.mirrors != null && !jsonMirrorDetail.template.mirrors.isEmpty()) {
                        // Starts at 0 so that the Magic opens on its first mirror if no returned
                        // mirror carries the requested mid. Example: mirrors with mids 10, 11 and
                        // 12 and id 11 give index 1, while id 99 gives 0.
                        int index = 0;
                        for (int i = 0; i < jsonMirrorDetail.template.mirrors.size(); i++) {
                            if(jsonMirrorDetail.template.mirrors.get(i).mid == id){
                                index = i;
                                break;
                            }
                        }
                        // The index is only handed to the listener; this method does not change
                        // the new Magic's color index, so its render starts parsing mirror 0.
                        listener.onRequest(new Pair<Magic, Integer>(createMagic(jsonMirrorDetail.template), index));
                    } else {
                        // When the reply's template has no mirrors, the detail object itself
                        // becomes the only mirror; the add requires it to be a JsonMirror subtype.
                        // The Magic then has exactly one color slot, and the index is 0.
                        jsonMirrorDetail.template.mirrors = new ArrayList<JsonMirror>();
                        jsonMirrorDetail.template.mirrors.add(jsonMirrorDetail);
                        listener.onRequest(new Pair<Magic, Integer>(createMagic(jsonMirrorDetail.template), 0));
                    }
                } else {
                    // A reply without a template is treated as an unavailable filter. The toast is
                    // optional, but the null callback follows either way so the caller stops
                    // waiting.
                    if (showFilterInvalidToast) {
                        ToastUtils.showToast(R.string.magic_filter_undercarriage);
                    }
                    listener.onRequest(null);
                }
            }

            @Override
            protected boolean onFailed(ApiException e) {
                // The listener hears null before the base class handles the error, and the boolean
                // from super.onFailed is returned unchanged.
                listener.onRequest(null);
                return super.onFailed(e);

            }
        };

        // The subscription starts here. Results arrive later in onSuccess or onFailed, after this
        // method has already returned the subscriber.
        CameraApiManager.getService().getMirror(id)
                .compose(RxUtil.<HttpResult<JsonMirrorDetail>>io_main())
                .subscribe(subscriber);

        return subscriber;
    }

    /**
     * Linear search over every cached template and its mirrors; the first mirror whose mid equals
     * id wins, so duplicate mids resolve to the earliest template. It returns the template and the
     * mirror's index, or null when no cached mirror matches. Example: a match on the second mirror
     * of the first template gives (template, 1).
     */
    public Pair<JsonTemplate, Integer> getCacheMagic(int id){
        for(int i = 0; i < mCacheMagics.size(); i++){
            JsonTemplate t = mCacheMagics.get(i);
            for(int j = 0; j < t.mirrors.size(); j++){
                if(t.mirrors.get(j).mid == id){
                    return new Pair<>(t, j);
                }
            }
        }

        return null;
    }

    /**
     * A cache hit calls the listener synchronously, before returning, and returns null because
     * there is nothing to cancel. A miss returns the Disposable of the pending request, so callers
     * must accept a null result.
     */
    public Disposable requestMagicById(final int id, final IRequestMagic listener, final boolean showFilterInvalidToast){
        Disposable job = null;
        Pair<JsonTemplate, Integer> pair = getCacheMagic(id);
        if(pair == null){
            job = requestMagic(id, listener, showFilterInvalidToast);
        } else {
            // The cached template is wrapped in a fresh Magic each time, so repeated hits on the
            // same id never share render or adjuster state.
            listener.onRequest(new Pair<Magic, Integer>(createMagic(pair.first), pair.second));
        }
        return job;
    }

    /**
     * Publishes the current cache to ToolFilterManager at once, then asks the server for the full
     * list. loadFinishRunnable runs on either outcome. A null or empty server list leaves the
     * cache and the published filters as they were.
     */
    public Disposable requestMagics(final Runnable loadFinishRunnable){
        createEditMagic();
        HttpResultSubscriber<JsonTemplateList> subscriber = new HttpResultSubscriber<JsonTemplateList>(){
            @Override
            protected void onSuccess(JsonTemplateList t) {
                if(t != null){
                    if(t.mirrors != null && t.mirrors.size() > 0){
                        // The server's list replaces the field outright and is written to
                        // DataCache under the key init reads. The filter list is then rebuilt so
                        // the new templates appear.
                        mCacheMagics = t.mirrors;
                        DataCache.getInstance().put(CACHE_MAGICS_KEY, mCacheMagics);
                        createEditMagic();
                    }
                }

                if(loadFinishRunnable != null){
                    loadFinishRunnable.run();
                }
            }

            @Override
            protected boolean onFailed(ApiException e) {
                // Failure still runs the finish callback, so the caller is not left waiting. The
                // filters published at the start of requestMagics stay in effect.
                if(loadFinishRunnable != null){
                    loadFinishRunnable.run();
                }
                return super.onFailed(e);
            }
        };

        CameraApiManager.getService().getMirrors()
                .compose(RxUtil.<HttpResult<JsonTemplateList>>io_main())
                .subscribe(subscriber);

        return subscriber;
    }

    public void register() {

    }

    public void unregister() {

    }

    @Override
    public boolean isRunning() {
        // Returns true without consulting the downloader, whether it is paused, stopped or active.
        return true;
    }

    @Override
    public void stop() {
        // Acts on the single static downloader, so stopping affects every MagicRender's pending
        // package download, not just one filter's.
        mMagicDownloader.stop();
    }

    @Override
    public void pause() {
        mMagicDownloader.pause();
    }

    @Override
    public void start() {
        // start maps to Downloader.resume, the counterpart of the pause call above.
        mMagicDownloader.resume();
    }

    /**
     * A filter built from one template. Its adjuster's color index chooses which mirror is live,
     * and the id it reports follows that choice, so one Magic answers to several mirror ids.
     */
    public static class Magic extends FilterExt {
        private JsonTemplate mJsonMagic;
        private MagicRender mMagicRender;
        protected MagicAdjuster mMagicAdjuster;

        /**
         * With a null template nothing is created and no adjuster is set; OriginalMagic relies on
         * that and installs its own adjuster afterwards. Otherwise the render receives the
         * template's mirrors, the adjuster wraps the render, and the initial progress is set to
         * 100.
         */
        public Magic(Context context, JsonTemplate jsonMagic){
            mJsonMagic = jsonMagic;
            if(mJsonMagic != null) {
                mMagicRender = new MagicRender(context, mJsonMagic.mirrors);
                mMagicAdjuster = new MagicAdjuster(mMagicRender);
                mMagicAdjuster.setInitProgress(100);
                setAdjuster(mMagicAdjuster);
            }
        }

        @Override
        public String getName() {
            return mJsonMagic.name;
        }

        @Override
        public int getId() {
            // Reads the color index from the inherited adjuster, which must be a MagicAdjuster for
            // the cast to hold. Example: mirrors with mids 10, 11 and 12 and color index 2 give id
            // 12.
            return mJsonMagic.mirrors.get(((MagicAdjuster)mAdjuster).getColorIndex()).mid;
        }

        @Override
        public String getIcon() {
            return mJsonMagic.icon_large;
        }

        /**
         * Scans the mirrors in order and stops at the first hit, so duplicate mids report the
         * lowest index. It returns -1 when no mirror carries the id.
         */
        public int containsId(int id){
            int result = -1;
            List<JsonMirror> mirrors = mJsonMagic.mirrors;
            for(int i = 0 ; i < mirrors.size(); i++){
                if(mirrors.get(i).mid == id){
                    result = i;
                    break;
                }
            }

            return result;
        }

        /**
         * An out-of-range index, including a negative one, reports false instead of throwing. A
         * mirror counts as offline only when its status string is exactly "0", so null or any
         * other value counts as online.
         */
        public boolean isMirrorOffline(int index){
            boolean result = false;
            if(index >= 0 && index < mJsonMagic.mirrors.size()){
                result = "0".equals(mJsonMagic.mirrors.get(index).status);
            }
            return result;
        }

        public boolean isOffline(){
            // Same "0" rule as isMirrorOffline, applied to the template's own status. Calling
            // equals on the literal keeps a null status from throwing.
            return "0".equals(mJsonMagic.status);
        }
    }

    /**
     * The untouched-image entry that createEditMagic places first. It has no template, so each
     * method here that would read one is overridden with a fixed value.
     */
    public static class OriginalMagic extends Magic {
        public OriginalMagic(Context context, JsonTemplate jsonMagic) {
            super(context, jsonMagic);
            // EmptyRender is not a MagicRender, so this adjuster keeps a one-slot progress array
            // and ignores setColorIndex; its color index stays 0.
            mMagicAdjuster = new MagicAdjuster(new EmptyRender());
            setAdjuster(mMagicAdjuster);
        }

        @Override
        public String getName() {
            return "原图";
        }

        @Override
        public int getId() {
            // Fixed id with no backing template; containsId below matches the same value at
            // position 0.
            return 1000000;
        }

        @Override
        public String getIcon() {
            return "drawable://" + R.drawable.filter_icon_0000;
        }

        @Override
        public int containsId(int id) {
            // Keeps the base contract of 0 for a match and -1 otherwise, without touching the
            // absent template.
            return id == 1000000 ? 0 : -1;
        }
    }

    /**
     * Keeps a separate progress value for each mirror of a MagicRender, so switching mirrors
     * restores the strength last set for that mirror. Every array access reduces the color index
     * modulo the array length, so a one-slot array always uses slot 0.
     */
    public static class MagicAdjuster extends Adjuster {
        private int mColorIndex;
        private int[] mProgresses;

        /**
         * The array starts with one slot, so the modulo accesses never see a zero length. The
         * explicit setRender then resizes it to one slot per mirror when the render is a
         * MagicRender.
         */
        public MagicAdjuster(BasicRender render) {
            super(render);
            mProgresses = new int[1];
            setRender(render);
        }

        @Override
        public int getProgress() {
            // Example: with 5 mirrors and color index 3 this returns mProgresses[3]; with a
            // one-slot array any index returns mProgresses[0].
            return mProgresses[mColorIndex % mProgresses.length];
        }

        @Override
        public void adjust(int progress) {
            // Stores the value in the current mirror's slot first, so a later getProgress or
            // startAdjust for that mirror sees it, then lets the base Adjuster apply it.
            mProgresses[mColorIndex % mProgresses.length] = progress;
            super.adjust(progress);
        }

        @Override
        public void startAdjust() {
            // Seeds the inherited last-progress value from the current mirror's own slot rather
            // than from a single shared value.
            mLastProgress = mProgresses[mColorIndex % mProgresses.length];
        }

        @Override
        public void setRender(BasicRender render) {
            // After the base records the render, a MagicRender gets one slot per mirror, each set
            // to getEnd(), the top of the range. Other renders keep the existing array.
            super.setRender(render);
            if(mRender instanceof MagicRender){
                mProgresses = new int[((MagicRender)render).getColorIndexCount()];
                for(int i = 0; i < mProgresses.length; i++){
                    mProgresses[i] = getEnd();
                }
            }
        }

        @Override
        public void resetAdjust(){
            // Returns to mirror 0 with every slot set back to getEnd(), then clears the render's
            // targets and reinitializes it. Without a render nothing changes.
            if(mRender != null) {
                setColorIndex(0);
                for(int i = 0; i < mProgresses.length; i++){
                    mProgresses[i] = getEnd();
                }

                mRender.clearTargets();
                mRender.reInitialize();
            }
        }

        public void setColorIndex(int colorIndex){
            if(mRender instanceof MagicRender){
                // Wraps values that are too large: with 5 mirrors, 7 becomes 2. An adjuster over
                // any other render ignores the call. The render only records the index, and that
                // mirror is loaded or downloaded by the next parse from newTextureReady.
                mColorIndex = colorIndex % mProgresses.length;
                ((MagicRender)mRender).setColorIndex(mColorIndex);
            }
        }

        public int getColorIndex(){
            return mColorIndex;
        }
    }

    /**
     * Multi-texture render whose vertex and fragment shaders, textures and mix value come from the
     * current mirror's downloaded package. mStates holds one load state per mirror. parse drives
     * those states; it runs at construction and again on every incoming frame until the current
     * mirror reaches STATE_COMPLETE.
     */
    public static class MagicRender extends MultiBmpInputRender implements IAdjustable {
        protected static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";
        protected static final String UNIFORM_MASK_ASPECT_RATIO = "u_MaskAspectRatio";
        private final String UNIFORM_MIX = "u_mix";
        private List<JsonMirror> mMagics;
        /**
         * Per-mirror shader sources filled by parseShaderFile. An empty slot makes getVertexShader
         * and getFragmentShader fall back to the base shaders.
         */
        private String[] mVshs;
        private String[] mFshs;
        /**
         * Per-mirror load state using the STATE_ constants below; only parse and parseShaderFile
         * write it.
         */
        private int[] mStates;
        private int mColorIndex;
        /**
         * Computed in adjust as (progress - start) / (end - start) and uploaded as u_mix on every
         * draw.
         */
        private float mMix;
        private int mAspectRatioHandle;
        private int mMixHandle;
        private int mMaskAspectRatioHandle;
        /**
         * Width over height of the last texture bitmap, set in newTextureReady. It stays 0 until
         * such a bitmap has loaded.
         */
        private float mMaskAspectRatio;

        /**
         * Consecutive values: INVALID -1, LOADING 0, DOWNLOADING 1, COMPLETE 2, ERROR 3. COMPLETE
         * is the only state that stops parse from doing further work for a mirror.
         */
        public static final int STATE_INVALID = -1;
        public static final int STATE_LOADING = STATE_INVALID + 1;
        public static final int STATE_DOWNLOADING = STATE_LOADING + 1;
        public static final int STATE_COMPLETE = STATE_DOWNLOADING + 1;
        public static final int STATE_ERROR = STATE_COMPLETE + 1;

        /**
         * Every mirror starts INVALID with empty shader slots, and parse then begins on mirror 0
         * because mColorIndex is still 0. parse indexes mStates[0], so the list must contain at
         * least one mirror.
         */
        public MagicRender(Context context, List<JsonMirror> magics){
            super(ImageBitmapCache.getInstance());
            mContext = context;
            mMagics = magics;
            int count = mMagics.size();
            mStates = new int[count];
            for(int i = 0; i < count; i++){
                mStates[i] = STATE_INVALID;
            }

            mVshs = new String[count];
            mFshs = new String[count];
            parse();
        }

        @Override
        protected void initShaderHandles() {
            super.initShaderHandles();
            // Looks up the extra uniforms in the linked program. If the program lacks one, for
            // example a base shader without it, its location is -1, and glUniform1f in
            // passShaderValues then has no effect for it.
            mAspectRatioHandle = GLES20.glGetUniformLocation(this.programHandle, UNIFORM_ASPECT_RATIO);
            mMixHandle = GLES20.glGetUniformLocation(this.programHandle, UNIFORM_MIX);
            mMaskAspectRatioHandle = GLES20.glGetUniformLocation(this.programHandle, UNIFORM_MASK_ASPECT_RATIO);
        }

        /**
         * Loader that acts only on the current color index and does at most one stage per call.
         * With a cached package it unzips if needed and parses shader.json; without one, and with
         * no download already in flight, it starts a download, or records an error when offline.
         * Unzipping and parsing run synchronously on the calling thread, which is the frame path
         * when newTextureReady calls it.
         */
        private void parse(){
            if(mStates[mColorIndex] != STATE_COMPLETE){
                if(mMagics.get(mColorIndex).haveCache()){
                    // The LOADING guard stops a repeated or nested call from unzipping and parsing
                    // the same slot again while that work is in progress.
                    if(mStates[mColorIndex] != STATE_LOADING) {
                        mStates[mColorIndex] = STATE_LOADING;
                        File unzipFile = new File(mMagics.get(mColorIndex).getCacheUnzipDirPath());
                        File shaderFile = new File(unzipFile, "shader.json");
                        // Unzips only when the extracted directory or its shader.json is missing,
                        // so a package expanded on an earlier run is parsed straight from disk.
                        if(!unzipFile.exists() || !unzipFile.isDirectory() || !shaderFile.exists() || !shaderFile.isFile()){
                            try {
                                ZipUtils.unzip(mMagics.get(mColorIndex).getCachePath(), mMagics.get(mColorIndex).getCacheUnzipDirPath());
                                parseShaderFile(unzipFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A failed unzip deletes both the extracted directory and the
                                // archive, so a later parse no longer finds those files and can
                                // take the download branch.
                                mStates[mColorIndex] = STATE_ERROR;
                                dealStateError();
                            }
                        } else {
                            parseShaderFile(unzipFile);
                        }
                    }
                } else if(!mMagicDownloader.isDownloading(mMagics.get(mColorIndex))) {
                    if(NetworkUtils.isConnected(mContext)) {
                        if(mStates[mColorIndex] != STATE_DOWNLOADING) {
                            mStates[mColorIndex] = STATE_DOWNLOADING;
                            // The callback re-enters parse, which reads mColorIndex at that
                            // moment. If the selection changed during the download, the newly
                            // selected mirror is the one processed.
                            mMagicDownloader.download(mMagics.get(mColorIndex), new Downloader.Callback() {
                                @Override
                                public void onStatus(CacheableDownload downloadObject, int result) {
                                    // Any other status leaves the slot DOWNLOADING. A later parse
                                    // that finds neither a cache nor an active download reaches
                                    // the reset below, and the call after that starts a new
                                    // download.
                                    if (result == Downloader.STATUS_DONE) {
                                        parse();
                                    }
                                }
                            });
                        } else {
                            // The earlier download ended without a cache (failed or stopped), so
                            // the next call downloads it again.
                            mStates[mColorIndex] = STATE_INVALID;
                        }
                    } else {
                        // With no cache and no network the slot is marked ERROR and any cached
                        // files are removed. ERROR is not COMPLETE, so a later call retries once
                        // the network is back.
                        mStates[mColorIndex] = STATE_ERROR;
                        dealStateError();
                    }
                }
            }
        }

        private void parseShaderFile(File unzipFile){
            boolean error = false;
            File shaderFile = new File(unzipFile, "shader.json");
            if (!shaderFile.exists() || !shaderFile.isFile()) {
                error = true;
            } else {
                String content = new String(FileUtils.readBytes(shaderFile.getAbsolutePath()));
                try {
                    JSONObject contentObject = new JSONObject(content);
                    JSONArray imageArray = contentObject.optJSONArray("textures");
                    String[] paths = new String[imageArray.length()];
                    for (int j = 0; j < imageArray.length(); j++) {
                        String name = imageArray.optString(j);
                        // Each entry is checked after canonical resolution. A single entry outside
                        // the package throws, and the catch below turns that into ERROR for the
                        // whole mirror.
                        if (!isInsideDir(unzipFile, name)) {
                            throw new IOException("Texture path outside package: " + name);
                        }
                        paths[j] = "file:///" + mMagics.get(mColorIndex).getCacheUnzipDirPath() + "/" + name;
                    }
                    // Hands the paths to the base MultiBmpInputRender; newTextureReady later loads
                    // and binds textures from its path array.
                    setImages(mContext, paths);

                    mVshs[mColorIndex] = contentObject.optString("avsh");
                    // The fragment shader is stored encrypted
                    mFshs[mColorIndex] = new AesCipher().decrypt(contentObject.optString("afsh"));
                    // COMPLETE is set last in the try, after the paths and both shader slots are
                    // stored, so any exception above leaves the slot to the error handling below.
                    mStates[mColorIndex] = STATE_COMPLETE;
                } catch (Exception e) {
                    e.printStackTrace();
                    error = true;
                }
            }

            if(error){
                mStates[mColorIndex] = STATE_ERROR;
                dealStateError();
            }
        }

        /**
         * Compares canonical paths, which resolves .. segments and symbolic links. Example: dir
         * /a/b with tex/1.png gives /a/b/tex/1.png, which starts with /a/b/, so the result is
         * true; ../c.png gives /a/c.png, so it is false. The trailing separator keeps a sibling
         * such as /a/bc from passing the prefix test.
         */
        private static boolean isInsideDir(File dir, String name) throws IOException {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(dir, name).getCanonicalPath().startsWith(base);
        }

        /**
         * Removes the current mirror's extracted directory and downloaded archive, so the next
         * attempt starts from a fresh download instead of reusing a broken package. The state
         * stays as the caller set it.
         */
        private void dealStateError(){
            JsonMirror mirror = mMagics.get(mColorIndex);
            File cacheFile = new File(mirror.getCacheUnzipDirPath());
            FileUtils.deleteFile(cacheFile.getAbsolutePath());
            new File(mirror.getCachePath()).delete();
        }

        /**
         * Any texture id of 0 or less means a slot not yet bound. An empty texture array counts as
         * fully bound.
         */
        private boolean isAllTextureBind(){
            boolean result = true;
            for(int i : mTextures){
                if(i <= 0){
                    result = false;
                    break;
                }
            }
            return result;
        }

        @Override
        protected String getFragmentShader() {
            // Uses the package shader only when it is non-empty and every texture is bound;
            // otherwise the base MultiBmpInputRender shader is returned.
            return TextUtils.isEmpty(mFshs[mColorIndex]) || !isAllTextureBind() ? super.getFragmentShader() : mFshs[mColorIndex];
        }

        @Override
        protected String getVertexShader() {
            // Same rule as the fragment shader, so both sources switch to the package at the same
            // time.
            return TextUtils.isEmpty(mVshs[mColorIndex]) || !isAllTextureBind() ? super.getVertexShader() : mVshs[mColorIndex];
        }

        @Override
        protected void passShaderValues() {
            super.passShaderValues();
            // Multiplying by 1.0f forces float division. Example: 1080 wide and 1920 high give
            // about 1.7778.
            GLES20.glUniform1f(mAspectRatioHandle, 1.0f * this.getHeight() / this.getWidth());
            GLES20.glUniform1f(mMixHandle, mMix);
            GLES20.glUniform1f(mMaskAspectRatioHandle, mMaskAspectRatio);
        }

        @Override
        public void adjust(int progress, int start, int end) {
            // Maps progress linearly into the adjuster's range. Example: start 0, end 100 and
            // progress 75 give 0.75, and progress equal to end gives 1. Float division means start
            // equal to end yields Infinity or NaN rather than an exception. The value reaches the
            // shader on the next passShaderValues.
            mMix = (progress - start) * 1.0f / (end - start);
        }

        public void setColorIndex(int colorIndex){
            // Only records the index; the load for that mirror happens in the next parse from
            // newTextureReady. MagicAdjuster.setColorIndex bounds the value before passing it
            // here.
            mColorIndex = colorIndex;
        }

        public int getColorIndex(){
            return mColorIndex;
        }

        public int getColorIndexCount(){
            // One entry per mirror; MagicAdjuster sizes its progress array from this count.
            return mMagics.size();
        }

        public int getState(){
            // State of the currently selected mirror only, as one of the STATE_ constants.
            return mStates[mColorIndex];
        }

        @Override
        public void newTextureReady(int texture, GLTextureOutputRenderer firstInput, boolean newData) {
            // parse runs first, so any setImages it triggers is in place before the binding loop
            // below reads the path and texture arrays.
            parse();
            if (newData) {
                this.markAsDirty();
            }

            this.texture_in = texture;

            // Extra textures are handled only when the base reports more than one texture. A slot
            // holding 0 has not been bound yet and is bound here once.
            if(mTextureNum > 1) {
                for(int i = 0; i < this.mTextures.length; i++) {
                    if(this.mTextures[i] == 0) {
                        String uri = "";
                        // Resource ids take precedence over paths when both arrays are set. A
                        // resource id is wrapped into a drawable URI, so both kinds use the same
                        // form of cache key.
                        if(this.mResources != null) {
                            int res = this.mResources[i];
                            uri = BitmapUtil.Scheme.DRAWABLE.wrap("" + res);
                        } else if(this.mPaths != null) {
                            uri = this.mPaths[i];
                        }

                        // A bitmap is reused while it is still alive. Otherwise the shared cache
                        // is checked by URI, and a freshly loaded bitmap is stored back so another
                        // lookup of the same URI can skip decoding.
                        if(mBitmaps[i] == null || mBitmaps[i].isRecycled()) {
                            if(mBitmapCache != null) {
                                Bitmap bitmap = mBitmapCache.get(uri);
                                if (bitmap == null || bitmap.isRecycled()) {
                                    this.mBitmaps[i] = BitmapUtil.loadBitmap(this.mContext, uri);
                                    mBitmapCache.put(uri, this.mBitmaps[i]);
                                } else {
                                    this.mBitmaps[i] = bitmap;
                                }
                            } else {
                                this.mBitmaps[i] = BitmapUtil.loadBitmap(this.mContext, uri);
                            }
                        }

                        // The bound id is what isAllTextureBind checks; an id of 0 or less keeps
                        // the render on the base shaders.
                        this.mTextures[i] = TextureBindUtil.bindBitmap(this.mBitmaps[i]);
                    }
                }

                // The last texture is the mask
                if(mBitmaps != null){
                    // Example: a 600 by 800 bitmap gives 0.75. A null or recycled bitmap leaves
                    // the previous ratio in place.
                    Bitmap b = mBitmaps[mBitmaps.length - 1];
                    if(b != null && !b.isRecycled()) {
                        mMaskAspectRatio = b.getWidth() * 1.0f / b.getHeight();
                    }
                }
            }

            // Output size follows the first input, so the u_AspectRatio value computed in
            // passShaderValues uses the frame's dimensions.
            this.setWidth(firstInput.getWidth());
            this.setHeight(firstInput.getHeight());
            this.onDrawFrame();
        }
    }

    /**
     * Callback for requestMagicById. The pair holds the Magic and the index of the requested
     * mirror within it, or the argument is null when the filter could not be found or fetched.
     */
    public interface IRequestMagic {
        void onRequest(Pair<Magic , Integer> magic);
    }
}
