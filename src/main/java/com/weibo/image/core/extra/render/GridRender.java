package com.weibo.image.core.extra.render;

import com.weibo.image.core.render.BasicRender;

/**
 * Shows the frame nine times, in a three by three grid.
 */
public class GridRender extends BasicRender {

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(inputImageTexture, fract(textureCoordinate * 3.0));\n"
                + "}\n";
    }
}
