/*
 * Collects one texture from each of several upstream renderers and draws a single frame once every
 * input has delivered. Sources map to shader samplers by their index in filterLocations: index 0,
 * or a source that was never registered, feeds the inherited texture_in, and index i feeds
 * multiTexture[i - 1]. initShaderHandles and passShaderValues add the extra samplers to the
 * inherited single-texture setup. newTextureReady counts arrivals in each round and calls
 * onDrawFrame when the count reaches numOfInputs.
 */
package com.weibo.fastimageprocessing.filters;

import android.opengl.GLES20;

import com.weibo.fastimageprocessing.input.GLTextureOutputRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws once a texture has arrived from each of its inputs. The input registered at location 0 is
 * inputImageTexture in the shader; location i is inputImageTexture(i + 1).
 */
public abstract class MultiInputFilter extends BasicFilter {
    /**
     * Must be at least 1, because the extra-input arrays get numOfInputs - 1 slots; with 0 the
     * constructor throws NegativeArraySizeException.
     */
    private int numOfInputs;
    protected int[] multiTextureHandle;
    protected int[] multiTexture;
    protected List<GLTextureOutputRenderer> texturesReceived;
    protected List<GLTextureOutputRenderer> filterLocations;

    public MultiInputFilter(int numOfInputs) {
        this.numOfInputs = numOfInputs;
        multiTextureHandle = new int[numOfInputs - 1];
        multiTexture = new int[numOfInputs - 1];
        texturesReceived = new ArrayList<>(numOfInputs);
        filterLocations = new ArrayList<>(numOfInputs);
    }

    public void clearRegisteredFilterLocations() {
        filterLocations.clear();
    }

    /**
     * Moves or inserts filter at location, clamped to the end of the list. With [A, B],
     * registering A at 5 removes A and appends it, giving [B, A]. A negative location makes add
     * throw.
     */
    public void registerFilterLocation(GLTextureOutputRenderer filter, int location) {
        filterLocations.remove(filter);
        filterLocations.add(Math.min(location, filterLocations.size()), filter);
    }

    @Override
    protected void initShaderHandles() {
        super.initShaderHandles();
        for (int i = 0; i < numOfInputs - 1; i++) {
            multiTextureHandle[i] = GLES20.glGetUniformLocation(programHandle, "inputImageTexture" + (i + 2));
        }
    }

    @Override
    protected void passShaderValues() {
        super.passShaderValues();
        for (int i = 0; i < numOfInputs - 1; i++) {
            // Extra input i uses texture unit i + 1, and its sampler is set to the same unit, so
            // each sampler reads the texture bound for it.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, multiTexture[i]);
            GLES20.glUniform1i(multiTextureHandle[i], i + 1);
        }
    }

    @Override
    public synchronized void newTextureReady(int texture, GLTextureOutputRenderer source, boolean newData) {
        if (!texturesReceived.contains(source)) {
            texturesReceived.add(source);
            if (newData) {
                markAsDirty();
            }
        }
        // lastIndexOf returns -1 for an unregistered source, so that source takes the first branch
        // and overwrites texture_in.
        int pos = filterLocations.lastIndexOf(source);
        if (pos <= 0) {
            texture_in = texture;
        } else {
            multiTexture[pos - 1] = texture;
        }
        // With A at location 0 and B at location 1, A arriving alone only stores texture_in. When
        // B arrives the set is complete: the output takes B's size, the frame is drawn, and the
        // next round starts empty.
        if (texturesReceived.size() == numOfInputs) {
            setWidth(source.getWidth());
            setHeight(source.getHeight());
            onDrawFrame();
            texturesReceived.clear();
        }
    }
}
