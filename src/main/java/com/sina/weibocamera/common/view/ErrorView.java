/*
 * Shows the error, loading or empty panel in place of a content view, or hides itself and reveals
 * the content. setState is the one place that applies a state: it sets the visibility of this view
 * and of the content, starts or pauses the Lottie loading animation, and picks the image, the text
 * and whether the retry button shows. The setters for the content view and the empty text call it
 * again with the current state, so their change shows at once.
 */
package com.sina.weibocamera.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.util.LayoutUtils;

/**
 * Covers a content view with one of four states: 0 hidden (content shown), 1 network error with a
 * retry button, 2 loading, 3 empty with a message.
 */
public class ErrorView extends FrameLayout {
    public static final int STATE_NONE = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_EMPTY = 3;

    LottieAnimationView mLoadingView;
    ImageView mImageView;
    TextView mTextView;
    ImageView mRetryButton;

    private View mContentView;
    private int mState = STATE_NONE;
    private CharSequence mEmptyMessage;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutUtils.inflate(context, R.layout.vw_error_view, this);
        ButterKnife.bind(this);
        mEmptyMessage = context.getString(R.string.no_data);
        // Being clickable, this view takes touches on the panels, so they do not reach the content
        // below it.
        setClickable(true);
        // Starts hidden, so the content shows as soon as one is set.
        setState(STATE_NONE);
    }

    /**
     * The view that is hidden while an error, loading or empty state shows.
     */
    public void setContentView(View contentView) {
        mContentView = contentView;
        setState(mState);
    }

    /**
     * Shows or hides the content view over the state now shown, e.g. a list header over the empty
     * state.
     */
    public void setContentVisible(int visibility) {
        // Unlike setState, this leaves the panels alone, and the next setState call sets the
        // content's visibility again.
        if (mContentView != null) {
            mContentView.setVisibility(visibility);
        }
    }

    public int getState() {
        return mState;
    }

    public ErrorView setState(int state) {
        mState = state;
        setVisibility(state == STATE_NONE ? GONE : VISIBLE);
        if (mContentView != null) {
            // INVISIBLE, not GONE, keeps the content's space in the layout while a panel covers
            // it.
            mContentView.setVisibility(state == STATE_NONE ? VISIBLE : INVISIBLE);
        }
        mLoadingView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        if (state == STATE_LOADING) {
            mLoadingView.playAnimation();
        } else {
            mLoadingView.pauseAnimation();
        }
        mImageView.setVisibility(state == STATE_ERROR || state == STATE_EMPTY ? VISIBLE : GONE);
        // Image and text are set for every state, hidden ones too; any state other than 1 gets the
        // empty image and mEmptyMessage.
        mImageView.setImageResource(state == STATE_ERROR ? R.drawable.blank_img_network
                : R.drawable.blank_img_null);
        mTextView.setVisibility(state == STATE_ERROR || state == STATE_EMPTY ? VISIBLE : GONE);
        mTextView.setText(state == STATE_ERROR ? getContext().getString(R.string.network_error)
                : mEmptyMessage);
        mRetryButton.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
        return this;
    }

    /**
     * Another name for setState; type takes the same values, 0 to 3.
     */
    public ErrorView setErrorType(int type) {
        return setState(type);
    }

    /**
     * Text of the empty state.
     */
    public ErrorView setMessage(int resId) {
        mEmptyMessage = getContext().getString(resId);
        return setState(mState);
    }

    public ErrorView setMessage(CharSequence message) {
        mEmptyMessage = message;
        return setState(mState);
    }

    public ErrorView setEmptyMessage(int resId) {
        return setMessage(resId);
    }

    public View getRetryView() {
        return mRetryButton;
    }

    public View getErrorButton() {
        return mRetryButton;
    }

    public void reset() {
        setState(STATE_NONE);
    }
}
