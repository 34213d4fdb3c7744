/*
 * Routes frames between outside sources, inner filter chains and the multi-input stage this class
 * extends. Inner filters are registered as initial (they receive outside frames), terminal (their
 * output becomes an input here) or both. Sources registered as input-output feed this stage
 * directly as well as the initial filters. The shared filters list lets setRenderSize and destroy
 * reach every inner filter.
 */
package com.weibo.fastimageprocessing.filters;

import com.weibo.fastimageprocessing.output.GLTextureInputRenderer;
import com.weibo.fastimageprocessing.input.GLTextureOutputRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * A multi-input render with its own inner renders: frames from the source registered with
 * registerInputOutputFilter reach this render directly and the initial renders too; what the
 * terminal renders draw arrives as the other inputs.
 */
public abstract class CompositeFilter extends MultiInputFilter {
    private List<BasicFilter> initialFilters = new ArrayList<>();
    private List<BasicFilter> terminalFilters = new ArrayList<>();
    /**
     * Holds each inner filter once, even one registered as both initial and terminal, so it is
     * sized and destroyed once.
     */
    private List<BasicFilter> filters = new ArrayList<>();
    private List<GLTextureOutputRenderer> inputOutputFilters = new ArrayList<>();

    public CompositeFilter(int numOfInputs) {
        super(numOfInputs);
    }

    protected void registerFilter(BasicFilter filter) {
        if (!filters.contains(filter)) {
            filters.add(filter);
        }
    }

    protected void registerInitialFilter(BasicFilter filter) {
        initialFilters.add(filter);
        registerFilter(filter);
    }

    protected void registerTerminalFilter(BasicFilter filter) {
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
        // An input-output source feeds this stage and the initial filters, but only while it is
        // not yet in texturesReceived; a repeat frame from it is dropped for both.
        if (inputOutputFilters.contains(source)) {
            if (!texturesReceived.contains(source)) {
                super.newTextureReady(texture, source, newData);
                for (GLTextureInputRenderer initialFilter : initialFilters) {
                    initialFilter.newTextureReady(texture, source, newData);
                }
            }
        } else if (terminalFilters.contains(source)) {
            // Output of a terminal filter only fills one input of this stage.
            super.newTextureReady(texture, source, newData);
        } else {
            // Any other source goes to the inner chain only and is not counted as an input here.
            for (GLTextureInputRenderer initialFilter : initialFilters) {
                initialFilter.newTextureReady(texture, source, newData);
            }
        }
    }

    @Override
    public void setRenderSize(int width, int height) {
        // Inner filters get the fixed size first, then this stage, so all of them draw at the same
        // size.
        for (BasicFilter filter : filters) {
            filter.setRenderSize(width, height);
        }
        super.setRenderSize(width, height);
    }

    @Override
    public void destroy() {
        super.destroy();
        for (BasicFilter filter : filters) {
            filter.destroy();
        }
    }
}
