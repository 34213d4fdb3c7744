/*
 * Receiver contract: a GLTextureOutputRenderer hands over a texture ID, with a flag telling
 * whether that texture needs recycling.
 */
package com.weibo.fastimageprocessing.output;

import com.weibo.fastimageprocessing.input.GLTextureOutputRenderer;

public interface GLTextureInputRenderer {
    /**
     * new texture in
     */
    public void newTextureReady(final int textureID,
            GLTextureOutputRenderer textureOutputRenderer,
            boolean needRecycleTexture);
}
