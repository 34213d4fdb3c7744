/*
 * Provides a placeholder panel shown while a list loads or when it has no content. It offers a
 * spinner, a picture, a message and an action button. Callers first set the texts, picture, source
 * mode and listener through the setters, then call showLoading, setLoading or updateState. These
 * methods read those fields when they run, so setter calls made later take effect only on the next
 * call. updateState picks its message by checking network availability and then the source mode,
 * and may cache default strings into the text fields for later calls.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.garlavik.library.core.network.NetworkUtils;
import com.sina.weibocamera.R;
import com.sina.weibocamera.utils.speeder.ViewBinders;

public class NoDataBackgroundView extends RelativeLayout {
    /**
     * These mode values are compared against from in updateState to choose the message, button
     * colour and button visibility.
     */
    public static int FROM_NORMAL = 1;
    public static int FROM_SEARCH = 2;
    public static int FROM_RETRY = 3;
    @BindView(R.id.root_view)
    View mRootView;
    @BindView(R.id.init_back_progressbar)
    ImageView mProgress;
    @BindView(R.id.empty_pic)
    ImageView mEmptyPicView;
    @BindView(R.id.init_back_text)
    TextView mBackText;
    @BindView(R.id.init_back_button)
    Button mBackButton;
    @BindView(R.id.init_back_layout)
    LinearLayout mBackLayout;
    private OnButtonClickListener listener;
    private Context context;
    private String emptyText;
    private String emptyButtonText;
    private String networkText;
    private String networkButtonText;
    /**
     * The picture shown in both the empty state and the offline state unless setEmptyPicId
     * replaces it.
     */
    private int emptyPicId = R.drawable.blank_img_network;
    /**
     * Starts at 0, which matches none of the FROM_ values, so updateState uses its final else
     * branch until setFrom is called.
     */
    private int from;

    public NoDataBackgroundView(Context context) {
        super(context);
        initView(context);
    }

    public NoDataBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoDataBackgroundView(Context context, OnButtonClickListener listener) {
        super(context);
        initView(context);
        // The listener is set after initView, so no button is wired during inflation; each show
        // method attaches its own click handler that reads this field when the button is clicked.
        this.listener = listener;
    }

    private void initView(Context context) {
        this.context = context;
        // inflate with this as the root attaches the layout to this view and returns this view
        // itself, not the layout's top child.
        mRootView = LayoutInflater.from(context).inflate(R.layout.init_background, this);
        // Every show method dereferences the bound views, so they only work once the fields have
        // been filled.
        ViewBinders.bind(mRootView);
    }

    public void showLoading() {
        mProgress.setVisibility(View.VISIBLE);
        mBackLayout.setVisibility(View.GONE);
        mBackText.setVisibility(View.GONE);
        mBackButton.setVisibility(View.GONE);
        mEmptyPicView.setVisibility(View.GONE);
        // mProgress must hold an AnimationDrawable, or this cast throws ClassCastException.
        AnimationDrawable loadingDrawable = (AnimationDrawable) mProgress.getDrawable();
        loadingDrawable.start();
    }

    /**
     * While loading only the spinner shows. Otherwise the text, picture and button set before
     * show, the button only with a label, whatever the network.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
            return;
        }
        mProgress.setVisibility(View.GONE);
        mBackLayout.setVisibility(View.VISIBLE);
        mEmptyPicView.setVisibility(View.VISIBLE);
        mEmptyPicView.setImageResource(emptyPicId);
        mBackText.setVisibility(View.VISIBLE);
        mBackText.setText(emptyText);
        mBackButton.setText(emptyButtonText);
        mBackButton.setVisibility(TextUtils.isEmpty(emptyButtonText) ? View.GONE : View.VISIBLE);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onButtonClick();
            }
        });
    }

    /**
     * Only stores the strings; nothing on screen changes until setLoading(false) or
     * updateState(false) runs.
     */
    public void setEmptyText(String text, String buttonNext) {
        this.emptyText = text;
        this.emptyButtonText = buttonNext;
    }

    /**
     * With hasData true the whole panel is hidden. With false the panel is shown and the message
     * is chosen first by network state, then by from.
     */
    public void updateState(boolean hasData) {
        mProgress.setVisibility(GONE);
        if (hasData) {
            // mEmptyPicView is not hidden here, but hiding this view hides it too.
            setVisibility(GONE);
            mBackLayout.setVisibility(View.GONE);
            mBackText.setVisibility(View.GONE);
            mBackButton.setVisibility(View.GONE);
        } else {
            setVisibility(VISIBLE);
            mBackLayout.setVisibility(View.VISIBLE);
            mBackText.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.VISIBLE);
            mEmptyPicView.setVisibility(View.VISIBLE);
            mEmptyPicView.setImageResource(emptyPicId);
            // Offline takes priority over from: the network text is used whatever mode was set.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                // The default is written back into networkText, so later calls reuse it instead of
                // reading the resource again.
                if (TextUtils.isEmpty(networkText)) {
                    networkText = getResources().getString(R.string.network_connect_fail);
                }

                mBackText.setText(networkText);
                // The button was made visible above and is hidden again here when there is no
                // offline label.
                if (TextUtils.isEmpty(networkButtonText)) {
                    mBackButton.setVisibility(View.GONE);
                } else {
                    mBackButton.setText(networkButtonText);
                }
                mBackButton.setTextColor(ContextCompat.getColor(getContext(), R.color.btn_color));
                mBackButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onButtonClick();
                    }
                });
            } else {
                // NORMAL and RETRY fill in a fail message and a retry label when none were given,
                // so the button always has a label in these modes.
                if (from == FROM_NORMAL || from == FROM_RETRY) {
                    // Storing the defaults in emptyText and emptyButtonText means a later
                    // setLoading(false) shows these same strings.
                    if (TextUtils.isEmpty(emptyText)) {
                        emptyText = getResources().getString(R.string.network_connect_fail);
                    }
                    if (TextUtils.isEmpty(emptyButtonText)) {
                        emptyButtonText = getResources().getString(R.string.click_retry);
                    }
                    mBackButton.setTextColor(ContextCompat.getColor(getContext(), R.color.btn_color));
                    mBackButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) listener.onButtonClick();
                        }
                    });
                } else if (from == FROM_SEARCH) {
                    // In search mode the button stays hidden. The text set here is set again,
                    // unchanged, after this if-chain.
                    mBackText.setText(emptyText);
                    mBackButton.setVisibility(View.GONE);
                } else {
                    // Reached when from is 0 or any value other than the three modes.
                    if (TextUtils.isEmpty(emptyText)) {
                        emptyText = getResources().getString(R.string.network_connect_fail);
                    }
                    if (TextUtils.isEmpty(emptyButtonText)) {
                    }
                    // Since emptyText was just defaulted, this hides the text only if the resource
                    // string itself is empty.
                    if (TextUtils.isEmpty(emptyText)) {
                        mBackText.setVisibility(View.GONE);
                    }
                    if (TextUtils.isEmpty(emptyButtonText)) {
                        mBackButton.setVisibility(View.GONE);
                    }
                    // This branch uses the red_orange colour, where the other branches use
                    // btn_color.
                    mBackButton.setTextColor(ContextCompat.getColor(getContext(), R.color.red_orange));
                    mBackButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) listener.onButtonClick();
                        }
                    });
                }
                // Runs for every online branch, so the button label is updated even when the
                // button is hidden.
                mBackText.setText(emptyText);
                mBackButton.setText(emptyButtonText);
            }
        }
    }

    /**
     * Used only while offline. An empty button text hides the button in that state.
     */
    public void setNetworkText(String text, String buttonNext) {
        this.networkText = text;
        this.networkButtonText = buttonNext;
    }

    public void setButtonLisetner(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void setEmptyPicId(int id) {
        this.emptyPicId = id;
    }

    /**
     * Expected to be one of FROM_NORMAL, FROM_SEARCH or FROM_RETRY; any other value selects the
     * last branch of updateState.
     */
    public void setFrom(int from) {
        this.from = from;
    }

    public interface OnButtonClickListener {
        void onButtonClick();
    }

    /**
     * Changes only the message, button and spinner. The panel, picture and layout visibility stay
     * as they were.
     */
    public void setNoDataStatus(String text) {
        mBackText.setText(text);
        mBackButton.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }
}
