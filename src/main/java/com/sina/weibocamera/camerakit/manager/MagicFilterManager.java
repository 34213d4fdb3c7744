/*
 * Keeps the catalogue of mirror templates, each a named group of mirror effects, and turns each
 * template into a filter whose renderer fetches, unpacks and compiles that mirror's shader package
 * on demand. The list comes from the data cache or from a built-in JSON fallback, and is replaced
 * by a remote fetch in refreshTemplates, which publishes "original" plus one TemplateFilter per
 * template to FilterManager2. A single mirror is resolved by loadMirror, first in the local list
 * and then over the network. Within a filter, MirrorAdjuster keeps one progress value per mirror
 * and tells MirrorRender2 which mirror is current. MirrorRender2 drives each mirror through a
 * load-state machine on every incoming frame, and only switches to the package's shaders once all
 * its textures are bound.
 */
package com.sina.weibocamera.camerakit.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Pair;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.magic.JsonMirror;
import com.sina.weibocamera.camerakit.model.json.magic.JsonMirrorDetail;
import com.sina.weibocamera.camerakit.model.json.magic.JsonTemplate;
import com.sina.weibocamera.camerakit.model.json.magic.JsonTemplateList;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.async.Downloader;
import com.sina.weibocamera.common.network.async.TaskController;
import com.sina.weibocamera.common.network.cache.DataCache;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.AesCipher;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.ZipUtils;
import com.sina.weibocamera.common.util.json.JsonUtils;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.core.render.EmptyRender;
import com.weibo.image.core.render.MultiBmpInputRender;
import com.weibo.image.core.util.TextureBindUtil;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Eager singleton: the templates list and the static downloader are shared by every filter it
 * creates, and the TaskController calls only forward to that downloader.
 */
public class MagicFilterManager implements TaskController {

    /**
     * Built during class initialisation, so the constructor's reads of DataCache and
     * BaseApplication.appContext need both to be ready before the first getInstance call.
     */
    private static MagicFilterManager INSTANCE = new MagicFilterManager();

    /**
     * Reassigned wholesale by refreshTemplates rather than edited, so a reference taken before a
     * refresh keeps pointing at the old list.
     */
    private ArrayList<JsonTemplate> templates = new ArrayList<>();

    private MagicFilterManager() {
        // Runs while INSTANCE is being created; besides filling templates it is where the static
        // downloader gets its value.
        loadTemplates();
    }

    private void loadTemplates() {
        // The cached value is cast straight to a list of JsonTemplate, so whatever is stored under
        // this key must be that type; refreshTemplates writes the same key.
        ArrayList<JsonTemplate> cache = (ArrayList<JsonTemplate>) DataCache.getInstance().get("CACHE_MAGICS_KEY_NEW");
        if (cache != null) {
            templates.addAll(cache);
        }
        // The fallback applies both when nothing was cached and when the cached list was empty, so
        // templates is never left empty by this method unless the built-in JSON yields nothing.
        if (templates.isEmpty()) {
            // Built-in catalogue of 15 templates with five mirrors each; mids run 1000001 to
            // 1000075, five consecutive ids per template, so template tid n holds 1000000 + 5(n-1)
            // + 1 through 1000000 + 5n.
            String defaultJson = "    {\n" +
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
                    "    }";
            // Gson maps the literal onto JsonTemplateList, whose mirrors field is what gets
            // appended to templates.
            JsonTemplateList entity = JsonUtils.gson.fromJson(defaultJson, JsonTemplateList.class);
            // Guards against both a failed parse and a list field that Gson left unset.
            if (entity != null && entity.mirrors != null) {
                templates.addAll(entity.mirrors);
            }
        }

        // Assigned here rather than at its declaration, because this runs inside INSTANCE's
        // initialiser; the later static field has no initializer, so the value stored here is not
        // overwritten when class initialisation reaches it.
        downloader = new Downloader(BaseApplication.appContext);
    }

    /**
     * Downloads begin on demand from ensureLoaded; this only lifts a pause.
     */
    @Override
    public void start() {
        // Only resumes the shared downloader; what gets downloaded is decided frame by frame in
        // MirrorRender2.ensureLoaded.
        downloader.resume();
    }

    @Override
    public void pause() {
        // Pauses every download of the shared downloader, for all filters at once.
        downloader.pause();
    }

