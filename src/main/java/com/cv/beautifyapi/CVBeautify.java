package com.cv.beautifyapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sun.jna.Pointer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @brief Beautify SDK.
 * Provides some helper functions to make it easier to integrate the SDK.
 * 
 * @ingroup beautify_java_group
 */
public class CVBeautify {
    /**
     * When false, the timing logs are skipped, but the timestamps are still taken on every call.
     */
    private boolean DEBUGTIME = false;
    private Context mContext;
    private final Pointer mBeautifyHandle;

    private String TAG = "CVBeautify";
    private static final String MODELVERSION_EDITION = "modelversion";
    /**
     * This name is used three ways: as the asset name, as the file name in the external files
     * directory, and as the preferences key for the copied edition.
     */
    private static final String BEAUTIFY_MODEL_NAME = "M_Beautify.model";

    /**
     * @brief Constructor
     * Copies the internal model file (M_Beautify.model) from the apk assets to the external files
     * directory if it is missing or its edition changed, then loads the model.
     *
     * @param[in] context           Activity context
     */
    public CVBeautify(Context context) {
        mContext = context;
        // This lock serializes the model copy across instances of the same runtime class, so two
        // of them cannot write the file at the same time. Subclasses lock on their own Class
        // object.
        synchronized (getClass()) {
            copyModelIfNeed(BEAUTIFY_MODEL_NAME);
        }
        // The path is read again after the copy. It is null when external storage is unavailable,
        // and that null is passed to cv_beautify_create as is.
        String modelPath = getModelPath(BEAUTIFY_MODEL_NAME);
        mBeautifyHandle = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_create(modelPath);
    }

