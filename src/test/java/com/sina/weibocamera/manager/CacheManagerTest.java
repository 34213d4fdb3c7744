package com.sina.weibocamera.manager;

import android.content.Context;

import com.sina.weibocamera.common.manager.CacheCleaner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings screen's cache size and "clear cache": both cover the app's cache folders and the
 * registered folders counted in the size, and leave the other registered folders alone.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    private static File write(File dir, String name, int bytes) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Test
    public void clearingRemovesWhatTheSizeCounts() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Start from an empty cache: the application's data cache keeps a journal there.
        CacheManager.clearCache(context);
        write(context.getCacheDir(), "a.tmp", 2048);
        File counted = new File(context.getFilesDir(), "counted");
        File kept = new File(context.getFilesDir(), "kept");
        write(counted, "b.tmp", 1024);
        File keptFile = write(kept, "c.tmp", 4096);
        CacheCleaner.getInstance().register(new CacheCleaner.CacheEntry(counted.getPath(), false, true));
        CacheCleaner.getInstance().register(new CacheCleaner.CacheEntry(kept.getPath(), true, false));

        assertEquals("3.00KB", CacheManager.getCacheSize(context));

        CacheManager.clearCache(context);
        assertEquals("0K", CacheManager.getCacheSize(context));
        assertFalse(counted.exists());
        assertTrue(keptFile.exists());
    }
}
