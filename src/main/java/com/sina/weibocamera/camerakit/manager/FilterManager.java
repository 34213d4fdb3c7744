/*
 * Singleton that holds the server's filter descriptors and turns them into FilterExt objects for
 * FilterManager2. The list is restored from DataCache at construction and replaced by
 * refreshFilters, which registers four separate lists, each headed by a non-adjusting original
 * entry. getFilter resolves one id from FilterManager2 first, then from the cached list, then from
 * the network. FilterRender fetches a filter's zip through the shared Downloader, reads
 * shader.json for textures and shader overrides, and blends by a mix uniform. The TaskController
 * methods let NetworkStateManager pause or resume that Downloader.
 */
package com.sina.weibocamera.camerakit.manager;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilter;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilterList;
import com.sina.weibocamera.camerakit.process.BitmapMemoryCache;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.async.Downloader;
import com.sina.weibocamera.common.network.async.TaskController;
import com.sina.weibocamera.common.network.cache.DataCache;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.ZipUtils;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.render.EmptyRender;
import com.weibo.image.core.render.MultiBmpInputRender;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterManager implements TaskController {
    /**
     * Eager creation runs the constructor, which also creates the static downloader that every
     * FilterRender uses.
     */
    private static FilterManager instance = new FilterManager();
    private static Downloader downloader;
    private ArrayList<JsonFilter> filters = new ArrayList<>();

    private FilterManager() {
        loadCachedFilters();
    }

    private void loadCachedFilters() {
        ArrayList<JsonFilter> cachedFilters = (ArrayList<JsonFilter>) DataCache.getInstance().get("CACHE_FILTERS_KEY");
        if (cachedFilters != null) {
            filters.addAll(cachedFilters);
        }
        downloader = new Downloader(BaseApplication.instance);
    }

    /**
     * Returns the first filter with this id in the cached list, or null; no network access.
     */
    public JsonFilter findFilter(int id) {
        for (JsonFilter filter : filters) {
            if (filter.id == id) {
                return filter;
            }
        }
        return null;
    }

    /**
     * 获得FilterManager单例
     */
    public static FilterManager getInstance() {
        return instance;
    }

    /**
     * The TaskController methods only forward to the shared Downloader; NetworkStateManager calls
     * them when connectivity changes.
     */
    @Override
    public void start() {
        downloader.resume();
    }

    @Override
    public void pause() {
        downloader.pause();
    }

    @Override
    public void stop() {
        downloader.stop();
    }

    /**
     * Always true, so NetworkStateManager's mobile-data branch pauses this downloader instead of
     * stopping it.
     */
    @Override
    public boolean isRunning() {
        return true;
    }

    /**
     * A filter FilterManager2 can build for this id takes precedence. Otherwise the descriptor is
     * wrapped in a JsonFilterExt, which creates its own FilterRender.
     */
    private FilterExt toFilterExt(JsonFilter jsonFilter) {
        FilterExt filterExt = FilterManager2.getInstance().createFilter(jsonFilter.id);
        if (filterExt == null) {
            filterExt = new JsonFilterExt(BaseApplication.instance, jsonFilter);
        }
        return filterExt;
    }

    public interface FilterListener {
        void onFilterReady(FilterExt filter);
    }

    //从云端获取滤镜
    private void fetchFilter(final int id, final FilterListener listener,
                             final boolean showOffShelfMsg) {
        // The listener gets a FilterExt, or null for a nameless response or a request error.
        MusicApi.getService().getFilter(id).compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<JsonFilter>(null) {
                    @Override
                    protected void onSuccess(JsonFilter response) {
                        // A response without a name is treated as withdrawn: an optional toast is
                        // shown, then null is reported.
                        if (!TextUtils.isEmpty(response.name)) {
                            listener.onFilterReady(toFilterExt(response));
                        } else {
                            if (showOffShelfMsg) {
                                ToastUtils.showToast(R.string.filter_undercarriage);
                            }
                            listener.onFilterReady(null);
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        listener.onFilterReady(null);
                        return super.showError(e);
                    }
                });
    }

    //从缓存里获取，如果没有就从云端取缓存
    public void getFilter(final int id, final FilterListener listener,
                          final boolean showOffShelfMsg) {
        // Because of this lookup order, the listener may be called synchronously or only after a
        // network reply.
        FilterExt filterExt = FilterManager2.getInstance().createFilter(id);
        if (filterExt != null) {
            listener.onFilterReady(filterExt);
        } else {
            JsonFilter filter = findFilter(id);
            if (filter == null) {
                fetchFilter(id, listener, showOffShelfMsg);
            } else {
                listener.onFilterReady(toFilterExt(filter));
            }
        }
    }

    /**
     * Skipped while the list is empty, which leaves FilterManager2's current list in place.
     * Otherwise the original entry goes first, so position i+1 holds filters element i.
     */
    public void registerFilters() {
        if (filters.isEmpty()) {
            return;
        }
        List<FilterExt> filterList = new ArrayList<>();
        filterList.add(new OriginalFilterExt(BaseApplication.instance, "原视频"));
        for (JsonFilter filter : filters) {
            filterList.add(toFilterExt(filter));
        }
        FilterManager2.getInstance().setSelectedFilters(filterList);
    }

    public void registerEditFilters() {
        if (filters.isEmpty()) {
            return;
        }
        List<FilterExt> filters2 = new ArrayList<>();
        filters2.add(new OriginalFilterExt(BaseApplication.instance, "原视频"));
        for (JsonFilter filter : filters) {
            filters2.add(toFilterExt(filter));
        }
        FilterManager2.getInstance().setFilterListTwo(filters2);

        // A second, independent list with its own FilterExt and render objects, instead of sharing
        // filters2 between the two slots.
        List<FilterExt> filters3 = new ArrayList<>();
        filters3.add(new OriginalFilterExt(BaseApplication.instance, "原视频"));
        for (JsonFilter filter : filters) {
            filters3.add(toFilterExt(filter));
        }
        FilterManager2.getInstance().setFilterListThree(filters3);
    }

    public void registerVideoFilters() {
        if (filters.isEmpty()) {
            return;
        }
        List<FilterExt> filters4 = new ArrayList<>();
        filters4.add(new OriginalFilterExt(BaseApplication.instance, "原视频"));
        for (JsonFilter filter : filters) {
            filters4.add(toFilterExt(filter));
        }
        FilterManager2.getInstance().setFilterListFour(filters4);
    }

    public void registerOriginalFilters() {
        if (filters.isEmpty()) {
            return;
        }
        List<FilterExt> filterList = new ArrayList<>();
        // Same shape as the other lists but with a different label on the original entry,
        // registered as list one.
        filterList.add(new OriginalFilterExt(BaseApplication.instance, "原图"));
        for (JsonFilter filter : filters) {
            filterList.add(toFilterExt(filter));
        }
        FilterManager2.getInstance().setFilterListOne(filterList);
    }

    private void registerAllFilters() {
        registerFilters();
        registerEditFilters();
        registerVideoFilters();
        registerOriginalFilters();
    }

    //从云端获取所有滤镜
    public Disposable refreshFilters(final Runnable onComplete) {
        // Registers from the cached list first, so the lists exist before the request completes. A
        // non-empty reply then replaces, persists and re-registers them.
        registerAllFilters();
        HttpResultSubscriber<JsonFilterList> result = new HttpResultSubscriber<JsonFilterList>(null) {
            @Override
            protected void onSuccess(JsonFilterList response) {
                if (response != null) {
                    ArrayList<JsonFilter> filterList = response.filters;
                    if (filterList != null && filterList.size() > 0) {
                        filters = filterList;
                        DataCache.getInstance().put("CACHE_FILTERS_KEY", filters);
                        registerAllFilters();
                    }
                }
                // onComplete runs after success, including a null or empty reply, and also after
                // an error.
                if (onComplete != null) {
                    onComplete.run();
                }
            }

            @Override
            protected boolean showError(ApiException e) {
                if (onComplete != null) {
                    onComplete.run();
                }
                return super.showError(e);
            }
        };
        MusicApi.getService().getFilters().compose(SchedulerTransformers.ioToMain())
                .subscribe(result);
        // The subscriber is returned as the Disposable so the caller can cancel the pending
        // request.
        return result;
    }

    /**
     * Renders one downloaded filter from several bitmap inputs plus shaders read from its
     * shader.json. It keeps the base shaders until the overrides are loaded and every texture is
     * ready.
     */
    public static class FilterRender extends MultiBmpInputRender implements IAdjustable {

        /**
         * Starts at -1. 2 is final, but 3 is not: a later prepareShaders call tries again.
         */
        private int loadState = -1;//0：加载中，1：下载中，2：加载完毕，3：加载失败
        private JsonFilter filter;
        private final String uniformName = "u_mix";
        private int uniformLocation;
        /**
         * Stays 0 until adjust is called; uploaded to u_mix on every draw.
         */
        private float mixValue;
        private String vertexOverride;
        private String fragmentOverride;

        public FilterRender(Context context, JsonFilter filter) {
            super(BitmapMemoryCache.getInstance());
            // Set before prepareShaders, which reads mContext for the network check.
            mContext = context;
            this.filter = filter;
            prepareShaders();
        }

        public int getLoadState() {
            return loadState;
        }

        /**
         * Removes the temporary download, the zip and the unzipped folder, so no partial copy
         * remains.
         */
        private void deleteCachedFiles() {
            new File(filter.getTmpPath()).delete();
            new File(filter.getCachePath()).delete();
            FileUtils.deleteFile(filter.getCacheUnzipDirPath());
        }

        /**
         * Called from the constructor and before each new input texture, so loading advances
         * lazily. With a cached zip, it unzips when the folder or shader.json is missing, then
         * reads the config. With no cache, it starts a download if the network is up, or marks the
         * filter failed.
         */
        private void prepareShaders() {
            if (loadState == 2) {//加载完毕
                return;
            }

            if (filter.haveCache()) {//读取缓存图片
                // State 0 prevents re-entering a load that is already under way.
                if (loadState != 0) {//加载中
                    loadState = 0;
                    //解压缩
                    File dir = new File(filter.getCacheUnzipDirPath());//缓存图片地址
                    //检查配置文件是否合法
                    File configFile = new File(dir, "shader.json");
                    //如果不合法
                    if (!dir.exists() || !dir.isDirectory() || !configFile.exists() || !configFile.isFile()) {
                        try {
                            ZipUtils.unzip(filter.getCachePath(), filter.getCacheUnzipDirPath());
                            loadShaderConfig(dir);
                        } catch (IOException e) {
                            e.printStackTrace();
                            loadState = 3;
                            deleteCachedFiles();
                        }
                    } else {
                        loadShaderConfig(dir);
                    }
                }
            } else if (downloader.isDownloaded(filter)) {
                return;
            } else {//从云端下载
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    if (loadState != 1) {//下载中
                        loadState = 1;
                        //重新全新加载
                        downloader.download(filter, (id, status) -> {
                            // Status 2 re-runs this method, which now takes the cache branch. Any
                            // other status leaves loadState at 1, so no second download is
                            // started.
                            if (status == 2) {
                                prepareShaders();
                            }
                        });
                    }
                } else {
                    // Without network the filter is marked failed and partial files are removed;
                    // the next texture call tries again.
                    loadState = 3;
                    deleteCachedFiles();
                }
            }
        }

        @Override
        public void newTextureReady(int pTexture, GLTextureOutputRenderer source, boolean newData) {
            // Retried before each frame, so a finished download or unzip takes effect on the
            // following frames.
            prepareShaders();
            super.newTextureReady(pTexture, source, newData);
        }

        /**
         * Returns false while any slot holds 0 or less, which is not a valid GL texture name. An
         * empty array counts as ready.
         */
        private boolean allTexturesReady() {
            boolean result = false;
            for (int textureId : mTextures) {
                if (textureId <= 0) {
                    return result;
                }
            }
            result = true;
            return result;
        }

        private void loadShaderConfig(File dir) {
            File configFile = new File(dir, "shader.json");
            if (configFile.exists() && configFile.isFile()) {
                String shaderConfig = new String(FileUtils.readBytes(configFile.getAbsolutePath()));
                try {
                    JSONObject shaderConfigJson = new JSONObject(shaderConfig);

                    //set textures
                    JSONArray textures = shaderConfigJson.optJSONArray("textures");
                    if (textures == null) {
                        textures = new JSONArray();
                    }
                    String[] path = new String[textures.length()];
                    for (int index = 0; index < textures.length(); index++) {
                        path[index] = "file:///" + filter.getCacheUnzipDirPath()
                                + "/" + textures.optString(index);
                    }
                    setImages(mContext, path);

                    //set shader
                    vertexOverride = shaderConfigJson.optString("avsh");
                    // optString yields "" for an absent key, and an empty override makes the
                    // shader getters keep the base shader.
                    fragmentOverride = shaderConfigJson.optString("afsh");

                    loadState = 2;
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadState = 3;
                    deleteCachedFiles();
                }
            } else {
                loadState = 3;
                deleteCachedFiles();
            }
        }

        @Override
        protected String getVertexShader() {
            if (!TextUtils.isEmpty(vertexOverride) && allTexturesReady()) {
                return vertexOverride;
            }
            return super.getVertexShader();
        }

        @Override
        protected String getFragmentShader() {
            if (!TextUtils.isEmpty(fragmentOverride) && allTexturesReady()) {
                return fragmentOverride;
            }
            return super.getFragmentShader();
        }

        @Override
        protected void initShaderHandles() {
            super.initShaderHandles();
            // Looked up after the base class sets up the program. A shader without u_mix gives -1,
            // and GL ignores glUniform1f on location -1.
            uniformLocation = GLES20.glGetUniformLocation(programHandle, uniformName);
        }

        @Override
        protected void passShaderValues() {
            super.passShaderValues();
            GLES20.glUniform1f(uniformLocation, mixValue);
        }

        @Override
        public void adjust(int progress, int min, int max) {
            // Maps the slider onto 0..1: progress 30 with min 0 and max 100 gives 0.3.
            mixValue = 1.0f * (progress - min) / (max - min);
        }
    }

    /**
     * Wraps a server filter as a FilterExt with a FilterRender and an Adjuster starting at
     * progress 100. A null filter skips all of that setup, which OriginalFilterExt relies on.
     */
    public static class JsonFilterExt extends FilterExt {
        protected Adjuster adjuster;
        private JsonFilter filter;
        private FilterRender render;

        public JsonFilterExt(Context context, JsonFilter filter) {
            this.filter = filter;
            if (filter != null) {
                render = new FilterRender(context, filter);
                adjuster = new Adjuster(render);
                adjuster.setInitProgress(100);
                setAdjuster(adjuster);
                // Color.parseColor throws IllegalArgumentException if the color string cannot be
                // parsed.
                setNameBackgroundColor(Color.parseColor(filter.color));
                setId(filter.id);
                setIcon(filter.icon_large);
                setName(filter.name);
            }
        }

        public boolean isEnabled() {
            return "0".equals(filter.status);
        }
    }

    /**
     * Head entry of each registered list: an EmptyRender adjuster, id 0, a bundled icon and the
     * caller's label.
     */
    public static class OriginalFilterExt extends JsonFilterExt {
        public OriginalFilterExt(Context context, String name) {
            super(context, null);

            adjuster = new Adjuster(new EmptyRender());
            setAdjuster(adjuster);
            setNameBackgroundColor(0xffb8b8b8);
            setId(0);
            setIcon("drawable://" + R.drawable.filter_icon_0000);
            setName(name);
        }

        @Override
        public boolean isEnabled() {
            // Overridden because the inherited check would read status from the null filter.
            return false;
        }
    }

}