    /**
     * @brief Copy model files from resource to model path.
     *
     * @param[in] modelName     The target model name.
     */
    private void copyModelIfNeed(String modelName) {
        // With no external files directory there is nowhere to copy to, so the copy is skipped.
        String modelPath = getModelPath(modelName);
        if (null == modelPath) {
            return;
        }

        File modelFile = new File(modelPath);
        // A copy is needed unless the file exists and the edition recorded after the last finished
        // copy matches getModelEdition().
        if (modelFile.exists() && getModelEdition().equals(getSDCardModelEdition())) {
            return;
        }
        try {
            // Delete the old file if exists.
            if (modelFile.exists()) {
                // Any stale or partial file is replaced by a fresh empty file before the copy.
                modelFile.delete();
            }
            modelFile.createNewFile();

            // Copy file from assets directory to sdcard.
            InputStream is = mContext.getApplicationContext().getAssets().open(modelName);

            if (is == null)
                Log.e(TAG, "the src module is not existed");

            try {
                OutputStream os = new FileOutputStream(modelFile);
                try {
                    byte[] buf = new byte[4096];
                    int readBytes;
                    while ((readBytes = is.read(buf)) > 0) {
                        os.write(buf, 0, readBytes);
                    }
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            // The edition is recorded only after the whole file is written. A copy that is cut
            // short therefore leaves a mismatch, and the model is copied again on the next
            // construction.
            saveModelEdition();
        } catch (IOException e) {
            // The file is removed on failure so that exists() is false next time and the copy is
            // retried.
            modelFile.delete();
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * @brief Convert Color.
     * for example:
     * <pre>
     * byte[] src = new byte[640 * 480 * 4];
     * byte[] dst = new byte[640 * 480 * 3];
     * CVBeautify.cvColorConvert(src, 640, 480, dst, CVConvertFormat.CV_BGRA_BGR);
     * </pre>
     *
     * @param[in] src 		A byte array could to convert
     * @param[in] in_w		With of the src, should great than zero.
     * @param[in] in_h		Height of the src, should great than zero.
     * @param[in] dst 		A byte array after converted
     * @param[in] format 	conversion class, one of CVConvertFormat
     */
    public static void cvColorConvert(byte[] src, int in_w, int in_h,byte[] dst,int format){
        // This is static and needs no model handle. dst must fit the target format; for example,
        // BGRA to BGR at 640x480 reads 1228800 bytes and writes 921600.
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(src, dst,  in_w,  in_h, format);
    }

    /**
     * @brief Get SD card model edition.
     *
     * @return The model edition saved before.
     */
    private String getSDCardModelEdition(){
        // Returns an empty string until saveModelEdition has completed once.
        SharedPreferences setting = mContext.getApplicationContext().
                getSharedPreferences(MODELVERSION_EDITION, Context.MODE_PRIVATE);
        return setting.getString(BEAUTIFY_MODEL_NAME, "");
    }

    /**
     * @brief Save model edition.
     */
    private void saveModelEdition(){
        SharedPreferences setting = mContext.getApplicationContext().
                getSharedPreferences(MODELVERSION_EDITION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(BEAUTIFY_MODEL_NAME, getModelEdition());
        // commit() writes synchronously, so the edition is stored before the constructor loads the
        // model.
        editor.commit();
    }

    /**
     * @brief Apply 'Enlarge eye' on a image.
     * src is an NV21 image; it is converted to BGRA into out, processed in place,
     * and the result is converted to RGBA.
     *
     * @param[in] src		A pointer to the source (an image).
     * @param[in] in_w		Width of the input data.
     * @param[in] in_h		Height of the input data.
     * @param[in] out		A pointer to image output after be beautify.
     * @param[in] strength  Beautify parameter
     * @param[in] rotate    rotating angle
     *
     * @return Error code represents the result of beautify.
     */
    public int cvBeautifyEnlargeEye(byte[] src, int in_w, int in_h,byte[] out,float strength, int rotate){
        long start =0;

        start =System.currentTimeMillis();
        // out receives the BGRA frame and is then both input and output of the native call, so it
        // needs at least in_w*in_h*4 bytes (1228800 at 640x480). src is only read.
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(src, out,  in_w,  in_h, CVConvertFormat.CV_NV21_BGRA);
        long blend_time= System.currentTimeMillis();
        if(DEBUGTIME) Log.d(TAG,"cvBeautifyEnlargeEye covert color nv21 to bgra time is : "+(blend_time-start));
        int resultCode = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_enlarge_eye(mBeautifyHandle,
                out,CVImageFormat.CV_PIX_FMT_BGRA8888,in_w,in_h,
                rotate,out,strength);
        long start1 =System.currentTimeMillis();
        if(DEBUGTIME) Log.d(TAG,"cvBeautifyEnlargeEye enlarge eyes time is : "+(start1-blend_time));
        // The RGBA conversion runs whatever resultCode the native call returned.
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(out, out,  in_w,  in_h, CVConvertFormat.CV_BGRA_RGBA);
        long blend_time1= System.currentTimeMillis();
        if(DEBUGTIME) Log.d(TAG,"cvBeautifyEnlargeEye covert color bgra to rgba time is : "+(blend_time1-start1));
        return resultCode;
    }

    /**
     * @brief Apply 'filter' on a image.
     *
     * @param[in] src		     A pointer to the source (an image).
     * @param[in] in_w		     Width of the input data.
     * @param[in] in_h		     Height of the input data.
     * @param[in] out		     A pointer to image output after be beautify.
     * @return Error code represents the result of beautify.
     */
    public int cvBeautifyPinkToneFull(byte[] src, int in_w, int in_h,byte[] out){
        // This is a temporary BGR buffer of 3 bytes per pixel, allocated on every call. out must
        // still hold RGBA, which is 4 bytes per pixel.
        byte[] out_bgr = new byte[in_w*in_h*3];
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(src, out_bgr,  in_w,  in_h, CVConvertFormat.CV_NV21_BGR);
        int resultCode = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_pink_tone_full(
                out_bgr,CVImageFormat.CV_PIX_FMT_BGR888,in_w,in_h,out_bgr);
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(out_bgr, out,  in_w,  in_h, CVConvertFormat.CV_BGR_RGBA);
        return resultCode;
    }

    /**
     * @brief Apply 'Shrink face' on a image.
     * src is an NV21 image; it is converted to BGRA into out, processed in place,
     * and the result is converted to RGBA.
     *
     * @param[in] src		A byte array could to convert
     * @param[in] in_w		Width of the input data.
     * @param[in] in_h		Height of the input data.
     * @param[in] out		A byte array after converted
     * @param[in] strength  Beautify parameter
     * @param[in] rotate    rotating angle
     *
     * @return Error code represents the result of beautify.
     */
    public int cvBeautifyShrinkFace(byte[] src, int in_w, int in_h,byte[] out,float strength, int rotate)
    {
        long start =0;

        start =System.currentTimeMillis();
        // out receives the BGRA frame and is then processed in place, so it needs in_w*in_h*4
        // bytes. src is only read.
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(src, out,  in_w,  in_h, CVConvertFormat.CV_NV21_BGRA);
        long blend_time= System.currentTimeMillis();
        if(DEBUGTIME) Log.d(TAG,"cvBeautifyShrinkFace covert color nv21 to bgra time is : "+(blend_time-start));
        int resultCode = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_shrink_face(
                mBeautifyHandle,out,CVImageFormat.CV_PIX_FMT_BGRA8888,
                in_w,in_h,rotate,out,strength);
        long start1 =System.currentTimeMillis();
        if(DEBUGTIME) Log.d(TAG,"cvBeautifyShrinkFace shrink face time is : "+(start1-blend_time));
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(out, out,  in_w,  in_h, CVConvertFormat.CV_BGRA_RGBA);
        long blend_time1= System.currentTimeMillis();
        if(DEBUGTIME) Log.d(TAG,"cvBeautifyShrinkFace covert color bgra to rgba time is : "+(blend_time1-start1));
        return resultCode;
    }

    /**
     * @brief Apply shrink face and enlarge eyes on a image.
     * src is an NV21 image; it is converted to BGRA, processed into out,
     * and the result is converted to RGBA.
     *
     * @param[in] src		        A byte array could to convert
     * @param[in] in_w		        Width of the input data.
     * @param[in] in_h		        Height of the input data.
     * @param[in] out		        A byte array after converted
     * @param[in] shrink_strength   Beautify parameter
     * @param[in] enlarge_strength  Beautify parameter
     * @param[in] rotate            rotating angle
     *
     * @return Error code represents the result of beautify.
     */
    public int cvBeautifyShrinkFaceEnlargeEye(byte[] src, int in_w, int in_h,byte[] out,float shrink_strength,
                                                     float enlarge_strength, int rotate)
    {
        // This buffer holds the BGRA copy of src, 4 bytes per pixel, so the native call reads and
        // writes separate buffers. It is allocated on every call.
        byte[] out_rgba = new byte[in_w*in_h*4];
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(src, out_rgba,  in_w,  in_h, CVConvertFormat.CV_NV21_BGRA);
        int resultCode = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_shrink_face_enlarge_eye(
                mBeautifyHandle,out_rgba,CVImageFormat.CV_PIX_FMT_BGRA8888,in_w,in_h,
                rotate,out,shrink_strength,enlarge_strength);
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(out, out,  in_w,  in_h, CVConvertFormat.CV_BGRA_RGBA);
        return resultCode;
    }

    /**
     * @brief Apply 'smooth' on a image.
     * src is an NV21 image; it is converted to BGRA, processed into out,
     * and the result is converted to RGBA.
     *
     * @param[in] src		A byte array could to convert
     * @param[in] in_w		Width of the input data.
     * @param[in] in_h		Height of the input data.
     * @param[in] out		A byte array after converted
     * @param[in] strength  Beautify parameter
     * @param[in] rotate    rotating angle
     *
     * @return Error code represents the result of beautify.
     */
    public int cvBeautifySmoothFace(byte[] src, int in_w, int in_h,byte[] out,float strength, int rotate)
    {
        long start =0;

        start =System.currentTimeMillis();
        // This is a separate BGRA input buffer, so out is written only by the native call; out
        // needs in_w*in_h*4 bytes.
        byte[] out_rgba = new byte[in_w*in_h*4];
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(src, out_rgba,  in_w,  in_h, CVConvertFormat.CV_NV21_BGRA);
        long blend_time= System.currentTimeMillis();
        if(DEBUGTIME) Log.d(TAG,"cvBeautifySmoothFace dev covert color nv21tobgra time is : "+(blend_time-start));
        int resultCode = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_smooth_face(
                mBeautifyHandle,out_rgba,CVImageFormat.CV_PIX_FMT_BGRA8888,
                in_w,in_h,rotate,out,strength);
        long start1 =System.currentTimeMillis();
        if(DEBUGTIME) Log.d(TAG,"cvBeautifySmoothFace smooth face time is : "+(start1-blend_time));
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(out, out,  in_w,  in_h, CVConvertFormat.CV_BGRA_RGBA);
        long blend_time1= System.currentTimeMillis();
        if(DEBUGTIME) Log.d(TAG,"cvBeautifySmoothFace dev covert color bgra to rgba time is : "+(blend_time1-start1));
        return resultCode;
    }


    /**
     * @brief Apply 'smooth' on a image.
     * src is an NV21 image and is processed in place; the result is converted to RGBA into out.
     *
     * @param[in] src		    A byte array could to convert
     * @param[in] in_w		    Width of the input data.
     * @param[in] in_h		    Height of the input data.
     * @param[in] out		    A byte array after converted
     * @param[in] strength      Beautify parameter
     *
     * @return Error code represents the result of beautify.
     */
    public int cvBeautifySmoothFull(byte[] src, int in_w, int in_h,byte[] out,float strength){
        // src is tagged GRAY8 at in_w x in_h, which covers the first in_w*in_h bytes, the NV21 Y
        // plane. The result overwrites the caller's src.
        int resultCode = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_smooth_full(
                src,CVImageFormat.CV_PIX_FMT_GRAY8,in_w,in_h,src,strength);
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(src, out,  in_w,  in_h, CVConvertFormat.CV_NV21_RGBA);
        return resultCode;
    }

    /**
     * @brief Apply 'whiten and tone' on a image.
     * src is an NV21 image and is processed in place; the result is converted to RGBA into out.
     *
     * @param[in] src		    A byte array could to convert
     * @param[in] in_w		    Width of the input data.
     * @param[in] in_h		    Height of the input data.
     * @param[in] out		    A pointer to image output after be beautify.
     * @param[in] whitenVal     Beautify parameter
     * @param[in] toneVal       Beautify parameter
     *
     * @return Error code represents the result of beautify.
     */
    public int cvBeautifyWhitenAndTone(byte[] src, int in_w, int in_h,byte[] out,float whitenVal,float toneVal){
        // The caller's NV21 src is overwritten in place, and out is then filled from it as RGBA.
        int resultCode = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_whiten_and_tone_full(
                src,CVImageFormat.CV_PIX_FMT_NV21,in_w,in_h,src,whitenVal,toneVal);
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(src, out,  in_w,  in_h, CVConvertFormat.CV_NV21_RGBA);
        return resultCode;
    }

    /**
     * @brief Apply 'whiten' on a image.
     * src is an NV21 image and is processed in place; the result is converted to RGBA into out.
     *
     * @param[in] src		    A byte array could to convert
     * @param[in] in_w		    Width of the input data.
     * @param[in] in_h		    Height of the input data.
     * @param[in] out		    A pointer to image output after be beautify.
     * @param[in] strength      Beautify parameter
     *
     * @return Error code represents the result of beautify.
     */
    public int cvBeautifyWhitenFull(byte[] src, int in_w, int in_h,byte[] out,float strength){
        // As in cvBeautifySmoothFull, src is tagged GRAY8, covers the first in_w*in_h bytes and is
        // overwritten in place.
        int resultCode = CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_whiten_full(
                src,CVImageFormat.CV_PIX_FMT_GRAY8,in_w,in_h,src,strength);
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_color_convert(src, out,  in_w,  in_h, CVConvertFormat.CV_NV21_RGBA);
        return resultCode;
    }

    /**
     * @brief Release pointer of beautify.
     */
    @Override
    protected void finalize() throws Throwable {
        // The native handle is freed only when this object is finalized. No other method here
        // releases it.
        CVBeautifyApiBridge.BEAUTIFYSDK_INSTANCE.cv_beautify_destroy(mBeautifyHandle);
    }

    /**
     * @brief Get Model Edition function.
     *
     * @return            The target model edition, need to override.
     */
    protected String getModelEdition() {
        // Changing the returned value makes the next construction copy the model again, because it
        // no longer matches the stored edition.
        return "1.0";
    }

    /**
     * @brief Get the model file path in the external files directory.
     *
     * @param[in] modelName     The target model name.
     *
     * @return                  The model file path, or null if the directory is unavailable.
     */
    protected String getModelPath(String modelName) {
        // getExternalFilesDir returns null when shared storage is not available.
        File baseDir = mContext.getApplicationContext().getExternalFilesDir(null);
        return baseDir != null ? baseDir.getAbsolutePath() + File.separator + modelName : null;
    }

}
