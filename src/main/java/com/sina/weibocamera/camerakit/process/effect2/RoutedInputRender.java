/*
 * Extends a multi-input render so that incoming textures can be routed: some feed only this
 * render, some feed only its sub-renders, and some feed both. Subclasses register routes through
 * addInput, addSubRender and addBypass. Registered inputs and sub-renders are also tracked as
 * chained outputs, so resizing and destruction propagate to them.
 */
package com.sina.weibocamera.camerakit.process.effect2;

import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.core.render.MultiInputRender;

import java.util.ArrayList;
import java.util.List;

public abstract class RoutedInputRender extends MultiInputRender {
    private List<BasicRender> subRenders = new ArrayList<>();
    private List<GLTextureOutputRenderer> inputRenders = new ArrayList<>();
    private List<GLTextureOutputRenderer> bypassRenders = new ArrayList<>();
    private List<GLTextureOutputRenderer> chainedOutputs = new ArrayList<>();

    public RoutedInputRender(int count) {
        super(count);
    }
    @Override
    public void destroy(){
        super.destroy();


        for (GLTextureOutputRenderer r:chainedOutputs){
            r.destroy();
        }

    }

    // Bypass sources feed this render (once) and every sub-render; inputs feed only this render;
    // anything else goes only to the sub-renders.
    @Override
    public void newTextureReady(int pixel, GLTextureOutputRenderer source, boolean newData) {
        if (bypassRenders.contains(source)) {
            // Skips a bypass source that is already recorded in the base class's texturesReceived,
            // so the sub-renders are not fed from it again.
            if (!texturesReceived.contains(source)) {
                super.newTextureReady(pixel, source, newData);
                for (BasicRender r : subRenders) {
                    r.newTextureReady(pixel, source, newData);
                }
            }
        } else if (inputRenders.contains(source)) {
            super.newTextureReady(pixel, source, newData);
        } else {
            for (BasicRender r : subRenders) {
                r.newTextureReady(pixel, source, newData);
            }
        }
    }

    protected void addOutput(GLTextureOutputRenderer r) {
        if (!chainedOutputs.contains(r)) {
            // Excluding this render keeps destroy and setRenderSize from calling themselves
            // endlessly. Duplicates are dropped, so each chained output is resized and destroyed
            // once.
            if (r!=this)
            chainedOutputs.add(r);
        }
    }

    protected void addSubRender(BasicRender render) {
        // subRenders is not deduplicated, so registering one render twice delivers each texture to
        // it twice.
        subRenders.add(render);
        addOutput(render);
    }

    protected void addBypass(GLTextureOutputRenderer r) {
        // Bypass sources are not chained, so this render neither resizes nor destroys them.
        bypassRenders.add(r);
    }

    protected void addInput(GLTextureOutputRenderer r) {
        inputRenders.add(r);
        addOutput(r);
    }

    @Override
    public void setRenderSize(int width, int height) {

        for (GLTextureOutputRenderer r:chainedOutputs){
            r.setRenderSize(width,height);
        }
        super.setRenderSize(width, height);
    }
}
