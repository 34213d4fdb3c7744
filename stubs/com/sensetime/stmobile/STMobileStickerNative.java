// Stand-in for the face tracking SDK's native sticker renderer (library st_mobile, not available
// here). It loads no sticker package and draws nothing: processTexture leaves the output texture
// as it is.
package com.sensetime.stmobile;

import android.content.Context;

public class STMobileStickerNative {

    public int createInstance(Context context, String stickerPath) {
        return -1;
    }

    public int processTexture(int textureIn, STHumanAction humanAction, int rotate, int imageWidth, int imageHeight,
                              boolean needsMirroring, int textureOut) {
        return -1;
    }

    public void destroyInstance() {
    }
}
