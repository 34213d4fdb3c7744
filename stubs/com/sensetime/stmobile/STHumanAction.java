// Stand-in for the face tracking SDK's detection result (library st_mobile, not available here).
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STMobileFaceInfo;

public class STHumanAction {
    private STMobileFaceInfo[] faceInfos;

    public STHumanAction(STMobileFaceInfo[] faceInfos) {
        this.faceInfos = faceInfos;
    }

    public STMobileFaceInfo[] getFaceInfos() {
        return faceInfos;
    }
}