    @Override
    public void stop() {
        // Stops the shared downloader; the renders' load states are not touched, so a mirror
        // marked as downloading is handled by ensureLoaded's already-requested branch on its next
        // call.
        downloader.stop();
    }

    @Override
    public boolean isRunning() {
        // Reports true regardless of the downloader's actual state.
        return true;
    }

    public static MagicFilterManager getInstance() {
        // Always the same instance created at class load.
        return INSTANCE;
    }

    /**
     * Declared without an initializer on purpose relative to the constructor above: adding one
     * here would replace the Downloader the constructor already stored.
     */
    private static Downloader downloader;

    private TemplateFilter newFilter(JsonTemplate template) {
        // Each call builds a fresh filter, and with it a new MirrorRender2 whose constructor
        // immediately starts loading the template's first mirror.
        return new TemplateFilter(BaseApplication.appContext, template);
    }

    /**
     * Linear scan over templates and their mirrors returning the first template whose mirror has
     * this mid, with that mirror's index; for the built-in list, 1000007 gives template tid 2 at
     * index 1. Returns null when no mirror matches, which loadMirror takes as the cue to ask the
     * server.
     */
    public Pair<JsonTemplate, Integer> findMirror(int id) {
        for (int i = 0; i < templates.size(); i++) {
            JsonTemplate template = templates.get(i);
            for (int j = 0; j < template.mirrors.size(); j++) {
                if (template.mirrors.get(j).mid == id) {
                    return new Pair<>(template, j);
                }
            }
        }
        return null;
    }

    /**
     * Receives a filter plus the index of the requested mirror inside it, or null when the mirror
     * could not be resolved.
     */
    public interface MirrorCallback {
        void onResult(Pair<TemplateFilter, Integer> mirrorPair);
    }

    /**
     * Asks the server for one mirror's details and builds a filter from the template in the reply.
     * The callback runs exactly once per outcome that reaches onSuccess or showError; the returned
     * subscriber lets the caller dispose the request.
     */
    private Disposable fetchMirrorRemote(int mirrorId, MirrorCallback callback, boolean showError) {
        HttpResultSubscriber<JsonMirrorDetail> subscriber = new HttpResultSubscriber<JsonMirrorDetail>(null) {
            @Override
            protected void onSuccess(JsonMirrorDetail entity) {
                // A reply without a template counts as the mirror being unavailable and falls to
                // the else branch.
                if (entity != null && entity.template != null) {
                    // When the template came back without a mirror list, the detail entity itself
                    // becomes the only mirror, so the filter has one entry and index 0.
                    if (entity.template.mirrors == null || entity.template.mirrors.isEmpty()) {
                        entity.template.mirrors = new ArrayList<>();
                        entity.template.mirrors.add(entity);
                        callback.onResult(new Pair<>(newFilter(entity.template), 0));
                        return;
                    }

                    // Defaults to 0, so if the reply's template does not list the requested mid
                    // the callback still gets the template's first mirror.
                    int index = 0;
                    for (int i = 0; i < entity.template.mirrors.size(); i++) {
                        if (entity.template.mirrors.get(i).mid == mirrorId) {
                            index = i;
                            break;
                        }
                    }
                    callback.onResult(new Pair<>(newFilter(entity.template), index));
                } else {
                    // The toast is optional, but the null callback is not, so callers always hear
                    // about this outcome.
                    if (showError) {
                        ToastUtils.showToast(R.string.magic_filter_undercarriage);
                    }
                    callback.onResult(null);
                }
            }

            // On a request error the callback gets null before the base class decides how to
            // present the error.
            @Override
            protected boolean showError(ApiException e) {
                callback.onResult(null);
                return super.showError(e);
            }
        };
        // Network work runs on the IO scheduler and results are delivered on the main thread, so
        // the callbacks above run on the main thread.
        MusicApi.getInstance()
                .getMirror(mirrorId)
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(subscriber);
        // The subscriber doubles as the Disposable for this request.
        return subscriber;
    }

    /**
     * Resolves a mirror id to a filter and an index. A locally known mirror calls back
     * synchronously and returns null; an unknown one calls back later from the network reply and
     * returns the request's Disposable, so callers must accept a null return.
     */
    public Disposable loadMirror(int mirrorId, MirrorCallback callback, boolean showError) {
        Disposable disposable = null;
        Pair<JsonTemplate, Integer> result = findMirror(mirrorId);
        if (result == null) {
            disposable = fetchMirrorRemote(mirrorId, callback, showError);
        } else {
            // The filter is built for the whole template, and result.second tells the caller which
            // of its mirrors was asked for.
            callback.onResult(new Pair<>(newFilter(result.first), result.second));
        }
        return disposable;
    }

