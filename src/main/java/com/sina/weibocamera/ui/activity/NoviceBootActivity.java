/*
 * Shows one of several full-screen tutorial overlays, chosen by the integer guide code that
 * jumpActivity puts in the launch intent. onCreate reads that code into mGuide and inflates the
 * matching layout, and onResume uses the same code to wire tap-to-dismiss listeners and start the
 * arrow animations. For the install guides, a TranslateAnimation bobs the down arrow and
 * mWeakHandler swaps the up-arrow images every 350 ms; the story guide uses the same handler to
 * swap the right arrows. Entry and exit transitions are both suppressed, so the overlay appears
 * and disappears without animation.
 */
package com.sina.weibocamera.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibocamera.R;
import com.sina.weibocamera.common.base.BaseActivity;
import com.sina.weibocamera.common.util.AppSettings;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.ui.activity.settings.SettingVideoModeActivity;

/**
 * 单页面全屏的新用户引导页
 */

public class NoviceBootActivity extends BaseActivity {
    public static final String KEY_IS_SHOW_GUIDE = "key_is_first_install";
    public static final String KEY_IS_SHOW_DOUBLE_CLICK = "key_is_show_double_click";
    public static final String KEY_IS_SHOW_STORY = "key_is_show_story";
    public static final String KEY_IS_SHOW_GUIDE_2 = "key_is_first_install_2";
    public static final String TAG_SHOW_STORY_DETAIL_GUIDE = "TAG_SHOW_STORY_DETAIL_GUIDE";
    /**
     * Intent extra key that carries the guide code from jumpActivity to onCreate.
     */
    private static final String FIRST_GUIDE = "FIRST_GUIDE";
    public static final int FIRST_INSTALL_GUIDE = 1;
    public static final int FIRST_SHOW_STORY = 2; //第一次点开或者加载story
    public static final int FIRST_STORY_DETAIL = 3; //第一次点开story的详情页
    public static final int FIRST_INSTALL_GUIDE_2 = 4;

    /**
     * Selected guide code; it decides both the layout in onCreate and the setup in onResume, so
     * the two switches must stay in step.
     */
    private int mGuide = FIRST_INSTALL_GUIDE;
    private Animation translateAnimation;

