/*
 * Acts in the pipeline as a single filter while registered filters do the work. Incoming frames
 * fan out to the initial filters, and frames from terminal filters are sent on to this group's
 * targets with the group named as source. The group never draws itself; its size is copied from
 * the terminal filter that delivered the frame.
 */
package com.weibo.fastimageprocessing.filters;

import com.weibo.fastimageprocessing.input.GLTextureOutputRenderer;
import com.weibo.fastimageprocessing.output.GLTextureInputRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of filters used as one: input goes to the initial filters, and what the terminal
 * filters draw is passed on to this group's targets.
 */
public class GroupFilter extends BasicFilter {
    private List<BasicFilter> initialFilters = new ArrayList<>();
    private List<BasicFilter> terminalFilters = new ArrayList<>();
    private List<BasicFilter> filters = new ArrayList<>();

    public void registerFilter(BasicFilter filter) {
        if (!filters.contains(filter)) {
            filters.add(filter);
        }
    }

    public void registerInitialFilter(BasicFilter filter) {
        initialFilters.add(filter);
        registerFilter(filter);
    }

    public void registerTerminalFilter(BasicFilter filter) {
        terminalFilters.add(filter);
        registerFilter(filter);
    }

    @Override
    public void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        // Checked first, so a filter that is both initial and terminal has its output sent on
        // rather than fed back into the chain.
        if (terminalFilters.contains(source)) {
            setWidth(source.getWidth());
            setHeight(source.getHeight());
            synchronized (getLockObject()) {
                for (GLTextureInputRenderer target : getTargets()) {
                    // Targets see the group as the source, carrying the terminal filter's texture
                    // and size.
                    target.newTextureReady(texture, this, newData);
                }
            }
        } else {
            for (BasicFilter initialFilter : initialFilters) {
                initialFilter.newTextureReady(texture, source, newData);
            }
        }
    }

    @Override
    public void setRenderSize(int width, int height) {
        // Only the inner filters are fixed; the group's own size still follows its terminal
        // filter.
        for (BasicFilter filter : filters) {
            filter.setRenderSize(width, height);
        }
    }

    @Override
    public void destroy() {
        // The group's own program is freed along with every inner filter.
        super.destroy();
        for (BasicFilter filter : filters) {
            filter.destroy();
        }
    }
}
