/*
 * Binds ErrorView's loading animation, image, text and retry button fields to the views with
 * matching ids under source. Utils.findRequiredViewAsType fails when a view is missing or of the
 * wrong type, naming the field in its message. unbind nulls those fields and works once; a second
 * call throws IllegalStateException.
 */
package com.sina.weibocamera.common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.sina.weibocamera.common.R;

public class ErrorView_ViewBinding implements Unbinder {
    private ErrorView target;

    public ErrorView_ViewBinding(ErrorView target, View source) {
        this.target = target;

        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.error_progress, "field 'mLoadingView'", LottieAnimationView.class);
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.error_image, "field 'mImageView'", ImageView.class);
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'mTextView'", TextView.class);
        target.mRetryButton = Utils.findRequiredViewAsType(source, R.id.error_retry, "field 'mRetryButton'", ImageView.class);
    }

    @Override
    public void unbind() {
        ErrorView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any repeat call fail the check above.
        this.target = null;

        target.mLoadingView = null;
        target.mImageView = null;
        target.mTextView = null;
        target.mRetryButton = null;
    }
}
