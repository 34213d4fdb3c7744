/*
 * A LinearLayout that shows one share platform's icon and name. Each constructor inflates the item
 * layout into itself and binds the icon and name views. It then applies the icon resource and name
 * read from XML attributes, if any. The selected flag lives in its own field and is copied onto
 * the icon view's selected state.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sina.weibocamera.R;

/**
 * 分享第三方
 */

public class ThirdViewItem extends LinearLayout {
    @BindView(R.id.platform_icon)
    ImageView mPlatformImageView;
    @BindView(R.id.platform_name)
    TextView mPlatformNameView;

    private int platformImageRes;
    private String platformName;
    private boolean selected=false;

    public ThirdViewItem(Context context) {
        super(context);
        init(context,null);
    }

    public ThirdViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public ThirdViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    /**
     * Inflation and binding must happen before the setters at the end, which write to the bound
     * views.
     */
    private void init(Context context, AttributeSet attributeSet){
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_share_to_third_platform, this);
        ButterKnife.bind(this);

        if (null != attributeSet) {
            TypedArray array = context.obtainStyledAttributes(attributeSet,
                    R.styleable.ThirdViewItem);
            // Styleable index 0 is the icon and index 1 is the name. A missing icon gives -1,
            // which setPlatformImageRes skips. With no attributes the fields keep their defaults,
            // 0 and null.
            platformImageRes = array.getResourceId(
                    0, -1);
            platformName = array.getString(
                    1);
            array.recycle();
        }

        setPlatformImageRes(platformImageRes);
        setPlatformName(platformName);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * This reads the field kept by setSelected below. That method never calls super, so the
     * layout's own View selected state is not updated.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setPlatformImageRes(int res) {
        // -1 leaves whatever image the icon view already shows.
        if (-1 != res) {
            mPlatformImageView.setImageResource(res);
        }
    }

    public void setPlatformName(String name) {
        mPlatformNameView.setText(name);
    }

    public void setPlatformNameRes(int res) {
        mPlatformNameView.setText(res);
    }


    @Override
    public void setSelected(boolean select) {
        selected=select;
        mPlatformImageView.setSelected(select);
    }
}
