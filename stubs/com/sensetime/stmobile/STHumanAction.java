// Stand-in for the face tracking SDK's detection result (library st_mobile, not available here).
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STMobileFaceInfo;

public class STHumanAction {
    public int faceCount;
    public STMobileFaceInfo[] faces;

    public STHumanAction() {
    }

    public STHumanAction(STMobileFaceInfo[] faces) {
        this.faces = faces;
        this.faceCount = faces != null ? faces.length : 0;
    }

    public STMobileFaceInfo[] getFaceInfos() {
        return faces;
    }
}
