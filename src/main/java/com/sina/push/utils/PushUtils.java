/*
 * Static helpers for a push client: stream and form encoding, byte formatting, an icon bitmap
 * cache on external storage, device identifiers, screen-relative bitmap scaling, a user agent
 * string, app id checks, manifest meta-data, explicit service intents, a service liveness check
 * and a timed sound mute. Icon caching runs through one path rule: getIconCacheDir plus
 * sanitizeFileName of the URL. saveBitmap writes that file, loadCachedBitmap reads it, and
 * loadBitmap falls back to the remote loader when the read yields nothing. Sound muting clears a
 * preference flag at once and a background thread sets it back after a fixed delay.
 */
package com.sina.push.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sina.push.datacenter.DataCenterConfig;
import com.sina.push.image.loader.RemoteBitmapLoader;
import com.sina.push.service.SinaPushService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;

public class PushUtils
{
    private static SimpleDateFormat dateFormat = null;

    /**
     * Lines are read with readLine and appended with no separator, so line breaks are dropped:
     * "a\nb" comes back as "ab". The reader has no charset argument, so bytes are decoded with the
     * platform default charset.
     */
    public static String readStream(InputStream ips) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(ips));
        StringBuffer buffer = new StringBuffer();
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                buffer.append(line);
            }
            reader.close();
        }
        catch (IOException e)
        {
            throw e;
        }
        return buffer.toString();
    }

    /**
     * 构建请求form表单，将Bundle作为表单数据，跳过byte[]类型的值
     */
    public static String buildFormData(Bundle parameters, String strBoundary)
    {
        // The result starts straight with a part header and ends each part with a boundary line.
        // The caller has to write the opening "--boundary" line before this text.
        if (parameters == null)
            return "";
        StringBuilder bd = new StringBuilder();
        Object obj;
        String key;
        String value;
        for (String paramName : parameters.keySet())
        {
            // Only byte[] values are skipped, and null values are kept. Every other key becomes
            // one text part.
            obj = parameters.get(paramName);
            if (obj == null || !(obj instanceof byte[]))
            {
                key = paramName;
                // Bundle.getString returns null for values that are not Strings, such as an
                // Integer. Those keys are therefore sent with an empty value.
                value = parameters.getString(key);
                if (value == null)
                    value = "";
                // Name and value are URL-encoded with the default charset. For example, key "a b"
                // with value "x&y" becomes name="a+b" with the body "x%26y".
                bd.append("Content-Disposition: form-data; name=\"" + URLEncoder.encode(key) + "\"" + "\r\n\r\n");
                bd.append(URLEncoder.encode(value));
                bd.append("\r\n--" + strBoundary + "\r\n");
            }
        }
        return bd.toString();
    }
    
    /**
     * 获取当前语言
     */
    public static String getLanguage(Context context)
    {
        // The locale string is lowercased, so "en_US" becomes "en_us" and is then cut to "en".
        // Other languages keep their region, so "zh_CN" is returned as "zh_cn".
        String lang = context.getResources().getConfiguration().locale.toString().toLowerCase();
        if (!TextUtils.isEmpty(lang))
        {
            if (lang.startsWith("en"))
            {
                lang = "en";
            }
        }
        return lang;
    }

    /**
     * 字节数组转为int
     */
    public static int bytesToInt(byte[] b)
    {
        // The bytes are read big-endian: the last byte is least significant. {0x01, 0x02} gives
        // 0x0102 = 258. Only four bytes fit in an int, and Java takes int shift distances modulo
        // 32.
        final int BYTE_BITS = 8;
        int byteCount = b.length;
        int retVal = 0;
        for (int i = byteCount - 1; i >= 0; --i)
        {
            retVal += (b[i] & 0xff) << ((byteCount - 1 - i) * BYTE_BITS);
        }
        return retVal;
    }

    /**
     * 将字节数组的每个字节转化成16进制并打印
     */
    public static void logHexBytes(String tag, byte[] b)
    {
        if (b == null || b.length == 0)
            return;
        StringBuilder sb = new StringBuilder(tag + ": ");
        // Each byte is widened to int with sign extension, so the 0xFF mask is needed. Byte -1
        // then prints as "ff" rather than "ffffffff".
        for (int i : b)
        {
            sb.append(Integer.toHexString(i & 0xFF) + " ");
        }
        LogUtil.info(sb.toString());
    }

    /**
     * 检查外部存储空间是否可用
     */
    public static boolean isSdCardAvailable()
    {
        // 判断sd卡是否存在
        boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDCardExist)
        {
            LogUtil.info("isSDCardExist = true");
            return true;
        }
        LogUtil.info("isSDCardExist = false");
        return false;
    }

    /**
     * 递归求取目录大小，非目录返回-1
     */
    public static long getFolderSize(File f)
    {
        // A missing path is also not a directory, so it returns -1 as well. An empty directory
        // returns 0.
        if (!f.isDirectory())
        {
            return -1;
        }
        long size = 0;
        File flist[] = f.listFiles();
        // listFiles returns null on an I/O error or when the directory cannot be read. The loop
        // guard then treats the directory as empty instead of failing.
        for (int i = 0; flist != null && i < flist.length; i++)
        {
            if (flist[i].isDirectory())
            {
                // Subdirectories pass the isDirectory check before recursing, so the -1 result
                // never enters the sum.
                size = size + getFolderSize(flist[i]);
            }
            else
            {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * 获取icon目录路径
     */
    public static String getIconCacheDir()
    {
        // The path keeps its trailing slash. Every caller treats null (storage not mounted) as "no
        // cache" and does nothing.
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()))
        {
            return android.os.Environment.getExternalStorageDirectory().toString() + "/sina/mps/icon/";
        }
        else
        {
            return null;
        }
    }

    /**
     * 装载缓存图片
     */
    public static Bitmap loadCachedBitmap(String iconUrl)
    {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try
        {
            // A null or empty URL returns null before any file access.
            if (TextUtils.isEmpty(iconUrl))
                return bitmap;

            String filecacheroot = getIconCacheDir();
            if (filecacheroot == null)
                return bitmap;

            File imgCacheFile = new File(filecacheroot, sanitizeFileName(iconUrl));
            if (imgCacheFile.exists())
            {
                fis = new FileInputStream(imgCacheFile);
                // decodeStream returns null for data it cannot decode. A damaged cache file
                // therefore also yields null, and loadBitmap falls through to the remote loader.
                bitmap = BitmapFactory.decodeStream(fis);
            }
            else
            {
                fis = null;
            }
        }
        catch (FileNotFoundException e)
        {
            bitmap = null;
        }
        finally
        {
            // The stream is closed on every path that opened it. Close errors are ignored because
            // the bitmap is already decoded.
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException ex)
                {
                }
            }
        }
        return bitmap;
    }
    
    public static Bitmap loadBitmap(String iconUrl)
    {
        // The disk cache is always tried first. The remote loader runs only when the cached read
        // yields null.
        Bitmap bitmap = loadCachedBitmap(iconUrl);
        if (bitmap==null){
            return RemoteBitmapLoader.loadBitmap(iconUrl);
        }
        return bitmap;
    }

    /**
     * 将url字符串中的'/'和':'替换为'_'，用作文件名
     */
    public static String sanitizeFileName(String fileName)
    {
        // Blank input, such as only spaces, returns null rather than an empty name.
        if (fileName == null || "".equals(fileName.trim()))
        {
            return null;
        }

        fileName = fileName.replace('/', '_');
        fileName = fileName.replace(':', '_');

        return fileName;
    }

    /**
     * 保存位图
     */
    public static void saveBitmap(String iconUrl, Bitmap bitmap) throws FileNotFoundException
    {
        String filecacheroot = getIconCacheDir();
        if (filecacheroot != null)
        {
            File fileRoot = new File(filecacheroot);
            // mkdirs builds the whole nested icon path when it does not exist yet.
            if (!fileRoot.exists())
                fileRoot.mkdirs();
            File imgCacheFile = new File(filecacheroot, sanitizeFileName(iconUrl));
            // An existing file of the same name is overwritten. If the file cannot be opened,
            // FileNotFoundException goes to the caller. When storage is not mounted, the method
            // returns without writing.
            FileOutputStream fos = new FileOutputStream(imgCacheFile);

            try
            {
                // The format is picked by the substring "png" anywhere in the lowercased URL.
                // "…/ICON.PNG" is saved as PNG; any other URL is saved as JPEG at quality 100.
                if (iconUrl.toLowerCase().contains("png"))
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                else
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            finally
            {
                try
                {
                    fos.close();
                }
                catch (IOException ex)
                {
                }
            }
        }
    }

    /**
     * 获取设备信息摘要
     */
    public static String getDeviceInfoHash(Context context)
    {
        String md5 = null;
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            String SubscriberId = telephonyManager.getSubscriberId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String mac = info.getMacAddress();
            // String concatenation turns a null id into the text "null", so a missing IMSI still
            // yields a digest input.
            String device = deviceId + SubscriberId + mac;
            LogUtil.verbose("deviceInfo : imei = " + deviceId + ",imsi = " + SubscriberId + ",mac = " + mac);
            md5 = DigestUtil.digest(device);
        }
        catch (Exception e)
        {
            // Any exception, such as a SecurityException from a missing permission, leaves the
            // result null.
            e.printStackTrace();
        }
        return md5;
    }
    
    /**
     * 获取WIFI MAC地址2
     */
    public static String getMacAddress2(Context context)
    {
        String mac = null;
        try
        {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
            LogUtil.verbose("device mac: " + mac);
        }
        catch (Exception e)
        {
            // Any failure, such as a missing Wi-Fi service or permission, gives null rather than
            // an exception.
            mac = null;
        }
        return mac;
    }

    /**
     * 位图缩放
     */
    public static Bitmap scaleBitmap(Context context, Bitmap bitmap)
    {
        Bitmap resizedBitmap = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = 0;
        int hDef = 800;// 参考屏幕高度
        int wDef = 480;// 参考屏幕宽度
        int bigSizeDef = 350;// 大图的边长
        int hHeight = context.getResources().getDisplayMetrics().heightPixels;
        int wWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Each ratio scales the reference 350 px edge by how this screen compares with a 480x800
        // screen. On a 480x800 screen, a 700x700 bitmap gives heightRatio = widthRatio = 0.5, so the
        // result is 350x350. On a 1080x1920 screen, heightRatio = 1.2 and widthRatio = 1.125, so the
        // factor stays 1.
        double heightRatio = ((double) hHeight) / hDef * bigSizeDef / height;
        double widthRatio = ((double) wWidth) / wDef * bigSizeDef / width;

        // 只缩小不放大，取两个方向中较小的缩放比例
        if ((heightRatio >= 1) && (widthRatio >= 1))
            scale = 1;
        else if ((heightRatio >= 1) && (widthRatio < 1))
            scale = (float) widthRatio;
        else if ((heightRatio < 1) && (widthRatio >= 1))
            scale = (float) heightRatio;
        else if ((heightRatio < 1) && (widthRatio < 1))
        {
            // Both ratios are below 1 here, so the smaller one wins. heightRatio 0.8 with
            // widthRatio 0.6 gives 0.6. Over all four branches the factor is min(1, heightRatio,
            // widthRatio).
            if (heightRatio > widthRatio)
                scale = (float) widthRatio;
            else
                scale = (float) heightRatio;
        }

        float f = scale;
        Matrix matrix = new Matrix();
        // The same factor is applied to both axes, so the aspect ratio is kept.
        matrix.postScale(f, scale);
        try
        {
            // Filtering is on for smoother scaling. If createBitmap throws, the exception is
            // printed and null is returned.
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            LogUtil.verbose("bmWidth bmHeight f1 d3 d6 :" + width + " " + height + " " + scale + " " + heightRatio + " " + widthRatio
                    + "   " + resizedBitmap);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resizedBitmap;
    }

    /**
     * 将一个字符串数组转化成一个格式字符串
     */
    public static String arrayToString(String[] string)
    {
        // A null or empty array gives "{}". {"a","b"} gives "{a,b}", and a null element is written
        // as "null".
        StringBuffer sb = new StringBuffer("{");
        if (string != null && string.length > 0)
        {
            for (int i = 0; i < string.length; i++)
            {
                sb.append(string[i]);
                if (i < string.length - 1)
                {
                    sb.append(",");
                }
            }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 将一个字符串集合转化成一个格式字符串
     */
    public static String listToString(List<String> strings)
    {
        StringBuffer sb = new StringBuffer("{");
        if (strings != null && strings.size() > 0)
        {
            for (int i = 0; i < strings.size(); i++)
            {
                // Concatenating with "" turns a null element into "null" instead of throwing.
                sb.append("" + strings.get(i));
                if (i < strings.size() - 1)
                {
                    sb.append(",");
                }
            }
        }
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * 固定格式的UserAgent
     */
    public static String getUserAgent(Context context) {
        String uaManuFacturer = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL; //手机厂商
        String uaDevice = "sinaweibo";               //设备类型
        String appName = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                appName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        String appVersion = appName;                //版本号
        String osName = "android" + android.os.Build.VERSION.RELEASE; //系统名称
        // The result is four fields joined by double underscores, e.g. "Maker
        // Model__<device>__2.1__android9". If the package lookup fails, the version is empty and
        // two separators meet.
        return String.format("%s__%s__%s__%s", uaManuFacturer, uaDevice, appVersion, osName);
    }
    
    
    /**
     * 判断appid是否处于20000到29999之间
     * @return true 处于该区间 false 不处于该区间
     */
    public static boolean isAppIdInRange(Context context) {
        boolean bTengRMS = false;
        PreferenceUtil pu = PreferenceUtil.getInstance(context);
        // The stored id is parsed with Integer.valueOf, which is not guarded. A non-numeric id
        // throws NumberFormatException to the caller.
        if (!TextUtils.isEmpty(pu.getAppid())) {
            int appid = Integer.valueOf(pu.getAppid());
            // Both bounds are exclusive, so 20000 through 29999 inclusive count as in range.
            if (appid>19999 && appid<30000){
                bTengRMS=true;
            }
        }
        return bTengRMS;
    }
    
    
    public static boolean isSpecialAppId(Context context) {
        boolean isSpecial = false;
        PreferenceUtil pu = PreferenceUtil.getInstance(context);
        // The parse is the same as in isAppIdInRange, with the same NumberFormatException on
        // non-numeric ids. Only the exact id 1004 returns true.
        if (!TextUtils.isEmpty(pu.getAppid())) {
            int appid = Integer.valueOf(pu.getAppid());
            if (appid==1004){
                isSpecial=true;
            }
        }
        return isSpecial;
    }

    
    public static class MetaDataUtil{
        /**
         * Reads a meta-data entry from this app's own manifest. Returns null when the key is
         * absent, the app has no meta-data, or the package lookup fails.
         */
        private static Object getMetaData(Context context, String key) {
            String pkgName = context.getPackageName();
            int flags = PackageManager.GET_META_DATA;
            PackageManager packageManager = context.getPackageManager();
            Object name = null;
            try {
                ApplicationInfo applicationInfo = 
                    packageManager.getApplicationInfo(pkgName,flags);
                if (applicationInfo.metaData != null) {
                    name = applicationInfo.metaData.get(key);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            
            return name;
        }
        
        public static int getMetaDataInt(Context context, String key) {

            int ibuildnumber = 0;

            Object buildnumber = getMetaData(context, key);
            if (buildnumber!=null){
                // Numeric manifest meta-data is stored in the Bundle as an Integer, which this
                // cast expects. A string value would throw ClassCastException. An absent key gives
                // 0.
                ibuildnumber = (Integer) buildnumber;
            }
            
            return ibuildnumber;
        }

    }
    
    /**
     * 此方法只能用于service跳转
     * 根据PackageManager的queryIntentServices()方法的返回获取Intent的包名和组件名,再通过此方法来获取显式Intent
     * 如果无法获取显式Intent,则参数Intent直接返回
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {  
        LogUtil.info("getExplicitIntent");  
        // Retrieve all services that can match the given intent  
        PackageManager pm = context.getPackageManager();
        
        
        // Only the action is copied into the query. Categories, data and extras of the original
        // intent play no part in matching.
        Intent queryIntent = new Intent(implicitIntent.getAction());
        List<ResolveInfo> resolveInfos=null;
        try{
        // Any Throwable from the query is logged and handled like an empty result, so the caller
        // still gets an intent.
        resolveInfos = pm.queryIntentServices(queryIntent, 0);
        }catch(Throwable t){
            LogUtil.error("Exception when getExplicitIntent", t);
        }
        if (resolveInfos == null || resolveInfos.size() < 1) {
            LogUtil.info("resolveInfos == null || resolveInfos.size() < 1"); 
            Intent explicitIntent = implicitIntent;  
            //SDK_INT>=21(5.0),匹配不成功的话,需要显式地指定packagename和classname来启动特定的service  
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LogUtil.info("SDK_INT >= 21 need Explicit intent to start service");  
                Intent cpFromObj = new Intent(implicitIntent);
                cpFromObj.setPackage(context.getPackageName());
                cpFromObj.setClass(context, SinaPushService.class);
                explicitIntent = cpFromObj;
            }
            
            return explicitIntent;
        }  
          
        ResolveInfo serviceInfo = resolveInfos.get(0); 
        
        // 优先使用本应用包名下最后一个匹配的service，否则使用第一个
        ResolveInfo serviceInfo_uninstall = serviceInfo;
        // Each resolved service from this app's own package overwrites the choice, so the last
        // such entry wins. With none, the first resolved service is used.
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (resolveInfo.serviceInfo.packageName.equals(context.getPackageName())) {
                serviceInfo_uninstall=resolveInfo;
            }
        }
        
        // Get component info and create ComponentName  
        String packageName = serviceInfo_uninstall.serviceInfo.packageName;  
        LogUtil.info("PackageName=" + packageName);
        String className = serviceInfo_uninstall.serviceInfo.name;  
        LogUtil.info("ComponentName=" + className);
        
        ComponentName component = new ComponentName(packageName, className);  
          
        // Create a new intent. Use the old one for extras and such reuse  
        Intent explicitIntent = new Intent(implicitIntent);  
          
        // Set the component to be explicit  
        explicitIntent.setComponent(component);  
          
        return explicitIntent;  
    }  
    
    
    /**
     * 判断移动推送服务是否alive
     */
    public static boolean isPushServiceAlive(Context context) {
        boolean result = false;

        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int maxnum = 1000; // 最多获取的运行中服务数
        // At most 1000 running services are listed. An empty or null list counts as not alive.
        List<ActivityManager.RunningServiceInfo> rsList = myManager.getRunningServices(maxnum);
        if (rsList==null || rsList.size()==0) {
            LogUtil.warning("SinaPushService is not alive ");
            return false;
        }
        for (ActivityManager.RunningServiceInfo rsi : rsList) {
            // 确认进程名（包名加":remote"），再确认service名
            if ((context.getPackageName() + ":remote").equals(rsi.process)
                    && "com.sina.push.service.SinaPushService".equals(rsi.service.getShortClassName())) {
                // 确认服务已启动
                if (rsi.started) {
                    // A matching entry counts only if it was explicitly started. A service that is
                    // merely bound does not make the result true, and the first started match ends
                    // the loop.
                    result = true;
                    LogUtil.info("SinaPushService is alive ：activeSince=" + rsi.activeSince + ",crashCount="
                            + rsi.crashCount + ", restarting=" + rsi.restarting + ",started=" + rsi.started);
                    break;
                }
            }
        }

        if (!result) {
            LogUtil.warning("SinaPushService is not alive ");
        }

        return result;
    }
    
    /**
     * 临时禁用提示音，一段时间后由后台线程恢复
     */
    public static void disableSoundTemporarily(Context context) {

        // The flag is cleared before the thread starts, so sound is off as soon as this call
        // returns.
        PreferenceUtil.getInstance(context).setSoundAvailable(false);

        // Each call starts its own thread, and each thread sets the flag back after its own delay.
        // With calls at 0 s and 5 s and a delay of D, sound returns at D, not at D + 5 s.
        Thread t = new Thread(new SoundRestoreTask(context));
        t.start();
    }
    
    private static class SoundRestoreTask implements Runnable{
        private Context context;
        public SoundRestoreTask(Context context){
            this.context = context;
        }
        
        @Override
        public void run() {
            try {
                // The flag is restored in finally, so sound also comes back early if the thread is
                // interrupted during the sleep.
                Thread.sleep(DataCenterConfig.SOUND_DISABLED_DURATION);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }finally{
                PreferenceUtil.getInstance(context).setSoundAvailable(true);
            }
            
        }
    }
    
}
