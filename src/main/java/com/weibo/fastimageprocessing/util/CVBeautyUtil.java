/*
 * Wraps a native beautify library, reached through a JNA bridge, for camera frames. The
 * constructor first copies the model file out of the app assets into the external files directory
 * when it is absent or its edition recorded in SharedPreferences differs from getModelEdition;
 * create then opens a native handle from that path. The four face methods pass that handle and a
 * landmark value, turning NV21 input into BGRA, applying the effect and leaving RGBA in imageOut,
 * while the whole-image methods never use the handle. destroy releases the handle, so it belongs
 * after the last effect call.
 */
package com.weibo.fastimageprocessing.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.cv.beautifyapi.CVBeautifyApiBridge;
import com.cv.beautifyapi.CVConvertFormat;
import com.cv.beautifyapi.CVImageFormat;
import com.sun.jna.Pointer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Not final; subclasses can override getModelEdition and getModelPath to change when and where the
 * model is copied.
 */
public class CVBeautyUtil {
    private Context mContext;
    /**
     * Native handle from create; null means hasInit is false. Only the four landmark-based face
     * methods and destroy pass it on.
     */
    private Pointer mBeautifyHandle;
    private String TAG = "CVBeautyUtil";
    /**
     * When true, the enlarge-eye, shrink-face and smooth-face methods log the milliseconds spent
     * in each conversion and effect step.
     */
    private boolean DEBUG_TIME = false;




    /**
     * Asset name of the model, also used as the file name on storage and as the SharedPreferences
     * key that holds the edition of the copy.
     */
    private static final String BEAUTIFY_MODEL_NAME = "M_Beautify.model";

    /**
     * Name of the SharedPreferences file that records which model edition was copied.
     */
    private static final String MODEL_VERSION_EDITION = "modelversion";

    public CVBeautyUtil(Context context) {
        this.mContext = context;
        // Locking the runtime Class object keeps two instances of the same class from copying the
        // model at once; a subclass instance locks its own Class, not CVBeautyUtil's.
        synchronized (getClass()) {
            copyModelIfNeed(BEAUTIFY_MODEL_NAME);
        }

        // create runs after the copy has finished, so the native side is given a path whose file
        // is already written, or missing if the copy failed.
        create();
    }

