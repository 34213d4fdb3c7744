/*
 * Adapts story models to a recycler list with two item kinds: a head entry for models that have no
 * story, and a regular story item for the rest.
 */
package com.sina.weibocamera.ui.activity.main;

import android.support.v7.widget.RecyclerView;

import com.sina.weibocamera.common.base.adapter.BaseRecyclerCommonAdapter;
import com.sina.weibocamera.common.base.adapter.AdapterItem;
import com.sina.weibocamera.model.entity.story.StoryItemModel;
import com.sina.weibocamera.ui.view.story.StoryItem;

public class StorySlideAdapter extends BaseRecyclerCommonAdapter<StoryItemModel> {

    public static final int TYPE_STORYHEAD = 0;
    public static final int TYPE_STORYITEM = 1;

    public StorySlideAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView, false);
    }

    @Override
    public AdapterItem<StoryItemModel> createItem(Object type) {
        // type is the boxed value returned by getItemType and is unboxed by the cast. Any value
        // other than the two constants falls back to the regular story item.
        if ((int) type == TYPE_STORYHEAD) {
            return new StoryItem(TYPE_STORYHEAD);
        } else if ((int) type == TYPE_STORYITEM) {
            return new StoryItem(TYPE_STORYITEM);
        } else {
            return new StoryItem(TYPE_STORYITEM);
        }
    }

    @Override
    public Object getItemType(StoryItemModel item) {
        // A null story marks the head entry; for example, a model whose story is unset maps to
        // TYPE_STORYHEAD (0).
        if (item.story == null) {
            return TYPE_STORYHEAD;
        } else {
            return TYPE_STORYITEM;
        }
    }
}
