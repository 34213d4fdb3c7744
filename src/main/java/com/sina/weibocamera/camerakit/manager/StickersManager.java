/*
 * Keeps the app-wide sticker data in one eagerly built singleton. Its constructor seeds the
 * sticker list from bundled resource arrays, loads hidden pop-info sticker ids from preferences,
 * and then overlays any lists found in DataCache. The refresh methods fetch a list by business id,
 * replace the matching field when the result is non-empty, persist it with DataCache.putAsync and
 * run the caller's callback. The request methods instead fill a list the caller owns, and the
 * getters hand out the live field lists.
 */
package com.sina.weibocamera.camerakit.manager;

import android.content.res.TypedArray;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.net.CameraApiManager;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSPMixed;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonSticker;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonStickerPackage;
import com.sina.weibocamera.camerakit.model.json.sticker.JsonStickerPackageList;
import com.sina.weibocamera.camerakit.model.response.SPMixedListObject;
import com.sina.weibocamera.camerakit.model.response.StickerListObject;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.cache.DataCache;
import com.sina.weibocamera.common.network.cache.WriteCallback;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.RxUtil;
import com.sina.weibocamera.common.utils.Constants;
import com.sina.weibocamera.common.util.LogUtil2;
import com.sina.weibocamera.common.utils.PreferenceUtil;
import com.sina.weibocamera.common.util.ListUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸数据管理类
 */
public class StickersManager {

    /**
     * Preference key for the comma-joined ids; saveHidePopInfo writes it and init reads it back.
     */
    private static final String KEY_HIDE_POP_INFO_STICKER_IDS = "KEY_HIDE_POP_INFO_STICKER_IDS";
    /**
     * Cache file names; each DataCache key is Constants.STICKER_CACHE or Constants.FRAME_CACHE
     * followed by one of these, and for sticker packages also by the package id.
     */
    private static final String STICKER_PACKAGE_NAME = "StickerPackage.cache";
    private static final String PROCESS_STICKER_NAME = "ProcessStickers.cache";
    private static final String CAMERA_THEME_NAME = "CameraThemes.cache";
    private static final String FRAME_NAME = "Frames.cache";
    private static final String WATERMARK_NAME = "Watermarks.cache";

    /**
     * Built when the class loads, so init runs then and needs BaseApplication.gContext to be
     * already set.
     */
    private static final StickersManager mInstance = new StickersManager();

    private ArrayList<JsonSPMixed> mCameraStickers = new ArrayList<>();
    /**
     * Starts as the bundled local stickers; init or refreshSPMixedList replaces its contents with
     * cached or fetched data.
     */
    private ArrayList<JsonSPMixed> mSPMixedList = new ArrayList<>();
    private ArrayList<JsonSPMixed> mWatermarkList = new ArrayList<>();
    private ArrayList<JsonSPMixed> mSPMixedFramesList = new ArrayList<>();
    /**
     * Only ever holds the bundled resource stickers, even after mSPMixedList is replaced.
     */
    private ArrayList<JsonSticker> mLocalStickers = new ArrayList<>();
    private ArrayList<Integer> mHideStickerIds = new ArrayList<>();
    /**
     * Stays true while mSPMixedList still holds only bundled stickers; set false once a cached or
     * fetched list takes over.
     */
    private boolean mUseLocal = true;

    private StickersManager() {
        init();
    }

    public static StickersManager getInstance() {
        return mInstance;
    }

