/*
 * Prepares a face tracking model and a license file for the native STImageFilterNative library and
 * validates an activation code against that license. checkAuthenticated drives the work: it copies
 * both assets into the app's external files directory through copyModelIfNeed, whose target paths
 * come from getModelPath. It then reads, generates, checks and caches the activation code in
 * SharedPreferences. getCameraTrackConfig separately combines tracking flags into one bit mask.
 */
package com.weibo.fastimageprocessing.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sensetime.stmobile.STImageFilterNative;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class STUtils {

    private String TAG = "STUtils";
    public static final String MODEL_NAME = "face_track_2.0.1.model";
    public static final String LICENSE_NAME = "SENSEME.lic";

    /**
     * Bit flags combined by getCameraTrackConfig; MULTI_THREAD is zero, so including it sets no
     * bit.
     */
    private static final int ST_MOBILE_TRACKING_MULTI_THREAD = 0x00000000,
            ST_MOBILE_TRACKING_ENABLE_DEBOUNCE = 0x00000010,
            ST_MOBILE_TRACKING_ENABLE_FACE_ACTION = 0x00000020,    // enable face action
            ST_MOBILE_TRACKING_RESIZE_IMG_320W = 0x00000001,
            ST_MOBILE_TRACKING_DEFAULT_CONFIG = 0x00000001;

    /**
     * SharedPreferences file and key under which the last accepted activation code is cached
     * between runs.
     */
    private static final String PREF_ACTIVATE_CODE_FILE = "pref_activate_code_file";
    private static final String PREF_ACTIVATE_CODE = "pref_activate_code";

    private Context mContext;

    public STUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Returns true only when a code passes checkActivateCode with result 0; every failure path,
     * including any exception thrown inside the try, returns false.
     */
    public boolean checkAuthenticated() {
        try {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_ACTIVATE_CODE_FILE, Context.MODE_PRIVATE);
            String readActiveCodeFromPreference = pref.getString(PREF_ACTIVATE_CODE, null);
            // Locking on the class object keeps two instances from copying the same asset into the
            // same file at the same time.
            synchronized (this.getClass()) {
                copyModelIfNeed(MODEL_NAME);
                copyModelIfNeed(LICENSE_NAME);
            }
            String licensePath = getModelPath(LICENSE_NAME);

            // With no cached code, one is generated from the license file and stored before
            // checking, so later runs can skip generation.
            if (readActiveCodeFromPreference == null) {
                Log.e(TAG, "licensePath======:" + licensePath);
                // 根据序列号文件生成激活码
                readActiveCodeFromPreference = STImageFilterNative.generateActivateCode(licensePath, readActiveCodeFromPreference);
                Log.e(TAG, "-->> activateCode generated: " + (readActiveCodeFromPreference != null && readActiveCodeFromPreference.length() != 0));
                if (readActiveCodeFromPreference == null || readActiveCodeFromPreference.length() == 0) {
                    Log.e(TAG, "-->> generate active code failed!");
                    return false;
                }
                // 保存激活码到SharedPreference
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(PREF_ACTIVATE_CODE, readActiveCodeFromPreference);
                editor.commit();
            }

            if (readActiveCodeFromPreference == null || readActiveCodeFromPreference.length() == 0) {
                Log.e(TAG, "-->> activeCode is null in SharedPreference");
                return false;
            }
            // 检测激活码是否合法
            int result = STImageFilterNative.checkActivateCode(licensePath, readActiveCodeFromPreference);
            // A nonzero check result triggers one regeneration and recheck; only a code that
            // passes replaces the cached value, and on failure nothing is written.
            if (result != 0) {
                // 根据序列号文件重新生成激活码并检测
                String authorizedStr = STImageFilterNative.generateActivateCode(licensePath, readActiveCodeFromPreference);
                if (authorizedStr == null || authorizedStr.length() == 0) {
                    Log.e(TAG, "-->> again generate active code failed! license may invalide");
                    return false;
                } else if (STImageFilterNative.checkActivateCode(licensePath, authorizedStr) != 0) {
                    Log.e(TAG, "-->> again invalide active code, you need a new license");
                    return false;
                }

                // 保存激活码到SharedPreference
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(PREF_ACTIVATE_CODE, authorizedStr);
                editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;

    }

    /**
     * Ors the flags together, for example 0x0 | 0x10 | 0x20 | 0x1 gives 0x31, decimal 49.
     */
    public int getCameraTrackConfig() {
        return ST_MOBILE_TRACKING_MULTI_THREAD | ST_MOBILE_TRACKING_ENABLE_DEBOUNCE
                | ST_MOBILE_TRACKING_ENABLE_FACE_ACTION | ST_MOBILE_TRACKING_DEFAULT_CONFIG;
    }

    /**
     * Copies the named asset to its getModelPath location once; an existing file is kept as is,
     * and a null path, meaning no external files directory, skips the copy.
     */
    public void copyModelIfNeed(String model_name){
        String pathPrefix = getModelPath(model_name);
        if(pathPrefix == null)
            return;
        File descFile = new File(pathPrefix);
        if(descFile.exists())
            return;
        try{
            if(descFile.exists()){
                descFile.delete();
            }
            descFile.createNewFile();

            InputStream in = mContext.getApplicationContext().getAssets().open(model_name);

            if(in == null) {
                Log.e(TAG,"the src module is not existed");
            }
            OutputStream out = null;
            try {
                out = new FileOutputStream(descFile);

                // Copies in 4096-byte chunks; the loop ends when read returns a count that is not
                // positive, such as -1 at end of stream.
                byte[] buffer = new byte[4096];
                int readCount;
                while ((readCount = in.read(buffer)) > 0) {
                    out.write(buffer, 0, readCount);
                }
            } finally {
                // The nested finally closes the output stream even if closing the input stream
                // throws.
                try {
                    in.close();
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
        }catch (IOException e){
            // Removing the partially written file lets a later call retry the copy, since an
            // existing file would otherwise be skipped.
            descFile.delete();
        }
    }

    /**
     * Joins the external files directory with the name, so directory /a/files and SENSEME.lic give
     * /a/files/SENSEME.lic; returns null when that directory is unavailable.
     */
    public String getModelPath(String modelName){
        File radarDirectory = mContext.getApplicationContext().getExternalFilesDir(null);
        String modelPath = null;
        if (radarDirectory != null) {
            modelPath = radarDirectory.getAbsolutePath() + File.separator + modelName;
        }
        return modelPath;
    }
}
