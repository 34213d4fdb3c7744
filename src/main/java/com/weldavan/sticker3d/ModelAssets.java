/*
 * Copies head.obj and head.mtl out of the APK assets into a "common" directory so native code can
 * open them by path. getCommonDir picks the app's external files directory, or the internal one
 * when external is unavailable, and creates "common" under it. resolveFilePath appends the file
 * name, and copyAssetFile streams the asset there. Failures are only printed: a partly written
 * file is deleted and nothing is reported to the caller.
 */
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
     * Copies head.obj and head.mtl from the APK assets into the common directory. With overwrite
     * true existing copies are replaced, otherwise they are kept as they are.
     */
    public static void copyAssets(Context context, boolean overwrite) {
        copyAssetFile("head.obj", context, overwrite);
        copyAssetFile("head.mtl", context, overwrite);
    }

    private static void copyAssetFile(String assetName, Context context, boolean overwrite) {
        // A null context or an unresolvable directory makes this a no-op.
        if (context != null) {
            String filePath = resolveFilePath(assetName, context);
            if (filePath != null) {
                File file = new File(filePath);
                InputStream in = null;
                OutputStream fileOutputStream = null;
                try {
                    // Deleting first with overwrite set makes the exists check below fall through
                    // to a fresh copy.
                    if (overwrite && file.exists()) {
                        file.delete();
                    }
                    // Without overwrite, an existing file is kept even if its contents differ from
                    // the asset.
                    if (file.exists()) {
                        return;
                    }
                    file.createNewFile();
                    in = context.getApplicationContext().getAssets().open(assetName);
                    if (in == null) {
                        Log.e("Sticker3d", "the src module is not existed");
                    }
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    while (true) {
                        // read returns -1 at the end of the stream; a 0 result also ends the copy.
                        int read = in.read(buffer);
                        if (read > 0) {
                            fileOutputStream.write(buffer, 0, read);
                        } else {
                            // The streams are closed here on success; on failure the catch block
                            // closes them.
                            in.close();
                            fileOutputStream.close();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    closeQuietly(in);
                    closeQuietly(fileOutputStream);
                    // Removing the partial file means a later call without overwrite copies again
                    // instead of keeping a truncated model.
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

    private static String resolveFilePath(String fileName, Context context) {
        if (context == null) {
            return null;
        }
        String commonDir = getCommonDir(context);
        if (commonDir != null) {
            return commonDir + File.separator + fileName;
        }
        // commonDir is null on this path, so null is returned.
        return commonDir;
    }

    public static String getCommonDir(Context context) {
        if (context == null) {
            return null;
        }
        String commonDir = null;
        try {
            // getExternalFilesDir returns null when external storage is not available, hence the
            // fallback to internal storage.
            File externalFilesDir = context.getApplicationContext().getExternalFilesDir(null);
            if (externalFilesDir == null) {
                externalFilesDir = context.getApplicationContext().getFilesDir();
            }
            if (externalFilesDir != null) {
                commonDir = externalFilesDir + File.separator + "common";
                File file = new File(commonDir);
                if (!file.exists()) {
                    // The directory is created on first use so the files can be written into it.
                    file.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commonDir;
    }
}
