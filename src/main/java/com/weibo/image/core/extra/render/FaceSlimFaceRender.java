/*
 * Slims faces on the GPU by warping where each output pixel samples the input texture. setFaces
 * copies eight landmark points per face, for at most four faces, into a flat float array, dividing
 * each point by the render width and height. adjust turns a slider position into a strength
 * between 0 and 1. passShaderValues uploads the array, the face count, the strength and the image
 * size to the fragment shader. The shader pulls both cheek points toward the nose and both
 * chin-side points toward a spot between nose and chin. The fields hold their values between
 * calls, so the next passShaderValues uses whatever setFaces and adjust last stored.
 */
package com.weibo.image.core.extra.render;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.weibo.image.core.face.Face;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.filter.IRequireFace;
import com.weibo.image.core.render.BasicRender;

/**
 * 瘦脸render,通过传入的参数更新脸的轮廓点（保留面部重要特征，如脸、下巴、鼻子、眼睛），起到瘦脸的效果
 *
 */
public class FaceSlimFaceRender extends BasicRender implements IAdjustable, IRequireFace {
    /**
     * Must equal the shader's nFloatNeeded: eight x,y pairs per face, in the slot order that
     * setFaces writes.
     */
    private final static int FLOAT_NEEDED = 16;// 每张脸需要8个点，共16个浮点数
    /**
     * Must equal the shader's nMaxFaces. Together with FLOAT_NEEDED it sizes the 16 × 4 = 64-float
     * uniform array.
     */
    private final static int MAX_FACES = 4;

    /**
     * These names must match the uniform identifiers in getFragmentShader. An unknown name makes
     * glGetUniformLocation return -1, and GL then ignores uploads to that location.
     */
    private final String UNIFORM_IMAGE_WIDTH = "imageWidth";
    private final String UNIFORM_IMAGE_HEIGHT = "imageHeight";

    private final String UNIFORM_FACE_COUNT = "nFace";
    private final String UNIFORM_FACE_POINTS = "facePoints";

    /**
     * The shader computes scale = 1.5 - u_mix, so this strength never reaches the shader as a
     * scale directly.
     */
    private final String UNIFORM_SLIM_FACE_SCALE = "u_mix";

    private int mImageWidthHandle;
    private int mImageHeightHandle;
    private int mFaceCountHandle;
    private int mFacePointsHandle;
    private int mSlimFaceScaleHandle;
    /**
     * Face i occupies indices i*16 to i*16+15. Slots past mFaceCount keep stale values, but the
     * shader loop stops at nFace, so it never reads them.
     */
    private float[] mFacePoints = new float[FLOAT_NEEDED * MAX_FACES];
    private int mFaceCount;

    /**
     * At 0.5 the shader scale is 1.0, and its abs(scale - 1.0) > 0.001 test then skips every warp,
     * so the default leaves faces unchanged.
     */
    private float mSlimFaceScale = 0.5f;

