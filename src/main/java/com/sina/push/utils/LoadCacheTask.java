/*
 * Runnable that, under the store's lockObject, reads the file from resolveLogFile(true) as one
 * JSON object and passes its string map to sendToWeiboLog. When DataCenterConfig.enabled is set,
 * it also appends the same raw text to the current log file under an exclusive channel lock.
 * rotateLogFile runs at the end whether or not any step failed.
 */
package com.sina.push.utils;

import com.sina.push.datacenter.DataCenterConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileLock;
import java.util.Map;

import org.json.JSONObject;

class LoadCacheTask implements Runnable {
    final LogWriter store;

    LoadCacheTask(LogWriter store) {
        this.store = store;
    }

    @Override
    public void run() {
        synchronized (store.lockObject) {
            File f = store.resolveLogFile(true);
            // A missing or empty file ends the task without rotating.
            if (f == null || f.length() <= 0) {
                return;
            }
            FileLock lock = null;
            FileOutputStream logOut = null;
            try {
                final String encoding = "UTF-8";
                FileInputStream fIn = new FileInputStream(f);
                InputStreamReader isr = new InputStreamReader(fIn, encoding);
                StringBuffer out = new StringBuffer();
                // Builds the file text one character at a time, decoded as UTF-8, for as long as
                // the reader reports ready.
                while (isr.ready()) {
                    out.append((char) isr.read());
                }
                isr.close();
                fIn.close();
                // A parse failure jumps to the catch, so nothing is sent or appended, but the
                // rotation after the try still runs.
                JSONObject json = new JSONObject(out.toString());
                Map<String, String> dataMap = store.toStringMap(json);
                if (dataMap != null && dataMap.size() > 0) {
                    store.sendToWeiboLog(dataMap);
                }
                if (DataCenterConfig.enabled) {
                    final File logFile = store.getLogFile();
                    if (logFile != null) {
                        logOut = new FileOutputStream(logFile, true);
                        // 锁定整个文件保证安全
                        lock = logOut.getChannel().lock();
                        // 每个文件片段需要添加数组分隔符
                        if (logFile.length() > 0) {
                            // For a log file already holding {"a":1}, appending {"b":2} yields
                            // {"a":1},{"b":2}; an empty log file gets the text with no leading
                            // comma.
                            logOut.write(",".getBytes());
                            logOut.write(out.toString().getBytes(encoding));
                        } else {
                            logOut.write(out.toString().getBytes(encoding));
                        }
                        logOut.flush();
                        logOut.close();
                    }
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
                if (logOut != null) {
                    try {
                        logOut.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            store.rotateLogFile();
        }
    }
}
