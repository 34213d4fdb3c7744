/*
 * A circle filter that reverses the blend of GaussianBlurPositionFilter: pixels near the centre
 * stay sharp and those beyond the radius are blurred. The inputs, uniforms and aspect correction
 * come unchanged from the parent.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.graphics.PointF;

/**
 * gaussian blur with position
 * 
 */
public class GaussianSelectiveBlurFilter extends GaussianBlurPositionFilter {

    public GaussianSelectiveBlurFilter(float blurRadius, PointF circleCenter, float circleRadius, float blurSize) {
    	super(blurRadius, circleCenter, circleRadius, blurSize);
    }

    /**
     * Only the order of the arguments to mix differs from the parent's shader. Example: radius 0.3
     * and feather 0.1 keep the image sharp within 0.2 of the centre, blend out to 0.3, and blur
     * everything beyond.
     */
    @Override
    protected String getFragmentShader() {
        return "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float u_BlurSize;\n" +
                "uniform float u_AspectRatio;\n" +
                "uniform vec2 u_ExcludeCirclePoint;\n" +
                "uniform float u_ExcludeCircleRadius;\n" +
                "void main(){\n" +
                "   vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "   vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate);\n" +
                "   vec2 texCoordAfterAspect = vec2(textureCoordinate.x, textureCoordinate.y * u_AspectRatio + 0.5 - 0.5 * u_AspectRatio);\n" +
                "   float distanceFromCenter = distance(u_ExcludeCirclePoint, texCoordAfterAspect);\n" +
                "   gl_FragColor = mix(sharpImageColor, blurredImageColor, smoothstep(u_ExcludeCircleRadius - u_BlurSize, u_ExcludeCircleRadius, distanceFromCenter));\n" +
                "}\n";
    }
}
