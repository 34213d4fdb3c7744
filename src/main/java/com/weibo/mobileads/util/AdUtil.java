/*
 * Static helpers shared by the ad code: device probes (resolvable intents, audio, orientation,
 * user agent, storage, status bar), cache path building, reflective reads from host-app classes,
 * and event tracking through AdUrlReporter. Several probes cache their first successful result in
 * static fields and reuse it for the rest of the process. UserActivityReceiver is registered once,
 * either by registerUserActivityReceiver or lazily by getNetworkStatus. It keeps the static
 * inBackground and networkStatus fields current from broadcasts.
 */
package com.weibo.mobileads.util;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.weibo.mobileads.ads.AdUrlReporter;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告工具类
 */
public final class AdUtil {

    /**
     * 获取 Weibo-Mobileads SDK 的 appContext
     */
    public static Context appContext;

    /**
     * 获取 Weibo-Mobileads SDK 的日期格式
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * 获取 Weibo-Mobileads SDK 是否已经成功初始化
     */
    public static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * 获取 Weibo-Mobileads SDK 缓存的网络类型
     */
    public static String cachedNetworkType = null;

    /**
     * 获取 Weibo-Mobileads SDK 缓存的渠道
     */
    public static String cachedSource = null;

    /**
     * 获取 Weibo-Mobileads SDK 是否已启用
     */
    public static boolean enabled = false;

    /**
     * 获取 Weibo-Mobileads SDK 回调的模式
     */
    public static CallbackMode callbackMode = CallbackMode.Direct;

    /**
     * Holds the comma-separated letters from getResolvableIntents; it stays null until a probe
     * finishes without an exception.
     */
    private static Boolean emulatorCache = null;
    private static String resolvableIntents = null;

    /**
     * Obtained lazily by getAudioRoute and reused on later calls.
     */
    private static AudioManager audioManager = null;

    /**
     * Starts true and is what isSdkEnabled returns.
     */
    private static boolean sdkEnabled = true;

    /**
     * Guards registerUserActivityReceiver so the receiver is registered at most once per process.
     */
    private static boolean receiverRegistered = false;

    /**
     * Filled by getUserAgent, possibly first with the fallback agent and later with the WebView
     * agent from a posted task; both writes take the AdUtil class lock.
     */
    private static String userAgent = null;

    /**
     * Set by UserActivityReceiver from the host's background and foreground broadcasts, and read
     * by isInBackground.
     */
    private static boolean inBackground = false;

    private static boolean trackingEnabled = false;

    /**
     * Cleared to null by UserActivityReceiver on each connectivity change, so that
     * getNetworkStatus asks NetworkUtil again.
     */
    private static NetworkUtil.NetworkType networkStatus = null;

    /**
     * Weibo-Mobileads SDK 回调模式
     */
    public static enum CallbackMode {
        Direct, // 直接回调
        Handler, // 异步回调
        Thread
        // 线程回调
    }

    /**
     * 设备音频状态
     */
    public static enum AudioRoute {
        INVALID, // 未知音频控制台
        SPEAKER, // 扬声器
        HEADPHONES, // 耳机
        VIBRATE, // 静音模式
        EMULATOR, // 模拟器
        OTHER
    }

    /**
     * 判断App是否处于后台运行状态
     * 
     * @return {@link boolean}
     */
    public static boolean isInBackground() {
        return inBackground;
    }

    /**
     * 判断字符串是否为 null 或空或字符串"null"
     * 
     * @param s
     * @return {@link boolean}
     */
    public static boolean isNullOrEmpty(String s) {
        // The comparison with "null" ignores case, so "NULL" also counts as empty; a
        // whitespace-only string does not.
        return (s == null || "".equals(s) || "null".equalsIgnoreCase(s));
    }

