package com.weibo.image.core.extra.render;

/**
 * "Soul out of the body": a larger, fading copy of the frame grows out of it and starts again
 * every 20 frames.
 */
public class SoulRender extends TimedRender {

    public SoulRender() {
        super(20);
    }

    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform float progress;\n"
                + "void main() {\n"
                + "  float scale = 1.0 + 0.5 * progress;\n"
                + "  vec2 soulCoordinate = vec2(0.5) + (textureCoordinate - vec2(0.5)) / scale;\n"
                + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  vec4 soul = texture2D(inputImageTexture, soulCoordinate);\n"
                + "  float alpha = 0.4 * (1.0 - progress);\n"
                + "  gl_FragColor = color * (1.0 - alpha) + soul * alpha;\n"
                + "}\n";
    }
}
