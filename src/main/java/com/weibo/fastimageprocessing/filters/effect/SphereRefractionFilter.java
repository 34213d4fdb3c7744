/*
 * Shows the image as seen through a glass sphere: inside a circle around u_Center each pixel is
 * sampled along a refracted ray, and outside it the pixel is transparent black. Construction is
 * left to BulgeDistortionFilter; only the shader is replaced.
 */
package com.weibo.fastimageprocessing.filters.effect;

import android.graphics.PointF;

public class SphereRefractionFilter extends BulgeDistortionFilter {

    public SphereRefractionFilter(PointF center, float radius, float distortionAmount, float aspectRatio) {
        super(center, radius, distortionAmount, aspectRatio);
    }

    /**
     * y is scaled about 0.5 by u_AspectRatio, so ratio 2 maps y 0.75 to 1.0 and keeps the circle
     * round; step() gives 1 when the distance is at most u_Radius, else 0. The refracted ray's xy,
     * mapped from -1..1 to 0..1, is the sample position.
     */
    @Override
    protected String getFragmentShader() {
        return "precision highp float;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform vec2 u_Center;\n"
                + "uniform float u_Radius;\n"
                + "uniform float u_DistortionAmount;\n"
                + "uniform float u_AspectRatio;\n"
                + "void main(){\n"
                + "\tvec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * u_AspectRatio + 0.5 - 0.5 * u_AspectRatio));\n"
                + "\tfloat distanceFromCenter = distance(u_Center, textureCoordinateToUse);\n"
                + " \tfloat checkForPresenceWithinSphere = step(distanceFromCenter, u_Radius);\n"
                + " \tdistanceFromCenter = distanceFromCenter / u_Radius;\n"
                + " \tfloat normalizedDepth = u_Radius * sqrt(1.0 - distanceFromCenter * distanceFromCenter);\n"
                + " \tvec3 sphereNormal = normalize(vec3(textureCoordinateToUse - u_Center, normalizedDepth));\n"
                + " \tvec3 refractedVector = refract(vec3(0.0, 0.0, -1.0), sphereNormal, u_DistortionAmount);\n"
                + " \tgl_FragColor = texture2D(inputImageTexture, (refractedVector.xy + 1.0) * 0.5) * checkForPresenceWithinSphere;\n"
                + "}\n";
    }
}
