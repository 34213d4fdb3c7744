package com.weibo.image.core.io;

/**
 * Receives each texture a GLTextureOutputRenderer draws.
 */
public interface GLTextureInputRenderer {
    /**
     * @param texture the output texture of source
     * @param source  the renderer that drew it
     * @param newData whether the texture holds a new frame
     */
    void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData);
}
