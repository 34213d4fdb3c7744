/*
 * Runnable that, under the store's lockObject, passes one record to store.uploadReport and, only
 * when DataCenterConfig.enabled is set, appends it to the log file through writeToFile while
 * holding an exclusive channel lock. Both paths call rotateLogFile, and I/O failures are printed,
 * not thrown.
 */
package com.sina.push.utils;

import com.sina.push.datacenter.DataCenterConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;

import org.json.JSONObject;

class AppendCacheTask implements Runnable {
    final LogWriter store;
    final ReportRecord entry;

    AppendCacheTask(LogWriter store, ReportRecord entry) {
        this.store = store;
        this.entry=entry;
    }

    @Override
    public void run() {
        synchronized (store.lockObject) {
            JSONObject json = store.uploadReport(entry);
            if (!DataCenterConfig.enabled) {
                store.rotateLogFile();
                return;
            }

            FileLock lock = null;
            FileOutputStream fOut = null;
            try {
                // The file is fetched before rotateLogFile runs, so the write targets the file
                // returned here.
                final File f = store.getLogFile();
                store.rotateLogFile();
                if (f != null) {
                    // The append stream serves only to hold the lock; writeToFile receives the
                    // File, the entry, false and the JSON from uploadReport.
                    fOut = new FileOutputStream(f, true);
                    // 锁定整个文件保证安全
                    lock = fOut.getChannel().lock();
                    store.writeToFile(f, entry, false, json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
