/*
 * Shows the advertisement held by the AdvertisementController singleton as a full view with an
 * exit button, and acts as its own dismissal timer through Runnable. showAdvertisement loads the
 * ad and its bitmap, stores the ad as this view's tag, and schedules run after the ad's maximum
 * show time. A click on the view opens the ad's schema and reports onAdvClicked; the exit button
 * or the timer calls run, which reports onAdvDismissed. Neither run nor onClick hides the view
 * itself.
 */
package com.sina.weibocamera.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sina.weibocamera.R;
import com.sina.weibocamera.controller.AdvertisementController;
import com.sina.weibocamera.common.manager.StatisticsManager;
import com.sina.weibocamera.model.json.JsonAdvertisement;
import com.sina.weibocamera.ui.activity.SimpleWebViewActivity;
import com.sina.weibocamera.utils.LogUtils;
import com.sina.weibocamera.utils.SchemeUtils;
import com.sina.weibocamera.utils.speeder.JumpUtils;

/**
 * 描述：广告View
 */
public class AdvertisementView extends RelativeLayout implements View.OnClickListener, Runnable {

    private static final String TAG = AdvertisementView.class.getSimpleName();
    private ImageView imageView;
    private View exitButton;

    private AdvertisementController advertisementController;
    private OnAdvFinishedListener onAdvFinishedListener;
    /**
     * Time of the last successful show, compared with the ad's minimum show time when the view is
     * clicked.
     */
    private long lastShowTime;
    /**
     * Kept so that recycleBitmap can release the bitmap shown by showAdvertisement.
     */
    private Bitmap advBitmap;

    public interface OnAdvFinishedListener {
        void onAdvDismissed(JsonAdvertisement adv);
        void onAdvClicked(JsonAdvertisement adv);
    }

    public AdvertisementView(Context context) {
        super(context);
        initView(null);
    }

    public AdvertisementView(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public AdvertisementView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * http and https schemas open in the web activity and always count as opened; app schemas
     * count only if JumpUtils reports success; anything else returns false.
     */
    private boolean openAdvertisement(JsonAdvertisement adv) {

        boolean isValid = false;
        if (URLUtil.isNetworkUrl(adv.getSchema())) {
            SimpleWebViewActivity
                    .launch(getActivity(), adv.getSchema(), adv.getTopicDecode());
            isValid = true;
        } else if (SchemeUtils.isWeiboCameraSchema(adv.getSchema())) {
            isValid = JumpUtils.jumpTo(getActivity(), adv.getSchema());
        }
        return isValid;
    }

    protected void initView(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.advertisement_view, this);
        imageView = (ImageView) findViewById(R.id.imageview);
        exitButton = findViewById(R.id.exit_btn);

        setOnClickListener(this);
        exitButton.setOnClickListener(this);

        // Starts hidden; only a successful showAdvertisement makes it visible.
        advertisementController = AdvertisementController.getInstance();

        setVisibility(View.GONE);
    }

    public boolean showAdvertisement() {
        LogUtils.info(TAG, "figureAdvShow");
        boolean isValid = false;
        JsonAdvertisement adv = advertisementController.getAdvertisement();
        // The ad must be present, valid and unexpired, and its bitmap must be loaded; any failure
        // hides the view and returns false.
        if (adv != null && !adv.isInValid() && !adv.isTimeExpired()) {

            Bitmap bitmap = advertisementController.getAdvBitmap();
            advBitmap = bitmap;
            if (bitmap != null) {
                LogUtils.info(TAG, "\t ok ,show adv");

                imageView.setImageBitmap(bitmap);
                setTag(adv);

                isValid = true;

                // 计时器
                removeCallbacks(this);
                lastShowTime = System.currentTimeMillis();
                LogUtils.debug(TAG, "\t would dismiss in " + adv.getMaxShowTimeMill());
                // When the delay ends, run reports the dismissal.
                postDelayed(this, adv.getMaxShowTimeMill());

                setVisibility(View.VISIBLE);

                // 启动图展示统计
                StatisticsManager.onEvent(getContext(), "1155", null, true);
                return isValid;
            }  else {
                LogUtils.info(TAG, "\t adv image file not found");
            }
        } else {
            LogUtils.info(TAG, "\t adv is invalid or time expired , no need show adv");
        }

        setVisibility(View.GONE);
        return false;
    }

    public void recycleBitmap() {
        // Also cancels the pending dismissal, so run cannot fire after the bitmap is released.
        removeCallbacks(this);
        if(advBitmap != null && !advBitmap.isRecycled()) {
            try {
                advBitmap.recycle();
            } catch (Error | Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The context must be an Activity; any other context makes this cast throw.
     */
    public Activity getActivity() {
        return (Activity) getContext();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Exit cancels the timer and dismisses at once through run.
            case R.id.exit_btn:
                removeCallbacks(this);
                run();
                break;

            default:
                // The default branch handles clicks on this view itself, whose tag is set in
                // showAdvertisement; before any show the tag is not an ad, so clicks do nothing.
                if (v.getTag() instanceof JsonAdvertisement) {

                    JsonAdvertisement adv = (JsonAdvertisement) v.getTag();

                    // Being under the minimum show time is only logged; the click still goes
                    // ahead.
                    if (System.currentTimeMillis() - lastShowTime < adv.getMineShowTimeMill()) {
                        LogUtils.debug(TAG, "\t not reached min show time yet !");

                    }

                    // 启动图点击统计
                    StatisticsManager.onEvent(getContext(), "1156", null, true);

                    LogUtils.info(TAG, "\t on adv click -> " + adv.getSchema());
                    if (!TextUtils.isEmpty(adv.getSchema())) {
                        // The timer is cancelled and the listener notified only when the ad
                        // actually opened; otherwise the dismissal timer keeps running.
                        if (openAdvertisement(adv)) {
                            removeCallbacks(this);
                            if(onAdvFinishedListener != null)onAdvFinishedListener.onAdvClicked(adv);

                        }
                    }
                }
                break;
        }
    }

    @Override
    public void run() {
        removeCallbacks(this);
        // The ad passed here is fetched again from the controller, not read from this view's tag.
        if(onAdvFinishedListener != null)onAdvFinishedListener.onAdvDismissed(advertisementController.getAdvertisement());
    }
    public void setOnAdvFinishedListener(OnAdvFinishedListener onAdvFinishedListener) {
        this.onAdvFinishedListener = onAdvFinishedListener;
    }

}
