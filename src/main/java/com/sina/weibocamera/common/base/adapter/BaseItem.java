package com.sina.weibocamera.common.base.adapter;

import android.view.View;

/**
 * One instance lives per inflated row in the view tag; bindView runs once, bindData on every
 * rebind.
 */
public abstract class BaseItem<Model> {
    /**
     * @param model
     * @param position 当前项的位置
     */
    public abstract void bindData(Model model, int position);

    /**
     * Bind view.
     *
     * @param view the view
     */
    public abstract void bindView(View view);

    /**
     * Gets the layout res id.
     *
     * @return the layout res id
     */
    public abstract int getLayoutResId();

    /**
     * Sets the adapter.
     *
     * @param adapter the new adapter
     */
    public void setAdapter(IAdapter<Model> adapter) {
    }
}
