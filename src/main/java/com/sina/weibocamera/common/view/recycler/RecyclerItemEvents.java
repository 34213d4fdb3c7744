package com.sina.weibocamera.common.view.recycler;

/**
 * The item click listeners of RecyclerViewExt (ClickSupport) under the names the screens use.
 */
public class RecyclerItemEvents {

    public interface OnItemClickListener extends ClickSupport.OnItemClickListener {
    }

    public interface OnItemLongClickListener extends ClickSupport.OnItemLongClickListener {
    }
}
