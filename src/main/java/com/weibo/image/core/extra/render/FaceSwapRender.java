/*
 * Swaps faces between people in one frame using two draw passes. First it draws the whole frame as
 * is, with switchShader set to -1. Then, when setFaces has stored two or more faces, it draws each
 * face's landmark triangles at that face's own position. Those triangles sample the texture at the
 * partner face's landmarks, so the partner's features appear in the face's place. Near the face
 * outline the fragment shader fades the swapped colour into the original pixel over a band of
 * width mThreshold, which adjust sets. mFaces, mMaxSwapFaceCount and mThreshold are fields read
 * during afterDrawFrame, so setters take effect on the next draw.
 */
package com.weibo.image.core.extra.render;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.weibo.image.core.face.Face;
import com.weibo.image.core.filter.IAdjustable;
import com.weibo.image.core.filter.IRequireFace;
import com.weibo.image.core.render.BasicRender;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FaceSwapRender extends BasicRender implements IAdjustable, IRequireFace {
    private static final String UNIFORM_SWITCH_SHADER = "switchShader";
    /**
     * The shader declares outline0 to outline10, and initShaderHandles builds each name from this
     * prefix and an index.
     */
    private static final String UNIFORM_OUTLINE_PREFIX = "outline";
    private static final String UNIFORM_THRESHOLD = "threshold";

    private int mTexCoord2Handle;
    private int[] mOutlineHandleArray;
    private int mThresholdHandle;
    private int mSwitchShaderHandle;
    private float mThreshold = 0.02f;

    /**
     * -1 means no limit. Any other value caps how many faces take part in the swap.
     */
    private int mMaxSwapFaceCount = -1;
    private Face[] mFaces;

    @Override//IRequireFace
    public void setFaces(Face[] faces) {
        mFaces = faces;
    }

    @Override
    protected String getVertexShader() {
        // Passes two texture coordinates through. The first is where the colour is sampled. The
        // second is the face's own location, used for edge distance and the blend-back colour.
        return "attribute vec4 position;\n"
                + "attribute vec2 inputTextureCoordinate;\n"
                + "attribute vec2 inputTextureCoordinate2;\n"
                + "varying vec2 textureCoordinate;\n"
                + "varying vec2 textureCoordinate2;\n"
                + "void main() {\n"
                + "  textureCoordinate = inputTextureCoordinate;\n"
                + "  textureCoordinate2 = inputTextureCoordinate2;\n"
                + "   gl_Position = position;\n"
                + "}\n";
    }

    @Override
    protected String getFragmentShader() {
        // When switchShader < 0 it just copies the texel. Otherwise distance2Edge takes the
        // smallest perpendicular distance from textureCoordinate2 to the lines through consecutive
        // outline points, with the last point joining back to the first. The distance starts at
        // 1.0, so it never exceeds 1.0. Within threshold the swapped colour gets alpha
        // distance/threshold and is composited over the original texel by normalBlend. Example:
        // threshold 0.02 and distance 0.005 give alpha 0.25, so the result is 25% swapped and 75%
        // original colour.
        return "precision highp float;\n"
                + " \n"
                + " varying vec2 textureCoordinate;\n"
                + " varying vec2 textureCoordinate2;\n"
                + " \n"
                + " uniform sampler2D inputImageTexture;\n"
                + " \n"
                + " uniform int switchShader;\n"
                + " \n"
                + " uniform vec2 outline0;\n"
                + " uniform vec2 outline1;\n"
                + " uniform vec2 outline2;\n"
                + " uniform vec2 outline3;\n"
                + " uniform vec2 outline4;\n"
                + " uniform vec2 outline5;\n"
                + " uniform vec2 outline6;\n"
                + " uniform vec2 outline7;\n"
                + " uniform vec2 outline8;\n"
                + " uniform vec2 outline9;\n"
                + " uniform vec2 outline10;\n"
                + " \n"
                + " uniform float threshold;\n"
                + " \n"
                + " const int nVertex = 11;\n"
                + " float distance2Edge(vec2 point, vec2 vertex[nVertex]) {\n"
                + "     float minDis = 1.0;\n"
                + "     for (int index = 0; index < nVertex; index++)\n"
                + "     {\n"
                + "         vec2 p1 = vertex[index];\n"
                + "         vec2 p2;\n"
                + "         if (index + 1 == nVertex) {\n"
                + "             p2 = vertex[0];\n"
                + "         } else {\n"
                + "             p2 = vertex[index + 1];\n"
                + "         }\n"
                + "         vec2 a = point - p1;\n"
                + "         vec2 b = p1 - p2;\n"
                + "         float dis = length(a - dot(a, b) * b / dot(b, b));\n"
                + "         if (minDis > dis)\n"
                + "         {\n"
                + "             minDis = dis;\n"
                + "         }\n"
                + "     }\n"
                + "     return minDis;\n"
                + " }\n"
                + " \n"
                + " vec4 normalBlend(vec4 c1, vec4 c2)\n"
                + " {\n"
                + "     vec4 outputColor;\n"
                + "     \n"
                + "     float a = c1.a + c2.a * (1.0 - c1.a);\n"
                + "     float alphaDivisor = a + step(a, 0.0);\n"
                + "     \n"
                + "     outputColor.r = (c1.r * c1.a + c2.r * c2.a * (1.0 - c1.a))/alphaDivisor;\n"
                + "     outputColor.g = (c1.g * c1.a + c2.g * c2.a * (1.0 - c1.a))/alphaDivisor;\n"
                + "     outputColor.b = (c1.b * c1.a + c2.b * c2.a * (1.0 - c1.a))/alphaDivisor;\n"
                + "     outputColor.a = a;\n"
                + "     \n"
                + "     return outputColor;\n"
                + " }\n"
                + " \n"
                + " void main()\n"
                + " {\n"
                + "     if (switchShader < 0) {\n"
                + "         gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "     } else {\n"
                + "         vec2 vertex[nVertex];\n"
                + "         vertex[0] = outline0;\n"
                + "         vertex[1] = outline1;\n"
                + "         vertex[2] = outline2;\n"
                + "         vertex[3] = outline3;\n"
                + "         vertex[4] = outline4;\n"
                + "         vertex[5] = outline5;\n"
                + "         vertex[6] = outline6;\n"
                + "         vertex[7] = outline7;\n"
                + "         vertex[8] = outline8;\n"
                + "         vertex[9] = outline9;\n"
                + "         vertex[10] = outline10;\n"
                + "         \n"
                + "         vec4 mFragColor = texture2D(inputImageTexture, textureCoordinate);\n"
                + "         float distance = distance2Edge(textureCoordinate2, vertex);\n"
                + "         if (distance <= threshold) {\n"
                + "             mFragColor.a = distance / threshold;\n"
                + "             vec4 oFragColor = texture2D(inputImageTexture, textureCoordinate2);\n"
                + "             mFragColor = normalBlend(mFragColor, oFragColor);\n"
                + "         }\n"
                + "         \n"
                + "         gl_FragColor = mFragColor;\n"
                + "     }\n"
                + " }";

    }

    @Override
    protected void bindShaderAttributes() {
        super.bindShaderAttributes();
        // Pins inputTextureCoordinate2 to attribute slot 2. glBindAttribLocation takes effect only
        // when the program is next linked.
        GLES20.glBindAttribLocation(programHandle, 2, "inputTextureCoordinate2");
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        mTexCoord2Handle = GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate2");
        GLES20.glEnableVertexAttribArray(mTexCoord2Handle);
        mSwitchShaderHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_SWITCH_SHADER);
        mThresholdHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_THRESHOLD);
        // One handle per outline index. Only indices 0 to 10 match uniforms the shader declares,
        // because nVertex is 11.
        mOutlineHandleArray = new int[FaceConst.sFaceSwapOutlineVertexIndices.length];
        for (int index = 0; index < FaceConst.sFaceSwapOutlineVertexIndices.length; index++) {
            mOutlineHandleArray[index] = GLES20.glGetUniformLocation(programHandle, UNIFORM_OUTLINE_PREFIX + index);
        }
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        // Only the threshold is uploaded here. switchShader and the outline points change per
        // draw, so afterDrawFrame sets them itself.
        GLES20.glUniform1f(mThresholdHandle, mThreshold);
    }

    /**
     * Pairs each face with the next one, and the last wraps to the first. With size 3: 0→1, 1→2,
     * 2→0. With size 1 a face pairs with itself.
     */
    protected int getSwapFaceIndex(int index, int size) {
        return (index + 1) % size;
    }

    /**
     * 先绘制整张原图，再把每张脸的区域用另一张脸的纹理绘制一遍
     */
    @Override
    protected void afterDrawFrame() {
        // An empty array lets the length check below run without a null test, and the plain pass
        // is still drawn.
        if (mFaces == null) {
            mFaces = new Face[0];
        }
        // First pass: a full-screen quad with both coordinate sets equal, drawn as a straight copy
        // because switchShader is -1.
        GLES20.glUniform1i(mSwitchShaderHandle, -1);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, renderVertices);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureVertices[curRotation]);
        GLES20.glVertexAttribPointer(mTexCoord2Handle, 2, GLES20.GL_FLOAT, false, 0, textureVertices[curRotation]);
        //texCoordHandle和mTexCoord2Handle的纹理坐标按curRotation选取
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Swapping needs a partner, so with fewer than two faces only the plain copy is drawn.
        if (mFaces.length >= 2) {
            GLES20.glUniform1i(mSwitchShaderHandle, 1);

            int count = mFaces.length;
            // For example, five faces with a limit of 3 swap only faces 0, 1 and 2 among
            // themselves. A limit of 0 draws no swap pass.
            if (mMaxSwapFaceCount != -1) {
                count = Math.min(mMaxSwapFaceCount, mFaces.length);
            }
            for (int index = 0; index < count; index++) {
                // index is always below count here, so index % count is just index.
                Face face = mFaces[index % count];
                Face swapFace = mFaces[getSwapFaceIndex(index, count)];

                // The outline is taken from the face being overwritten, in 0–1 texture space,
                // because the shader compares it against textureCoordinate2.
                for (int i = 0; i < FaceConst.sFaceSwapOutlineVertexIndices.length; i++) {
                    //轮廓点转换成纹理坐标后传入
                    PointF p = transTextureCoordinateToOpenGL(face.mFacePointArray[FaceConst.sFaceSwapOutlineVertexIndices[i]], getWidth(), getHeight());
                    GLES20.glUniform2fv(mOutlineHandleArray[i], 1, new float[]{p.x, p.y}, 0);
                }
                // GL_TRIANGLES reads the vertices in consecutive triples, so each three entries of
                // sFaceSwapVertexIndices form one triangle.
                int size = FaceConst.sFaceSwapVertexIndices.length;
                //乘以2是因为坐标是2维的
                float[] triangleVBO = new float[size * 2];
                float[] swapFaceTextureBO = new float[size * 2];
                float[] faceTextureBO = new float[size * 2];
                // The position and second coordinate come from this face, while the sampled
                // coordinate comes from swapFace at the same landmark index. That is what moves
                // the partner's pixels into this face's triangles.
                for (int i = 0; i < size; i++) {
                    PointF sourcePoint = face.mFacePointArray[FaceConst.sFaceSwapVertexIndices[i]];
                    PointF sourceO = transVerticesToOpenGL(sourcePoint, getWidth(), getHeight());
                    PointF sourceT = transTextureCoordinateToOpenGL(sourcePoint, getWidth(), getHeight());
                    PointF swapFaceT = transTextureCoordinateToOpenGL(swapFace.mFacePointArray[FaceConst.sFaceSwapVertexIndices[i]], getWidth(), getHeight());
                    triangleVBO[i * 2] = sourceO.x;
                    triangleVBO[i * 2 + 1] = sourceO.y;
                    swapFaceTextureBO[i * 2] = swapFaceT.x;
                    swapFaceTextureBO[i * 2 + 1] = swapFaceT.y;
                    faceTextureBO[i * 2] = sourceT.x;
                    faceTextureBO[i * 2 + 1] = sourceT.y;
                }
                // glVertexAttribPointer needs direct, native-order buffers at 4 bytes per float.
                // position(0) rewinds each buffer after put, so GL reads from the first vertex.
                FloatBuffer triangleVertices = ByteBuffer.allocateDirect(triangleVBO.length * 4).order(ByteOrder.nativeOrder())
                        .asFloatBuffer().put(triangleVBO);
                ((Buffer) triangleVertices).position(0);
                FloatBuffer swapFaceTextureCoordinates = ByteBuffer.allocateDirect(swapFaceTextureBO.length * 4).order(ByteOrder.nativeOrder())
                        .asFloatBuffer().put(swapFaceTextureBO);
                ((Buffer) swapFaceTextureCoordinates).position(0);
                FloatBuffer faceTextureCoordinates = ByteBuffer.allocateDirect(faceTextureBO.length * 4).order(ByteOrder.nativeOrder())
                        .asFloatBuffer().put(faceTextureBO);
                ((Buffer) faceTextureCoordinates).position(0);

                GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, triangleVertices);
                // texCoordHandle carries the partner's coordinates, which become
                // textureCoordinate, and mTexCoord2Handle carries this face's own, which become
                // textureCoordinate2.
                GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, swapFaceTextureCoordinates);
                GLES20.glVertexAttribPointer(mTexCoord2Handle, 2, GLES20.GL_FLOAT, false, 0, faceTextureCoordinates);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, size);
            }
        }
    }

    /**
     * 设置对多少人进行换脸
     *
     * @param count -1不设置，即为所有人进行换脸；其他则为多少人换脸
     */
    public void setMaxSwapFaceCount(int count) {
        // Read on the next afterDrawFrame, and a count larger than the number of faces is clamped
        // there.
        mMaxSwapFaceCount = count;
    }

    /**
     * 人脸点是图像像素坐标，渲染时需要转换到opengl顶点坐标系
     */
    private PointF transVerticesToOpenGL(PointF point, float width, float height) {
        // Maps pixels 0..width to -1..1 without flipping y. For example, x 750 with width 1000
        // gives (750 − 500) / 500 = 0.5.
        return new PointF((point.x - width / 2) / (width / 2), (point.y - height / 2) / (height / 2));
    }

    private PointF transTextureCoordinateToOpenGL(PointF point, float width, float height) {
        // Maps pixels to 0..1. For example, x 250 with width 1000 gives 0.25.
        return new PointF(point.x / width, point.y / height);
    }

    @Override//IAdjustable
    public void adjust(int progress, int start, int end) {
        // Linear map of progress within start..end, so 10 on 0..100 gives a 0.1 blend band in
        // texture units.
        mThreshold = 1.0f * (progress - start) / (end - start);
    }
}
