package com.weibo.image.core.render;

import com.weibo.image.core.io.GLTextureInputRenderer;
import com.weibo.image.core.io.GLTextureOutputRenderer;

/**
 * One shader pass: takes the upstream texture, draws it through its program at the upstream size
 * and passes the result on.
 */
public class BasicRender extends GLTextureOutputRenderer implements GLTextureInputRenderer {

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (newData) {
            markAsDirty();
        }
        texture_in = texture;
        setWidth(source.getWidth());
        setHeight(source.getHeight());
        onDrawFrame();
    }
}
