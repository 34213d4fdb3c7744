/*
 * Builds matrices for the base colour-matrix render that equal the identity except in the fourth
 * entry of each of the first three rows, which hold r, g and b.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import com.weibo.image.core.render.ColourMatrixRender;

public class RGBAdjustRender extends ColourMatrixRender {
    public RGBAdjustRender() {
        // With no arguments the matrix is the plain identity, the same as passing zero for r, g
        // and b.
        super(new float[]{1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1}, 1);
    }

    public RGBAdjustRender(float r, float g, float b) {
        super(new float[]{1, 0, 0, r,
                0, 1, 0, g,
                0, 0, 1, b,
                0, 0, 0, 1}, 1);
    }

    public void setRGB(float r, float g, float b) {
        setColourMatrix(new float[]{1, 0, 0, r,
                0, 1, 0, g,
                0, 0, 1, b,
                0, 0, 0, 1});
    }
}
