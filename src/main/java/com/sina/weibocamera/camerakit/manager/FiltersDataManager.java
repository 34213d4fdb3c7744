/*
 * Keeps the list of server-defined image filters, turns each entry into a selectable filter, and
 * hands those filters to ToolFilterManager for the camera and edit screens. The list is loaded
 * from DataCache when the singleton is built, shown at once by requestFilters, then replaced and
 * saved again when the network returns a non-empty list. Each entry becomes either an
 * InternalFilter, reusing the adjuster of a built-in filter with the same id, or a NormalFilter
 * whose NormalRender downloads, unzips and parses a shader package. All renders share one static
 * Downloader, which the TaskController methods start, pause and stop.
 */
package com.sina.weibocamera.camerakit.manager;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.net.CameraApiManager;
import com.sina.weibocamera.camerakit.model.entity.FilterExt;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilter;
import com.sina.weibocamera.camerakit.model.json.filter.JsonFilterList;
import com.sina.weibocamera.camerakit.process.ImageBitmapCache;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.cache.DataCache;
import com.sina.weibocamera.common.network.async.TaskController;
import com.sina.weibocamera.common.network.async.CacheableDownload;
import com.sina.weibocamera.common.network.async.Downloader;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.util.FileUtils;
import com.sina.weibocamera.common.util.NetworkUtils;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.ZipUtils;
import com.weibo.image.core.filter.Adjuster;
import com.weibo.image.core.filter.Filter;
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

public class FiltersDataManager implements TaskController {
    /**
     * Built during class initialization, so the constructor's init() runs before any other static
     * use of this class.
     */
    private static FiltersDataManager sInstance = new FiltersDataManager();

    /**
     * Static so the static NormalRender class can reach it. It has no initializer on purpose: it
     * is assigned by init() while sInstance is being built, and an initializer here would run
     * afterwards and overwrite it.
     */
    private static Downloader mFilterDownloader;

    private static final String CACHE_FILTERS_KEY = "CACHE_FILTERS_KEY";

    /**
     * Replaced by a fresh list reference in requestFilters on success rather than being refilled
     * in place.
     */
    private ArrayList<JsonFilter> mCacheFilters = new ArrayList<>();

    private FiltersDataManager() {
        init();
    }

    private void createCameraAndEditFilter() {
        recreateCameraFilter();
        recreateEditFilter();
    }

    /**
     * Each call returns a new instance. A built-in filter with the same id takes priority, so the
     * server entry then only supplies name, icon, color and status.
     */
    private FilterExt createFilter(JsonFilter jsonFilter) {
        FilterExt internalFilter = ToolFilterManager.getInstance().getInternalFilterNewInstance(jsonFilter.id);
        if (internalFilter != null) {
            return new InternalFilter(BaseApplication.gContext, jsonFilter, internalFilter);
        } else {
            return new NormalFilter(BaseApplication.gContext, jsonFilter);
        }
    }

    public static FiltersDataManager getInstance() {
        return sInstance;
    }

    private void init() {
        // The unchecked cast relies on requestFilters storing an ArrayList of JsonFilter under
        // this key; a null result leaves the list empty.
        ArrayList<JsonFilter> locals = (ArrayList<JsonFilter>) DataCache.getInstance().get(CACHE_FILTERS_KEY);
        if (locals != null) {
            mCacheFilters.addAll(locals);
        }
        mFilterDownloader = new Downloader(BaseApplication.gContext);
    }

    private void requestFilter(int filterId, IRequestFilter iRequestFilter, final boolean showInvalidToast) {
        final IRequestFilter listener = iRequestFilter;
        // RxUtil.io_main is used here so that the listener and the toast run on the main thread
        // once the response arrives.
        CameraApiManager.getService().getFilter(filterId)
                .compose(RxUtil.io_main())
                .subscribe(new HttpResultSubscriber<JsonFilter>() {
                    @Override
                    protected boolean onFailed(ApiException e) {
                        // The listener is told of failure with null before the base class does its
                        // default error handling, whose return value is passed through.
                        listener.onRequest(null);
                        return super.onFailed(e);
                    }

                    @Override
                    protected void onSuccess(JsonFilter jsonFilter) {
                        // A response with an empty name is treated as an unusable filter: the
                        // listener gets null and the toast is shown only when asked for.
                        if (!TextUtils.isEmpty(jsonFilter.name)) {
                            listener.onRequest(createFilter(jsonFilter));
                        } else {
                            if (showInvalidToast) {
                                ToastUtils.showToast(R.string.filter_undercarriage);
                            }
                            listener.onRequest(null);
                        }
                    }
                });

    }

