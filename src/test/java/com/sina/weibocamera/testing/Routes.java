package com.sina.weibocamera.testing;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Starts ARouter on the JVM host as the app starts it. On a device ARouter.init lists the route
 * tables (package com.alibaba.android.arouter.routes) from the APK's dex and keeps the list in its
 * "SP_AROUTER_CACHE" preferences for later starts of the same version; the host has no dex, so
 * this lists the same classes from the class path and leaves them in that cache first.
 */
public final class Routes {
    private static final String PACKAGE = "com/alibaba/android/arouter/routes";

    private Routes() {
    }

    public static void start(Application app) {
        prime(app);
        ARouter.init(app);
    }

    /** Leaves the route tables' class names where ARouter.init looks them up, without starting it. */
    public static void prime(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            app.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit()
                    .putStringSet("ROUTER_MAP", routeClasses())
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .commit();
        } catch (PackageManager.NameNotFoundException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<String> routeClasses() throws IOException {
        Set<String> names = new HashSet<>();
        Enumeration<URL> roots = Routes.class.getClassLoader().getResources(PACKAGE);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("jar".equals(root.getProtocol())) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    add(names, e.nextElement().getName());
                }
            } else {
                String[] files = new File(URLDecoder.decode(root.getPath(), "UTF-8")).list();
                for (String file : files == null ? new String[0] : files) {
                    add(names, PACKAGE + "/" + file);
                }
            }
        }
        return names;
    }

    private static void add(Set<String> names, String path) {
        if (path.startsWith(PACKAGE + "/") && path.endsWith(".class")) {
            names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
        }
    }
}
