package com.weldavan.sticker3d;

import android.content.Context;
import android.util.Log;


import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ModelAssets {
    /**
     * Copies head.obj and head.mtl from the APK assets into the common directory. With z true
     * existing copies are replaced, otherwise they are kept as they are.
     */
    public static void copyAssets(Context context, boolean z) {
        copyAssetFile("head.obj", context, z);
        copyAssetFile("head.mtl", context, z);
    }

    private static void copyAssetFile(String str, Context context, boolean z) {
        if (context != null) {
            String resolveFilePath = resolveFilePath(str, context);
            if (resolveFilePath != null) {
                File file = new File(resolveFilePath);
                InputStream open = null;
                OutputStream fileOutputStream = null;
                try {
                    if (z && file.exists()) {
                        file.delete();
                    }
                    if (file.exists()) {
                        return;
                    }
                    file.createNewFile();
                    open = context.getApplicationContext().getAssets().open(str);
                    if (open == null) {
                        Log.e("Sticker3d", "the src module is not existed");
                    }
                    fileOutputStream = new FileOutputStream(file);
                    // Copies in 4 KB chunks until read returns 0 or -1.
                    byte[] bArr = new byte[4096];
                    while (true) {
                        int read = open.read(bArr);
                        if (read > 0) {
                            fileOutputStream.write(bArr, 0, read);
                        } else {
                            open.close();
                            fileOutputStream.close();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    closeQuietly(open);
                    closeQuietly(fileOutputStream);
                    // A failed copy deletes the partial file so the existence check does not skip
                    // it on the next call.
                    file.delete();
                }
            }
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String resolveFilePath(String str, Context context) {
        if (context == null) {
            return null;
        }
        String commonDir = getCommonDir(context);
        if (commonDir != null) {
            return commonDir + File.separator + str;
        }
        // commonDir is null here, so this returns null.
        return commonDir;
    }

    /**
     * Prefers the app-specific external files dir and falls back to the internal files dir.
     * Returns null if both are null or an exception is thrown.
     */
    public static String getCommonDir(Context context) {
        if (context == null) {
            return null;
        }
        String str = null;
        try {
            File externalFilesDir = context.getApplicationContext().getExternalFilesDir(null);
            if (externalFilesDir == null) {
                externalFilesDir = context.getApplicationContext().getFilesDir();
            }
            if (externalFilesDir != null) {
                str = externalFilesDir + File.separator + "common";
                File file = new File(str);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
