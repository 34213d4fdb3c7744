/*
 * Keeps a circular area sharp and blurs the rest, choosing for each pixel between the sharp image
 * and a blurred copy by its distance from a centre point. The constructor only passes the blur
 * radius, centre, circle size and transition width to the base class; this class supplies just the
 * fragment shader.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import android.graphics.PointF;

public class ExcludeCircleBlurFilter extends BaseExcludeBlurFilter {

    public ExcludeCircleBlurFilter(float blurPixelRadius, PointF excludePoint, float excludeSize, float blurSize) {
        super(blurPixelRadius, excludePoint, excludeSize, blurSize);
    }

    @Override
    protected String getFragmentShader() {
        // The y coordinate is scaled about 0.5 so 0.5 stays fixed (ratio 2 maps y 0.75 to 1.0).
        // With radius 0.3 and blur size 0.1, distances up to 0.2 are fully sharp, 0.25 is a half
        // blend, and 0.3 or more is fully blurred.
        return "precision highp float;\n" +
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
