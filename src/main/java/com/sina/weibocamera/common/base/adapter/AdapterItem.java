/*
 * Contract for one row of a list: it names the layout to inflate, gets a setup call with the
 * inflated root view and the creator that made it, and then gets a bind call with the model and
 * position for each row it shows.
 */
package com.sina.weibocamera.common.base.adapter;

import android.view.View;

public interface AdapterItem<Model> {
    int getLayoutRes();
    void bindView(View root, ItemCreator<Model> adapter);
    void bindItem(Model model, int position);
}
