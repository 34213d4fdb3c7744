/*
 * Keeps a process-wide list of dynamic-sticker effect descriptors and turns a chosen one into a
 * parsed Effect. The list is restored from DataCache at construction, replaced by fetchEffects,
 * and extended by loadEffect when an unknown id is fetched from MusicApi. download writes the
 * archive to a .tmp file in cacheDir, checks its MD5 against zip_md5, renames it to <id>.zip and
 * persists the list. unzipAndLoad then extracts and parses the archive on a background task, and
 * the caller hears each step through EffectListener.
 */
package com.sina.weibocamera.camerakit.manager;

import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.camerakit.manager.api.MusicApi;
import com.sina.weibocamera.camerakit.model.json.effect.JsonDynamicStickerList;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffect;
import com.sina.weibocamera.camerakit.model.json.effect.JsonEffectModel;
import com.sina.weibocamera.camerakit.process.effect.Effect;
import com.sina.weibocamera.camerakit.process.effect.EffectReader;
import com.sina.weibocamera.camerakit.process.sticker.OldSticker;
import com.sina.weibocamera.camerakit.process.sticker.OldStickerReader;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.network.async.ArgumentMap;
import com.sina.weibocamera.common.network.async.DownloadTask;
import com.sina.weibocamera.common.network.cache.DataCache;
import com.sina.weibocamera.common.network.request.ApiException;
import com.sina.weibocamera.common.network.request.HttpResultSubscriber;
import com.sina.weibocamera.common.network.request.SchedulerTransformers;
import com.sina.weibocamera.common.util.BitmapUtils2;
import com.sina.weibocamera.common.util.ListUtils;
import com.sina.weibocamera.common.util.Md5Util;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.util.ToastUtils;
import com.sina.weibocamera.common.util.task.BackgroundTask;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EffectManager {

    /**
     * Holds <id>.tmp downloads, <id>.zip archives and extracted <id> folders; assigned in
     * loadCachedEffects when the singleton is constructed.
     */
    private static File cacheDir;
    // must be set before the instance is created, the constructor reads it
    private static String cacheKey = "effect_cached_key";
    private static EffectManager instance = new EffectManager();

    /**
     * Shared list of known effects: restored from DataCache, replaced whole by a non-empty fetch
     * and appended to by loadEffect. It is written back under cacheKey after each fetch and each
     * verified download.
     */
    private ArrayList<JsonEffect> effects;
    /**
     * Set to true only after fetchEffects receives a non-empty list; nothing here resets it.
     */
    public boolean ready = false;
    /**
     * In-flight download tasks: each is added right after it starts and removed in its status
     * listener; isDownloading matches against them by URL.
     */
    private ArrayList<DownloadTask> downloads = new ArrayList<>();
    /**
     * Last effect passed to download, whether it was served from cache or downloaded; cleared by
     * clearCurrent.
     */
    private JsonEffect currentEffect;
    /**
     * Bound to the main looper so the failure toast in unzipAndLoad runs on the UI thread, not the
     * background task's thread.
     */
    private SafeHandler mainHandler = new SafeHandler(Looper.getMainLooper());

    private EffectManager() {
        loadCachedEffects();
    }

    public static EffectManager getInstance() {
        return instance;
    }

    public ArrayList<JsonEffect> getEffects() {
        return effects;
    }

    /**
     * Runs from the constructor. It sets cacheDir, then reads the persisted list and falls back to
     * an empty list, so effects is never null afterwards.
     */
    private void loadCachedEffects() {
        cacheDir = new File(BitmapUtils2.getCacheDir(24));
        effects = (ArrayList<JsonEffect>) DataCache.getInstance().get(cacheKey);
        if (effects == null) {
            effects = new ArrayList<>();
        } else {
            List<String> cachedFiles = listCacheFiles();
            for (int i = effects.size() - 1; i >= 0; --i) {
                JsonEffect effect = effects.get(i);
                if (!cachedFiles.contains(effect.id + ".zip")) {
                    effects.set(i, effect);
                }
            }
        }
    }

    /**
     * File.list returns null when the directory is missing or unreadable, which becomes an empty
     * list; otherwise the names are wrapped in a fixed-size list view.
     */
    private List<String> listCacheFiles() {
        String[] lists = cacheDir.list();
        if (lists == null) {
            return new ArrayList<>();
        }
        return Arrays.asList(lists);
    }

    /**
     * Cancels each tracked task and deletes the partial .tmp file it had written.
     */
    public void cancelDownloads() {
        for (DownloadTask task : downloads) {
            task.cancel(true);
            File file = new File(task.getSavePath());
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Linear scan returning the first effect with this id, or null. indexOfEffect below scans the
     * same way but returns the position or -1.
     */
    public JsonEffect findEffect(long id) {
        for (int i = 0; i < effects.size(); ++i) {
            JsonEffect effect = effects.get(i);
            if (effect.id == id) {
                return effect;
            }
        }
        return null;
    }

    public int indexOfEffect(long id) {
        for (int i = 0; i < effects.size(); ++i) {
            JsonEffect effect = effects.get(i);
            if (effect.id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resolves an id to a descriptor and then calls download. A known id is taken from the list;
     * the last match wins, since the loop does not stop. An unknown id is fetched from MusicApi,
     * appended to effects and downloaded once the response arrives.
     */
    public void loadEffect(long id, EffectListener listener) {
        // A one-element array so the anonymous subscriber can store the fetched effect into a
        // variable captured from this method.
        final JsonEffect[] holder = new JsonEffect[]{null};
        for (JsonEffect effect : effects) {
            if (effect.id == id) {
                holder[0] = effect;
            }
        }
        if (holder[0] != null) {
            download(holder[0], listener);
        } else {
            MusicApi.getService().getDynamicSticker(id).compose(SchedulerTransformers.ioToMain())
                    .subscribe(new HttpResultSubscriber<JsonEffectModel>(null) {
                        @Override
                        protected void onSuccess(JsonEffectModel response) {
                            JsonEffect effect = response.dynamicsticker;
                            effects.add(effect);
                            holder[0] = effect;
                            download(holder[0], listener);
                        }
                    });
        }
    }

    /**
     * Replaces the whole effects list from the server and persists it. onLoaded fires only for a
     * non-empty result, so an empty list leaves effects, ready and the callback untouched.
     */
    public void fetchEffects(EffectLoadCallback callback) {
        MusicApi.getService().getDynamicStickers().compose(SchedulerTransformers.ioToMain())
                .subscribe(new HttpResultSubscriber<JsonDynamicStickerList>(null) {
                    @Override
                    protected void onSuccess(JsonDynamicStickerList response) {
                        ArrayList<JsonEffect> dynamicStickers = response.tickers;
                        if (ListUtils.isNotEmpty(dynamicStickers)) {
                            effects = dynamicStickers;
                            DataCache.getInstance().put(cacheKey, effects);
                            callback.onLoaded(dynamicStickers);
                            ready = true;
                        }
                    }

                    @Override
                    protected boolean showError(ApiException e) {
                        // The callback gets a fresh Exception rather than the ApiException. The
                        // base class's return value keeps its default error handling.
                        callback.onError(new Exception());
                        return super.showError(e);
                    }
                });
    }

    /**
     * Matches by zip_url against each in-flight task, so two descriptors with the same URL count
     * as one download.
     */
    public boolean isDownloading(JsonEffect effect) {
        boolean result = false;
        for (DownloadTask task : downloads) {
            if (effect.zip_url.equals(task.getUrl())) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Serves an already cached effect at once; otherwise it downloads the archive. On success the
     * listener sees onProgress updates, then onDownloaded, then onReady or onUnzipFailed from
     * unzipAndLoad. An MD5 mismatch ends with onDownloadFailed instead.
     */
    public void download(final JsonEffect effect, final EffectListener listener) {
        currentEffect = effect;
        //已经下载
        for (JsonEffect e : effects) {
            if (e.equals(effect) && e.hasCached()) {
                listener.onDownloaded(effect);
                unzipAndLoad(effect, listener);
                return;
            }
        }
        //下载
        final File file = new File(cacheDir, effect.id + ".tmp");
        if (file.exists()) {
            file.delete();
        }

        final DownloadTask task = new DownloadTask(effect.zip_url, file.getPath());
        task.addResultListener(result ->
                listener.onProgress(effect, result.getProgress()));
        // Whenever the task reports a status, the file's MD5 is compared with zip_md5. A null
        // digest or a mismatch counts as failure, and the task is dropped from downloads.
        task.addStatusListener(status -> {
            //检测MD5
            String md5 = Md5Util.md5File(file);
            if (md5 == null || !md5.equals(effect.zip_md5)) {
                downloads.remove(task);
                listener.onDownloadFailed(effect);
            } else {
                // Only a verified file gets the <id>.zip name, which is the name unzipAndLoad
                // looks for.
                file.renameTo(new File(cacheDir, effect.id + ".zip"));
                //保存，记录MD5
                for (int i = 0; i < effects.size(); ++i) {
                    JsonEffect item = effects.get(i);
                    if (item.equals(effect)) {
                        effects.set(i, effect);
                    }
                }
                DataCache.getInstance().put(cacheKey, effects);

                downloads.remove(task);
                listener.onDownloaded(effect);

                //解压缩动态贴纸，加载贴纸数据
                unzipAndLoad(effect, listener);
            }
        });
        // The task is tracked only after execute returns; the status listener removes it again.
        task.execute(new ArgumentMap[0]);

        downloads.add(task);
    }

    public void clearCurrent() {
        currentEffect = null;
    }

    /**
     * On a background task, reuses an extracted <id> folder if it parses. Otherwise it validates
     * <id>.zip, decrypts it if needed, checks the entry paths, extracts it into cacheDir and
     * parses the result. result stays null when the zip is missing or any step fails, and
     * onPostExecute reports that as onUnzipFailed.
     */
    private void unzipAndLoad(final JsonEffect effect, final EffectListener listener) {
        new BackgroundTask() {
            Effect result = null;

            @Override
            protected void doInBackground() {
                File file = new File(cacheDir, effect.id + ".zip");
                if (file.exists()) {
                    //判断是否已经解压
                    File dir = new File(cacheDir, String.valueOf(effect.id));
                    // If parsing an earlier extraction throws, the code falls through and extracts
                    // the archive again.
                    if (dir.exists()) {
                        try {
                            result = readEffect(dir.getPath(), effect.type);//解析
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    //解压
                    try {
                        ZipFile zipFile = new ZipFile(file);
                        zipFile.setFileNameCharset("GBK"); //解决中文
                        // A corrupt archive is deleted, and the thrown ZipException lands in the
                        // catch below, which shows the error toast.
                        if (!zipFile.isValidZipFile()) {
                            //文件不合法, 删除文件
                            file.delete();
                            for (int i = 0; i < effects.size(); ++i) {
                                JsonEffect item = effects.get(i);
                                if (item.equals(effect)) {
                                    effects.set(i, effect);
                                }
                            }

                            throw new ZipException("压缩文件不合法,可能被损坏.");
                        }
                        // Encrypted archives are opened with a per-effect password: the MD5 of a
                        // fixed prefix plus the effect id.
                        if (zipFile.isEncrypted()) {//需要密码
                            String password = Md5Util.md5("wbcamera_" + effect.id);
                            if (!TextUtils.isEmpty(password)) {
                                zipFile.setPassword(password.toCharArray());
                            }
                        }
                        // Entry paths are checked before extractAll, so an archive with any entry
                        // resolving outside cacheDir is rejected before anything is written.
                        checkZipEntries(zipFile, cacheDir);
                        // Extraction goes into cacheDir itself, and readEffect then reads
                        // cacheDir/<id>. The archive's entries must therefore sit under a folder
                        // named after the id.
                        zipFile.extractAll(cacheDir.getPath()); //解压位置
                        result = readEffect(dir.getPath(), effect.type);//解析
                    } catch (final Exception e1) {
                        // The toast and the removal of the archive and its folder are posted to
                        // the main handler.
                        mainHandler.post(() -> {
                            ToastUtils.showToast(R.string.dynamic_stick_error);
                            try {
                                file.delete();
                                dir.delete();
                            } catch (Exception e2) {
                                //do nothing
                            }
                        });
                    }
                }
            }

            @Override
            protected void onPostExecute() {
                if (result != null) {
                    listener.onReady(effect, result);
                } else {
                    listener.onUnzipFailed(effect);
                }
            }
        }.execute();
    }

    /**
     * Resolves each entry name canonically against destDir and throws unless the result is destDir
     * or lies inside it. The trailing separator on basePrefix matters: with base /c/24, an entry
     * resolving to /c/24x/a is rejected while /c/24/x/a passes. A name such as ../x resolves to
     * /c/x and is rejected.
     */
    private static void checkZipEntries(ZipFile zipFile, File destDir) throws ZipException, IOException {
        String basePath = destDir.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        List<?> headers = zipFile.getFileHeaders();
        if (headers == null) {
            return;
        }
        for (Object header : headers) {
            String name = ((FileHeader) header).getFileName();
            String targetPath = new File(destDir, name).getCanonicalPath();
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix)) {
                throw new ZipException("压缩文件条目路径不合法: " + name);
            }
        }
    }

    /**
     * Builds a Gson that maps snake_case JSON keys onto fields, then picks the reader by type. "0"
     * uses the old sticker reader and OldSticker; any other value uses EffectReader and Effect.
     * The folder path is passed with a trailing slash.
     */
    private Effect readEffect(String path, String type) throws Exception {//解析
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.disableHtmlEscaping();
        final Gson gson = gsonBuilder.create();
        Effect s;
        if ("0".equals(type)) {//旧版贴纸直接返回旧版贴纸数据类
            s = OldStickerReader.readOldSticker(BaseApplication.instance, path + "/", json -> gson.fromJson(json, OldSticker.class));
        } else {
            s = EffectReader.readEffect(BaseApplication.instance, path + "/", json -> gson.fromJson(json, Effect.class));
        }
        return s;
    }

    public JsonEffect getCurrentEffect() {
        return currentEffect;
    }

    public interface EffectLoadCallback {
        void onLoaded(ArrayList<JsonEffect> effects);

        void onError(Exception e);
    }

    public interface EffectListener {

        void onProgress(JsonEffect effect, int progress);

        void onDownloaded(JsonEffect effect);

        void onDownloadFailed(JsonEffect effect);

        void onUnzipFailed(JsonEffect effect);

        void onReady(JsonEffect effect, Effect rs);
    }

    /**
     * No-op implementation of every callback, for callers that need an EffectListener but ignore
     * its events.
     */
    public static class EmptyEffectListener implements EffectListener {

        @Override
        public void onProgress(JsonEffect effect, int progress) {
            //do nothing
        }

        @Override
        public void onDownloaded(JsonEffect effect) {
            //do nothing
        }

        @Override
        public void onDownloadFailed(JsonEffect effect) {
            //do nothing
        }

        @Override
        public void onUnzipFailed(JsonEffect effect) {

        }

        @Override
        public void onReady(JsonEffect effect, Effect rs) {
            //do nothing
        }
    }

}
