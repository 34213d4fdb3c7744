/*
 * Routes each texture by who sent it. A registered input-output source feeds this render and every
 * initial render, but only while texturesReceived does not yet hold it. Terminal sources feed only
 * this render, and any other source goes only to the initial renders. One duplicate-free list of
 * inner renders lets setRenderSize and destroy reach each render once.
 */
package com.sina.weibocamera.camerakit.process.filters.render;

import com.weibo.image.core.io.GLTextureInputRenderer;
import com.weibo.image.core.io.GLTextureOutputRenderer;
import com.weibo.image.core.render.BasicRender;
import com.weibo.image.core.render.MultiInputRender;

import java.util.ArrayList;
import java.util.List;

/**
 * A multi-input render with its own inner renders: frames from the source registered with
 * registerInputOutputFilter reach this render directly and the initial renders too; what the
 * terminal renders draw arrives as the other inputs.
 */
public abstract class CompositeRender extends MultiInputRender {
    private List<BasicRender> initialFilters = new ArrayList<>();
    private List<BasicRender> terminalFilters = new ArrayList<>();
    private List<BasicRender> filters = new ArrayList<>();
    private List<GLTextureOutputRenderer> inputOutputFilters = new ArrayList<>();

    public CompositeRender(int numOfInputs) {
        super(numOfInputs);
    }

    protected void registerFilter(BasicRender filter) {
        // The contains check stops a render registered as both initial and terminal from being
        // resized or destroyed twice.
        if (!filters.contains(filter)) {
            filters.add(filter);
        }
    }

    protected void registerInitialFilter(BasicRender filter) {
        initialFilters.add(filter);
        registerFilter(filter);
    }

    protected void registerTerminalFilter(BasicRender filter) {
        terminalFilters.add(filter);
        registerFilter(filter);
    }

    protected void registerInputOutputFilter(GLTextureOutputRenderer filter) {
        if (!inputOutputFilters.contains(filter)) {
            inputOutputFilters.add(filter);
        }
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (inputOutputFilters.contains(source)) {
            // A repeat from the same source is skipped while it is already held as received.
            // Neither this render nor the initial renders take a second texture from it then.
            if (!texturesReceived.contains(source)) {
                super.newTextureReady(texture, source, newData);
                for (GLTextureInputRenderer initialFilter : initialFilters) {
                    initialFilter.newTextureReady(texture, source, newData);
                }
            }
        } else if (terminalFilters.contains(source)) {
            super.newTextureReady(texture, source, newData);
        } else {
            // These textures are never counted as inputs of this render. They only start the inner
            // chain.
            for (GLTextureInputRenderer initialFilter : initialFilters) {
                initialFilter.newTextureReady(texture, source, newData);
            }
        }
    }

    @Override
    public void setRenderSize(int width, int height) {
        // Inner renders are sized before this render, so they draw at the new size in the same
        // pass.
        for (BasicRender filter : filters) {
            filter.setRenderSize(width, height);
        }
        super.setRenderSize(width, height);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Inner renders are destroyed after this render's own resources are released.
        for (BasicRender filter : filters) {
            filter.destroy();
        }
    }
}
