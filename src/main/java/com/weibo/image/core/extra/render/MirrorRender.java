/*
 * Folds the horizontal texture coordinate about the centre, so the right half repeats the left
 * half in reverse. The left half and every vertical coordinate pass through unchanged.
 */
package com.weibo.image.core.extra.render;

import com.weibo.image.core.render.BasicRender;

/**
 * Mirrors the left half of the frame onto the right half.
 */
public class MirrorRender extends BasicRender {

    @Override
    protected String getFragmentShader() {
        // Example: a pixel at x 0.8 samples x 0.2.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  vec2 coordinate = textureCoordinate;\n"
                + "  if (coordinate.x > 0.5) {\n"
                + "    coordinate.x = 1.0 - coordinate.x;\n"
                + "  }\n"
                + "  gl_FragColor = texture2D(inputImageTexture, coordinate);\n"
                + "}\n";
    }
}
