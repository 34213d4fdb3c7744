/*
 * Magnifies the eyes of up to four faces by warping sample coordinates in the fragment shader.
 * setFaces reduces each face to a nose point and two eye points, stored as fractions of the image
 * size, plus one radius per face. adjust sets the strength, and passShaderValues uploads
 * everything on each draw to the uniform locations that initShaderHandles found after the program
 * was built.
 */
package com.weibo.image.core.extra.render;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.weibo.image.core.face.Face;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.filter.IRequireFace;
import com.weibo.image.core.render.BasicRender;

/**
 * 大眼
 */
public class FaceEnlargeEyeRender extends BasicRender implements IAdjustable, IRequireFace {
    private static final int MAX_FACES = 4;
    /**
     * Three x,y pairs per face, in the order nose, first eye, second eye, matching the shader's
     * prefix offsets 0 to 5.
     */
    private static final int FLOAT_NEEDED = 6;
    private final String UNIFORM_IMAGE_WIDTH = "imageWidth";
    private final String UNIFORM_IMAGE_HEIGHT = "imageHeight";
    private final String UNIFORM_FACE_COUNT = "nFace";
    private final String UNIFORM_FACE_POINTS = "facePoints";
    private final String UNIFORM_EYE_RADII = "eyeRadii";
    private final String UNIFORM_ENLARGE_EYE_SCALE = "u_mix";
    /**
     * Face i uses indices i*6 to i*6+5.
     */
    private float[] mFacePoints = new float[FLOAT_NEEDED * MAX_FACES];
    private float[] mEyeRadii = new float[MAX_FACES];
    private int mFaceCountHandle;
    private int mFacePointsHandle;
    private int mEyeRadiiHandle;
    private int mImageWidthHandle;
    private int mImageHeightHandle;
    private int mFaceCount;
    /**
     * 0.5 gives no visible change. In the shader, u_mix - 0.5 is 0, so weight stays 1.0 and
     * coordinates are unchanged.
     */
    private float mEnlargeEyeScale = 0.5f;
    private int mEnlargeEyeScaleHandle;

