/*
 * Lets a set of registered renders stand in a chain as one stage. newTextureReady routes by
 * source. A texture from a terminal filter goes to the group's targets, with the group named as
 * source. Any other texture goes to every initial filter, which draws and feeds the chain wired
 * between them. Size, rebuild and destroy calls fan out to every registered filter.
 */
package com.weibo.image.core.render;

import com.weibo.image.core.io.GLTextureInputRenderer;
import com.weibo.image.core.io.GLTextureOutputRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of renders used as one: input goes to the initial renders, and what the terminal
 * renders draw is passed on to this group's targets.
 */
public abstract class GroupRender extends BasicRender {
    private List<BasicRender> initialFilters = new ArrayList<>();
    private List<BasicRender> terminalFilters = new ArrayList<>();
    /**
     * Each registered filter once, in registration order, including the initial and terminal ones.
     */
    private List<BasicRender> filters = new ArrayList<>();

    protected void registerFilter(BasicRender filter) {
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

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        // Separates output of the inner chain, which arrives because the group is a terminal
        // filter's target, from upstream input.
        if (terminalFilters.contains(source)) {
            // The group takes the terminal filter's size, so downstream stages reading the group's
            // size see the output size.
            setWidth(source.getWidth());
            setHeight(source.getHeight());
            synchronized (getLockObject()) {
                for (GLTextureInputRenderer target : getTargets()) {
                    target.newTextureReady(texture, this, newData);
                }
            }
        } else {
            for (BasicRender initialFilter : initialFilters) {
                // The upstream source is passed on unchanged, so the initial filters take the
                // upstream size.
                initialFilter.newTextureReady(texture, source, newData);
            }
        }
    }

    @Override
    public void setRenderSize(int width, int height) {
        // Pins the size of each inner filter; the group's own size still comes from its terminal
        // filters.
        for (BasicRender filter : filters) {
            filter.setRenderSize(width, height);
        }
    }

    @Override
    public void reInitialize() {
        super.reInitialize();
        for (BasicRender filter : filters) {
            filter.reInitialize();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        for (BasicRender filter : filters) {
            filter.destroy();
        }
    }
}
