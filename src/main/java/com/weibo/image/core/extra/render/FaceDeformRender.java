/*
 * Warps the input image in the fragment shader to pull the face contour toward the nose and chin
 * and to magnify both eyes, for up to four faces per frame. setFaces turns each face's landmark
 * points into fractions of the image size and an eye radius, and stores them in fixed-size arrays.
 * Each adjust call sets the two strengths. passShaderValues then uploads all of this as uniforms
 * on every draw, using the locations that initShaderHandles looked up after the program was built.
 * Nothing is deformed until setFaces has supplied at least one face.
 */
package com.weibo.image.core.extra.render;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.weibo.image.core.face.Face;
import com.weibo.image.core.filter.IMultiAdjustable;
import com.weibo.image.core.filter.IRequireFace;
import com.weibo.image.core.render.BasicRender;

/**
 * 人脸变形：瘦脸、大眼
 */
public class FaceDeformRender extends BasicRender implements IMultiAdjustable, IRequireFace {
    /**
     * Caps how many faces are deformed. It sizes both Java arrays and is spliced into the shader
     * as nMaxFaces, so the uniform arrays always match in length.
     */
    private static final int MAX_FACES = 4;
    /**
     * Eight x,y pairs per face. The order in which setFaces writes them must match the prefix
     * offsets the shader reads, from prefix + 0 to prefix + 15.
     */
    private static final int FLOAT_NEEDED = 16;

    private final String UNIFORM_IMAGE_WIDTH = "imageWidth";
    private final String UNIFORM_IMAGE_HEIGHT = "imageHeight";
    private final String UNIFORM_FACE_COUNT = "nFace";
    private final String UNIFORM_FACE_POINTS = "facePoints";
    private final String UNIFORM_EYE_RADII = "eyeRadii";
    private final String UNIFORM_ENLARGE_EYE_SCALE = "enlargeEyeScale";
    private final String UNIFORM_SLIM_FACE_SCALE = "slimFaceScale";
    /**
     * Packed per face: face i occupies indices i*16 to i*16+15, and each value is a landmark
     * coordinate divided by the image width or height.
     */
    private float[] mFacePoints = new float[FLOAT_NEEDED * MAX_FACES];
    /**
     * One magnification radius per face, in pixels divided by 1000, the same unit the shader works
     * in.
     */
    private float[] mEyeRadii = new float[MAX_FACES];

    private int mFaceCountHandle;
    private int mFacePointsHandle;
    private int mEyeRadiiHandle;
    private int mImageWidthHandle;
    private int mImageHeightHandle;
    private int mFaceCount;
    /**
     * A value of 0.5 is neutral: the shader skips eye enlargement when the value is within 0.001
     * of 0.5.
     */
    private float mEnlargeEyeScale = 0.5f;
    private int mEnlargeEyeScaleHandle;
    /**
     * Also neutral at 0.5, since the shader's fixScale = 1.5 - 0.5 = 1.0 leaves every contour
     * target equal to its origin.
     */
    private float mSlimFaceScale = 0.5f;
    private int mSlimFaceScaleHandle;

