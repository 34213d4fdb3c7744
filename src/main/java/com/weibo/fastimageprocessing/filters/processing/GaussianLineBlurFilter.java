/*
 * Keeps a straight band of the image sharp and blurs what lies beyond it. An inner
 * GaussianBlurFilter feeds its output back here as the second texture, while the upstream image is
 * the first. For each pixel the shader takes the perpendicular distance to the line through the
 * start and end points, after scaling y by the height-to-width ratio. It blends from sharp to
 * blurred as that distance reaches half the band width.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.input.GLTextureOutputRenderer;
import com.weibo.fastimageprocessing.filters.CompositeFilter;

/**
 * gaussian line blur with position
 * 
 */
public class GaussianLineBlurFilter extends CompositeFilter {

    protected static final String UNIFORM_EXCLUDE_BLUR_SIZE = "u_ExcludeBlurSize";
    protected static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";
    protected static final String UNIFORM_EXCLUDE_WIDTH = "u_ExcludeWidth";
    protected static final String UNIFORM_EXCLUDE_POINT = "u_ExcludePoint";
    protected static final String UNIFORM_EXCLUDE_POINT2 = "u_ExcludePoint2";
    
    /**
     * Feather width: the blend runs from half the band width minus this value to half the band
     * width. Only the constructor sets it; setBlurSize acts on the inner blur.
     */
    private float excludedBlurSize;
    private PointF excludedPoint;
    private PointF excludedPoint2;
    /**
     * Full band width in texture units; the shader gets half of it, which is the distance from the
     * line to each edge.
     */
    private float excludedWidth;

    private GaussianBlurFilter blur;
    private int excludedBlurSizeHandle, aspectRatioHandle, excludedWidthHandle;
    private int excludedPointHandle, excludedPoint2Handle;
    
    /**
     * The points share the shader's 0-to-1 texture space, with y taken after the aspect
     * correction.
     */
    public GaussianLineBlurFilter(float blurRadius, PointF point, PointF point2, float width, float blurSize) {
    	super(2);
    	
    	this.excludedBlurSize = blurSize;
        this.excludedPoint = point;
        this.excludedPoint2 = point2;
        this.excludedWidth = width;
        
        this.blur = new GaussianBlurFilter(blurRadius);
        this.blur.addTarget(this);
        
        registerInitialFilter(blur);
        registerTerminalFilter(blur);
    }

    public float getBlurSize() {
        return blur.getBlurSize();
    }

    @Override
    protected String getFragmentShader() {
        // distanceFromPointAndLine turns the line direction a quarter turn, normalises it, and
        // takes the absolute dot product with the vector from the pixel to the start point. This
        // is the distance to the whole line, not just the segment. Example: a line from (0,0.5) to
        // (1,0.5) and a pixel at (0.3,0.7) give v11=(0,-1), v2=(-0.3,-0.2), distance 0.2. Equal
        // start and end points leave a zero vector to normalise, so they must differ.
        return " varying highp vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2; \n" +
                " \n" +
                " uniform lowp float u_ExcludeWidth;\n" +
                " uniform lowp vec2 u_ExcludePoint;\n" +
                " uniform lowp vec2 u_ExcludePoint2;\n" +
                " uniform lowp float u_ExcludeBlurSize;\n" +
                " uniform highp float u_AspectRatio;\n" +
                "\n" +
                " //点p到直线(p1,p2)的垂直距离\n" +
                " //http://mathworld.wolfram.com/Point-LineDistance2-Dimensional.html\n" +
                " //http://stackoverflow.com/questions/9246100\n" +
                " highp float distanceFromPointAndLine(lowp vec2 p, lowp vec2 p1, lowp vec2 p2)\n" +
                " {\n" +
                "     lowp vec2 v1 = p2 - p1;\n" +
                "     lowp vec2 v11 = vec2(v1.y, -v1.x);\n" +
                "     lowp vec2 v2 = p1 - p;\n" +
                "     \n" +
                "     return abs(dot(normalize(v11), v2));\n" +
                " }\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "     lowp vec4 sharpImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     lowp vec4 blurredImageColor = texture2D(inputImageTexture2, textureCoordinate);\n" +
                "     \n" +
                "     highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * u_AspectRatio + 0.5 - 0.5 * u_AspectRatio));\n" +
                "     highp float distanceFromCenter = distanceFromPointAndLine(textureCoordinateToUse, u_ExcludePoint, u_ExcludePoint2);\n" +
                "     gl_FragColor = mix(sharpImageColor, blurredImageColor, smoothstep(u_ExcludeWidth - u_ExcludeBlurSize, u_ExcludeWidth, distanceFromCenter)); }";
    }

    public PointF getLineEndPoint() {
        return excludedPoint2;
    }

    public PointF getLineStartPoint() {
        return excludedPoint;
    }

    public float getLineWidth() {
        return excludedWidth;
    }

    @Override
    protected void initShaderHandles() {

        super.initShaderHandles();

        excludedBlurSizeHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_EXCLUDE_BLUR_SIZE);
        aspectRatioHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_ASPECT_RATIO);
        excludedPointHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_EXCLUDE_POINT);
        excludedPoint2Handle = GLES20.glGetUniformLocation(programHandle, UNIFORM_EXCLUDE_POINT2);
        excludedWidthHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_EXCLUDE_WIDTH);
    }

    @Override
    public void newTextureReady(int textureIndex, GLTextureOutputRenderer source, boolean newData) {
        
        // source is input 0, the blurred output is input 1
        if (filterLocations.size() < 2 || !filterLocations.contains(source)) {
            // Runs when fewer than two inputs are mapped or the upstream source has changed; the
            // previous mapping is dropped first.
            clearRegisteredFilterLocations();
            registerFilterLocation(source, 0);
            registerFilterLocation(blur, 1);
            registerInputOutputFilter(source);
        }
        
        super.newTextureReady(textureIndex, source, newData);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();

        // Height over width; the shader squeezes y about 0.5 by this ratio, so distances are
        // measured in proportion to the width.
        GLES20.glUniform1f(aspectRatioHandle, getHeight() * 1.0f / getWidth());
        GLES20.glUniform1f(excludedBlurSizeHandle, excludedBlurSize);
        // Halved so the band reaches excludedWidth/2 on each side of the line. Example: width 0.4
        // and feather 0.1 keep pixels within 0.1 of the line sharp, blend up to 0.2, and blur
        // beyond.
        GLES20.glUniform1f(excludedWidthHandle, excludedWidth / 2.0f);
        // A null start or end point throws here when a frame is drawn.
        GLES20.glUniform2f(excludedPointHandle, excludedPoint.x, excludedPoint.y);
        GLES20.glUniform2f(excludedPoint2Handle, excludedPoint2.x, excludedPoint2.y);
    }

    public void setBlurSize(float size) {
        blur.setBlurSize(size);
    }

    public void setLineEndPoint(PointF point2) {
        // Stores the PointF itself; the next frame drawn reads its x and y.
        this.excludedPoint2 = point2;
    }

    public void setLineStartPoint(PointF point){
        this.excludedPoint = point;
    }

    public void setLineWidth(float width){
        this.excludedWidth = width;
    }
}
