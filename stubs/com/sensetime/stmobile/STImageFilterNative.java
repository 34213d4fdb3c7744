// Stand-in for the face tracking SDK's native image filter bridge (library st_mobile, not
// available here). Its licence check always refuses: no activation code is made and none is
// accepted. processTexture leaves the output texture untouched.
package com.sensetime.stmobile;

public class STImageFilterNative {

    public static String generateActivateCode(String licensePath, String activateCode) {
        return null;
    }

    public static int checkActivateCode(String licensePath, String activateCode) {
        return -1;
    }

    public int processTexture(int textureIn, int width, int height, int textureOut) {
        return -1;
    }

    public int setParam(int type, float value) {
        return -1;
    }
}