    @Override
    protected String getFragmentShader() {
        // Inside an eye's radius, the sample point is pulled toward the eye centre by weight = (1
        // - (r - d)/r * (u_mix - 0.5))^1.5, which magnifies the eye. Example: u_mix 1.0 and a
        // pixel at the eye centre (d = 0) give 0.5^1.5 ≈ 0.354, so the centre region is sampled
        // about 2.8 times closer in. At d = r the weight is 1, so the warp blends smoothly into
        // the rest of the image. The second eye uses the coordinate as the first step already
        // moved it.
        return  "precision highp float;\n"
                + " \n"
                + "#define nMaxFaces " + MAX_FACES + "\n"
                + "#define nFloatNeeded " + FLOAT_NEEDED + "\n"
                + " \n"
                + " varying highp vec2 textureCoordinate;\n"
                + " uniform sampler2D inputImageTexture;\n"
                + "\n"
                + " uniform float imageWidth;\n"
                + " uniform float imageHeight;\n"
                + "\n"
                + " uniform int nFace;\n"
                + " uniform float facePoints[nMaxFaces * nFloatNeeded];\n"
                + " uniform float eyeRadii[nMaxFaces];\n"
                + "\n"
                + " uniform float u_mix;\n"
                + "\n"
                + "#define x_a imageWidth\n"
                + "#define y_a imageHeight\n"
                + "\n"
                + " void main()\n"
                + "{\n"
                + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    \n"
                + "    vec2 newCoord = vec2(textureCoordinate.x * x_a,textureCoordinate.y * y_a);\n"
                + "    \n"
                + "    for (int iFace = 0; iFace < nFace; iFace++)\n"
                + "    {\n"
                + "        int prefix = iFace * nFloatNeeded;\n"
                + "        vec2 p_nose = vec2(facePoints[prefix + 0], facePoints[prefix + 1]);\n"
                + "        vec2 p_eyea = vec2(facePoints[prefix + 2], facePoints[prefix + 3]);\n"
                + "        vec2 p_eyeb = vec2(facePoints[prefix + 4], facePoints[prefix + 5]);\n"
                + "        float eyeRadius = eyeRadii[iFace];\n"
                + "        \n"
                + "        if (p_nose.x > 0.03 && p_nose.y > 0.03) {\n"
                + "            vec2 eyea = vec2(p_eyea.x * x_a, p_eyea.y * y_a);\n"
                + "            vec2 eyeb = vec2(p_eyeb.x * x_a, p_eyeb.y * y_a);\n"
                + "            \n"
                + "            float weight = 0.0;\n"
                + "            \n"
                + "            // eye1\n"
                + "            float dis_eye1 = distance(newCoord, eyea);\n"
                + "            if(dis_eye1 <= eyeRadius) {\n"
                + "                weight = 1.0 - (eyeRadius - dis_eye1) / eyeRadius * (u_mix - 0.5);\n"
                + "                weight = pow(weight, 1.5);\n"
                + "                newCoord = eyea + (newCoord - eyea) * weight;\n"
                + "            }\n"
                + "            \n"
                + "            // eye2\n"
                + "            float dis_eye2 = distance(newCoord, eyeb);\n"
                + "            if(dis_eye2 <= eyeRadius) {\n"
                + "                weight = 1.0 - (eyeRadius - dis_eye2) / eyeRadius * (u_mix - 0.5);\n"
                + "                weight = pow(weight, 1.5);\n"
                + "                newCoord = eyeb + (newCoord - eyeb) * weight;\n"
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
        // Must run after the superclass sets programHandle. u_mix is the uniform that carries the
        // enlargement strength.
        mImageWidthHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_IMAGE_WIDTH);
        mImageHeightHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_IMAGE_HEIGHT);
        mFaceCountHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FACE_COUNT);
        mFacePointsHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_FACE_POINTS);
        mEyeRadiiHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_EYE_RADII);
        mEnlargeEyeScaleHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_ENLARGE_EYE_SCALE);
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // The width and height are sent as pixels / 1000, so shader distances compare directly
        // with mEyeRadii, which uses the same unit.
        GLES20.glUniform1f(mImageWidthHandle, getWidth() * 1.0f / 1000);
        GLES20.glUniform1f(mImageHeightHandle, getHeight() * 1.0f / 1000);
        GLES20.glUniform1i(mFaceCountHandle, mFaceCount);
        // The whole 24-float array goes up each draw. Only the first nFace slots are read by the
        // shader.
        GLES20.glUniform1fv(mFacePointsHandle, FLOAT_NEEDED * MAX_FACES, mFacePoints, 0);
        GLES20.glUniform1fv(mEyeRadiiHandle, MAX_FACES, mEyeRadii, 0);
        GLES20.glUniform1f(mEnlargeEyeScaleHandle, mEnlargeEyeScale);
    }

    @Override
    public void setFaces(Face[] faces) {
        if (faces != null && faces.length > 0) {
            // Extra faces are ignored. Unused slots keep earlier data but lie outside the shader's
            // loop.
            mFaceCount = Math.min(faces.length, MAX_FACES);
            for (int i = 0; i < MAX_FACES; i++) {
                if (i < mFaceCount) {
                    // Reads landmarks up to index 77, so each face needs at least 78 points.
                    PointF[] mFacePointArray = faces[i].mFacePointArray;
                    // The nose point comes first. The shader skips any face whose nose is not
                    // beyond 0.03 on both axes.
                    mFacePoints[i * FLOAT_NEEDED + 0] = mFacePointArray[46].x / getWidth();
                    mFacePoints[i * FLOAT_NEEDED + 1] = mFacePointArray[46].y / getHeight();
                    mFacePoints[i * FLOAT_NEEDED + 2] = mFacePointArray[74].x / getWidth();
                    mFacePoints[i * FLOAT_NEEDED + 3] = mFacePointArray[74].y / getHeight();
                    mFacePoints[i * FLOAT_NEEDED + 4] = mFacePointArray[77].x / getWidth();
                    mFacePoints[i * FLOAT_NEEDED + 5] = mFacePointArray[77].y / getHeight();
                    // d0 and d1 are the pixel spans between landmarks 58–61 and 52–55, each
                    // divided by 1000. Example: a 60-pixel span gives 0.06.
                    float d0 = (float) Math.sqrt(((mFacePointArray[61].x - mFacePointArray[58].x) / 1000)
                            * ((mFacePointArray[61].x - mFacePointArray[58].x)) / 1000
                            + ((mFacePointArray[61].y - mFacePointArray[58].y) / 1000)
                            * ((mFacePointArray[61].y - mFacePointArray[58].y)) / 1000);
                    float d1 = (float) Math.sqrt(((mFacePointArray[55].x - mFacePointArray[52].x) / 1000)
                            * ((mFacePointArray[55].x - mFacePointArray[52].x)) / 1000
                            + ((mFacePointArray[55].y - mFacePointArray[52].y) / 1000)
                            * ((mFacePointArray[55].y - mFacePointArray[52].y)) / 1000);
                    // The larger span times 0.75 becomes the radius. For example, a 0.06 span
                    // gives 0.045, so the effect stops 45 pixels from each eye point.
                    mEyeRadii[i] = Math.max(d0, d1) * 0.75f;
                }
            }
        } else {
            // A null or empty array turns the effect off by setting the face count the shader
            // loops over to zero.
            mFaceCount = 0;
        }
    }

    @Override
    public void adjust(int value, int min, int max) {
        // Maps value into 0..1 within its range. Example: 80 in 0..100 gives 0.8, so the strength
        // factor u_mix - 0.5 is 0.3.
        mEnlargeEyeScale = (value - min) * 1.0f / (max - min);
    }
}