    @Override
    public boolean isRunning() {
        // Always reports running, whatever the state of the downloader.
        return true;
    }

    @Override
    public void stop() {
        mFilterDownloader.stop();
    }

    public JsonFilter getCacheFilter(int id) {
        // Linear scan; with duplicate ids the first entry wins, and an unknown id gives null.
        for (JsonFilter jsonFilter : mCacheFilters) {
            if (jsonFilter.id == id) {
                return jsonFilter;
            }
        }
        return null;
    }

    @Override
    public void pause() {
        mFilterDownloader.pause();
    }

    public void recreateCameraFilter() {
        // With no cached entries the filters already held by ToolFilterManager are left as they
        // are. Otherwise position 0 is always the unfiltered OriginalFilter with id 0.
        if (!mCacheFilters.isEmpty()) {
            List<FilterExt> cameraFilters = new ArrayList<>();
            cameraFilters.add(new OriginalFilter(BaseApplication.gContext, null));
            for (JsonFilter jsonFilter : mCacheFilters) {
                cameraFilters.add(createFilter(jsonFilter));
            }
            ToolFilterManager.getInstance().createCameraFilters(cameraFilters);
        }
    }

    public void recreateEditFilter() {
        if (!mCacheFilters.isEmpty()) {
            // A separate set of instances is built for editing, so the camera and edit screens
            // never share render objects.
            List<FilterExt> editFilters = new ArrayList<>();
            editFilters.add(new OriginalFilter(BaseApplication.gContext, null));
            for (JsonFilter jsonFilter : mCacheFilters) {
                editFilters.add(createFilter(jsonFilter));
            }
            ToolFilterManager.getInstance().createEditFilters(editFilters);
        }
    }

    public void register() {

    }

    public void requestFilterById(int filterId, IRequestFilter listener, boolean showInvalidToast) {
        // With no cached list, only built-in filters can be answered locally; otherwise the cached
        // JSON decides, and a built-in filter missing from the cache still goes to the network
        // through requestFilter.
        if (mCacheFilters.isEmpty()) {
            FilterExt internalFilter = ToolFilterManager.getInstance().getInternalFilter(filterId);
            if (internalFilter == null) {
                requestFilter(filterId, listener, showInvalidToast);
            } else {
                listener.onRequest(internalFilter);
            }
        } else {
            JsonFilter jsonFilter = getCacheFilter(filterId);
            if (jsonFilter == null) {
                requestFilter(filterId, listener, showInvalidToast);
            } else {
                listener.onRequest(createFilter(jsonFilter));
            }
        }
    }

    public Disposable requestFilters(final Runnable loadFinishRunnable) {
        // Shows the cached list immediately so the screens have filters before the request
        // completes.
        createCameraAndEditFilter();
        HttpResultSubscriber<JsonFilterList> subscriber = new HttpResultSubscriber<JsonFilterList>() {
            @Override
            protected boolean onFailed(ApiException e) {
                if (loadFinishRunnable != null) {
                    loadFinishRunnable.run();
                }
                return super.onFailed(e);
            }

            @Override
            protected void onSuccess(JsonFilterList jsonFilterList) {
                if (jsonFilterList != null) {
                    ArrayList<JsonFilter> filters = jsonFilterList.filters;
                    // A null or empty server list keeps the previous cache instead of wiping it.
                    if (filters != null && filters.size() > 0) {
                        mCacheFilters = filters;
                        DataCache.getInstance().put(CACHE_FILTERS_KEY, mCacheFilters);
                        createCameraAndEditFilter();
                    }
                }
                // Runs on success and on failure alike, so callers can rely on it to end a loading
                // state.
                if (loadFinishRunnable != null) {
                    loadFinishRunnable.run();
                }
            }
        };

        CameraApiManager.getService().getFilters()
                .compose(RxUtil.io_main())
                .subscribe(subscriber);
        // Returned so the caller can dispose it and drop the response, for example when its screen
        // is closed.
        return subscriber;
    }

    @Override
    public void start() {
        mFilterDownloader.resume();
    }

    public void unregister() {

    }

    public static class NormalFilter extends FilterExt {
        private JsonFilter mJsonFilter;
        private NormalRender mNormalRender;

        protected Adjuster mNormalAdjuster;

        /**
         * A null jsonFilter leaves no render or adjuster; only OriginalFilter does this, and it
         * overrides every getter that would read mJsonFilter.
         */
        public NormalFilter(Context context, JsonFilter jsonFilter) {
            mJsonFilter = jsonFilter;
            if (jsonFilter != null) {
                mNormalRender = new NormalRender(context, jsonFilter);
                mNormalAdjuster = new Adjuster(mNormalRender);
                // The adjuster starts at progress 100.
                mNormalAdjuster.setInitProgress(100);
                setAdjuster(mNormalAdjuster);
            }
        }

