/*
 * Builds a custom action bar from a fixed layout with a title, left and right buttons that each
 * show either an icon or text, badge views and a progress bar. Construction inflates the layout
 * into this view, binds the child views to the public fields, and then applies the MyActionBar
 * attributes. The public setters change the title, icons, badges and progress at run time, and
 * setLeftBtn and setRightBtn also record the icon ids that the getters return. onSizeChanged
 * raises the height to the actionbar_height dimension when the bar is laid out more than 2px
 * shorter.
 */
package com.sina.weibocamera.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.utils.speeder.ViewBinders;

/**
 * 描述：Actionbar
 */
public class ActionBar extends RelativeLayout {

    /**
     * These fields are filled by the binding step in applyAttributes, and every other method
     * assumes that step has run.
     */
    @BindView(R.id.action_left_new)
    public ImageView mLeftNewState;

    @BindView(R.id.action_right_new)
    public TextView mNewState;

    @BindView(R.id.actionbar_right_btn_text)
    public TextView mRightBtnTextView;

    @BindView(R.id.actionbar_progress)
    public ProgressBar mProgressBar;

    @BindView(R.id.actionbar_title)
    public TextView mTitle;

    @BindView(R.id.actionbar_right_new)
    public ImageView mRightNew;

    @BindView(R.id.actionbar_right_btn)
    public ImageView mRightBtn;

    @BindView(R.id.actionbar_left_btn)
    public ImageView mLeftBtn;

    @BindView(R.id.actionbar_left_btn_text)
    public TextView mLeftBtnTextView;

    /**
     * Last icon ids passed to setLeftBtn and setRightBtn; they stay 0 until one of those is
     * called.
     */
    private int leftBtnRes, rightBtnRes;

    public ActionBar(Context context) {
        super(context);
        applyAttributes(null);

    }

    public ActionBar(Context context,
                     AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public ActionBar(Context context,
                     AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    @SuppressLint("InflateParams")
    private void applyAttributes(final AttributeSet attrs) {
        // Inflating with this as the root attaches the layout's views as children and returns this
        // ActionBar itself, so the binding fills the fields declared here.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.actionbar_layout, this);
        ViewBinders.bind(view);

        // Defaults are converted from sp to pixels with the display metrics; for example, 18sp at
        // a scaled density of 2 gives 36px. The paddings are treated as sp as well.
        final float defaultTitleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                18, getResources().getDisplayMetrics());
        final float defaultRightTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                13.5f, getResources().getDisplayMetrics());
        final float defaultLeftTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                13.5f, getResources().getDisplayMetrics());