    // 把assets目录下的模型copy到指定的sdcard目录下面
    private void copyModelIfNeed(String modelName) {
        // Without an external files directory there is nowhere to copy to and nothing is done;
        // create then receives a null path as well.
        String modelPath = getModelPath(modelName);
        if (modelPath == null) {
            return;
        }
        File moduleFile = new File(modelPath);

        // Recopies when the file is absent, even if an edition is stored, or when the edition
        // saved after the last good copy differs from getModelEdition; otherwise the existing file
        // is reused untouched.
        if (!moduleFile.exists()
                || !getModelEdition().equals(getSDCardModelEdition())) {
            try {
                if (moduleFile.exists()) { // 曾经存在过，但需要升级，则删除原来的
                    moduleFile.delete();
                }
                moduleFile.createNewFile();
                String oriModule = modelName;
                InputStream is = mContext.getApplicationContext().getAssets()
                        .open(oriModule);
                if (is == null) {
                    Log.e(TAG, "the src module is not existed");
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(moduleFile);
                    byte[] buffer = new byte[4096];
                    int count = 0;
                    // read returns -1 at end of stream, which ends the loop; each pass writes only
                    // the count bytes actually read, since the final chunk is usually shorter than
                    // 4096.
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    // The nested finally closes the output stream even when closing the asset
                    // stream throws.
                    try {
                        is.close();
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }

                // The edition is recorded only after the whole copy succeeded, so an interrupted
                // copy is never marked as current.
                saveModelEdition();
            } catch (IOException e) {
                // Removing the partial file means the next construction finds it missing and
                // copies again.
                moduleFile.delete();
                Log.e(TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Static and handle-free; note the bridge takes both buffers before width and height, the
     * reverse of this method's parameter order.
     */
    public static void cvColorConvert(byte[] imageIn, int w, int h, byte[] imageOut, int conversionCode) {
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(imageIn, imageOut, w, h, conversionCode);
    }

    /**
     * Edition saved by the last successful copy, or the default empty string when nothing has been
     * saved yet.
     */
    private String getSDCardModelEdition() {
        return mContext.getApplicationContext()
                .getSharedPreferences(MODEL_VERSION_EDITION,
                        Context.MODE_PRIVATE)
                .getString(BEAUTIFY_MODEL_NAME, "");
    }

    // 保存模型的版本信息
    private void saveModelEdition() {
        // commit writes synchronously, so the stored edition is on disk before the constructor
        // goes on to create.
        SharedPreferences.Editor editor = mContext.getApplicationContext()
                .getSharedPreferences(MODEL_VERSION_EDITION,
                        Context.MODE_PRIVATE).edit();
        editor.putString(BEAUTIFY_MODEL_NAME, getModelEdition());
        editor.commit();
    }

    // 回子类中改变 模型的版本信息
    protected String getModelEdition() {
        // Changing this return value makes the stored edition mismatch on the next construction,
        // which deletes and recopies the model.
        return "1.0";
    }

    /**
     * Builds the directory path plus separator plus the model name; getExternalFilesDir returns
     * null when shared storage is unavailable, and then so does this method.
     */
    protected String getModelPath(String modelName) {
        File rec_file = mContext.getApplicationContext().getExternalFilesDir(
                (String) null);
        return rec_file != null ? rec_file.getAbsolutePath() + File.separator
                + modelName : null;
    }


    /**
     * Uses the same path as copyModelIfNeed; a null path is handed straight to the native create
     * when no external directory exists.
     */
    public void create() {
        String moduleFileName = getModelPath(BEAUTIFY_MODEL_NAME);
        mBeautifyHandle = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_create(moduleFileName);
    }

    /**
     * Reports whether create produced a non-null handle, which the four face methods pass to the
     * native side.
     */
    public boolean hasInit() {
        return mBeautifyHandle != null;
    }

    /**
     * The effect runs in place on imageData, so the caller's input buffer is overwritten before
     * being converted from NV21 to RGBA into imageOut; the returned code comes from the effect,
     * not the conversion.
     */
    public int cvBeautifyWhitenFull(byte[] imageData,
                                    int imageWidth, int imageHeight, byte[] imageOut, float whitenLevel) {
        int iRet = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_whiten_full(imageData, CVImageFormat.CV_PIX_FMT_GRAY8,
                imageWidth, imageHeight, imageData, whitenLevel);
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(imageData, imageOut, imageWidth, imageHeight, CVConvertFormat.CV_NV21_RGBA);
        return iRet;
    }

    /**
     * Same in-place pattern as cvBeautifyWhitenFull with smoothLevel: imageData is changed first,
     * then converted from NV21 to RGBA into imageOut.
     */
    public int cvBeautifySmoothFull(byte[] imageData,
                                    int imageWidth, int imageHeight, byte[] imageOut, float smoothLevel) {
        int iRet = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_smooth_full(imageData, CVImageFormat.CV_PIX_FMT_GRAY8,
                imageWidth, imageHeight, imageData, smoothLevel);
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(imageData, imageOut, imageWidth, imageHeight, CVConvertFormat.CV_NV21_RGBA);
        return iRet;
    }

    /**
     * Whiten and tone in one native call with the buffer declared as NV21, again written back into
     * imageData before the RGBA conversion.
     */
    public int cvBeautifyWhitenAndTone(byte[] imageData,
                                       int imageWidth, int imageHeight, byte[] imageOut, float whitenLevel, float toneLevel) {
        int iRet = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_whiten_and_tone_full(imageData, CVImageFormat.CV_PIX_FMT_NV21,
                imageWidth, imageHeight, imageData, whitenLevel, toneLevel);
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(imageData, imageOut, imageWidth, imageHeight, CVConvertFormat.CV_NV21_RGBA);
        return iRet;
    }

    /**
     * Works on a separate BGR copy, so imageData stays unchanged; the copy holds 3 bytes per
     * pixel, for example 640 x 480 x 3 = 921600 bytes, is toned in place and then converted to
     * RGBA in imageOut.
     */
    public int cvBeautifyPinkToneFull(byte[] imageData,
                                      int imageWidth, int imageHeight, byte[] imageOut) {
        byte[] data = new byte[imageWidth * imageHeight * 3];
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(imageData, data, imageWidth, imageHeight, CVConvertFormat.CV_NV21_BGR);
        int iRet = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_pink_tone_full(data, CVImageFormat.CV_PIX_FMT_BGR888,
                imageWidth, imageHeight, data);
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(data, imageOut, imageWidth, imageHeight, CVConvertFormat.CV_BGR_RGBA);
        return iRet;
    }

    /**
     * imageOut doubles as the working buffer: NV21 is converted into it as BGRA, enlarged in
     * place, then turned into RGBA in place, so it must hold width x height x 4 bytes (1228800 for
     * 640 x 480) while imageData is left as is.
     */
    public int cvBeautifyEnlargeEye(byte[] imageData,
                                    int imageWidth, int imageHeight, byte[] imageOut, float enlargeLevel,
                                    int landmark) {
        long convertTime0 = System.currentTimeMillis();
        // 先把NV21转为BGRA格式
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(imageData, imageOut, imageWidth, imageHeight, CVConvertFormat.CV_NV21_BGRA);
        long convertTime = System.currentTimeMillis();
        if(DEBUG_TIME) {
            Log.d(TAG, "cvBeautifyEnlargeEye covert color nv21 to bgra time is : " + (convertTime - convertTime0));
        }
        int iRet = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_enlarge_eye(mBeautifyHandle,
                imageOut, CVImageFormat.CV_PIX_FMT_BGRA8888, imageWidth, imageHeight, landmark, imageOut, enlargeLevel);
        long enlargeTime = System.currentTimeMillis();
        if(DEBUG_TIME) {
            Log.d(TAG, "cvBeautifyEnlargeEye enlarge eyes time is : " + (enlargeTime - convertTime));
        }
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(imageOut, imageOut, imageWidth, imageHeight, CVConvertFormat.CV_BGRA_RGBA);
        long convertTime2 = System.currentTimeMillis();
        if(DEBUG_TIME) {
            Log.d(TAG, "cvBeautifyEnlargeEye covert color bgra to rgba time is : " + (convertTime2 - enlargeTime));
        }
        return iRet;
    }

    /**
     * Same three steps and buffer rules as cvBeautifyEnlargeEye, applying the shrink-face effect
     * with shrinkLevel.
     */
    public int cvBeautifyShrinkFace(byte[] imageData,
                                    int imageWidth, int imageHeight, byte[] imageOut, float shrinkLevel,
                                    int landmark) {
        long convertTime0 = System.currentTimeMillis();
        // 先把NV21转为BGRA格式
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(imageData, imageOut, imageWidth, imageHeight, CVConvertFormat.CV_NV21_BGRA);
        long convertTime = System.currentTimeMillis();
        if(DEBUG_TIME) {
            Log.d(TAG, "cvBeautifyShrinkFace covert color nv21 to bgra time is : " + (convertTime - convertTime0));
        }
        int iRet = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_shrink_face(mBeautifyHandle,
                imageOut, CVImageFormat.CV_PIX_FMT_BGRA8888, imageWidth, imageHeight, landmark, imageOut, shrinkLevel);
        long shrinkTime = System.currentTimeMillis();
        if(DEBUG_TIME) {
            Log.d(TAG, "cvBeautifyShrinkFace shrink face time is : " + (shrinkTime - convertTime));
        }
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(imageOut, imageOut, imageWidth, imageHeight, CVConvertFormat.CV_BGRA_RGBA);
        long convertTime2 = System.currentTimeMillis();
        if(DEBUG_TIME) {
            Log.d(TAG, "cvBeautifyShrinkFace covert color bgra to rgba time is : " + (convertTime2 - shrinkTime));
        }
        return iRet;
    }

    /**
     * Unlike the eye and face-shrink methods, the BGRA copy goes into a freshly allocated width x
     * height x 4 buffer and the effect writes from it into imageOut, so the native call reads and
     * writes different arrays.
     */
    public int cvBeautifySmoothFace(byte[] imageData,
                                    int imageWidth, int imageHeight, byte[] imageOut, float smoothLevel,
                                    int landmark) {
        long convertTime0 = System.currentTimeMillis();
        byte[] data = new byte[imageWidth * imageHeight * 4];
        // 先把NV21转为BGRA格式
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(imageData, data, imageWidth, imageHeight, CVConvertFormat.CV_NV21_BGRA);
        long convertTime = System.currentTimeMillis();
        if(DEBUG_TIME) {
            Log.d(TAG, "cvBeautifySmoothFace jdoe covert color nv21tobgra time is : " + (convertTime - convertTime0));
        }
        int iRet = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_smooth_face(mBeautifyHandle,
                data, CVImageFormat.CV_PIX_FMT_BGRA8888, imageWidth, imageHeight, landmark, imageOut, smoothLevel);
        long smoothTime = System.currentTimeMillis();
        if(DEBUG_TIME) {
            Log.d(TAG, "cvBeautifySmoothFace smooth face time is : " + (smoothTime - convertTime));
        }
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(imageOut, imageOut, imageWidth, imageHeight, CVConvertFormat.CV_BGRA_RGBA);
        long convertTime2 = System.currentTimeMillis();
        if(DEBUG_TIME) {
            Log.d(TAG, "cvBeautifySmoothFace jdoe covert color bgra to rgba time is : " + (convertTime2 - smoothTime));
        }
        return iRet;
    }

    /**
     * Applies both effects in a single native call, using a separate BGRA buffer as
     * cvBeautifySmoothFace does, and logs no timings even when DEBUG_TIME is set.
     */
    public int cvBeautifyShrinkFaceEnlargeEye(byte[] imageData, int imageWidth,
                                              int imageHeight, byte[] imageOut, float shrinkLevel, float enlargeLevel,
                                              int landmark) {
        byte[] data = new byte[imageWidth * imageHeight * 4];
        // 先把NV21转为BGRA格式
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(imageData, data, imageWidth, imageHeight, CVConvertFormat.CV_NV21_BGRA);
        int iRet = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_shrink_face_enlarge_eye(
                mBeautifyHandle, data, CVImageFormat.CV_PIX_FMT_BGRA8888, imageWidth, imageHeight, landmark, imageOut,
                shrinkLevel, enlargeLevel);
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(imageOut, imageOut, imageWidth, imageHeight, CVConvertFormat.CV_BGRA_RGBA);
        return iRet;
    }

    /**
     * Releases the native handle opened by create; the face methods rely on that handle, so this
     * goes after the last of them.
     */
    public void destroy() {
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_destroy(mBeautifyHandle);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