        @Override
        public String getIcon() {
            return mJsonFilter.icon_large;
        }

        @Override
        public int getId() {
            return mJsonFilter.id;
        }

        @Override
        public String getName() {
            return mJsonFilter.name;
        }

        @Override
        public int getNameBackgroundColor() {
            // Color.parseColor throws IllegalArgumentException for a null or malformed color
            // string.
            return Color.parseColor(mJsonFilter.color);
        }

        public boolean isOffline() {
            // A status of "0" marks the filter as offline; a null status counts as online because
            // equals is called on the literal.
            return "0".equals(mJsonFilter.status);
        }
    }

    public static class OriginalFilter extends NormalFilter {
        public OriginalFilter(Context context, JsonFilter jsonFilter) {
            super(context, jsonFilter);
            // Replaces the adjuster from the superclass (none, since jsonFilter is null) with a
            // pass-through EmptyRender.
            mNormalAdjuster = new Adjuster(new EmptyRender());
            setAdjuster(mNormalAdjuster);
        }

        @Override
        public String getIcon() {
            return "drawable://" + R.drawable.filter_icon_0000;
        }

        @Override
        public int getId() {
            return 0;
        }

        @Override
        public String getName() {
            return "原图";
        }

        @Override
        public int getNameBackgroundColor() {
            return 0xFFB8B8B8;
        }

        @Override
        public boolean isOffline() {
            return false;
        }
    }

    /**
     * Draws a downloaded shader package over the input, blending by mMix. Its state moves from
     * INVALID to DOWNLOADING or LOADING and ends in COMPLETE or ERROR.
     */
    public static class NormalRender extends MultiBmpInputRender implements IAdjustable {
        public static final int STATE_INVALID = -1;
        public static final int STATE_LOADING = 0;
        public static final int STATE_DOWNLOADING = 1;
        public static final int STATE_COMPLETE = 2;
        public static final int STATE_ERROR = 3;

        /**
         * Uniform that receives mMix; a shader without it gets location -1, and OpenGL ES ignores
         * glUniform1f at -1.
         */
        private final String UNIFORM_MIX = "u_mix";

        private JsonFilter mJsonFilter;
        private int mState = STATE_INVALID;
        private int mMixHandle;
        private float mMix;
        private String mVsh;
        private String mFsh;

        public NormalRender(Context context, JsonFilter jsonFilter) {
            super(ImageBitmapCache.getInstance());
            mContext = context;
            mJsonFilter = jsonFilter;
            // Runs from the constructor, so the download or unzip starts as soon as the render
            // exists; unzipping happens on the caller's thread.
            parse();
        }

        /**
         * Removes the partial download, the zip and the unzipped folder, so the next parse starts
         * again from a fresh download.
         */
        private void dealStateError() {
            new File(mJsonFilter.getTmpPath()).delete();
            new File(mJsonFilter.getCachePath()).delete();
            FileUtils.deleteFile(mJsonFilter.getCacheUnzipDirPath());
        }

        private boolean isAllTextureBind() {
            // Any texture id of zero or below counts as unbound. An empty texture array counts as
            // fully bound.
            for (int texture : mTextures) {
                if (texture <= 0) {
                    return false;
                }
            }
            return true;
        }

        private void parse() {
            // Only COMPLETE stops further attempts; after ERROR the next call tries again, and
            // newTextureReady calls this for every frame.
            if (mState == STATE_COMPLETE) {
                return;
            }
            if (mJsonFilter.haveCache()) {
                // The LOADING guard blocks re-entry only during the synchronous unzip and parse,
                // since parseShaderFile always ends in COMPLETE or ERROR.
                if (mState != STATE_LOADING) {
                    mState = STATE_LOADING;
                    File cacheUnzipDir = new File(mJsonFilter.getCacheUnzipDirPath());
                    File descFile = new File(cacheUnzipDir, "shader.json");
                    // An already unzipped folder with shader.json is reused; otherwise the zip is
                    // extracted first.
                    if (cacheUnzipDir.exists() && cacheUnzipDir.isDirectory() && descFile.exists() && descFile.isFile()) {
                        parseShaderFile(cacheUnzipDir);
                    } else {
                        try {
                            ZipUtils.unzip(mJsonFilter.getCachePath(), mJsonFilter.getCacheUnzipDirPath());
                            parseShaderFile(cacheUnzipDir);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mState = STATE_ERROR;
                            dealStateError();
                        }
                    }
                }
            } else if (!mFilterDownloader.isDownloading(mJsonFilter)) {
                // Without a connection the state becomes ERROR and the partial files are removed,
                // so the next frame checks the network again.
                if (NetworkUtils.isConnected(mContext)) {
                    if (mState != STATE_DOWNLOADING) {
                        mState = STATE_DOWNLOADING;
                        mFilterDownloader.download(mJsonFilter, new Downloader.Callback() {
                            @Override
                            public void onStatus(CacheableDownload iDownloadable, int state) {
                                if (state == Downloader.STATUS_DONE) {
                                    // A finished download leads back here with haveCache now true,
                                    // which takes the unzip and parse branch.
                                    parse();
                                }
                            }
                        });
                    }
                } else {
                    mState = STATE_ERROR;
                    dealStateError();
                }
            }
        }

