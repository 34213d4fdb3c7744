// Stand-in for the face tracking SDK's per-face result (library st_mobile, not available here).
package com.sensetime.stmobile.model;

public class STMobileFaceInfo {
    public STMobile106 face106;
    public long faceAction;

    public STMobileFaceInfo() {
    }

    public STMobileFaceInfo(STMobile106 face106, long faceAction) {
        this.face106 = face106;
        this.faceAction = faceAction;
    }

    public long getFaceAction() {
        return faceAction;
    }
}
