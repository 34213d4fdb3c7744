/*
 * Overlay that plays a one-time double-tap hint. show displays and animates the guide image only
 * while the preference key_is_show_double_click is still false, and it sets the flag first. When
 * the animation stops, the view hides itself. hide cancels any running animation and hides the
 * view right away.
 */
package com.sina.weibocamera.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.florent37.viewanimator.ViewAnimator;
import com.sina.weibocamera.R;
import com.sina.weibocamera.common.util.PreferenceUtil2;

public class DoubleClickGuideView extends RelativeLayout {

    ImageView guideImage;
    private ViewAnimator animatorSet;


    public DoubleClickGuideView(Context context) {
        super(context);
        init(context);
    }

    public DoubleClickGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DoubleClickGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        // Inflating into this view attaches the guide layout as its child; the image looked up
        // here is the one show animates.
        View convertView = LayoutInflater.from(context).inflate(R.layout.vw_double_click_guide, this);
        guideImage = (ImageView) convertView.findViewById(R.id.double_click_novice_anim);
    }

    /**
     * 显示
     */
    public void show() {
        boolean isShowDoubleClick = PreferenceUtil2.getBoolean("key_is_show_double_click", false);
        if (!isShowDoubleClick) {
            // The flag is written before anything is shown, so the hint will not appear again even
            // if it is hidden midway.
            PreferenceUtil2.putBoolean("key_is_show_double_click", true);
            setVisibility(VISIBLE);

            // Cancels a previous animation so two animations never drive the same image.
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }

            // Chains a fade to 0.7 alpha and a scale from 0.2 to 1.5, each with its own duration
            // and repeat count. The onStop callback sets the view to GONE when the run ends.
            animatorSet = ViewAnimator.animate(guideImage)
                    .alpha(0f, 0.7f)
                    .duration(300L).repeatMode(1).repeatCount(10)
                    .scale(0.2f, 1.5f).duration(1000L).repeatMode(1).repeatCount(3)
                    .onStop(() -> setVisibility(GONE)).start();
        }
    }

    /**
     * 隐藏
     */
    public void hide() {

        // Works whether or not show ever ran: with no animation it only hides the view.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }

        setVisibility(GONE);
    }
}
