/*
 * Routes item clicks and long clicks of a RecyclerView to two callbacks, using one shared instance
 * per RecyclerView that is stored in the view's tag under R.id.item_click_support. attach returns
 * the instance already in the tag or makes a new one, and detach removes the tag and the
 * attach-state listener. Each time a child view is attached to the window, the listener gives it
 * the shared click and long-click handlers, but only for callbacks that are already set at that
 * moment. Callbacks should therefore be set before children attach. When a child is clicked, its
 * ViewHolder supplies the adapter position that is passed to the callback.
 */
package com.sina.weibocamera.common.view.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sina.weibocamera.common.R;

/**
 * Description : Item点击监听辅助类
 */
public class ClickSupport {

    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    private ClickSupport(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
        // The tag is what lets attach and detach find this instance later, so the constructor only
        // runs when no instance is stored yet.
        this.mRecyclerView.setTag(R.id.item_click_support, this);
        this.mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    /**
     * 获取ClickSupport实例
     *
     * @param recyclerView recyclerView
     * @return 跟recyclerView对应的ClickSupport实例，没有则新建
     */
    public static ClickSupport attach(RecyclerView recyclerView) {
        ClickSupport support = (ClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ClickSupport(recyclerView);
        }
        return support;
    }

    /**
     * 移除ClickSupport
     *
     * @param recyclerView RecyclerView
     * @return 被移除的ClickSupport实例，没有返回null
     */
    public static ClickSupport detach(RecyclerView recyclerView) {
        ClickSupport support = (ClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support != null) {
            support.remove(recyclerView);
        }
        return support;
    }

    /**
     * Only the listener and the tag are removed. Children that already got the click handlers keep
     * them.
     */
    private void remove(RecyclerView recyclerView) {
        recyclerView.removeOnChildAttachStateChangeListener(mAttachListener);
        recyclerView.setTag(R.id.item_click_support, null);
    }

    /**
     * 设置 item 点击监听
     *
     * @param listener 监听
     * @return 当前实例
     */
    public ClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    /**
     * 设置 item 长按监听
     *
     * @param listener 监听
     * @return 当前实例
     */
    public ClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        return this;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                RecyclerView.ViewHolder childViewHolder = mRecyclerView.getChildViewHolder(v);
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1), for example while an
                // adapter change is still waiting for layout. That value is passed to the callback
                // unchanged.
                int position = childViewHolder.getAdapterPosition();
                mOnItemClickListener.onItemClick(mRecyclerView, position, v);
            }
        }
    };

    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener != null) {
                RecyclerView.ViewHolder childViewHolder = mRecyclerView.getChildViewHolder(v);
                int position = childViewHolder.getAdapterPosition();
                // The callback's result is returned, so returning true there consumes the long
                // press.
                return mOnItemLongClickListener.onItemLongClick(mRecyclerView, position, v);
            }
            return false;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // A callback that is null when the child attaches leaves that child without a handler
            // until it is attached again.
            if (mOnItemClickListener != null) {
                view.setOnClickListener(mOnClickListener);
            }
            if (mOnItemLongClickListener != null) {
                view.setOnLongClickListener(mOnLongClickListener);
            }
        }

        // Nothing is cleared on detach, so recycled views keep their handlers.
        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, int position, View v);
    }
}
