/*
 * Keeps a straight band sharp and blurs the rest, choosing for each pixel by its perpendicular
 * distance from the line through two points. The constructor builds an internal Gaussian blur
 * render that feeds back into this render as a second input. newTextureReady routes the incoming
 * source and the blur output to the two input locations. passShaderValues sends the line, band
 * width and transition size on each draw. The setters only change stored values, which take effect
 * on the next draw.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.render.GaussianBlurRender;

/**
 * 直线处理范围保持其他区域模糊的filter
 */
public class ExcludeLineBlurFilter extends RoutedInputRender {
    /**
     * Produces the blurred copy that the shader reads as inputImageTexture2; owned by this render
     * as a sub render.
     */
    private GaussianBlurRender blurRender;
    /**
     * Full band width; the shader receives half of it as the distance from the line.
     */
    private float excludeWidth;
    /**
     * Width of the soft transition from sharp to blurred, measured inward from the band edge.
     */
    private float blurSize;
    private PointF excludePoint;
    private PointF excludePoint2;
    private int aspectRatioLocation;
    private int blurSizeLocation;
    private int excludeWidthLocation;
    private int excludePointLocation;
    private int excludePoint2Location;

    public ExcludeLineBlurFilter(float blurPixelRadius, PointF lineExcludePoint1, PointF lineExcludePoint2, float excludeRadius, float blurSize) {
        // Two inputs: the sharp source and the blurred copy.
        super(2);

        this.blurSize = blurSize;
        this.excludePoint = lineExcludePoint1;
        this.excludePoint2 = lineExcludePoint2;
        this.excludeWidth = excludeRadius;

        this.blurRender = new GaussianBlurRender(blurPixelRadius);
        // Wires the blur output back into this render so both textures reach the same draw.
        blurRender.addTarget(this);
        addSubRender(blurRender);
        addInput(blurRender);
    }

    @Override
    protected String getFragmentShader() {
        // The two line points must differ, since the normal vector is normalised. Example: with
        // the line from (0,0.5) to (1,0.5) and p = (0.3,0.7), v11 is (0,-1) and v2 is (-0.3,-0.2),
        // so the distance is 0.2.
        return "precision highp float;\n" +
                " varying vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2; \n" +
                " \n" +
                " uniform float u_ExcludeWidth;\n" +
                " uniform vec2 u_ExcludePoint;\n" +
                " uniform vec2 u_ExcludePoint2;\n" +
                " uniform float u_ExcludeBlurSize;\n" +
                " uniform float u_AspectRatio;\n" +
                "\n" +
                " //点p到直线(p1,p2)的垂直距离\n" +
                " //http://mathworld.wolfram.com/Point-LineDistance2-Dimensional.html\n" +
                " //http://stackoverflow.com/questions/9246100\n" +
                " highp float distanceFromPointAndLine(vec2 p, vec2 p1, vec2 p2)\n" +
                " {\n" +
                "     vec2 v1 = p2 - p1;\n" +
                "     vec2 v11 = vec2(v1.y, -v1.x);\n" +
                "     vec2 v2 = p1 - p;\n" +
                "     \n" +
                "     return abs(dot(normalize(v11), v2));\n" +
                " }\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate);\n" +
                "     \n" +
                "     vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * u_AspectRatio + 0.5 - 0.5 * u_AspectRatio));\n" +
                "     float distanceFromCenter = distanceFromPointAndLine(textureCoordinateToUse, u_ExcludePoint, u_ExcludePoint2);\n" +
                "     gl_FragColor = mix(sharpImageColor, blurredImageColor, smoothstep(u_ExcludeWidth - u_ExcludeBlurSize, u_ExcludeWidth, distanceFromCenter)); }";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Every name here must match a uniform declared in getFragmentShader.
        aspectRatioLocation = GLES20.glGetUniformLocation(this.programHandle, "u_AspectRatio");
        blurSizeLocation = GLES20.glGetUniformLocation(this.programHandle, "u_ExcludeBlurSize");
        excludePointLocation = GLES20.glGetUniformLocation(this.programHandle, "u_ExcludePoint");
        excludePoint2Location = GLES20.glGetUniformLocation(this.programHandle, "u_ExcludePoint2");
        excludeWidthLocation = GLES20.glGetUniformLocation(this.programHandle, "u_ExcludeWidth");
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean is_new) {
        // The routing is rebuilt whenever fewer than two locations are registered or a texture
        // arrives from a source that is not registered. The source goes to location 0 and the blur
        // render to location 1, matching the sharp and blurred samplers.
        if (filterLocations.size() < 2 || !filterLocations.contains(source)) {
            clearRegisteredFilterLocations();
            registerFilterLocation(source, 0);
            registerFilterLocation(blurRender, 1);
            addBypass(source);
        }
        super.newTextureReady(texture, source, is_new);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Fixed at 1, so the shader's y transform reduces to y * 1 + 0.5 - 0.5 = y and distances
        // are measured in plain texture coordinates.
        GLES20.glUniform1f(aspectRatioLocation, 1.f);
        GLES20.glUniform1f(blurSizeLocation, blurSize);
        // Halved because the distance is measured from the line on either side: width 0.4 keeps
        // pixels within 0.2 of the line sharp, minus the transition.
        GLES20.glUniform1f(excludeWidthLocation, excludeWidth / 2);
        GLES20.glUniform2f(excludePointLocation, excludePoint.x, excludePoint.y);
        GLES20.glUniform2f(excludePoint2Location, excludePoint2.x, excludePoint2.y);
    }

    public void setBlurSize(float blurSize) {
        // Changes the strength of the Gaussian pass only; the shader's transition width still
        // comes from the blurSize field.
        this.blurRender.setBlurSize(blurSize);
    }

    public void setExcludeWidth(float excludeWidth) {
        // Stored only; it reaches the shader on the next passShaderValues.
        this.excludeWidth = excludeWidth;
    }

    public void setExcludePoint(PointF excludePoint) {
        // The PointF is kept as given, so later changes to that same object appear on the next
        // draw.
        this.excludePoint = excludePoint;
    }

    public void setExcludePoint2(PointF excludePoint2) {
        this.excludePoint2 = excludePoint2;
    }

    public float getExcludeWidth() {
        return excludeWidth;
    }

    public PointF getExcludePoint() {
        return excludePoint;
    }

    public PointF getExcludePoint2() {
        return excludePoint2;
    }
}
