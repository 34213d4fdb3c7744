/*
 * Blurs the area round a circle's centre and keeps the rest of the image sharp. The constructor
 * sets up an inner GaussianBlurFilter whose output comes back to this filter, so each frame the
 * shader gets the upstream image as its first texture and the blurred copy as its second. The
 * shader measures each pixel's distance from the centre after scaling y by the height-to-width
 * ratio. It then blends the two images by that distance, using the radius and feather width held
 * here.
 */
package com.weibo.fastimageprocessing.filters.processing;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.weibo.fastimageprocessing.input.GLTextureOutputRenderer;
import com.weibo.fastimageprocessing.filters.CompositeFilter;

/**
 * gaussian blur with position
 * 
 */
public class GaussianBlurPositionFilter extends CompositeFilter {

    protected static final String UNIFORM_BLUR_SIZE = "u_BlurSize";
    protected static final String UNIFORM_ASPECT_RATIO = "u_AspectRatio";
    protected static final String UNIFORM_EXCLUDE_CIRCLE_RADIUS = "u_ExcludeCircleRadius";
    protected static final String UNIFORM_EXCLUDE_CIRCLE_POINT = "u_ExcludeCirclePoint";
    
    /**
     * Feather width in texture units: the blend runs from excludedCircleRadius minus this value
     * out to excludedCircleRadius. Only the constructor sets it; getBlurSize and setBlurSize act
     * on the inner blur instead.
     */
    private float blurSize;
    private PointF excludedCirclePoint;
    private float excludedCircleRadius;

    private GaussianBlurFilter blur;
    private int blurSizeHandle, aspectRatioHandle, excludedCircleRadiusHandle, excludedCirclePointHandle;
    
    public GaussianBlurPositionFilter(float blurRadius, PointF circleCenter, float circleRadius, float blurSize) {
    	// Two inputs: the upstream image and the inner blur's output.
    	super(2);
    	
        this.blurSize = blurSize;
        this.excludedCirclePoint = circleCenter;
        this.excludedCircleRadius = circleRadius;
        
        this.blur = new GaussianBlurFilter(blurRadius);
        // The blur's result comes back to this filter as its second texture, and the blur is both
        // the first and the last filter of the inner chain.
        this.blur.addTarget(this);
        
        registerInitialFilter(blur);
        registerTerminalFilter(blur);
    }

    public float getBlurSize() {
        return blur.getBlurSize();
    }

    public PointF getCircleCenter(){
        return excludedCirclePoint;
    }

    public float getCircleRadius(){
        return excludedCircleRadius;
    }

    /**
     * smoothstep is 0 up to radius minus feather and 1 from radius outward, so mix picks the
     * blurred colour inside and the sharp colour outside. Example: radius 0.3 and feather 0.1 give
     * full blur within 0.2 of the centre, a smooth blend out to 0.3, and the sharp image beyond.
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
                "   gl_FragColor = mix(blurredImageColor, sharpImageColor, smoothstep(u_ExcludeCircleRadius - u_BlurSize, u_ExcludeCircleRadius, distanceFromCenter));\n" +
                "}\n";
    }

    @Override
    protected void initShaderHandles() {

        super.initShaderHandles();

        blurSizeHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_BLUR_SIZE);
        aspectRatioHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_ASPECT_RATIO);
        excludedCirclePointHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_EXCLUDE_CIRCLE_POINT);
        excludedCircleRadiusHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_EXCLUDE_CIRCLE_RADIUS);
    }

    @Override
    public void newTextureReady(int textureIndex, GLTextureOutputRenderer source, boolean newData) {
        
        // source is input 0, the blurred output is input 1
        if (filterLocations.size() < 2 || !filterLocations.contains(source)) {
            // Runs when fewer than two inputs are mapped or a different upstream source arrives;
            // the old mapping is dropped before the new one is built.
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

        GLES20.glUniform1f(blurSizeHandle, blurSize);
        // Height over width: a 1920x1080 frame gives 0.5625, and the shader maps y to
        // y*0.5625+0.219. This squeezes vertical offsets about the middle so the circle is round
        // on screen rather than in texture space.
        GLES20.glUniform1f(aspectRatioHandle, getHeight() * 1.0f / getWidth());
        GLES20.glUniform1f(excludedCircleRadiusHandle, excludedCircleRadius);
        // A null centre throws here when a frame is drawn.
        GLES20.glUniform2f(excludedCirclePointHandle, excludedCirclePoint.x, excludedCirclePoint.y);
    }

    public void setBlurSize(float size) {
        blur.setBlurSize(size);
    }

    public void setCircleCenter(PointF center){
        // Stores the PointF itself; the next frame drawn reads its x and y.
        this.excludedCirclePoint = center;
    }

    public void setCircleRadius(float radius){
        this.excludedCircleRadius = radius;
    }
}
