/*
 * Builds and configures a two-button alert dialog whose body is one of a custom view, a scrolling
 * message or a clickable list. Callers chain Builder setters that only store values, then call
 * create(), which makes the dialog, fills its container with the chosen body and applies the
 * title, buttons, cancel rules and title divider. List bodies use either a caller's adapter or
 * SimpleListAdapter over plain text items, and a row click dismisses the dialog before it reaches
 * the caller's listener.
 */
package com.sina.weibocamera.common.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.adapter.BaseListAdapter;
import com.sina.weibocamera.common.util.LayoutUtils;

import java.util.Arrays;
import java.util.List;

public class SimpleAlertDialog extends BaseDialog {


    public SimpleAlertDialog(Context context) {
        super(context);
    }

    public SimpleAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The divider under the title shows with the title unless hidden here.
     */
    public void setTitleDividerVisible(boolean visible) {
        // Only a false value acts here; true leaves the divider in whatever state it already has,
        // so a divider hidden earlier is not shown again by this call.
        if (!visible) {
            mTitleDivider.setVisibility(View.GONE);
        }
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    public static Builder create(Context context, int theme) {
        return new Builder(context, theme);
    }

    /**
     * Setters only record values in fields and return this for chaining. Nothing touches a dialog
     * until create(), so setters called afterwards do not change a dialog that was already built.
     */
    public static class Builder {
        private Context mContext;
        private int mTheme;
        private int mPadding;
        private boolean mCancelable = true;
        private boolean mCancelableOnTouchOutside = false;
        private boolean mShowTitleDivider = true;

        /**
         * -1 matches no row position, so every row stays enabled; any other value disables that
         * one row in SimpleListAdapter.
         */
        private int mSelectedIndex = -1;

        private int mMessageGravity = Gravity.TOP | Gravity.LEFT;
        private View mView;

        private CharSequence mTitleText;
        private CharSequence mMessage;
        private CharSequence mLeftButtonText;
        private DialogInterface.OnClickListener mLeftClickListener;
        private CharSequence mRightButtonText;
        private DialogInterface.OnClickListener mRightClickListener;

        private List<CharSequence> mItems;
        private BaseAdapter mAdapter;
        private OnItemClickListener mOnItemClickListener;
        private SimpleAlertDialog mDialog;

        public Builder(Context context) {
            // Uses R.style.DialogStyle when the caller gives no theme.
            this(context, R.style.DialogStyle);
        }

        public Builder(Context context, int theme) {
            mTheme = theme;
            mContext = context;
        }

        private ListView createListView() {
            // The dialog_list layout root must be a ListView for this cast to hold. The params
            // fill the container's width and wrap the list's height.
            ListView listView = (ListView) LayoutUtils.inflate(mContext, R.layout.dialog_list);
            listView.setLayoutParams(
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
            return listView;
        }

        private void setContentView(ViewGroup container) {
            // Only one body is used, chosen by priority: a custom view beats a message, and a
            // non-empty message beats items. For example, if both setMessage and setItems were
            // called, only the message shows. With none set, the container keeps whatever it
            // already holds.
            if (mView != null) {
                updateContent(container, mView, mPadding);
            } else if (!TextUtils.isEmpty(mMessage)) {
                updateMessage(container);
            } else if (mAdapter != null ||
                    (mItems != null && !mItems.isEmpty())) {
                updateItems(container);
            }
        }

        private void updateContent(ViewGroup container, View view, int padding) {
            // Clearing first keeps the container to a single child. The same padding goes on all
            // four sides, so list and message bodies, which pass 0, sit flush against the
            // container's edges.
            container.removeAllViews();
            container.setPadding(padding, padding, padding, padding);
            container.addView(view,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        private void updateItems(ViewGroup container) {
            if (mAdapter == null && (mItems == null || mItems.isEmpty())) {
                return;
            }

            ListView listView = createListView();
            // The lambda reads mDialog at click time, so it dismisses the dialog most recently
            // built by create(). Dismissal happens whether or not a caller listener was given.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                mDialog.dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            });

            // A caller's adapter wins over plain items when both were set. The item click listener
            // is a single shared field, so whichever setItems call came last decides it.
            if (mAdapter != null) {
                listView.setAdapter(mAdapter);
            } else if (mItems != null && !mItems.isEmpty()) {
                listView.setAdapter(new SimpleListAdapter(mContext, mItems, mSelectedIndex));
            }

            updateContent(container, listView, 0);
        }

        private void updateMessage(ViewGroup container) {
            ScrollView scrollView = (ScrollView) LayoutUtils.inflate(mContext, R.layout.dialog_message);
            scrollView.setLayoutParams(
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
            // The dialog_message layout must contain a TextView with the id dialog_text for this
            // lookup and cast to work.
            TextView textView = (TextView) scrollView.findViewById(R.id.dialog_text);
            textView.setText(mMessage);
            textView.setGravity(mMessageGravity);

            updateContent(container, scrollView, 0);
        }

        public SimpleAlertDialog create() {
            // The dialog must exist before setContentView, which fills its mContainer. It also
            // stays in this field so the list click handler can dismiss it.
            mDialog = new SimpleAlertDialog(mContext, mTheme);
            mDialog.setTitle(mTitleText);
            setContentView(mDialog.mContainer);

            // The left button is wired as the negative button and the right one as the positive
            // button. Texts and listeners that were never set are passed on as null.
            mDialog.setNegativeButton(mLeftButtonText, mLeftClickListener);
            mDialog.setPositiveButton(mRightButtonText, mRightClickListener);

            mDialog.setCancelable(mCancelable);
            mDialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);
            mDialog.setTitleDividerVisible(mShowTitleDivider);

            return mDialog;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCancelableOnTouchOutside = cancel;
            return this;
        }

        public Builder setContent(int layoutId) {
            // The layout is inflated right away with the builder's context and used with no
            // padding.
            return setContent(LayoutUtils.inflate(mContext, layoutId));
        }

        public Builder setContent(View view) {
            return setContent(view, 0);
        }

        public Builder setContent(View view, int padding) {
            mView = view;
            mPadding = padding;
            return this;
        }

        public Builder setItems(BaseAdapter adapter, OnItemClickListener listener) {
            mAdapter = adapter;
            mOnItemClickListener = listener;
            return this;
        }

        public Builder setItems(List<CharSequence> items, OnItemClickListener listener) {
            // A selectedIndex of -1 leaves every row enabled.
            return setItems(items, listener, -1);
        }

        public Builder setItems(List<CharSequence> items, OnItemClickListener listener, int selectedIndex) {
            mItems = items;
            mOnItemClickListener = listener;
            mSelectedIndex = selectedIndex;
            return this;
        }

        public Builder setItems(CharSequence[] items, OnItemClickListener listener) {
            // Arrays.asList wraps the array without copying, so later changes to the array's
            // elements show up in the list.
            return setItems(Arrays.asList(items), listener);
        }

        public Builder setItems(CharSequence[] items, OnItemClickListener listener, int selectedIndex) {
            return setItems(Arrays.asList(items), listener, selectedIndex);
        }

        public Builder setLeftButton(int stringId) {
            return setLeftButton(stringId, null);
        }

        public Builder setLeftButton(int stringId, DialogInterface.OnClickListener listener) {
            return setLeftButton(mContext.getString(stringId), listener);
        }

        public Builder setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mLeftButtonText = text;
            mLeftClickListener = listener;
            return this;
        }

        public Builder setMessage(int stringId) {
            return setMessage(mContext.getString(stringId));
        }

        public Builder setMessage(int stringId, int gravity) {
            return setMessage(mContext.getString(stringId), gravity);
        }

        public Builder setMessage(CharSequence message) {
            // A message set without a gravity is centred vertically and aligned left.
            return setMessage(message, Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        public Builder setMessage(CharSequence message, int gravity) {
            mMessage = message;
            mMessageGravity = gravity;
            return this;
        }

        public Builder setRightButton(int stringId) {
            return setRightButton(stringId, null);
        }

        public Builder setRightButton(int stringId, DialogInterface.OnClickListener listener) {
            return setRightButton(mContext.getString(stringId), listener);
        }

        public Builder setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mRightButtonText = text;
            mRightClickListener = listener;
            return this;
        }

        public Builder setTitle(int stringId) {
            return setTitle(mContext.getString(stringId));
        }

        public Builder setTitle(CharSequence title) {
            mTitleText = title;
            return this;
        }

        public Builder showTitleDivider(boolean show) {
            mShowTitleDivider = show;
            return this;
        }
    }

    static class SimpleListAdapter extends BaseListAdapter<CharSequence> {
        private int mSelectedIndex = -1;

        protected SimpleListAdapter(Context context) {
            super(context);
        }

        protected SimpleListAdapter(Context context, List<CharSequence> data) {
            super(context);
            setList(data);
        }

        protected SimpleListAdapter(Context context, List<CharSequence> data, int selectedIndex) {
            super(context);
            setList(data);
            mSelectedIndex = selectedIndex;
        }

        /**
         * This constructor leaves mSelectedIndex at -1, so no row is disabled.
         */
        protected SimpleListAdapter(Context context, CharSequence[] data) {
            super(context);
            setList(Arrays.asList(data));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a TextView is reused, because each row is bound by casting to TextView. This
            // means the dailog_list_item layout root must also be a TextView.
            if (convertView == null || !(convertView instanceof TextView)) {
                convertView = LayoutUtils.inflate(mContext, R.layout.dailog_list_item, parent, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(getItem(position));
            // The selected row is disabled rather than highlighted. For example, selectedIndex 1
            // in a three-item list leaves rows 0 and 2 enabled and row 1 disabled.
            textView.setEnabled(mSelectedIndex != position);
            return convertView;
        }
    }
}
