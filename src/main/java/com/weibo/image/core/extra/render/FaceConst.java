package com.weibo.image.core.extra.render;

/**
 * Indices into the 106 face points the tracker gives (0-32 the jaw line from the left temple to the
 * right, 33 and 42 the outer ends of the eyebrows, 46 the tip of the nose).
 */
public class FaceConst {

    /**
     * The face outline, going round: down the jaw line, then across the top of the eyebrows.
     */
    public static final int[] sFaceSwapOutlineVertexIndices = {0, 4, 8, 12, 16, 20, 24, 28, 32, 42, 33};

    /**
     * Triangles covering the face, three indices each: a fan from the tip of the nose to each side
     * of the outline.
     */
    public static final int[] sFaceSwapVertexIndices = {
            46, 0, 4,
            46, 4, 8,
            46, 8, 12,
            46, 12, 16,
            46, 16, 20,
            46, 20, 24,
            46, 24, 28,
            46, 28, 32,
            46, 32, 42,
            46, 42, 33,
            46, 33, 0,
    };
}