    @Override
    protected String getFragmentShader() {
        // Positions are worked in units of image size / 1000, so x and y distances share one
        // scale. Each face is skipped when its normalised nose point has x or y ≤ 0.03. Target
        // points are origin + (point − origin) × scale, with origin the nose for the cheeks and
        // chinCenter, 70% of the way from nose to chin, for the chin sides. faceStretch caps the
        // offset at radius and weights it linearly, curve 1.0, from full at the origin point to
        // zero at radius. The != guards stop a zero-length offset, which would divide by zero. The
        // four passes run in order, each on the already-shifted newCoord. Example: scale 0.75
        // moves each cheek target a quarter of the way toward the nose.
        return "precision highp float;\n" +
                " \n" +
                "#define nMaxFaces 4\n" +
                "#define nFloatNeeded 16\n" +
                " \n" +
                " varying highp vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                "\n" +
                " uniform highp float imageWidth;\n" +
                " uniform highp float imageHeight;\n" +
                "\n" +
                " uniform int nFace;\n" +
                " uniform float facePoints[nMaxFaces * nFloatNeeded];\n" +
                "\n" +
                " uniform float u_mix;\n" +
                "\n" +
                "#define x_a imageWidth\n" +
                "#define y_a imageHeight\n" +
                "\n" +
                " vec2 faceStretch(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius, float curve)\n" +
                "{\n" +
                "    vec2 direction = targetPosition - originPosition;\n" +
                "    float lengthA = length(direction);\n" +
                "    float lengthB = min(lengthA, radius);\n" +
                "    direction *= lengthB / lengthA;\n" +
                "    float infect = distance(textureCoord, originPosition) / radius;\n" +
                "    infect = clamp(1.0 - infect, 0.0, 1.0);\n" +
                "    infect = pow(infect, curve);\n" +
                "\n" +
                "    return direction * infect;\n" +
                "}\n" +
                "\n" +
                " void main()\n" +
                "{\n" +
                "    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
                "    \n" +
                "    vec2 newCoord = vec2(textureCoordinate.x * x_a,textureCoordinate.y * y_a);\n" +
                "    \n" +
                "    float scale = 1.5 - u_mix;\n" +
                "    for (int iFace = 0; iFace < nFace; iFace++)\n" +
                "    {\n" +
                "        int prefix = iFace * nFloatNeeded;\n" +
                "        vec2 p_faceleft = vec2(facePoints[prefix + 0], facePoints[prefix + 1]);\n" +
                "        vec2 p_chin = vec2(facePoints[prefix + 2], facePoints[prefix + 3]);\n" +
                "        vec2 p_faceright = vec2(facePoints[prefix + 4], facePoints[prefix + 5]);\n" +
                "        vec2 p_nose = vec2(facePoints[prefix + 6], facePoints[prefix + 7]);\n" +
                "        vec2 p_eyea = vec2(facePoints[prefix + 8], facePoints[prefix + 9]);\n" +
                "        vec2 p_eyeb = vec2(facePoints[prefix + 10], facePoints[prefix + 11]);\n" +
                "        vec2 p_chinleft = vec2(facePoints[prefix + 12], facePoints[prefix + 13]);\n" +
                "        vec2 p_chinright = vec2(facePoints[prefix + 14], facePoints[prefix + 15]);\n" +
                "        \n" +
                "        if (p_nose.x > 0.03 && p_nose.y > 0.03 && abs(scale - 1.0) > 0.001) {\n" +
                "            vec2 eyea = vec2(p_eyea.x * x_a, p_eyea.y * y_a);\n" +
                "            vec2 eyeb = vec2(p_eyeb.x * x_a, p_eyeb.y * y_a);\n" +
                "            \n" +
                "            vec2 faceleft = vec2(p_faceleft.x * x_a, p_faceleft.y * y_a);\n" +
                "            vec2 faceright = vec2(p_faceright.x * x_a, p_faceright.y * y_a);\n" +
                "            \n" +
                "            vec2 chinleft = vec2(p_chinleft.x * x_a, p_chinleft.y * y_a);\n" +
                "            vec2 chinright = vec2(p_chinright.x * x_a, p_chinright.y * y_a);\n" +
                "            \n" +
                "            vec2 nose = vec2(p_nose.x * x_a, p_nose.y * y_a);\n" +
                "            vec2 chin = vec2(p_chin.x * x_a, p_chin.y * y_a);\n" +
                "            \n" +
                "            vec2 chinCenter = nose + (chin - nose) * 0.7;\n" +
                "            \n" +
                "            float weight = 0.0;\n" +
                "            \n" +
                "            float face_width = distance(eyea, eyeb);\n" +
                "            float radius = face_width * 1.0;\n" +
                "            vec2 leftF = faceleft;\n" +
                "            vec2 targetleftF = nose + (leftF - nose) * scale;\n" +
                "            if (leftF != targetleftF) {\n" +
                "                vec2 leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
                "                newCoord = newCoord - leftFplus;\n" +
                "            }\n" +
                "            \n" +
                "            vec2 rightF = faceright;\n" +
                "            vec2 targetrightF = nose + (rightF - nose) * scale;\n" +
                "            if (rightF != targetrightF) {\n" +
                "                vec2 rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
                "                newCoord = newCoord - rightFplus;\n" +
                "            }\n" +
                "            \n" +
                "            radius = face_width * 1.2;\n" +
                "            vec2 leftC = chinleft;\n" +
                "            vec2 targetleftC = chinCenter + (leftC - chinCenter) * scale;\n" +
                "            if (leftC != targetleftC) {\n" +
                "                vec2 leftCplus = faceStretch(newCoord, leftC, targetleftC, radius, 1.0);\n" +
                "                newCoord = newCoord - leftCplus;\n" +
                "            }\n" +
                "            \n" +
                "            vec2 rightC = chinright;\n" +
                "            vec2 targetrightC = chinCenter + (rightC - chinCenter) * scale;\n" +
                "            if (rightC != targetrightC) {\n" +
                "                vec2 rightCplus = faceStretch(newCoord, rightC, targetrightC, radius, 1.0);\n" +
                "                newCoord = newCoord - rightCplus;\n" +
                "            }\n" +
                "        }\n" +
                "    }\n" +
                "    newCoord = vec2(newCoord.x/x_a, newCoord.y/y_a);\n" +
                "    gl_FragColor = texture2D(inputImageTexture, newCoord);\n" +
                "}";
    }

