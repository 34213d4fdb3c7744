/*
 * Looks up two methods by class name and invokes them through reflection, returning quietly when
 * the class or method is absent. Both methods do nothing unless PushUtils.isSpecialAppId accepts
 * the context, and every reflection failure is caught, logged or printed, and swallowed.
 */
package com.sina.push.utils;

import android.content.Context;


import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 使用反射机制调用微博客户端的工具类，避免编译时产生依赖。
 */
public class ReflectionLauncher {

    /**
     * 通过反射调用 SchemeUtils.openScheme 打开 scheme
     */
    public static void launchScheme(Context context, String scheme) {
        // Without a matching app id the scheme is not opened and nothing is logged.
        if (!PushUtils.isSpecialAppId(context)) {
            return;
        }
        LogUtil.info("openScheme start!!!");
        try {
            // getMethod finds only public methods with exactly the parameter types Context and
            // String, and invoke passes null as the receiver, which Java accepts only for a static
            // method.
            Class<?> weiboClass = Class.forName("com.sina.weibo.utils.SchemeUtils");
            Method method = weiboClass.getMethod("openScheme", Context.class, String.class);
            method.invoke(null, context, scheme);
            LogUtil.info("openScheme Finished");
        } catch (ClassNotFoundException e) {
            LogUtil.error("Class not found");
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil.error("no such method as openScheme");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过反射调用 OEMUtils.isLauncher，失败时返回 false
     */
    public static boolean isLauncherDevice(Context context) {
        boolean result = false;
        // Other app ids get false straight away, with no reflection attempted.
        if (!PushUtils.isSpecialAppId(context)) {
            return result;
        }
        LogUtil.info("isLauncher start!!!");
        try {
            Class<?> weiboClass = Class.forName("com.sina.weibo.utils.OEMUtils");
            LogUtil.info("before getMethod");
            Method method = weiboClass.getMethod("isLauncher", Context.class);
            LogUtil.info("after getMethod");
            LogUtil.info("before method.invoke");
            // The returned object is unboxed from Boolean; any failure caught below leaves result
            // at false.
            result = (Boolean) method.invoke(null, context);
            LogUtil.info("after method.invoke");
            LogUtil.info("isLauncher Finished, result = " + result);
        } catch (ClassNotFoundException e) {
            LogUtil.error("Class not found");
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil.error("no such method as isLauncher");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }
}
