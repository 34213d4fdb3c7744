/*
 * Runnable that, under the store's lockObject, replaces the contents of the file from
 * resolveLogFile(true) with one record by calling writeToFile with true and no JSON, holding an
 * exclusive channel lock meanwhile. Unlike the append path it does not call rotateLogFile, and
 * failures are printed rather than thrown.
 */
package com.sina.push.utils;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;

class OverwriteCacheTask implements Runnable {
    final LogWriter store;
    final ReportRecord entry;

    OverwriteCacheTask(LogWriter store, ReportRecord entry) {
        this.store = store;
        this.entry=entry;
    }

    @Override
    public void run() {

        FileLock lock = null;
        FileOutputStream fOut = null;
        synchronized (store.lockObject) {
            final File f = store.resolveLogFile(true);
            if (f != null) {
                try {
                    // Opening with append set to false truncates the file at once, so it is left
                    // empty if writeToFile then fails.
                    fOut = new FileOutputStream(f, false);
                    // 锁定整个文件保证安全
                    lock = fOut.getChannel().lock();
                    store.writeToFile(f, entry, true, null);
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
}
