/*
 * Looks up a fixed set of BaseDialog child views by resource id and stores them in the dialog's
 * fields, and unbind clears those same fields. The constructor must run against a view tree that
 * holds every listed id, since each lookup is a required one. Unbind may run only once per
 * binding.
 */
package com.sina.weibocamera.common.view.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.sina.weibocamera.common.R;

public class BaseDialog_ViewBinding implements Unbinder{
    private BaseDialog target;

    /**
     * Each findRequired call throws an exception naming the field if the id is absent from source,
     * so the layout and this list must change together.
     */
    public BaseDialog_ViewBinding(BaseDialog view,View source){
        this.target = view;
        view.mTitleView = Utils.findRequiredViewAsType(source, R.id.dialog_title,"field 'mTitleView'", TextView.class);
        view.mTitleDivider = Utils.findRequiredView(source, R.id.dialog_title_divider,"field 'mTitleDivider'");
        view.mContainer = Utils.findRequiredViewAsType(source,R.id.dialog_container,"field 'mContainer'", FrameLayout.class);
        view.mButtonBarDivider = Utils.findRequiredView(source,R.id.dialog_button_bar_divider,"field 'mButtonBarDivider'");
        view.mButtonLayout = Utils.findRequiredView(source, R.id.dialog_button_layout,"field 'mButtonLayout'");
        view.mLeftButton = Utils.findRequiredViewAsType(source, R.id.dialog_left_button,"field 'mLeftButton'", TextView.class);
        view.mRightButton = Utils.findRequiredViewAsType(source, R.id.dialog_right_button, "field 'mRightButton'", TextView.class);
        view.mButtonDivider = Utils.findRequiredView(source, R.id.dialog_button_divider,"field 'mButtonDivider'");
    }
    @Override
    public void unbind(){
        BaseDialog view = this.target;
        // A second unbind finds target already null and throws instead of clearing nothing.
        if (view == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        view.mTitleView = null;
        view.mTitleDivider = null;
        view.mContainer = null;
        view.mButtonBarDivider = null;
        view.mButtonLayout = null;
        view.mLeftButton = null;
        view.mRightButton = null;
        view.mButtonDivider = null;
    }
}
