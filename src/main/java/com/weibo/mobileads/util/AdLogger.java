/*
 * Appends timestamped log lines to per-category, per-day files, doing the disk work on one
 * background thread. A caller gets the shared instance and calls log, which only queues a task.
 * The single-thread executor runs the writeLog tasks one at a time in submission order, so lines
 * from different callers never interleave within a file and callers never block on IO. Each write
 * opens the day's file, appends to it and closes it.
 */
package com.weibo.mobileads.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *日志记录
 */
public class AdLogger
{
    /**
     * Created lazily by the synchronized getInstance, so only one executor exists per process.
     */
    private static AdLogger instance;

    private final String    lineSeparator;

    private ExecutorService executor;

    private AdLogger()
    {
        lineSeparator = "\r\n";
        executor = Executors.newSingleThreadExecutor();
    }

    public synchronized static AdLogger getInstance()
    {
        if (instance == null)
        {
            instance = new AdLogger();
        }
        return instance;
    }

    /**
     * Returns at once; a failure inside the queued task is only printed and never reaches the
     * caller.
     */
    public void log(final String category, final String content)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                writeLog(category, content);
            }
        });
    }

    private void writeLog(final String category, final String content)
    {
        FileWriter writer = null;
        try
        {
            // A null or empty category or content writes nothing.
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(category))
            {
                String logDir = getLogDir(category);
                if (TextUtils.isEmpty(logDir))
                    return;
                File destDir = new File(logDir);
                if (!destDir.exists())
                    destDir.mkdirs();
                // Files are named yyyy-MM-dd.log in the device's default time zone, so a new file
                // starts each calendar day.
                String path = logDir + formatDate("yyyy-MM-dd") + ".log";
                File logFile = new File(path);
                if (!logFile.exists())
                    logFile.createNewFile();
                writer = new FileWriter(logFile, true);
                StringBuilder sb = new StringBuilder();
                // Each entry reads "[yyyy-MM-dd HH:mm:ss] content" followed by a CRLF pair.
                sb.append("[").append(formatDate("yyyy-MM-dd HH:mm:ss")).append("] ").append(content).append(lineSeparator);
                writer.write(sb.toString());
                writer.flush();
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Closing in finally releases the file handle even when the write throws.
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getLogDir(final String category)
    {
        String logDir = "";
        // When external storage is mounted the directory sits under it; otherwise the result is
        // just the category followed by "/", which is a relative path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            logDir = Environment.getExternalStorageDirectory().toString() + "/sina/weibo/adlog/";
        }
        logDir += category + "/";
        return logDir;
    }

    private String formatDate(final String format)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Calendar calendar = Calendar.getInstance();
        return formatter.format(calendar.getTime());
    }
}