        private void parseShaderFile(File jsonDir) {
            File descFile = new File(jsonDir, "shader.json");
            if (descFile.exists() && descFile.isFile()) {
                String descFileContent = new String(FileUtils.readBytes(descFile.getAbsolutePath()));
                JSONObject jo;
                try {
                    jo = new JSONObject(descFileContent);
                    // A missing "textures" array is treated as no textures.
                    JSONArray imagesArray = jo.optJSONArray("textures");
                    if (imagesArray == null) {
                        imagesArray = new JSONArray();
                    }
                    String[] images = new String[imagesArray.length()];
                    for (int i = 0; i < imagesArray.length(); i++) {
                        images[i] = "file:///" + mJsonFilter.getCacheUnzipDirPath() + "/" + imagesArray.optString(i);
                    }
                    setImages(mContext, images);
                    mVsh = jo.optString("avsh");
                    mFsh = jo.optString("afsh");
                    // COMPLETE is set only after the textures and both shader strings are stored.
                    mState = STATE_COMPLETE;
                } catch (JSONException e) {
                    e.printStackTrace();
                    mState = STATE_ERROR;
                    dealStateError();
                }
            } else {
                mState = STATE_ERROR;
                dealStateError();
            }
        }

        @Override
        public void adjust(int progress, int initProgress, int totalProgress) {
            // Maps the slider onto 0..1 from initProgress upwards, e.g. progress 75, initProgress
            // 50, totalProgress 100 gives (75-50)/(100-50) = 0.5.
            mMix = (progress - initProgress) * 1.0f / (totalProgress - initProgress);
        }

        @Override
        protected String getFragmentShader() {
            // The base shader is used until the package is parsed and every texture is bound, so a
            // missing texture never reaches the custom shader.
            if (!TextUtils.isEmpty(mFsh) && isAllTextureBind()) {
                return mFsh;
            }
            return super.getFragmentShader();
        }

        public int getState() {
            return mState;
        }

        @Override
        protected String getVertexShader() {
            if (!TextUtils.isEmpty(mVsh) && isAllTextureBind()) {
                return mVsh;
            }
            return super.getVertexShader();
        }

        @Override
        protected void initShaderHandles() {
            super.initShaderHandles();
            // Looked up after the base class has set up programHandle.
            mMixHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_MIX);
        }

        @Override
        public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
            // Parsing is retried before each frame is forwarded, which is what eventually switches
            // the render from the base shaders to the package shaders.
            parse();
            super.newTextureReady(texture, source, newData);
        }

        @Override
        protected void passShaderValues() {
            super.passShaderValues();
            // Sent on every draw, so a new adjust value appears on the next frame.
            GLES20.glUniform1f(mMixHandle, mMix);
        }
    }

    /**
     * Non-static inner class, so each instance keeps a reference to the manager that created it.
     */
    public class InternalFilter extends FilterExt {
        private JsonFilter mJsonFilter;

        public InternalFilter(Context context, JsonFilter jsonFilter, Filter internalFilter) {
            mJsonFilter = jsonFilter;
            // Only the built-in filter's adjuster is kept; the display data all come from the JSON
            // entry.
            setAdjuster(internalFilter.getAdjuster());
        }

        @Override
        public String getIcon() {
            return mJsonFilter.icon_large;
        }

        @Override
        public int getId() {
            return mJsonFilter.id;
        }

        @Override
        public String getName() {
            return mJsonFilter.name;
        }

        @Override
        public int getNameBackgroundColor() {
            return Color.parseColor(mJsonFilter.color);
        }

        public boolean isOffline() {
            return "0".equals(mJsonFilter.status);
        }
    }

    public interface IRequestFilter {
        /**
         * Receives null when the filter could not be found or was rejected.
         */
        void onRequest(FilterExt filterExt);
    }
}