    /**
     * 判断 {@link Uri} 是否是http格式
     * 
     * @param uri --
     *            {@link Uri}对象
     * @return {@link boolean}
     */
    public static boolean isHttpUri(Uri uri) {
        // A file scheme also returns true; a relative Uri has a null scheme and returns false.
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme)
                || "https".equalsIgnoreCase(scheme) || "file"
                    .equalsIgnoreCase(scheme));
    }

    /**
     * Get URI Scheme of MAP, MARKET, TEL resolvable. Return a string made up of a 
     * few chars. m for map, a for Google Play (market) and t for tel
     *
     * @param context --The related Context
     * @return String
     */
    public static String getResolvableIntents(Context context) {
        // Each probe appends a letter only when no activity handles the sample intent, so the
        // result lists the unsupported schemes. With no map handler and no dialer it is "m,t";
        // when all three resolve it is "". An exception leaves the cache null, so the next call
        // probes again.
        if (resolvableIntents == null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                StringBuilder sb = new StringBuilder();

                List<ResolveInfo> resolvedDirect = packageManager
                        .queryIntentActivities(
                                new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("geo:0,0?q=donuts")), PackageManager.MATCH_DEFAULT_ONLY);

                if (resolvedDirect == null || resolvedDirect.size() == 0) {
                    sb.append("m");
                }

                resolvedDirect = packageManager
                        .queryIntentActivities(
                                new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://search?q=pname:com.google")), PackageManager.MATCH_DEFAULT_ONLY);
                if (resolvedDirect == null || resolvedDirect.size() == 0) {
                    // A comma goes in only after an earlier letter, so the string never starts
                    // with a separator.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append("a");
                }

                resolvedDirect = packageManager
                        .queryIntentActivities(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("tel://5555550100")), PackageManager.MATCH_DEFAULT_ONLY);

                if (resolvedDirect == null || resolvedDirect.size() == 0) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append("t");
                }
                resolvableIntents = sb.toString();
            } catch (Exception e) {
            }
        }
        return resolvableIntents;
    }

    /**
	 * 获取当前音频状态
	 *
	 * @param context
	 * @return
	 */
    public static AudioRoute getAudioRoute(Context context) {
        // INVALID is also the result whenever an exception occurs, for example when the service
        // lookup fails.
        AudioRoute route = AudioRoute.INVALID;
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
            }
            int audioMode = audioManager.getMode();
            if (DeviceInfo.isEmulator()) {
                route = AudioRoute.EMULATOR;
            } else {
                int ringerMode = audioManager.getRingerMode();
                // Busy audio output and a silent or vibrating ringer both map to VIBRATE; SPEAKER
                // is returned only when neither holds, and HEADPHONES and OTHER are never produced
                // here.
                if (audioManager.isMusicActive()
                        || audioManager.isSpeakerphoneOn()
                        || audioMode == AudioManager.MODE_IN_CALL
                        || audioMode == AudioManager.MODE_RINGTONE) {
                    route = AudioRoute.VIBRATE;
                } else if (ringerMode == AudioManager.RINGER_MODE_SILENT
                        || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    route = AudioRoute.VIBRATE;
                } else {
                    route = AudioRoute.SPEAKER;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            route = AudioRoute.INVALID;
        }
        return route;
    }

    /**
     * Method Name : getOrientation<br/>
     * 
     * @param context
     * @return
     */
    public static String getOrientation(Context context) {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();

        // ROTATION_90 and ROTATION_270 count as landscape; rotations 0 and 180 give p.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            return "l";
        }
        return "p";
    }

    /**
     * Parse query url, into the map that contains all query parameters
     * 
     * @param uri
     * @return a map containing all query parameters
     */
    public static HashMap<String, String> parseQueryParams(Uri uri) {
        // A null Uri gives null, while a Uri with no query gives an empty map.
        if (uri == null) {
            return null;
        }
        HashMap<String, String> res = new HashMap<String, String>();
        String query = uri.getEncodedQuery();
        if (query == null) {
            return res;
        }

        // Any pair without '=' makes the whole result null, including the empty pair left by a
        // doubled separator: "a=1&&b=2" returns null. Decoding happens after splitting, so an
        // encoded "%26" stays inside its value. A repeated key keeps its last value.
        String[] queryPairs = query.split("&");
        for (int i = 0; i < queryPairs.length; ++i) {
            int seperator = queryPairs[i].indexOf('=');
            if (seperator == -1) {
                return null;
            }
            String key = queryPairs[i].substring(0, seperator);
            String value = queryPairs[i].substring(seperator + 1);
            res.put(URLDecoder.decode(key), URLDecoder.decode(value));
        }
        return res;
    }

    /**
     * Method Name : isSdkEnabled<br/>
     * 
     * @return
     */
    public static boolean isSdkEnabled() {
        return sdkEnabled;
    }

    /**
     * Method Name : registerUserActivityReceiver<br/>
     * 
     * @param context
     */
    public static void registerUserActivityReceiver(Context context) {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction("com.sina.weibo.action.BACK_TO_BACKGROUND");
            intentFilter.addAction("com.sina.weibo.action.BACK_TO_FORGROUND");
            // The receiver instance is not kept; only the flag records that registration took
            // place.
            context.registerReceiver(new UserActivityReceiver(), intentFilter);
            receiverRegistered = true;
        }
    }

    /**
     * Method Name : getUserAgent<br/>
     * 
     * @param context
     * @return
     */
    public static String getUserAgent(final Context context) {
        if (userAgent == null) {
            final String[] webViewUserAgentHolder = new String[1];
            Runnable task = new Runnable() {
                public void run() {
                    try {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            // < 4.4
                            WebView webView = new WebView(context);
                            WebSettings webSettings = webView.getSettings();
                            webSettings.setSavePassword(false);
                            webViewUserAgentHolder[0] = webSettings
                                    .getUserAgentString();
                            webView.destroy();
                        } else {
                            // >= 4.4
                            webViewUserAgentHolder[0] = WebSettings
                                    .getDefaultUserAgent(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String agent = webViewUserAgentHolder[0];
                    // The WebView value is accepted only if it is non-empty and not "Java0";
                    // otherwise userAgent is left for the fallback below.
                    if (agent != null && agent.length() > 0 && !agent.equals("Java0")) {
                        synchronized (AdUtil.class) {
                            userAgent = agent + " (Mobile; afma-sdk-onShow-v4.1.0)";
                        }
                    }
                }
            };
            // On the main thread the task runs at once and may already set userAgent. Elsewhere it
            // is only posted, so the holder is usually still empty at the check below and the
            // fallback agent is used for now.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                new Handler(Looper.getMainLooper()).post(task);
            }

            String webViewUserAgent = webViewUserAgentHolder[0];
            if (webViewUserAgent == null || webViewUserAgent.length() == 0
                    || webViewUserAgent.equals("Java0")) {
                String osName = System.getProperty("os.name", "Linux");
                String androidVersion = "Android " + Build.VERSION.RELEASE;
                Locale locale = Locale.getDefault();
                String language = locale.getLanguage().toLowerCase();
                // Example: locale en_US gives "us-en"; a locale with no country keeps just the
                // language, and an empty language becomes "en".
                if (language.length() == 0) {
                    language = "en";
                }

                String country = locale.getCountry().toLowerCase();
                if (country.length() > 0) {
                    language = country + "-" + language;
                }

                webViewUserAgent = "Mozilla/5.0 (" + osName + "; U; " + androidVersion
                        + "; " + language + "; " + Build.MODEL + " Build/"
                        + Build.ID
                        + ") AppleWebKit/0.0 (KHTML, like Gecko) Version/0.0"
                        + " Mobile Safari/0.0";
            }

            // The suffix is appended to both the WebView agent and the fallback agent. The
            // fallback is kept only until the WebView agent becomes available.
            synchronized (AdUtil.class) {
                // Fills userAgent only if the task has not already done so, so a WebView agent set
                // on the main thread is not replaced by the fallback.
                if (userAgent == null) {
                    userAgent = webViewUserAgent + " (Mobile; afma-sdk-onShow-v4.1.0)";
                }
            }
        }

        return userAgent;
    }

    public static void applyUserAgent(WebView view) {
        try {
            // The agent is looked up with the application context rather than the view's own
            // context; any failure is printed and the view keeps its default agent.
            Context context = view.getContext().getApplicationContext();
            String userAgent = AdUtil.getUserAgent(context);
            view.getSettings().setUserAgentString(userAgent);
            view.getSettings().setUserAgentString(userAgent);

            view.getSettings().setSavePassword(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns local midnight today and local midnight tomorrow in epoch milliseconds, found by
     * formatting the time as a date alone and parsing it back, which drops the time of day. On a
     * day with a daylight-saving change the span is not 24 hours. Returns null only if parsing
     * fails.
     */
    public static long[] getTodayTimeRange() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            long start = sdf.parse(sdf.format(calendar.getTime())).getTime();
            calendar.add(Calendar.DATE, 1);
            long end = sdf.parse(sdf.format(calendar.getTime())).getTime();

            long[] startandend = { start, end };
            return startandend;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Handles the five actions set up in registerUserActivityReceiver; user-present and screen-off
     * arrive but change nothing.
     */
    public static class UserActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_USER_PRESENT)
                        || action.equals(Intent.ACTION_SCREEN_OFF)) {
                    // 亮屏/锁屏时不做处理
                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Dropping the cached value makes the next getNetworkStatus call query
                    // NetworkUtil again.
                    networkStatus = null;
                } else if (action
                        .equals("com.sina.weibo.action.BACK_TO_BACKGROUND")) {
                    inBackground = true;
                } else if (action
                        .equals("com.sina.weibo.action.BACK_TO_FORGROUND")) {
                    inBackground = false;
                }

            }
        }
    }

    /**
     * Method Name : getNetworkStatus<br/>
     * 
     * @param context
     * @return
     */
    public static NetworkUtil.NetworkType getNetworkStatus(Context context) {
        // Registering here means the first network query also starts listening for connectivity
        // changes.
        if (!receiverRegistered) {
            registerUserActivityReceiver(context);
        }
        return networkStatus != null ? networkStatus : NetworkUtil
                .getNetworkType(context);
    }

    /**
     * check whether the external storage(SD card) is currently mounted
     * 
     * @return
     */
    public static boolean isExternalStorageMounted() {
        boolean isMounted = false;
        try {
            isMounted = Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState());
        } catch (Exception ex) {

        }
        return isMounted;
    }

    /**
     * check whether has enough external storage
     * 
     * @return
     */
    public static boolean hasEnoughStorage() {
        boolean hasEnough = false;
        if (isExternalStorageMounted()) {
            StatFs statFs = new StatFs(Environment
                    .getExternalStorageDirectory().getPath());
            // The cast to long comes before the multiply, so large volumes cannot overflow int.
            // Example: 4096-byte blocks times 2560 free blocks is 10,485,760 bytes, exactly the 10
            // MiB threshold, so the result is true.
            long availableSize = (long) statFs.getBlockSize()
                    * statFs.getAvailableBlocks();
            hasEnough = availableSize >= 10 * 1024 * 1024;
        }
        return hasEnough;
    }

    /**
     * get the root path for weibo cache, if the external SD card is mounted and
     * has enough external storgae, the path will be the external path. Or else
     * the path will be the directory inside the application.
     * 
     * @return
     */
    public static String getCacheRootDir() {
        // External storage is used when it is mounted with at least 10 MiB free; otherwise the
        // app's files directory is used, and if appContext has not been set, the external path is
        // used anyway.
        return (isExternalStorageMounted() && hasEnoughStorage()) ? Environment
                .getExternalStorageDirectory().getAbsolutePath()
                : appContext != null ? appContext.getFilesDir()
                        .getAbsolutePath() : Environment
                        .getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * get directory for cached ads/images
     * 
     * @return
     */
    public static String getAdCacheDir() {
        return getCacheRootDir() + File.separator + "sina/weibo/.wbadcache";
    }

    /**
     * get the path for a given url in local image cache
     * 
     * @param url
     * @return
     */
    public static String getAdCachePath(String url) {
        // The file name is the Md5Util.md5 value of the URL, so a given URL always maps to the
        // same cache file; an empty or null URL gives "".
        return TextUtils.isEmpty(url) ? "" : getAdCacheDir() + File.separator
                + Md5Util.md5(url);
    }

    public static String getAdCacheUri(String url) {
        return TextUtils.isEmpty(url) ? "" : "file://" + getAdCachePath(url);
    }

    public static File getAdCacheFile() {
        // Unlike getAdCacheDir, this also creates or repairs the directory through ensureDirExists
        // before returning it.
        File cacheDir = new File(getCacheRootDir(), "sina/weibo/.wbadcache");
        ensureDirExists(cacheDir);
        return cacheDir;
    }

    public static BitmapFactory.Options decodeBounds(File file) {
        BitmapFactory.Options opt = null;
        if (file != null && file.exists()) {
            opt = new BitmapFactory.Options();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // With inJustDecodeBounds set, decodeStream fills only the size and MIME fields
                // without allocating pixels; a null or missing file returns null.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(fis, null, opt);
                AdUtil.closeQuietly(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return opt;
    }

    /**
     * do the same thing as {@link Closeable#close()}, but catch and ignore
     * {@link IOException}.
     * 
     * @param closeable
     * @return true if {@link Closeable#close()} exit normally, or false if it
     *         throws an exception
     */
    public static boolean closeQuietly(Closeable closeable) {
        // Returns false both for null and on IOException, so false does not tell the two cases
        // apart.
        if (closeable != null) {
            try {
                closeable.close();
                return true;
            } catch (IOException ioe) {
                // ignore
            }
        }
        return false;
    }

    public static boolean not(boolean exp) {
        return !exp;
    }

    public static boolean checkPackageAndRun(Context context, String pkgName,
            String action, int minVersion) {
        boolean success = true;
        try {
            PackageManager manager = context.getPackageManager();
            // A package that is not installed throws NameNotFoundException here; it is caught
            // below and gives false.
            PackageInfo packageInfo = manager.getPackageInfo(pkgName, 0);
            int targetVersion = packageInfo.versionCode;
            // A minVersion of 0 skips the version check. Example: an installed versionCode of 500
            // with minVersion 600 returns false without launching anything.
            if (minVersion == 0 || targetVersion >= minVersion) {
                if (TextUtils.isEmpty(action)) {
                    Intent intent = manager.getLaunchIntentForPackage(pkgName);
                    // getLaunchIntentForPackage returns null for a package with no launcher
                    // activity, and the resulting NullPointerException is caught and gives false.
                    // NEW_TASK is needed because context may not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(action));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ComponentName started = null;
                    try {
                        // The action URI is tried as a service first. Only when no service starts,
                        // or the platform rejects the implicit intent, is the same intent passed
                        // to startActivity.
                        started = context.startService(intent);
                    } catch (IllegalArgumentException e) {
                        // Implicit service intents are rejected on newer platforms.
                    }
                    if (started == null) {
                        context.startActivity(intent);
                    }
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            AdLog.error("checkPackageAndRun", e);
            success = false;
        }
        return success;
    }

    @TargetApi(9)
    private static boolean ensureDirExists(File dir) {
        // Works in stages: it creates dir when absent, replaces a plain file of that name, and
        // accepts dir when it is readable and writable. Failing that, it tries to set both
        // permissions and finally deletes and recreates dir. Returns false only when dir is null
        // or mkdirs fails.
        if (dir == null) {
            return false;
        } else if (!dir.exists()) {
            return dir.mkdirs();
        } else if (!dir.isDirectory()) {
            dir.delete();
            return dir.mkdirs();
        } else if (dir.canRead() && dir.canWrite()) {
            return true;
        } else if (!DeviceInfo.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)
                || (dir.setReadable(true) && dir.setWritable(true))) {
            // Also reached below API level 9, where setReadable and setWritable are unavailable,
            // so the directory is accepted as it is.
            return true;
        } else {
            dir.delete();
            return dir.mkdirs();
        }
    }

    public static String getWeiboAid(Context context) {
        try {
            // Reflection lets this run when the class is absent: any failure,
            // ClassNotFoundException included, or an empty value returns "".
            Class aidTaskClass = Class
                    .forName("com.sina.weibo.sdk.utils.AidTask");
            Method method = aidTaskClass.getMethod("getInstance",
                    Context.class);
            Object task = method.invoke(null, context);
            method = aidTaskClass.getMethod("loadAidFromCache", new Class[0]);
            String aid = (String) method.invoke(task, new Object[0]);
            if (!TextUtils.isEmpty(aid)) {
                return aid;
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getWeiboUid(Context context, boolean isLogin) {
        String result = "";
        String packageName = context.getPackageName();
        try {
            String infoStr;
            Method method;
            Object user;
            Class userCls;
            Field field;
            // Runs only inside the app whose package name matches; elsewhere result stays "".
            if (packageName != null && packageName.equals("com.sina.weibo")) {
                // isLogin chooses which static method supplies the user object, whose public uid
                // field is then read.
                if (isLogin)
                    infoStr = "getLoginUser";
                else
                    infoStr = "getUser";

                Class hostCls = Class.forName("com.sina.weibo.a");
                if (hostCls != null) {
                    method = hostCls.getMethod(infoStr, null);
                    if (method != null) {
                        user = method.invoke(null, null);
                        if (user != null) {
                            userCls = user.getClass();
                            if (userCls != null) {
                                field = userCls.getField("uid");
                                if (field != null) {
                                    result = (String) field.get(user);
                                }
                            }
                        }
                    }
                }
                // When the uid field holds null, null is returned rather than "".
                if (result != null) {
                    result = result.trim();
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static String getVisitorUid() {
        String uid = "";
        try {

            // Follows the same reflective path as the uid lookup above but without the
            // package-name check; a failure returns "", while a null uid field returns null.
            Class hostCls = Class.forName("com.sina.weibo.a");
            if (hostCls != null) {
                Method infoCls = hostCls.getMethod("getVisitorUser", null);
                if (infoCls != null) {
                    Object m = infoCls.invoke(null, null);
                    if (m != null) {
                        Class objNode = m.getClass();
                        if (objNode != null) {
                            Field infoNode = objNode.getField("uid");
                            if (infoNode != null) {
                                Field field = infoNode;
                                uid = (String) field.get(m);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return uid;
    }

    public static int getStatusBarHeight(Context context) {
        int space = -1;
        try {
            // The resource id is read from the platform's internal dimen class by reflection and
            // then resolved to pixels; -1 means some step failed.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            space = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return space;
    }

    /** 反射获取灰度状态; */
    public static boolean isGreyFeatureEnabled(String key) {
        boolean isEnabled = false;

        try {
            String className = "com.sina.weibo.utils.GreyScaleUtils";
            Class<?> handleClass = Class.forName(className);
            Constructor<?>[] constructors = handleClass
                    .getDeclaredConstructors();

            // setAccessible on the whole array lets private constructors be used. Each one is then
            // called with no arguments, so a constructor that needs arguments throws and ends the
            // search, keeping the value found so far, false by default.
            AccessibleObject.setAccessible(constructors, true);

            for (Constructor<?> constructor : constructors) {
                if (!constructor.isAccessible())
                    continue;

                Object instance = constructor.newInstance();
                Method method = handleClass.getMethod("isFeatureEnabled",
                        String.class);
                isEnabled = (Boolean) method.invoke(instance, key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isEnabled;
    }

    /**
     * get the last path segment of a url path
     * 
     * @param url
     * @return the last segment
     */
    public static String getLastPathSegment(String url) {
        if (!TextUtils.isEmpty(url)) {
            String[] pathSegments = url.split("/");
            return pathSegments[pathSegments.length - 1];
        }
        return null;
    }

    public static boolean isImageExtension(String ext) {
        if (!TextUtils.isEmpty(ext)) {
            // Matching ignores case and expects no leading dot: "PNG" is accepted, ".png" is not.
            String lowExt = ext.toLowerCase();
            return lowExt.equals("png") || lowExt.equals("jpg")
                    || lowExt.equals("jpeg") || lowExt.equals("gif")
                    || lowExt.equals("bmp");
        }
        return false;
    }

    /**
     * 广告 Data 准备完毕 track
     * 
     * @param adId
     */
    public static void trackDataReady(String adId) {
        // The time is the current epoch milliseconds as a decimal string, the same format the
        // other track methods use.
        Bundle param = new Bundle();
        param.putString("adid", adId);
        param.putString("time", System.currentTimeMillis() + "");
        AdUrlReporter.getInstance().logEvent("ad_track", "data_ready", param);
    }

    /**
     * 广告展现 track
     * 
     * @param adId
     */
    public static void trackImpression(String adId) {
        Bundle param = new Bundle();
        param.putString("adid", adId);
        param.putString("time", System.currentTimeMillis() + "");
        AdUrlReporter.getInstance().logEvent("ad_track", "ad_imp", param);
    }

    /**
     * track广告被点击
     * 
     * @param adId
     */
    public static void trackClick(String adId) {
        Bundle param = new Bundle();
        param.putString("adid", adId);
        param.putString("time", System.currentTimeMillis() + "");
        AdUrlReporter.getInstance().logEvent("ad_track", "ad_click", param);
    }

    /**
     * track网络请求
     * 
     * @param params
     *            {@link Bundle}
     */
    public static void trackNetApi(Bundle params) {
        if (params != null) {
            // A bundle with no non-empty "type" is dropped without logging; otherwise the caller's
            // own bundle is changed by adding "time".
            if (TextUtils.isEmpty(params.getString("type"))) {
                return;
            }
            params.putString("time", System.currentTimeMillis() + "");
            AdUrlReporter.getInstance()
                    .logEvent("ad_track", "ad_net_api", params);
        }
    }

    /**
     * track网络缓存
     * 
     * @param params
     *            {@link Bundle}
     */
    public static void trackNetCache(Bundle params) {
        if (params != null) {
            // Unlike trackNetApi there is no "type" check, so any non-null bundle is logged.
            params.putString("time", System.currentTimeMillis() + "");
            AdUrlReporter.getInstance().logEvent("ad_track", "ad_net_cache",
                    params);
        }
    }
}
