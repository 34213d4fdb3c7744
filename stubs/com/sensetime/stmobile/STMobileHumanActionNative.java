// Stand-in for the face tracking SDK's native human-action bridge (library st_mobile, not
// available here). It loads no model and finds no face, unless a result is handed to it with
// setDetectResult; every detect call then returns that result.
package com.sensetime.stmobile;

import android.content.res.AssetManager;

public class STMobileHumanActionNative {
    private static volatile STHumanAction sDetectResult;

    public static void setDetectResult(STHumanAction result) {
        sDetectResult = result;
    }

    public int createInstanceFromAssetFile(String modelName, int config, AssetManager assetManager) {
        return 0;
    }

    public STHumanAction humanActionDetect(byte[] image, int format, long detectConfig, int width, int height, int orientation) {
        return sDetectResult;
    }

    public void destroyInstance() {
    }
}
