package com.weibo.image.core.filter;

import com.weibo.image.core.face.Face;

/**
 * A render that needs the faces found in the current frame.
 */
public interface IRequireFace {
    void setFaces(Face[] faces);
}