    /**
     * Starts the overlay for the given guide code (FIRST_INSTALL_GUIDE, FIRST_SHOW_STORY,
     * FIRST_STORY_DETAIL or FIRST_INSTALL_GUIDE_2); overridePendingTransition(0, 0) right after
     * startActivity removes the opening animation.
     */
    public static void jumpActivity(Activity activity, int guide) {
        Intent intent = new Intent(activity, NoviceBootActivity.class);
        intent.putExtra(FIRST_GUIDE, guide);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra, the code falls back to FIRST_INSTALL_GUIDE; any other value matches no
        // case, so no layout is set and onResume does nothing.
        mGuide = getIntent().getIntExtra(FIRST_GUIDE, FIRST_INSTALL_GUIDE);

        switch (mGuide) {
            case FIRST_INSTALL_GUIDE:
            case FIRST_INSTALL_GUIDE_2:
                setContentView(R.layout.activity_novice_boot_install);
                break;
            case FIRST_SHOW_STORY:
                setContentView(R.layout.activity_novice_show_story);
                break;
            case FIRST_STORY_DETAIL:
                setContentView(R.layout.activity_novice_boot_story_detail);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Setup runs on every resume, not once, so each init method first clears its pending
        // handler messages before posting a new one, to avoid running two arrow loops side by
        // side.
        switch (mGuide) {
            case FIRST_INSTALL_GUIDE:
            case FIRST_INSTALL_GUIDE_2:
                initFirstInstallGuide();
                break;
            case FIRST_SHOW_STORY:
                initFirstShowStoryGuide();
                break;
            case FIRST_STORY_DETAIL:
                initFirstStoryDetailGuide();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Called before super so the closing transition is also skipped when finish() runs from a
        // tap.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The arrow's animation is only created on the install-guide path, so both the field and
        // the view are checked before it is cleared and cancelled.
        if (translateAnimation != null && findViewById(R.id.novice_down_arrow) != null) {
            findViewById(R.id.novice_down_arrow).clearAnimation();
            translateAnimation.cancel();
        }
        super.onDestroy();
    }

    /**
     * 移动箭头
     **/
    SafeHandler mWeakHandler = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    ImageView arrow1 = (ImageView) findViewById(R.id.arrow1);
                    ImageView arrow2 = (ImageView) findViewById(R.id.arrow2);
                    if (arrow2 != null && arrow1 != null) {
                        arrow1.setImageResource(R.drawable.novice_arrow_up2);
                        arrow2.setImageResource(R.drawable.novice_arrow_up1);
                        mWeakHandler.sendEmptyMessageDelayed(1, 350);
                    }
                }
                break;
                case 1: {
                    ImageView arrow1 = (ImageView) findViewById(R.id.arrow1);
                    ImageView arrow2 = (ImageView) findViewById(R.id.arrow2);
                    if (arrow2 != null && arrow1 != null) {
                        arrow1.setImageResource(R.drawable.novice_arrow_up1);
                        arrow2.setImageResource(R.drawable.novice_arrow_up2);
                        mWeakHandler.sendEmptyMessageDelayed(0, 350);
                    }
                }
                break;
                case 3: {
                    ImageView arrow3 = (ImageView) findViewById(R.id.arrow3);
                    ImageView arrow4 = (ImageView) findViewById(R.id.arrow4);
                    if (arrow3 != null && arrow4 != null) {
                        arrow3.setImageResource(R.drawable.novice_arrow_right2);
                        arrow4.setImageResource(R.drawable.novice_arrow_right1);
                        mWeakHandler.sendEmptyMessageDelayed(4, 350);
                    }
                }
                break;
                case 4: {
                    ImageView arrow3 = (ImageView) findViewById(R.id.arrow3);
                    ImageView arrow4 = (ImageView) findViewById(R.id.arrow4);
                    if (arrow3 != null && arrow4 != null) {
                        arrow3.setImageResource(R.drawable.novice_arrow_right1);
                        arrow4.setImageResource(R.drawable.novice_arrow_right2);
                        mWeakHandler.sendEmptyMessageDelayed(3, 350);
                    }
                }
                break;
            }
            return true;
        }
    });

    /**
     * 初始化第一次创建的页面
     **/
    private void initFirstInstallGuide() {
        final RelativeLayout firstPage = (RelativeLayout) findViewById(R.id.first_page);
        final RelativeLayout secondPage = (RelativeLayout) findViewById(R.id.second_page);

        // For the first install guide in full-screen video mode, tapping the first page reveals
        // the second page; in any other mode, the tap closes the guide. FIRST_INSTALL_GUIDE_2
        // skips straight to the second page.
        if (mGuide == FIRST_INSTALL_GUIDE) {
            if (AppSettings.getVideoWatchMode() == SettingVideoModeActivity.FULLSCREEN_MODE) {
                firstPage.setOnClickListener(v -> {
                    firstPage.setVisibility(View.GONE);
                    secondPage.setVisibility(View.VISIBLE);
                });
            } else {
                firstPage.setOnClickListener(v -> finish());
            }
        } else {
            firstPage.setVisibility(View.GONE);
            secondPage.setVisibility(View.VISIBLE);
        }

        // Moves the arrow vertically between offsets 10 and -20, shaped by a sine cycle. With 600
        // cycles over 600 000 ms, that is one bob per second for ten minutes.
        translateAnimation = new TranslateAnimation(0, 0, 10, -20);
        translateAnimation.setInterpolator(new CycleInterpolator(600));
        translateAnimation.setDuration(600 * 1000);
        findViewById(R.id.novice_down_arrow).setAnimation(translateAnimation);

        secondPage.setOnClickListener(v -> finish());

        // The loop is started with message 0, so message 1 is removed as well: a pending message
        // from an earlier resume would otherwise keep a second chain going.
        mWeakHandler.removeMessages(0);
        mWeakHandler.removeMessages(1);
        mWeakHandler.sendEmptyMessageDelayed(0, 350);
    }

    /**
     * 第一次展示story的引导页面
     **/
    private void initFirstShowStoryGuide() {
        String txt;
        // Builds the tip as three coloured HTML spans, with the middle span in the accent colour,
        // and Html.fromHtml renders it in novice_tips8.
        txt = "<font color='#FFFFFF'>故事</font>";
        txt += "<font color='#FF636C'>24小时</font>";
        txt += "<font color='#FFFFFF'>即焚</font>";
        TextView tv = (TextView) findViewById(R.id.novice_tips8);
        tv.setText(Html.fromHtml(txt));
        findViewById(R.id.main_root).setOnClickListener(v -> {
            finish();
        });

        // Same restart pattern as the install guide, but for the right-arrow loop (messages 3 and
        // 4).
        mWeakHandler.removeMessages(3);
        mWeakHandler.removeMessages(4);
        mWeakHandler.sendEmptyMessageDelayed(3, 350);
    }


    /**
     * 第一次到story详情页的页面
     **/
    private void initFirstStoryDetailGuide() {
        findViewById(R.id.main_root).setOnClickListener(v -> finish());
    }
}