    private void init() {
        long startTime = System.currentTimeMillis();
        //初始化本地贴纸
        TypedArray typedStickerNames = BaseApplication.gContext.getResources().obtainTypedArray(R.array.local_sticker_name);
        TypedArray typedStickerPaths = BaseApplication.gContext.getResources().obtainTypedArray(R.array.local_sticker_drawables);
        TypedArray typedStickerSizes = BaseApplication.gContext.getResources().obtainTypedArray(R.array.local_sticker_size);
        TypedArray typedStickerIds = BaseApplication.gContext.getResources().obtainTypedArray(R.array.local_sticker_id);
        // The path and size arrays are read at their own cursors because each sticker uses two
        // path entries and four size entries, against one name entry and one id entry.
        int mStickerPathIndex = 0;
        int mStickerSizeIndex = 0;
        int i = 0;
        // The sticker count comes from the name array alone; a shorter companion array triggers
        // the catches below rather than ending the loop.
        while (i < typedStickerNames.length()) {
            JsonSPMixed jsonSPMixed = new JsonSPMixed();
            JsonSticker jsonSticker = new JsonSticker();
            jsonSPMixed.setName(typedStickerNames.getString(i));
            jsonSPMixed.setType(JsonSPMixed.TYPE_STICKER);
            jsonSticker.setStyle("1");
            try {
                // Missing ids fall back to 0 through the default argument; the catch leaves the id
                // unset if the index is out of range.
                jsonSticker.setId(typedStickerIds.getInt(i, 0));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // i advances here, outside every try block, so the loop always moves on even when a
            // read below fails.
            jsonSticker.setName(typedStickerNames.getString(i++));
            try {
                // Sticker n (from 0) uses path entries 2n and 2n+1: the first becomes the original
                // image, the second the icon for both the mixed item and the sticker. For example,
                // the third sticker reads entries 4 and 5.
                jsonSticker.setOriginalUrl(ImageDownloader.Scheme.DRAWABLE.wrap(typedStickerPaths.getResourceId(mStickerPathIndex++, 0) + ""));
                jsonSPMixed.setIconUrl(ImageDownloader.Scheme.DRAWABLE.wrap(typedStickerPaths.getResourceId(mStickerPathIndex, 0) + ""));
                jsonSticker.setIconUrl(ImageDownloader.Scheme.DRAWABLE.wrap(typedStickerPaths.getResourceId(mStickerPathIndex++, 0) + ""));
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            JsonSticker.ShowRect showRect = new JsonSticker.ShowRect();
            try {
                // Sticker n reads size entries 4n through 4n+3 as x, y, width and height. For
                // example, the second sticker uses entries 4 to 7; if a read throws, setShowRect
                // is skipped for that sticker.
                showRect.setX(typedStickerSizes.getString(mStickerSizeIndex++));
                showRect.setY(typedStickerSizes.getString(mStickerSizeIndex++));
                showRect.setWidth(typedStickerSizes.getString(mStickerSizeIndex++));
                showRect.setHeight(typedStickerSizes.getString(mStickerSizeIndex++));
                jsonSticker.setShowRect(showRect);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            jsonSPMixed.setSticker(jsonSticker);
            mLocalStickers.add(jsonSticker);
            mSPMixedList.add(jsonSPMixed);
        }
        // All four TypedArrays are released only after the loop, since every pass reads from them.
        typedStickerNames.recycle();
        typedStickerPaths.recycle();
        typedStickerIds.recycle();
        typedStickerSizes.recycle();

        //读取不再显示弹出信息的贴纸id
        String hidePopInfoStickerIds = PreferenceUtil.getString(KEY_HIDE_POP_INFO_STICKER_IDS);
        // Stored as, e.g., "12,,7", which yields [12, 7]; empty pieces and pieces with non-digits
        // such as "-3" are skipped.
        String[] idArray = hidePopInfoStickerIds.split(",");
        for (String id : idArray) {
            if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                mHideStickerIds.add(Integer.parseInt(id));
            }
        }

        //初始化相机主题贴纸列表数据
        List<JsonSPMixed> stickerList = (List<JsonSPMixed>) DataCache.getInstance().get(Constants.STICKER_CACHE + CAMERA_THEME_NAME);
        // A cache miss (null) leaves the list empty, so getters return an empty list, never null.
        if (stickerList != null) {
            mCameraStickers.addAll(stickerList);
        }

        //初始化水印列表数据
        List<JsonSPMixed> watermarkList = (List<JsonSPMixed>) DataCache.getInstance().get(Constants.STICKER_CACHE + WATERMARK_NAME);
        if (watermarkList != null) {
            mWatermarkList.addAll(watermarkList);
        }

        //初始化边框列表数据
        List<JsonSPMixed> framesList = (List<JsonSPMixed>) DataCache.getInstance().get(Constants.FRAME_CACHE + FRAME_NAME);
        if (framesList != null) {
            mSPMixedFramesList.addAll(framesList);
        }

        //初始化本地AR贴纸数据
        List<JsonSPMixed> cacheList = (List<JsonSPMixed>) DataCache.getInstance().get(Constants.STICKER_CACHE + PROCESS_STICKER_NAME);
        // A cached processed list wins over the bundled stickers: it clears the resource-built
        // entries and marks the data as no longer local.
        if (cacheList != null) {
            mSPMixedList.clear();
            mSPMixedList.addAll(cacheList);
            mUseLocal = false;
        }

        LogUtil2.logInfo("StickersManager", "初始化贴纸数据管理器" + (System.currentTimeMillis() - startTime));
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    public JsonSPMixed getCameraSticker(int position) {
        return mCameraStickers.get(position);
    }

    /**
     * Returns the live field; a later refresh assigns a new list object, so a reference taken
     * earlier keeps the old data.
     */
    public List<JsonSPMixed> getCameraStickers() {
        return mCameraStickers;
    }

    public JsonSticker getLocalSticker(int position) {
        return mLocalStickers.get(position);
    }

    public List<JsonSticker> getLocalStickers() {
        return mLocalStickers;
    }

    public List<JsonSPMixed> getSPMixedFramesList() {
        return mSPMixedFramesList;
    }

    public List<JsonSPMixed> getSPMixedList() {
        return mSPMixedList;
    }

    /**
     * 获取指定id的贴纸
     */
    public List<JsonSticker> getStickerList(String id) {
        // Same key format that refreshStickerList writes, so the list for id "5" is read from
        // STICKER_CACHE + "StickerPackage.cache5".
        String key = Constants.STICKER_CACHE + STICKER_PACKAGE_NAME + id;
        List<JsonSticker> stickerList = (List<JsonSticker>) DataCache.getInstance().get(key);
        // A cache miss gives a fresh empty list, which callers may freely change.
        if (stickerList == null) {
            return new ArrayList<>();
        } else {
            return stickerList;
        }
    }

    public List<JsonSPMixed> getWatermarkList() {
        return mWatermarkList;
    }

    /**
     * Matches on the sticker id alone, so any sticker that shares an id, including 0, shares the
     * setting.
     */
    public boolean isHidePopInfo(JsonSticker jsonSticker) {
        int stickerId = jsonSticker.getId();
        return mHideStickerIds.contains(stickerId);
    }

    public boolean isUseLocal() {
        return mUseLocal;
    }

    /**
     * Fetches business id 2 as the frame list. The returned subscriber lets the caller dispose of
     * the request; the callback runs on both success and failure.
     */
    public Disposable refreshFrameList(Runnable loadFinishRunnable) {
        HttpResultSubscriber<SPMixedListObject> subscriber = new HttpResultSubscriber<SPMixedListObject>() {
            @Override
            protected boolean onFailed(ApiException error) {
                if (loadFinishRunnable != null) {
                    loadFinishRunnable.run();
                }
                return super.onFailed(error);
            }

            @Override
            protected void onSuccess(SPMixedListObject listObject) {
                // A null or empty response keeps the previous frames, whether from the cache or
                // from an earlier fetch.
                if (listObject != null && ListUtils.isNotEmpty(listObject.getSpList())) {
                    mSPMixedFramesList = listObject.getSpList();
                    // The new list object is stored and also written to the same key that init
                    // reads on the next start.
                    DataCache.getInstance().putAsync(Constants.FRAME_CACHE + FRAME_NAME, mSPMixedFramesList);
                }
                if (loadFinishRunnable != null) {
                    loadFinishRunnable.run();
                }
            }
        };
        CameraApiManager.getService()
                .getStickersByBid(2)
                .compose(RxUtil.io_main())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * Fetches business id 0 as the processed sticker list that replaces the bundled stickers.
     */
    public Disposable refreshSPMixedList(Runnable loadFinishRunnable) {
        HttpResultSubscriber<SPMixedListObject> subscriber = new HttpResultSubscriber<SPMixedListObject>() {

            @Override
            protected boolean onFailed(ApiException error) {
                if (loadFinishRunnable != null) {
                    loadFinishRunnable.run();
                }
                return super.onFailed(error);
            }

            @Override
            protected void onSuccess(SPMixedListObject listObject) {
                if (listObject != null) {
                    ArrayList<JsonSPMixed> resultList = listObject.getSpList();
                    // Only a non-empty result replaces the list, so an empty reply never wipes the
                    // local or cached stickers.
                    if (resultList != null && resultList.size() > 0) {
                        mSPMixedList = resultList;
                        DataCache.getInstance().putAsync(Constants.STICKER_CACHE + PROCESS_STICKER_NAME, mSPMixedList);
                        // From here on, isUseLocal reports false for the rest of this process, and
                        // also on the next start via the cache.
                        mUseLocal = false;
                    }
                }
                if (loadFinishRunnable != null) {
                    loadFinishRunnable.run();
                }
            }
        };
        CameraApiManager.getService()
                .getStickersByBid(0)
                .compose(RxUtil.io_main())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * Fetches the stickers of one package and only caches them; the data is read back through
     * getStickerList(id). No Disposable is returned.
     */
    public void refreshStickerList(final String id, final Runnable loadFinishRunnable) {
        CameraApiManager.getService()
                .getStickers(id)
                .compose(RxUtil.io_main())
                .subscribe(new HttpResultSubscriber<StickerListObject>() {
                    @Override
                    protected void onSuccess(StickerListObject listObject) {
                        ArrayList<JsonSticker> result = listObject.getSList();
                        // The callback runs only once the cache write completes or fails, so the
                        // cache is filled before the callback. An empty result runs no callback,
                        // and with no onFailed override a failed request runs none either.
                        if (ListUtils.isNotEmpty(result)) {
                            String key = Constants.STICKER_CACHE + STICKER_PACKAGE_NAME + id;
                            DataCache.getInstance().putAsync(key, result, new WriteCallback() {
                                @Override
                                public void onError(Exception e) {
                                    if (loadFinishRunnable != null) {
                                        loadFinishRunnable.run();
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    if (loadFinishRunnable != null) {
                                        loadFinishRunnable.run();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fetches business id 3 as the watermark list, following the same replace, cache and callback
     * steps as the frame list.
     */
    public Disposable refreshWatermarkList(Runnable loadFinishRunnable) {
        HttpResultSubscriber<SPMixedListObject> subscriber = new HttpResultSubscriber<SPMixedListObject>() {

            @Override
            protected boolean onFailed(ApiException error) {
                if (loadFinishRunnable != null) {
                    loadFinishRunnable.run();
                }
                return super.onFailed(error);
            }

            @Override
            protected void onSuccess(SPMixedListObject listObject) {
                if (listObject != null) {
                    ArrayList<JsonSPMixed> resultList = listObject.getSpList();
                    if (resultList != null && resultList.size() > 0) {
                        // The field gets the new list object; lists obtained earlier from
                        // getWatermarkList are not updated.
                        mWatermarkList = resultList;
                        String key = Constants.STICKER_CACHE + WATERMARK_NAME;
                        DataCache.getInstance().putAsync(key, mWatermarkList);
                    }
                }
                if (loadFinishRunnable != null) {
                    loadFinishRunnable.run();
                }
            }
        };
        CameraApiManager.getService()
                .getStickersByBid(3)
                .compose(RxUtil.io_main())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * Fills the caller's packages list in place instead of any field. The callback fires after
     * success or failure, and the caller can cancel through the returned Disposable.
     */
    public Disposable requestStickerPackages(String sid, final Runnable loadFinishRunnable, final List<JsonStickerPackage> packages) {
        HttpResultSubscriber<JsonStickerPackageList> subscriber = new HttpResultSubscriber<JsonStickerPackageList>() {

            @Override
            protected void onSuccess(JsonStickerPackageList listObject) {
                // Contents are swapped only for a non-empty response, so an empty or null reply
                // keeps what the list held.
                if (listObject != null && ListUtils.isNotEmpty(listObject.getList())) {
                    packages.clear();
                    packages.addAll(listObject.getList());
                }
                if (loadFinishRunnable != null) {
                    loadFinishRunnable.run();
                }
            }

            @Override
            protected boolean onFailed(ApiException error) {
                if (loadFinishRunnable != null) {
                    loadFinishRunnable.run();
                }
                return super.onFailed(error);
            }
        };
        CameraApiManager.getService().getStickerPackagesBySid(sid)
                .compose(RxUtil.io_main())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * Same in-place pattern as requestStickerPackages, filling the caller's stickers list for the
     * given sid.
     */
    public Disposable requestStickers(String sid, final Runnable loadFinishRunnable, final List<JsonSticker> stickers) {
        HttpResultSubscriber<StickerListObject> subscriber = new HttpResultSubscriber<StickerListObject>() {

            @Override
            protected void onSuccess(StickerListObject listObject) {
                if (listObject != null && ListUtils.isNotEmpty(listObject.getSList())) {
                    stickers.clear();
                    stickers.addAll(listObject.getSList());
                }
                if (loadFinishRunnable != null) {
                    loadFinishRunnable.run();
                }
            }

            @Override
            protected boolean onFailed(ApiException error) {
                if (loadFinishRunnable != null) {
                    loadFinishRunnable.run();
                }
                return super.onFailed(error);
            }
        };
        CameraApiManager.getService().getStickersBySid(sid)
                .compose(RxUtil.io_main())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * Records that this sticker's pop-up should stay hidden, both in memory and in preferences, so
     * the choice holds after restart.
     */
    public void saveHidePopInfo(JsonSticker jsonSticker) {
        int stickerId = jsonSticker.getId();
        // Skips duplicates, so the stored string lists each id once.
        if (!mHideStickerIds.contains(stickerId)) {
            mHideStickerIds.add(stickerId);
        }
        StringBuilder idBuilder = new StringBuilder();
        // Rebuilds the entire string each time, with commas only between items. For example, ids
        // [12, 7] give "12,7".
        for (int i = 0; i < mHideStickerIds.size(); i++) {
            idBuilder.append(mHideStickerIds.get(i));
            if (i < mHideStickerIds.size() - 1) {
                idBuilder.append(",");
            }
        }
        // Overwrites the previous value; init parses this same format at startup.
        PreferenceUtil.setString(KEY_HIDE_POP_INFO_STICKER_IDS, idBuilder.toString());
    }
}
