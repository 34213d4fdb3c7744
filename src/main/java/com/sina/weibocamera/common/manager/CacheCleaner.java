/*
 * Keeps a process-wide registry of cache locations. Each location carries flags saying whether it
 * is wiped at startup and whether it counts toward the reported cache size. Callers register
 * entries once through the shared instance. They then call clearOnStart, clearOnExit or
 * measureSize, and each of these walks the registry and hands the paths to FileUtils.
 */
package com.sina.weibocamera.common.manager;

import com.sina.weibocamera.common.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class CacheCleaner {
    /**
     * Created eagerly at class load, so every caller of getInstance shares this one registry.
     */
    private static CacheCleaner instance = new CacheCleaner();
    private List<CacheEntry> entries = new ArrayList<>();

    private CacheCleaner() {
    }

    public static CacheCleaner getInstance() {
        return instance;
    }

    public void register(CacheEntry entry) {
        // Entries compare by path only, so a second entry with the same path but different flags
        // is dropped and the first entry's flags stay in force.
        if (!entries.contains(entry)) {
            entries.add(entry);
        }
    }

    public void clearOnStart() {
        for (CacheEntry entry : entries) {
            if (entry.clearOnStart) {
                FileUtils.delete(entry.path);
            }
        }
    }

    public void clearOnExit() {
        for (CacheEntry entry : entries) {
            if (entry.includeInSize) {
                FileUtils.delete(entry.path);
            }
        }
    }

    public long measureSize() {
        long size = 0;
        for (CacheEntry entry : entries) {
            // Entries without includeInSize add nothing; for example, two sized entries of 10 and
            // 5 bytes plus one unsized entry give 15.
            size += entry.includeInSize ? FileUtils.getSize(entry.path) : 0;
        }
        return size;
    }

    public static class CacheEntry {
        String path;
        boolean clearOnStart;
        boolean includeInSize;

        public CacheEntry(String path, boolean clearOnStart, boolean includeInSize) {
            this.path = path;
            this.clearOnStart = clearOnStart;
            this.includeInSize = includeInSize;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CacheEntry)) {
                return false;
            }
            CacheEntry ce = (CacheEntry)o;
            return path.equals(ce.path);
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }
}
