/*
 * Base list adapter that attaches itself to a ListView and renders rows through subclass view
 * holders. A holder is built by createViewHolder for each new row view, stored on that view under
 * a resource-id tag and reused when the row is recycled; getView then passes each item to the
 * holder's updateView. When getLineCount is overridden above 1, one row holds several items:
 * getCount reports rows rather than items, and getView passes every item of the row with its
 * absolute list index.
 */
package com.sina.weibocamera.utils.speeder;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.Collection;

public abstract class BListAdapterPro<ViewHolder extends BViewHolder> extends BaseListAdapter<Object> {

    private static final int TAG_KEY = R.id.list_adapter_view_holder_id;

    protected final String TAG = getClass().getSimpleName();

    public BListAdapterPro(Fragment fragment, ListView views) {
        super(views.getContext());
        views.setAdapter(this);
        mFragment = fragment;
    }

    public BListAdapterPro(ListView views) {
        this(null, views);
    }

    @Override
    public int getCount() {
        // Rounds items up to whole rows, e.g. 7 items at 3 per line gives 7 / 3 = 2, plus 1 for
        // the remainder, so 3 rows.
        int pageCount = super.getCount();
        if (pageCount > 0 && getLineCount() > 1) {
            pageCount /= getLineCount();
            pageCount += (super.getCount() % getLineCount() == 0) ? 0 : 1;
        }
        return pageCount;
    }

    private Fragment mFragment = null;

    protected abstract ViewHolder createViewHolder(Context context, Fragment fragment);

    public Fragment getFragment() {
        return mFragment;
    }

    public int getLineCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BViewHolder holder = null;
        if (convertView == null) {
            holder = createViewHolder(mContext, getFragment());
            convertView = holder.getRootView();
            // Tagging under a resource id keeps the plain view tag free for other use.
            convertView.setTag(TAG_KEY, holder);
        } else {
            holder = (BViewHolder)convertView.getTag(TAG_KEY);
        }

        if (getLineCount() > 1) {
            for (int i = 0; i < getLineCount(); i++) {
                // Row 2 at 3 per line covers indices 6, 7 and 8; indices past the list end are
                // skipped, so a last partial row gets fewer updateView calls.
                int index = position * getLineCount() + i;
                if (index < getList().size()) {
                    holder.updateView(getList().get(index), index);
                }
            }
        } else {
            Object item = getList().get(position) == null ? null : getList().get(position);
            holder.updateView(item, position);
        }
        return convertView;
    }

    public void setList(Collection<?> data) {
        // The data is copied into a new list, so later changes to the passed collection do not
        // reach the adapter.
        clear();
        addList(new ArrayList<Object>(data));
    }

}