    /**
     * Rebuilds the full filter list, with the original filter at position 0 followed by one filter
     * per template in list order, and hands it to FilterManager2. Each call creates new filters,
     * so their renders start loading anew.
     */
    private void notifyFilterList() {
        List<TemplateFilter> adjusts = new ArrayList<>();
        adjusts.add(new OriginalFilter(BaseApplication.appContext));
        for (JsonTemplate template : templates) {
            adjusts.add(newFilter(template));
        }
        FilterManager2.getInstance().setAdjusterItems(adjusts);
    }

    /**
     * Publishes the current list at once, then fetches the server's list and publishes again if it
     * is non-empty. The runnable, if given, runs after either success or error, so it is a
     * completion hook, not a success hook.
     */
    public Disposable refreshTemplates(Runnable r) {
        notifyFilterList();
        HttpResultSubscriber<JsonTemplateList> subscriber = new HttpResultSubscriber<JsonTemplateList>(null) {
            @Override
            protected void onSuccess(JsonTemplateList entity) {
                if (entity != null) {
                    ArrayList<JsonTemplate> list = entity.mirrors;
                    // A null or empty reply keeps the current templates and cache untouched, so
                    // the server cannot wipe the list.
                    if (list != null && list.size() > 0) {
                        // Replaces the list reference; results of earlier findMirror calls still
                        // point into the old list.
                        MagicFilterManager.this.templates = list;
                        // Stored under the key loadTemplates reads, so the next process start
                        // begins from this list.
                        DataCache.getInstance().put("CACHE_MAGICS_KEY_NEW", MagicFilterManager.this.templates);
                        notifyFilterList();
                    }
                }
                if (r != null) {
                    r.run();
                }
            }

            // Errors still run the completion hook before the base class handles the error.
            @Override
            protected boolean showError(ApiException e) {
                if (r != null) {
                    r.run();
                }
                return super.showError(e);
            }
        };
        MusicApi.getInstance()
                .getMirrors()
                .compose(SchedulerTransformers.ioToMain())
                .subscribe(subscriber);
        // Returned so the caller can dispose the request; disposing before a reply also skips the
        // runnable.
        return subscriber;
    }

    /**
     * A filter for one template: a MirrorRender2 over all its mirrors plus a MirrorAdjuster that
     * selects among them. A template needs at least one mirror, because construction reads the
     * first mirror's id and the render loads index 0 straight away.
     */
    public static class TemplateFilter extends FilterExt {

        private JsonTemplate template;
        private MirrorRender2 render;
        /**
         * Protected so OriginalFilter can install its own adjuster after the template path has
         * been skipped.
         */
        protected MirrorAdjuster adjuster;

        /**
         * A null template skips all setup, which leaves render, adjuster, id, icon and name for a
         * subclass to provide.
         */
        public TemplateFilter(Context mContext, JsonTemplate template) {
            this.template = template;

            if (template != null) {
                this.render = new MirrorRender2(mContext, template.mirrors);
                this.adjuster = new MirrorAdjuster(render);
                // Starts the adjuster at 100, so a freshly created filter begins at that progress
                // value.
                this.adjuster.setInitProgress(100);
                this.setAdjuster(adjuster);
                // The index read back is 0 at this point, since nothing has selected another
                // mirror yet, so the filter's id is its first mirror's mid, e.g. 1000001 for
                // built-in template tid 1.
                this.setId(this.template.mirrors.get(((MirrorAdjuster) mAdjuster).getCurrentIndex()).mid);
                this.setIcon(this.template.icon_large);
                this.setName(this.template.name);
            }
        }

        /**
         * True only when the template's status string is exactly "0"; any other value, including
         * null, gives false. Calling this on OriginalFilter throws because its template is null.
         */
        public boolean isTemplateEnabled() {
            return "0".equals(template.status);
        }

        /**
         * Bounds-checks the index first, so out-of-range indexes give false instead of throwing;
         * otherwise follows the same "0" rule as isTemplateEnabled.
         */
        public boolean isMirrorEnabled(int index) {
            return index >= 0 && index < template.mirrors.size() && "0".equals(template.mirrors.get(index).status);
        }

