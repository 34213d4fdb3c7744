/*
 * Gives TimedRender a 15-draw loop and a shader that reads its progress uniform. The pulse is
 * therefore strongest on the first draw of each loop and fades linearly after it.
 */
package com.weibo.image.core.extra.render;

/**
 * Shake: the frame zooms in with its red and blue parted, then settles, every 15 frames.
 */
public class ShakeRender extends TimedRender {

    public ShakeRender() {
        super(15);
    }

    @Override
    protected String getFragmentShader() {
        // At progress 0 the frame is enlarged 1.1 times about its centre, and red and blue are
        // sampled 0.01 either way along the diagonal. At 14/15 the scale is about 1.007. Green and
        // alpha come from the unshifted sample.
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float progress;\n"
                + "void main() {\n"
                + "  float amount = 1.0 - progress;\n"
                + "  float scale = 1.0 + 0.1 * amount;\n"
                + "  vec2 coordinate = vec2(0.5) + (textureCoordinate - vec2(0.5)) / scale;\n"
                + "  vec2 offset = vec2(0.01, 0.01) * amount;\n"
                + "  vec4 red = texture2D(inputImageTexture, coordinate + offset);\n"
                + "  vec4 green = texture2D(inputImageTexture, coordinate);\n"
                + "  vec4 blue = texture2D(inputImageTexture, coordinate - offset);\n"
                + "  gl_FragColor = vec4(red.r, green.g, blue.b, green.a);\n"
                + "}\n";
    }
}
