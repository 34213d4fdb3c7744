package com.sina.weibocamera.common.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.utils.UIHelper;

/**
 * BaseAdapter 通用适配器
 * 自定义BaseItem
 * Model ->getItemType item type ->createItem ->T <-getConvertedData
 * 可选需要把我们融合时产生的类类型区分 <-getItemType
 * 必须需要创建BaseItem ->createItem next <- bindData
 * 可选在上面的next才是我们的model数据，这里需要转换成我们显示的数据
 *  <-getConvertedData
 * <-getItemView
 */
public abstract class BaseCommonAdapter<T> extends BaseLoadMoreAdapter<T> implements
        IAdapter<T> {
    // 默认只有一种视图类型
    private static final int DEFAULT_TYPE_COUNT = 1;

    /**
     * Gives each distinct item type object an int view type, counting from 0 in first-seen order.
     */
    private TypeUtil mTypeUtil;
    /**
     * Type of the row last passed to getItemViewType; getItemView reads it, so it relies on that
     * call for the same position coming first.
     */
    private Object mType;
    /**
     * Must exceed the largest id TypeUtil hands out, or ListView gets an out-of-range view type.
     */
    private int mViewTypeCount = DEFAULT_TYPE_COUNT;

    /**
     * Instantiates a new base adapter.
     *
     * @param context the context
     */
    public BaseCommonAdapter(Context context) {
        this(context, DEFAULT_TYPE_COUNT);
    }

    /**
     * Instantiates a new base adapter.
     *
     * @param context       the context
     * @param typeCount     the type count
     * @param absListViewId the list view
     */
    public BaseCommonAdapter(Context context, int typeCount, AbsListView absListViewId) {
        super(context, absListViewId);
        mViewTypeCount = typeCount;
        mTypeUtil = new TypeUtil();
    }

    /**
     * Instantiates a new base adapter.
     *
     * @param context       the context
     * @param absListViewId the list view
     */
    public BaseCommonAdapter(Context context, AbsListView absListViewId) {
        this(context, DEFAULT_TYPE_COUNT, absListViewId);
    }

    /**
     * Instantiates a new base adapter.
     *
     * @param context   the context
     * @param typeCount the type count
     */
    public BaseCommonAdapter(Context context, int typeCount) {
        super(context);
        mViewTypeCount = typeCount;
        mTypeUtil = new TypeUtil();
    }

    @Override
    public T getConvertedData(T data, Object type) {
        return data;
    }

    @Override
    public Object getItemType(T data) {
        // The same value for every item, so by default every row maps to view type 0.
        return -1;
    }

    /**
     * to invoke {@link #createItem(Object)}|bindData
     *
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        BaseItem baseItem;
        // A view with no BaseItem tag, such as a recycled footer, is inflated anew instead of
        // reused.
        if (convertView == null || convertView.getTag(R.id.tag_item) == null) {
            baseItem = createItem(mType);
            convertView = UIHelper.inflate(mContext, baseItem.getLayoutResId(), parent, false);
            convertView.setTag(R.id.tag_item, baseItem);
            baseItem.bindView(convertView);

            // The adapter is attached once per inflated view; later binds reuse the BaseItem from
            // the tag.
            baseItem.setAdapter(this);
        } else {
            baseItem = (BaseItem) convertView.getTag(R.id.tag_item);
        }
        // 子item数据是转化后的T data, 而不是原来的model数据
        baseItem.bindData(getConvertedData(getItem(position), mType), position);
        return convertView;
    }

    @Override
    public final int getItemViewType(int position) {
        // mType is overwritten here as a side effect, which is why this method is final.
        mType = getItemType(getItem(position));
        int type = mTypeUtil.getIntType(mType);
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return mViewTypeCount;
    }
}