    /**
     * Fetches the uniform locations from programHandle so passShaderValues can upload to them.
     * This runs after super, which handles the base uniforms.
     */
    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mImageWidthHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_IMAGE_WIDTH);
        mImageHeightHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_IMAGE_HEIGHT);
        mFaceCountHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FACE_COUNT);
        mFacePointsHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FACE_POINTS);
        mSlimFaceScaleHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_SLIM_FACE_SCALE);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Width and height in thousands of pixels, e.g. 1080×1920 gives 1.08 and 1.92. The shader
        // multiplies the 0–1 points by these values, so circular radii are not stretched by the
        // aspect ratio.
        GLES20.glUniform1f(mImageWidthHandle, getWidth() * 1.0f / 1000);
        GLES20.glUniform1f(mImageHeightHandle, getHeight() * 1.0f / 1000);
        GLES20.glUniform1i(mFaceCountHandle, mFaceCount);
        // Always sends all 64 floats. The shader reads only the first nFace × 16 of them.
        GLES20.glUniform1fv(mFacePointsHandle, FLOAT_NEEDED * MAX_FACES, mFacePoints, 0);
        GLES20.glUniform1f(mSlimFaceScaleHandle, mSlimFaceScale);
    }

    @Override//IRequireFace
    public void setFaces(Face[] faces) {
        if (faces != null && faces.length > 0) {
            // Extra faces beyond four are dropped. For example, six faces give mFaceCount = 4.
            mFaceCount = Math.min(faces.length, MAX_FACES);
            for (int index = 0; index < MAX_FACES; index++) {
                if (index < mFaceCount) {
                    PointF[] facePointArray = faces[index].mFacePointArray;
                    //为了避免图片的宽高比影响到点的位置，需要将点按照宽高转换到0， 1之间
                    mFacePoints[index * FLOAT_NEEDED + 0] = facePointArray[9].x / getWidth();
                    mFacePoints[index * FLOAT_NEEDED + 1] = facePointArray[9].y / getHeight();
                    mFacePoints[index * FLOAT_NEEDED + 2] = facePointArray[16].x / getWidth();
                    mFacePoints[index * FLOAT_NEEDED + 3] = facePointArray[16].y / getHeight();
                    mFacePoints[index * FLOAT_NEEDED + 4] = facePointArray[23].x / getWidth();
                    mFacePoints[index * FLOAT_NEEDED + 5] = facePointArray[23].y / getHeight();
                    mFacePoints[index * FLOAT_NEEDED + 6] = facePointArray[46].x / getWidth();
                    mFacePoints[index * FLOAT_NEEDED + 7] = facePointArray[46].y / getHeight();
                    mFacePoints[index * FLOAT_NEEDED + 8] = facePointArray[74].x / getWidth();
                    mFacePoints[index * FLOAT_NEEDED + 9] = facePointArray[74].y / getHeight();
                    mFacePoints[index * FLOAT_NEEDED + 10] = facePointArray[77].x / getWidth();
                    mFacePoints[index * FLOAT_NEEDED + 11] = facePointArray[77].y / getHeight();
                    mFacePoints[index * FLOAT_NEEDED + 12] = facePointArray[13].x / getWidth();
                    mFacePoints[index * FLOAT_NEEDED + 13] = facePointArray[13].y / getHeight();
                    mFacePoints[index * FLOAT_NEEDED + 14] = facePointArray[19].x / getWidth();
                    mFacePoints[index * FLOAT_NEEDED + 15] = facePointArray[19].y / getHeight();
                }
            }
        } else {
            // With a count of 0 the shader loop runs no times and the image passes through
            // unwarped.
            mFaceCount = 0;
        }
    }

    @Override//IAdjustable
    public void adjust(int progress, int start, int end) {
        // Linear map of progress within start..end. For example, progress 75 on 0..100 gives 0.75,
        // so the shader scale is 0.75.
        mSlimFaceScale = 1.0f * (progress - start) / (end - start);
    }
}