        final float defaultLeftBtnPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                6f, getResources().getDisplayMetrics());
        final float defaultRightBtnPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                6f, getResources().getDisplayMetrics());

        TypedArray arr = null;
        // Without attributes, as with the one-argument constructor, none of the styling below is
        // applied and the layout's own defaults remain.
        if (attrs != null) {
            arr = getContext().obtainStyledAttributes(attrs, R.styleable.MyActionBar);
        }
        if (arr != null) {
            // Numeric indices are positions in the MyActionBar styleable: 0 title, 1 title color,
            // 2 title size, 3 and 4 left and right icons, 5 and 6 left and right text, 7 and 8
            // their sizes, 9 and 10 their colors, 11 and 12 left and right paddings.
            String title = arr.getString(0);
            int titleColor = arr.getColor(1,
                    ContextCompat.getColor(getContext(), R.color.color_actionbar_title));
            float titleSize = arr.getDimension(2, defaultTitleSize);

            // This local shadows the field, which is set through setLeftBtn only when the left
            // side shows an icon.
            int leftBtnRes = arr.getResourceId(3, 0);

            int rightBtnRes = arr.getResourceId(4, 0);

            final int leftBtnPadding = (int) arr.getDimension(11, defaultLeftBtnPadding);
            final int rightBtnPadding = (int) arr.getDimension(12, defaultRightBtnPadding);

            final String leftText = arr.getString(5);
            final String rightText = arr.getString(6);

            final float leftTextSize = arr.getDimension(7, defaultLeftTextSize);
            final float rightTextSize = arr.getDimension(8, defaultRightTextSize);

            final int leftTextColor = arr.getColor(9, Color.parseColor("#FFFFFFFF"));
            final int rightTextColcor = arr.getColor(10, Color.parseColor("#f13d2f"));
            // Every value has already been copied into locals, so the array can be recycled before
            // the views are updated.
            arr.recycle();
            // The title's color and size are applied only together with a non-empty title;
            // otherwise the layout's title styling stays.
            if (!TextUtils.isEmpty(title)) {
                mTitle.setText(title);
                mTitle.setTextColor(titleColor);
                // getDimension already returns pixels, so the size is set in PX units to avoid
                // scaling it a second time.
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
            }
            // Each side shows either text or an icon, never both. Non-empty text hides the icon
            // view; otherwise the icon is shown with the resource id, and an id of 0 clears the
            // image. The padding goes on the outer edge of whichever view is visible.
            if (!TextUtils.isEmpty(rightText)) {
                mRightBtn.setVisibility(GONE);
                mRightBtnTextView.setVisibility(VISIBLE);
                mRightBtnTextView.setText(rightText);
                mRightBtnTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
                mRightBtnTextView.setTextColor(rightTextColcor);
                mRightBtnTextView.setPadding(0, 0, rightBtnPadding, 0);
            } else {
                mRightBtn.setVisibility(VISIBLE);
                mRightBtnTextView.setVisibility(GONE);
                setRightBtn(rightBtnRes);
                mRightBtn.setPadding(0, 0, rightBtnPadding, 0);
            }

            if (!TextUtils.isEmpty(leftText)) {
                mLeftBtn.setVisibility(GONE);
                mLeftBtnTextView.setVisibility(VISIBLE);
                mLeftBtnTextView.setText(leftText);
                mLeftBtnTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
                mLeftBtnTextView.setTextColor(leftTextColor);
                mLeftBtnTextView.setPadding(leftBtnPadding, 0, 0, 0);
            } else {
                mLeftBtn.setVisibility(VISIBLE);
                mLeftBtnTextView.setVisibility(GONE);
                setLeftBtn(leftBtnRes);
                mLeftBtn.setPadding(leftBtnPadding, 0, 0, 0);
            }
        }


        // A clickable bar handles touches itself, so they do not pass to views behind it.
        setClickable(true);

    }

    public void setDefaultLeftIcon() {
        mLeftBtn.setImageResource(R.drawable.actionbar_btn_back_selector_t);
    }

    public int getLeftBtnRes() {
        return leftBtnRes;
    }

    public int getRightBtnRes() {
        return rightBtnRes;
    }

    public String getRightBtnText() {
        // Returns the text view's content even while the right side is showing an icon.
        return mRightBtnTextView.getText().toString();
    }

    public TextView getTitleView() {
        return mTitle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int old_w, int old_h) {
        super.onSizeChanged(w, h, old_w, old_h);
        // Example: with a 96px dimension, a height of 90px differs by 6 and is raised to 96, while
        // 95px (a difference of 1) or any taller height is left as is.
        int actionBar_height = (int) getResources().getDimension(R.dimen.actionbar_height);

        if ((actionBar_height - h) > 2) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = actionBar_height;
            setLayoutParams(lp);
        }
    }

    /**
     * 设置左边一个图标.
     *
     * @param leftBtnRes 图标ID, <code>0</code>为不显示
     */
    public void setLeftBtn(int leftBtnRes) {
        this.leftBtnRes = leftBtnRes;

        // Any id of 0 or below clears the image instead of loading a resource.
        if (leftBtnRes <= 0) {
            mLeftBtn.setImageDrawable(null);
        } else {
            mLeftBtn.setImageResource(leftBtnRes);
        }
    }


    /**
     * 设置左边一个图标new红点.
     *
     * @param isVisible 是否显示红点
     */
    public void setLeftNewState(boolean isVisible) {
        // GONE also removes the badge from layout, so it takes no space when hidden.
        if (mLeftNewState != null) {
            if (isVisible) {
                mLeftNewState.setVisibility(VISIBLE);
            } else {
                mLeftNewState.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置右边图标
     *
     * @param rightBtnRes <code>0</code>为不显示
     */
    public void setRightBtn(int rightBtnRes) {
        this.rightBtnRes = rightBtnRes;
        if (rightBtnRes <= 0) {
            mRightBtn.setImageDrawable(null);
        } else {
            mRightBtn.setImageResource(rightBtnRes);
        }
    }

    /**
     * 控制右边图标的显示
     */
    public void setRightBtnState(int visbility) {
        // Expects View.VISIBLE, INVISIBLE or GONE; only the icon view changes, not the text view.
        mRightBtn.setVisibility(visbility);
    }

    /**
     * 设置右边文字.
     *
     * @param stringRes string资源ID
     */
    public void setRightBtnText(int stringRes) {
        mRightBtnTextView.setText(stringRes);

    }

    /**
     * Shows the right dot image for any positive size and hides it otherwise; the number itself is
     * never displayed.
     */
    public void setRightNewDot(int dotSize) {
        if (mRightBtn != null) {
            if (dotSize > 0) {
                mRightNew.setVisibility(VISIBLE);
            } else {
                mRightNew.setVisibility(GONE);
            }

        }
    }

    /**
     * 设置右边数字红点的值.
     *
     * @param notReadNums 显示的数字，不大于零时不显示
     */
    public void setRightNewState(int notReadNums) {
        if (mNewState != null) {
            // Example: 5 shows "5", while 0 or a negative value hides the badge and leaves its old
            // text in place.
            if (notReadNums > 0) {
                mNewState.setVisibility(VISIBLE);
                mNewState.setText(String.valueOf(notReadNums));
            } else {
                mNewState.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置标题.
     *
     * @param stringRes string资源ID
     */
    public void setTitle(int stringRes) {
        mTitle.setText(stringRes);
    }

    /**
     * 设置标题.
     */
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void showProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void dismissProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

}