        /**
         * Returns the position of the first mirror with this mid, or -1 when the template has
         * none; e.g. 1000013 in built-in template tid 3 gives 2.
         */
        public int indexOfMirror(int mirrorId) {
            List<JsonMirror> mirrors = this.template.mirrors;
            for (int i = 0; i < mirrors.size(); i++) {
                if (mirrors.get(i).mid == mirrorId) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * The "no effect" entry at the head of the filter list: it has no template, renders through an
     * EmptyRender and answers only to id 1000000.
     */
    public static class OriginalFilter extends TemplateFilter {

        public OriginalFilter(Context mContext) {
            super(mContext, null);

            // EmptyRender is not a MirrorRender2, so the adjuster keeps its one-slot progress
            // array and selectIndex does nothing.
            this.adjuster = new MirrorAdjuster(new EmptyRender());
            this.setAdjuster(adjuster);
            // Fixed id one below the first built-in mirror id, so it does not collide with mids
            // 1000001 to 1000075.
            this.setId(1000000);
            this.setIcon("drawable://" + R.drawable.filter_icon_0000);
            this.setName("原图");
        }

        @Override
        public int indexOfMirror(int mirrorId) {
            // Overridden because the inherited version would read the null template; only id
            // 1000000 maps to index 0.
            return mirrorId == 1000000 ? 0 : -1;
        }
    }

    /**
     * Adjuster that keeps a separate progress value for each mirror of a MirrorRender2 and
     * forwards the selected index to it. Progress slots are addressed by currentIndex modulo the
     * array length, so the array must be non-empty and indexes non-negative.
     */
    public static class MirrorAdjuster extends Adjuster {

        /**
         * Always reduced modulo the mirror count by selectIndex, so it stays in range for the
         * render.
         */
        private int currentIndex;
        /**
         * One slot by default so renders other than MirrorRender2 still have a valid array to
         * index; setRender resizes it for MirrorRender2.
         */
        private int[] progressArray = new int[1];

        public MirrorAdjuster(BasicRender render) {
            super(render);

            // Field initializers run after super(render) returns, so this call is what actually
            // sizes progressArray from the render, whatever the superclass constructor did with
            // it.
            this.setRender(render);
        }

        @Override
        public void startAdjust() {
            // Starts an adjustment from the stored value of the current mirror, not from a value
            // shared by all mirrors.
            mLastProgress = progressArray[currentIndex % progressArray.length];
        }

        /**
         * Returns to mirror 0, sets every mirror's progress to getEnd(), then clears the render's
         * targets and re-initialises it. Does nothing without a render.
         */
        @Override
        public void resetAdjust() {
            if (mRender != null) {
                selectIndex(0);
                for (int i = 0; i < progressArray.length; i++) {
                    progressArray[i] = getEnd();
                }
                // Targets are cleared before reInitialize so the render is rebuilt with no
                // downstream outputs attached.
                mRender.clearTargets();
                mRender.reInitialize();
            }
        }

        /**
         * Called from the constructor and possibly again later; each call with a MirrorRender2
         * discards all stored progress and starts every slot at getEnd().
         */
        @Override
        public void setRender(BasicRender render) {
            super.setRender(render);

            // Tests the stored mRender but sizes the array from the argument; both are the same
            // object once super.setRender has run.
            if (mRender instanceof MirrorRender2) {
                progressArray = new int[((MirrorRender2) render).getMirrorCount()];
                for (int i = 0; i < progressArray.length; i++) {
                    progressArray[i] = getEnd();
                }
            }
        }

        /**
         * Only MirrorRender2 has mirrors to select; for any other render the call is ignored and
         * currentIndex stays 0.
         */
        public void selectIndex(int index) {
            if (mRender instanceof MirrorRender2) {
                // Wraps out-of-range indexes, e.g. 7 with five mirrors selects 2. A negative index
                // stays negative under Java's %, and indexing the progress array with it would
                // throw.
                currentIndex = index % progressArray.length;
                ((MirrorRender2) mRender).setCurrentIndex(currentIndex);
            }
        }

        /**
         * The filter uses this as the index of the mirror its id refers to.
         */
        public int getCurrentIndex() {
            return currentIndex;
        }

        /**
         * Stores the progress against the current mirror before passing it on, so switching
         * mirrors and back restores each mirror's own value; e.g. adjust(40) on mirror 2 leaves
         * mirrors 0, 1, 3 and 4 at getEnd().
         */
        @Override
        public void adjust(int progress) {
            progressArray[currentIndex % progressArray.length] = progress;
            super.adjust(progress);
        }

        /**
         * Reads the current mirror's slot, so the value changes when selectIndex changes mirrors.
         */
        @Override
        public int getProgress() {
            return progressArray[currentIndex % progressArray.length];
        }
    }

    /**
     * Renders one mirror at a time from a list of downloadable packages, each holding a vertex
     * shader, an encrypted fragment shader and texture images. Loading is lazy and is pushed
     * forward by ensureLoaded on every frame; until a mirror is loaded and its textures are bound,
     * the superclass shaders are used.
     */
    public static class MirrorRender2 extends MultiBmpInputRender implements IAdjustable {

        /**
         * Uniform that receives mixValue, the adjuster's progress scaled to 0..1.
         */
        private final String mixUniformName = "u_mix";

        /**
         * Per-mirror shader sources, filled by loadShaderConfig and indexed like mirrors; entries
         * stay null until that mirror loads.
         */
        private String[] vertexShaders;
        private String[] fragmentShaders;

        /**
         * Uniform locations, looked up again each time the program's handles are initialised.
         */
        private int aspectRatioLoc;
        private int maskAspectRatioLoc;

        /**
         * Width over height of the last texture, refreshed in newTextureReady and 0 until a mask
         * bitmap is seen.
         */
        private float maskAspectRatio;

        /**
         * Starts at 0 until adjust is first called.
         */
        private int mixLoc;
        private float mixValue;

        /**
         * Same list object as the template's mirrors; its size fixes the size of every per-mirror
         * array below.
         */
        private List<JsonMirror> mirrors;

        /*
         * -1: 未加载，触发下载
         *  0: 正在解压
         *  1: 已启动下载
         *  2: 已加载
         *  3: 已失败
         */
        private int[] loadStates;
        /**
         * Set only through setCurrentIndex, which MirrorAdjuster.selectIndex calls with an index
         * already wrapped into range.
         */
        private int currentIndex;

        /**
         * Every mirror starts unloaded, and loading of mirror 0 starts in the constructor so a
         * download or unzip can be underway before the first frame. An empty mirror list makes
         * that first ensureLoaded throw.
         */
        public MirrorRender2(Context mContext, List<JsonMirror> mirrors) {
            super(BitmapMemoryCache.getInstance());

            this.mContext = mContext;
            this.mirrors = mirrors;
            int length = this.mirrors.size();
            this.loadStates = new int[length];
            for (int i = 0; i < length; i++) {
                this.loadStates[i] = -1;
            }
            this.vertexShaders = new String[length];
            this.fragmentShaders = new String[length];
            // currentIndex is still 0 here, so only the first mirror starts loading.
            ensureLoaded();
        }

        /**
         * Used by MirrorAdjuster to size its per-mirror progress array.
         */
        public int getMirrorCount() {
            return mirrors.size();
        }

        /**
         * Only switches the index; the newly selected mirror starts loading on the next
         * ensureLoaded call, i.e. the next incoming frame.
         */
        public void setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
        }

        /**
         * Removes the unpacked directory of the current mirror so the next attempt starts from the
         * archive rather than from a half-written or rejected unpack.
         */
        private void deleteCache() {
            FileUtils.deleteFile(mirrors.get(currentIndex).getCacheUnzipDirPath());
        }

        /**
         * Advances the current mirror one step per call. Trace for a mirror with no cache while
         * online: first call moves -1 to 1 and starts the download; calls during the download do
         * nothing; the completion callback sees the cache, moves 1 to 0, unpacks and loads, ending
         * at 2. A failure at any step leaves 3, and a later call retries from the cached archive
         * or with a new download.
         */
        private void ensureLoaded() {
            // A loaded mirror needs no further work, so later frames return here at once.
            if (loadStates[currentIndex] == 2) {
                return;
            }

            // A cached archive takes priority over downloading, even if an earlier attempt failed.
            if (mirrors.get(currentIndex).haveCache()) {
                // State 0 means an unpack or load is already in progress for this mirror, so a
                // second one is not started.
                if (loadStates[currentIndex] == 0) {
                    return;
                }
                // Marked before any file work so re-entrant calls hit the guard above.
                loadStates[currentIndex] = 0;
                File unzipDir = new File(mirrors.get(currentIndex).getCacheUnzipDirPath());
                File shaderConfig = new File(unzipDir, "shader.json");
                // An unpack that already contains shader.json is reused without unzipping again.
                if (unzipDir.exists() && unzipDir.isDirectory() && shaderConfig.exists() && shaderConfig.isFile()) {
                    loadShaderConfig(unzipDir);
                } else {
                    // Unzips the cached archive into the unpack directory, then loads;
                    // loadShaderConfig sets the final state itself.
                    try {
                        ZipUtils.unzip(mirrors.get(currentIndex).getCachePath(), mirrors.get(currentIndex).getCacheUnzipDirPath());
                        loadShaderConfig(unzipDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An unzip failure marks the mirror failed and removes any partial unpack
                        // so the next attempt unzips from scratch.
                        loadStates[currentIndex] = 3;
                        deleteCache();
                    }
                }
            } else if (!downloader.isDownloading(mirrors.get(currentIndex))) {
                // The network check happens only when no download for this mirror is running, so
                // an active download is never restarted here.
                if (NetworkUtils.isConnected(mContext)) {
                    if (loadStates[currentIndex] == 1) {
                        // The earlier request is no longer running and left no cache, so the
                        // mirror is marked failed and requested again on the next call.
                        loadStates[currentIndex] = 3;
                        return;
                    }
                    // Marked before starting so the next call, if the download has stopped without
                    // leaving a cache, reaches the branch above.
                    loadStates[currentIndex] = 1;
                    // Only the downloader's state 2 triggers a reload; other progress or state
                    // reports are ignored here.
                    downloader.download(mirrors.get(currentIndex), (progress, state) -> {
                        if (state == 2) {
                            ensureLoaded();
                        }
                    });
                } else {
                    // Offline with no cache: fail now; the next frame tries again, moving straight
                    // to 1 when connectivity returns.
                    loadStates[currentIndex] = 3;
                    deleteCache();
                }
            }
        }

        /**
         * Reads shader.json from the unpacked package, points the image inputs at its textures and
         * stores the mirror's shaders. Any failure, including a missing textures array, leaves the
         * mirror at 3 with its unpack removed; state 2 is set only after every step has succeeded.
         */
        private void loadShaderConfig(File unzipDir) {
            File shaderConfig = new File(unzipDir, "shader.json");
            // Checked again because this is also reached right after unzipping, which may not have
            // produced the file.
            if (!shaderConfig.exists() || !shaderConfig.isFile()) {
                loadStates[currentIndex] = 3;
                deleteCache();
                return;
            }

            // Bytes are decoded with the platform default charset.
            byte[] configBytes = FileUtils.readBytes(shaderConfig.getAbsolutePath());
            String str = new String(configBytes);
            try {
                JSONObject json = new JSONObject(str);
                // optJSONArray gives null when the key is missing or not an array; the loop below
                // then throws, which the catch turns into a failed state.
                JSONArray textures = json.optJSONArray("textures");
                String[] assets = new String[textures.length()];
                for (int i = 0; i < textures.length(); i++) {
                    String textureName = textures.optString(i);
                    // Each texture name must resolve inside the unpack directory, so names such as
                    // "../x" or absolute paths abort the whole load.
                    if (!isInsideDir(unzipDir, new File(unzipDir, textureName))) {
                        throw new IOException("Invalid texture path: " + textureName);
                    }
                    // Texture URIs are built from the unpack path plus the raw name in the order
                    // listed, so the last listed texture is the one newTextureReady treats as the
                    // mask.
                    assets[i] = "file:///" + mirrors.get(currentIndex).getCacheUnzipDirPath() + "/" + textureName;
                }
                // Images are handed over before the shaders are stored; if decryption then fails
                // the images stay set but the state still ends at 3.
                setImages(mContext, assets);
                vertexShaders[currentIndex] = json.optString("avsh");
                AesCipher cipher = new AesCipher();
                // The fragment shader is stored encrypted in the package and is decrypted with
                // AesCipher before use; the vertex shader is used as read.
                fragmentShaders[currentIndex] = cipher.decrypt(json.optString("afsh"));
                loadStates[currentIndex] = 2;
            } catch (Exception e) {
                e.printStackTrace();
                loadStates[currentIndex] = 3;
                deleteCache();
            }
        }

        /**
         * Compares canonical paths, so symbolic links and ".." segments are resolved before the
         * prefix test.
         */
        private static boolean isInsideDir(File dir, File file) throws IOException {
            String base = dir.getCanonicalPath();
            // The trailing separator stops a sibling with a longer name from passing: with base
            // /a/b, the file /a/bc/x becomes "/a/bc/x", which does not start with "/a/b/".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }

        /**
         * Falls back to the superclass shader until this mirror's source is loaded and all
         * textures are bound, so a half-ready package is never compiled.
         */
        @Override
        protected String getVertexShader() {
            if (!TextUtils.isEmpty(vertexShaders[currentIndex]) && areTexturesReady()) {
                return vertexShaders[currentIndex];
            }

            return super.getVertexShader();
        }

        /**
         * Same readiness rule as the vertex shader, so both shaders switch to the package's
         * versions together.
         */
        @Override
        protected String getFragmentShader() {
            if (!TextUtils.isEmpty(fragmentShaders[currentIndex]) && areTexturesReady()) {
                return fragmentShaders[currentIndex];
            }

            return super.getFragmentShader();
        }

        /**
         * glGetUniformLocation returns -1 for a uniform the current program lacks, and glUniform1f
         * ignores location -1, so the default shaders work without these uniforms.
         */
        @Override
        protected void initShaderHandles() {
            super.initShaderHandles();

            aspectRatioLoc = GLES20.glGetUniformLocation(programHandle, "u_AspectRatio");

            mixLoc = GLES20.glGetUniformLocation(programHandle, mixUniformName);

            maskAspectRatioLoc = GLES20.glGetUniformLocation(programHandle, "u_MaskAspectRatio");
        }

        /**
         * Runs for each draw, after the program's handles are set up.
         */
        @Override
        protected void passShaderValues() {
            super.passShaderValues();

            // Passes height over width of the current frame, e.g. 1080 wide and 1920 high gives
            // about 1.778; with width 0 the float division yields infinity or NaN rather than an
            // exception.
            GLES20.glUniform1f(aspectRatioLoc, getHeight() * 1.0f / getWidth());

            GLES20.glUniform1f(mixLoc, mixValue);

            GLES20.glUniform1f(maskAspectRatioLoc, maskAspectRatio);
        }

        /**
         * Entry point for each incoming frame: progresses the current mirror's load, binds any
         * textures still missing, refreshes the mask ratio, takes the source size and draws.
         */
        @Override
        public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
            // Runs before drawing on every frame, which is what moves a selected mirror through
            // download, unpack and load without any other trigger.
            ensureLoaded();

            // Only frames flagged as new mark the output as needing a redraw.
            if (newData) {
                markAsDirty();
            }
            texture_in = texture;

            // With a single texture there are no extra images to bind and no mask ratio to update.
            if (mTextureNum > 1) {
                for (int i = 0; i < mTextures.length; i++) {
                    // A texture id of 0 means the image has not been bound yet; once bound, later
                    // frames skip it.
                    if (mTextures[i] == 0) {
                        mTextures[i] = TextureBindUtil.bindBitmap(getBitmap(i));
                    }
                }

                // The last texture is treated as the mask, and its width over height is what the
                // shader receives, e.g. a 512 by 1024 image gives 0.5. A missing or recycled
                // bitmap leaves the previous value.
                Bitmap mask = getBitmap(mTextures.length - 1);
                if (mask != null && !mask.isRecycled()) {
                    maskAspectRatio = mask.getWidth() * 1.0f / mask.getHeight();
                }
            }

            // Output size follows the source of each frame, so the aspect uniform tracks size
            // changes.
            setWidth(source.getWidth());
            setHeight(source.getHeight());
            onDrawFrame();
        }

        /**
         * True only when every texture id is positive; an empty texture array counts as ready.
         */
        private boolean areTexturesReady() {
            for (int texture : mTextures) {
                if (texture <= 0) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Maps progress linearly onto 0..1 for the u_mix uniform; e.g. progress 30 with min 0 and
         * max 100 gives 0.3. min and max must differ, otherwise the float division gives NaN or
         * infinity.
         */
        @Override
        public void adjust(int progress, int min, int max) {
            mixValue = (progress - min) * 1.0f / (max - min);
        }
    }

}
