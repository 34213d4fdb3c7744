/*
 * The constructor builds the whole frame: it inflates the base layout, binds its views, inserts
 * the subclass content from onCreateView, and then clears the title and buttons so every optional
 * part starts hidden. Later, setTitle and the button setters show a part only when its text is
 * non-empty, and each button setter recomputes which dividers and whether the button bar are
 * visible. Window size and gravity are applied in onCreate, after a subclass constructor has had
 * the chance to set height.
 */
package com.sina.weibocamera.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.util.DensityUtil;
import com.sina.weibocamera.common.util.LayoutUtils;

/**
 * Dialog frame with a title, a content container and two buttons. Parts left empty are hidden.
 * A subclass may supply its content through onCreateView; with height set (dp) the dialog sits
 * at the bottom of the screen at that height.
 */
public class BaseDialog extends Dialog {
    TextView mTitleView;
    View mTitleDivider;
    FrameLayout mContainer;
    View mButtonBarDivider;
    View mButtonLayout;
    TextView mLeftButton;
    TextView mRightButton;
    View mButtonDivider;

    protected int height;
    private boolean mAutoDismiss = true;

    public BaseDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    public BaseDialog(Context context, int style) {
        super(context, style);
        View root = LayoutUtils.inflate(context, R.layout.dialog_base);
        // Its own binding only: a subclass binds its content (onCreateView) to its own fields.
        new BaseDialog_ViewBinding(this, root);
        // onCreateView runs inside this constructor, before the subclass constructor body and
        // field initializers have run, so it must not depend on them.
        View content = onCreateView(context);
        if (content != null) {
            mContainer.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
        // These calls need the bound views, so they must come after binding. With null text they
        // hide the title, both buttons, the dividers and the button bar.
        setTitle(null);
        setPositiveButton(null, null);
        setNegativeButton(null, null);
    }

    /**
     * Content placed into the container when the dialog is built; null leaves it empty.
     */
    protected View onCreateView(Context context) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // A height of 0 or less keeps the style's default window size and position.
        if (window != null && height > 0) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = DensityUtil.dpToPx(height);
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        int visibility = TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE;
        mTitleView.setVisibility(visibility);
        mTitleDivider.setVisibility(visibility);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(mRightButton, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(mLeftButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Each call replaces the button's click listener. The listener receives this dialog and the
     * given which value, and if auto-dismiss is on the dialog closes afterwards, even when no
     * listener is set.
     */
    private void setButton(TextView button, CharSequence text, DialogInterface.OnClickListener listener,
                           int which) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            if (mAutoDismiss) {
                dismiss();
            }
        });
        // Both buttons' visibility is read back, so setting one side takes the other into account.
        // The middle divider shows only when both buttons are visible; the bar and its top divider
        // show when either is.
        boolean left = mLeftButton.getVisibility() == View.VISIBLE;
        boolean right = mRightButton.getVisibility() == View.VISIBLE;
        mButtonDivider.setVisibility(left && right ? View.VISIBLE : View.GONE);
        mButtonLayout.setVisibility(left || right ? View.VISIBLE : View.GONE);
        mButtonBarDivider.setVisibility(left || right ? View.VISIBLE : View.GONE);
    }
}
