/*
 * Factory that builds an AdapterItem for a given type key and can ask its list to refresh its
 * views.
 */
package com.sina.weibocamera.common.base.adapter;

public interface ItemCreator<T> {
    AdapterItem<T> createItem(Object type);

    void notifyDataSetChanged();
}
