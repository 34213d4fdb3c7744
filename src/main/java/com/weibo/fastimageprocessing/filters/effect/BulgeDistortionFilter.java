/*
 * Bends texture lookups inside a circle around a centre point, which magnifies or shrinks that
 * region. The four values are fixed at construction and uploaded on each draw. The aspect value
 * scales the y distance so the circle test is round on screen.
 */
package com.weibo.fastimageprocessing.filters.effect;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.filters.BasicFilter;

/**
 * Bulges the picture out (positive amount) or pinches it in (negative) inside a circle around the
 * centre; the aspect ratio, height over width, keeps the circle round.
 */
public class BulgeDistortionFilter extends BasicFilter {
    private static final String UNIFORM_CENTER = "u_Center";
    private static final String UNIFORM_RADIUS = "u_Radius";
    private static final String UNIFORM_DISTORTION_AMOUNT = "u_DistortionAmount";
    private static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";
    /**
     * Held by reference, so changes to this PointF's fields appear at the next draw.
     */
    private PointF center;
    private float radius;
    private float distortionAmount;
    private float aspectRatio;
    private int centerHandle;
    private int radiusHandle;
    private int distortionAmountHandle;
    private int aspectRatioHandle;

    public BulgeDistortionFilter(PointF center, float radius, float distortionAmount, float aspectRatio) {
        this.center = center;
        this.radius = radius;
        this.distortionAmount = distortionAmount;
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected String getFragmentShader() {
        // round maps y to 0.5 + (y - 0.5) × aspect, so with aspect 0.5, y = 1 becomes 0.75. Only
        // this mapped point is used for the distance test; the displacement uses the unmapped
        // coordinate. percent runs from 1 - amount at the centre to 1 at the radius, so there is
        // no seam at the edge. The sample point is pulled toward the centre by percent²: amount
        // 0.5 gives 0.25 at the centre and magnifies, while -0.5 gives 2.25 and shrinks.
        return "precision highp float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform vec2 " + UNIFORM_CENTER + ";\n"
                + "uniform float " + UNIFORM_RADIUS + ";\n"
                + "uniform float " + UNIFORM_DISTORTION_AMOUNT + ";\n"
                + "uniform float " + UNIFORM_ASPECT_RATIO + ";\n"
                + "void main() {\n"
                + "  vec2 round = vec2(textureCoordinate.x, textureCoordinate.y * u_AspectRatio + 0.5 - 0.5 * u_AspectRatio);\n"
                + "  float d = distance(u_Center, round);\n"
                + "  vec2 coordinate = textureCoordinate;\n"
                + "  if (d < u_Radius) {\n"
                + "    float percent = 1.0 - ((u_Radius - d) / u_Radius) * u_DistortionAmount;\n"
                + "    coordinate = u_Center + (coordinate - u_Center) * percent * percent;\n"
                + "  }\n"
                + "  gl_FragColor = texture2D(inputImageTexture, coordinate);\n"
                + "}\n";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        centerHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_CENTER);
        radiusHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_RADIUS);
        distortionAmountHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_DISTORTION_AMOUNT);
        aspectRatioHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_ASPECT_RATIO);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        GLES20.glUniform2f(centerHandle, center.x, center.y);
        GLES20.glUniform1f(radiusHandle, radius);
        GLES20.glUniform1f(distortionAmountHandle, distortionAmount);
        GLES20.glUniform1f(aspectRatioHandle, aspectRatio);
    }
}