    @Override
    protected String getFragmentShader() {
        // The shader scales texture coordinates by imageWidth and imageHeight (pixels / 1000), so
        // distances keep the image's aspect ratio. For each face whose nose point is past 0.03 on
        // both axes, it moves the sample coordinate in four contour steps and then two eye steps,
        // each step using the result of the one before. Example: slimFaceScale 1.0 gives fixScale
        // 0.5, so each contour target lies halfway to the nose (or to the chin centre). A pixel at
        // a contour point then samples from beyond it, which draws the edge inward.
        return "#define nMaxFaces " + MAX_FACES + "\n"
                + "#define nFloatNeeded " + FLOAT_NEEDED + "\n"
                + " precision highp float;\n"
                + " varying highp vec2 textureCoordinate;\n"
                + " uniform sampler2D inputImageTexture;\n"
                + " \n"
                + " uniform highp float imageWidth;\n"
                + " uniform highp float imageHeight;\n"
                + " \n"
                + " uniform int nFace;\n"
                + " uniform float facePoints[nMaxFaces * nFloatNeeded];\n"
                + " uniform float eyeRadii[nMaxFaces];\n"
                + " \n"
                + " uniform lowp float slimFaceScale;\n"
                + " uniform lowp float enlargeEyeScale;\n"
                + " \n"
                + "#define x_a imageWidth\n"
                + "#define y_a imageHeight\n"
                + " \n"
                + " vec2 faceStretch(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius, float curve)\n"
                + "{\n"
                + "    vec2 direction = targetPosition - originPosition;\n"
                + "    float lengthA = length(direction);\n"
                + "    float lengthB = min(lengthA, radius);\n"
                + "    direction *= lengthB / lengthA;\n"
                + "    float infect = distance(textureCoord, originPosition) / radius;\n"
                + "    infect = clamp(1.0 - infect, 0.0, 1.0);\n"
                + "    infect = pow(infect, curve);\n"
                + "    \n"
                + "    return direction * infect;\n"
                + "}\n"
                + " \n"
                + " void main()\n"
                + "{\n"
                + "    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n"
                + "    \n"
                + "    vec2 newCoord = vec2(textureCoordinate.x * x_a,textureCoordinate.y * y_a);\n"
                + "    \n"
                + "    for (int iFace = 0; iFace < nFace; iFace++)\n"
                + "    {\n"
                + "        int prefix = iFace * nFloatNeeded;\n"
                + "        vec2 p_faceleft = vec2(facePoints[prefix + 0], facePoints[prefix + 1]);\n"
                + "        vec2 p_chin = vec2(facePoints[prefix + 2], facePoints[prefix + 3]);\n"
                + "        vec2 p_faceright = vec2(facePoints[prefix + 4], facePoints[prefix + 5]);\n"
                + "        vec2 p_nose = vec2(facePoints[prefix + 6], facePoints[prefix + 7]);\n"
                + "        vec2 p_eyea = vec2(facePoints[prefix + 8], facePoints[prefix + 9]);\n"
                + "        vec2 p_eyeb = vec2(facePoints[prefix + 10], facePoints[prefix + 11]);\n"
                + "        vec2 p_chinleft = vec2(facePoints[prefix + 12], facePoints[prefix + 13]);\n"
                + "        vec2 p_chinright = vec2(facePoints[prefix + 14], facePoints[prefix + 15]);\n"
                + "        float eyeRadius = eyeRadii[iFace];\n"
                + "        \n"
                + "        if (p_nose.x > 0.03 && p_nose.y > 0.03) {\n"
                + "            vec2 eyea = vec2(p_eyea.x * x_a, p_eyea.y * y_a);\n"
                + "            vec2 eyeb = vec2(p_eyeb.x * x_a, p_eyeb.y * y_a);\n"
                + "            \n"
                + "            float fixScale = 1.5 - slimFaceScale;\n"
                + "            if (abs(fixScale - 1.0) > 0.001)\n"
                + "            {\n"
                + "                vec2 faceleft = vec2(p_faceleft.x * x_a, p_faceleft.y * y_a);\n"
                + "                vec2 faceright = vec2(p_faceright.x * x_a, p_faceright.y * y_a);\n"
                + "                \n"
                + "                vec2 chinleft = vec2(p_chinleft.x * x_a, p_chinleft.y * y_a);\n"
                + "                vec2 chinright = vec2(p_chinright.x * x_a, p_chinright.y * y_a);\n"
                + "                \n"
                + "                vec2 nose = vec2(p_nose.x * x_a, p_nose.y * y_a);\n"
                + "                vec2 chin = vec2(p_chin.x * x_a, p_chin.y * y_a);\n"
                + "                \n"
                + "                vec2 chinCenter = nose + (chin - nose) * 0.7;\n"
                + "                \n"
                + "                float weight = 0.0;\n"
                + "                \n"
                + "                float face_width = distance(eyea, eyeb);\n"
                + "                float radius = face_width * 1.0;\n"
                + "                \n"
                + "                vec2 leftF = faceleft;\n"
                + "                vec2 targetleftF = nose + (leftF - nose) * fixScale;\n"
                + "                if (leftF != targetleftF) {\n"
                + "                    vec2 leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n"
                + "                    newCoord = newCoord - leftFplus;\n"
                + "                }\n"
                + "                \n"
                + "                vec2 rightF = faceright;\n"
                + "                vec2 targetrightF = nose + (rightF - nose) * fixScale;\n"
                + "                if (rightF != targetrightF) {\n"
                + "                    vec2 rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n"
                + "                    newCoord = newCoord - rightFplus;\n"
                + "                }\n"
                + "                \n"
                + "                radius = face_width * 1.2;\n"
                + "                vec2 leftC = chinleft;\n"
                + "                vec2 targetleftC = chinCenter + (leftC - chinCenter) * fixScale;\n"
                + "                if (leftC != targetleftC) {\n"
                + "                    vec2 leftCplus = faceStretch(newCoord, leftC, targetleftC, radius, 1.0);\n"
                + "                    newCoord = newCoord - leftCplus;\n"
                + "                }\n"
                + "                \n"
                + "                vec2 rightC = chinright;\n"
                + "                vec2 targetrightC = chinCenter + (rightC - chinCenter) * fixScale;\n"
                + "                if (rightC != targetrightC) {\n"
                + "                    vec2 rightCplus = faceStretch(newCoord, rightC, targetrightC, radius, 1.0);\n"
                + "                    newCoord = newCoord - rightCplus;\n"
                + "                }\n"
                + "            }\n"
                + "            if(abs(enlargeEyeScale - 0.5) > 0.001) {\n"
                + "                float weight = 0.0;\n"
                + "                \n"
                + "                // eye1\n"
                + "                float dis_eye1 = distance(newCoord, eyea);\n"
                + "                if(dis_eye1 <= eyeRadius) {\n"
                + "                    weight = 1.0 - (eyeRadius - dis_eye1) / eyeRadius * (enlargeEyeScale - 0.5);\n"
                + "                    weight = pow(weight, 1.5);\n"
                + "                    newCoord = eyea + (newCoord - eyea) * weight;\n"
                + "                }\n"
                + "                \n"
                + "                // eye2\n"
                + "                float dis_eye2 = distance(newCoord, eyeb);\n"
                + "                if(dis_eye2 <= eyeRadius) {\n"
                + "                    weight = 1.0 - (eyeRadius - dis_eye2) / eyeRadius * (enlargeEyeScale - 0.5);\n"
                + "                    weight = pow(weight, 1.5);\n"
                + "                    newCoord = eyeb + (newCoord - eyeb) * weight;\n"
                + "                }\n"
                + "            }\n"
                + "        }\n"
                + "    }\n"
                + "    \n"
                + "    newCoord = vec2(newCoord.x/x_a, newCoord.y/y_a);\n"
                + "    gl_FragColor = texture2D(inputImageTexture, newCoord);\n"
                + "}";
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        // Locations are looked up after the superclass set up programHandle. A name the shader
        // lacks yields -1, and GL then ignores uniform calls made with that location.
        mImageWidthHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_IMAGE_WIDTH);
        mImageHeightHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_IMAGE_HEIGHT);
        mFaceCountHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FACE_COUNT);
        mFacePointsHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FACE_POINTS);
        mEyeRadiiHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_EYE_RADII);
        mEnlargeEyeScaleHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_ENLARGE_EYE_SCALE);
        mSlimFaceScaleHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_SLIM_FACE_SCALE);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Example: a 2000×1000 image gives imageWidth 2.0 and imageHeight 1.0. A landmark stored
        // as (0.25, 0.25) then sits at (0.5, 0.25) in shader space, which is its pixel position
        // divided by 1000.
        GLES20.glUniform1f(mImageWidthHandle, getWidth() * 1.0f / 1000);
        GLES20.glUniform1f(mImageHeightHandle, getHeight() * 1.0f / 1000);
        GLES20.glUniform1i(mFaceCountHandle, mFaceCount);
        // All 64 floats are sent on every draw, including slots past mFaceCount. The shader's loop
        // stops at nFace, so stale slots are never read.
        GLES20.glUniform1fv(mFacePointsHandle, FLOAT_NEEDED * MAX_FACES, mFacePoints, 0);
        GLES20.glUniform1fv(mEyeRadiiHandle, MAX_FACES, mEyeRadii, 0);
        GLES20.glUniform1f(mEnlargeEyeScaleHandle, mEnlargeEyeScale);
        GLES20.glUniform1f(mSlimFaceScaleHandle, mSlimFaceScale);
    }

    @Override
    public void setFaces(Face[] faces) {
        if (faces != null && faces.length > 0) {
            // Faces beyond the fourth are dropped. Slots from a previous call that had more faces
            // keep their old values but fall outside the shader loop.
            mFaceCount = Math.min(faces.length, MAX_FACES);
            for (int i = 0; i < MAX_FACES; i++) {
                if (i < mFaceCount) {
                    // Each face must carry at least 78 landmark points, because indices up to 77
                    // are read.
                    PointF[] mFacePointArray = faces[i].mFacePointArray;
                    // Slot order is the one the shader names p_faceleft, p_chin, p_faceright,
                    // p_nose, p_eyea, p_eyeb, p_chinleft, p_chinright. Dividing by the image size
                    // gives fractions, which the shader multiplies back by size / 1000.
                    mFacePoints[i * FLOAT_NEEDED + 0] = mFacePointArray[9].x / getWidth();
                    mFacePoints[i * FLOAT_NEEDED + 1] = mFacePointArray[9].y / getHeight();
                    mFacePoints[i * FLOAT_NEEDED + 2] = mFacePointArray[16].x / getWidth();
                    mFacePoints[i * FLOAT_NEEDED + 3] = mFacePointArray[16].y / getHeight();
                    mFacePoints[i * FLOAT_NEEDED + 4] = mFacePointArray[23].x / getWidth();
                    mFacePoints[i * FLOAT_NEEDED + 5] = mFacePointArray[23].y / getHeight();
                    mFacePoints[i * FLOAT_NEEDED + 6] = mFacePointArray[46].x / getWidth();
                    mFacePoints[i * FLOAT_NEEDED + 7] = mFacePointArray[46].y / getHeight();
                    mFacePoints[i * FLOAT_NEEDED + 8] = mFacePointArray[74].x / getWidth();
                    mFacePoints[i * FLOAT_NEEDED + 9] = mFacePointArray[74].y / getHeight();
                    mFacePoints[i * FLOAT_NEEDED + 10] = mFacePointArray[77].x / getWidth();
                    mFacePoints[i * FLOAT_NEEDED + 11] = mFacePointArray[77].y / getHeight();
                    mFacePoints[i * FLOAT_NEEDED + 12] = mFacePointArray[13].x / getWidth();
                    mFacePoints[i * FLOAT_NEEDED + 13] = mFacePointArray[13].y / getHeight();
                    mFacePoints[i * FLOAT_NEEDED + 14] = mFacePointArray[19].x / getWidth();
                    mFacePoints[i * FLOAT_NEEDED + 15] = mFacePointArray[19].y / getHeight();
                    // The distance between landmarks 58 and 61, computed in pixels / 1000.
                    // Example: a 40-pixel gap gives 0.04.
                    float d0 = (float) Math.sqrt(((mFacePointArray[61].x - mFacePointArray[58].x) / 1000)
                            * ((mFacePointArray[61].x - mFacePointArray[58].x)) / 1000
                            + ((mFacePointArray[61].y - mFacePointArray[58].y) / 1000)
                            * ((mFacePointArray[61].y - mFacePointArray[58].y)) / 1000);
                    float d1 = (float) Math.sqrt(((mFacePointArray[55].x - mFacePointArray[52].x) / 1000)
                            * ((mFacePointArray[55].x - mFacePointArray[52].x)) / 1000
                            + ((mFacePointArray[55].y - mFacePointArray[52].y) / 1000)
                            * ((mFacePointArray[55].y - mFacePointArray[52].y)) / 1000);
                    // The larger of the two spans, times 0.75, sets how far from each eye point
                    // the magnification reaches. For example, spans of 0.04 and 0.03 give a radius
                    // of 0.03.
                    mEyeRadii[i] = Math.max(d0, d1) * 0.75f;
                }
            }
        } else {
            // With no faces the shader loop runs zero times, so the image is sampled unchanged.
            mFaceCount = 0;
        }
    }

    @Override
    public void adjust(int value, int min, int max) {
        // One slider drives both effects equally. Example: value 75 in the range 0..100 gives
        // 0.75, so fixScale is 0.75 and the eye factor (scale - 0.5) is 0.25.
        mEnlargeEyeScale = (value - min) * 1.0f / (max - min);
        mSlimFaceScale = (value - min) * 1.0f / (max - min);
    }

    @Override
    public void adjust(int[] values, int[] mins, int[] maxs) {
        // Index 0 sets eye enlargement and index 1 sets face slimming. Each is mapped to 0..1 by
        // its own range.
        mEnlargeEyeScale = (values[0] - mins[0]) * 1.0f / (maxs[0] - mins[0]);
        mSlimFaceScale = (values[1] - mins[1]) * 1.0f / (maxs[1] - mins[1]);
    }
}
