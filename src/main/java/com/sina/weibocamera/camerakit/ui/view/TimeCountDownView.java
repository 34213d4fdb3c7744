/*
 * A camera self-timer overlay in which the user picks a delay of 3, 5 or 10 seconds from a tab
 * strip and presses start to begin the count. Pressing start hides the picker, shows the animation
 * view and feeds ticks through a handler. Each tick shows a digit with a fade and schedules the
 * next tick a second later. When the count reaches zero, the listener's onCountDownFinished runs.
 * Clicking the overlay outside a running count, or calling stopCountDown, resets the picker, hides
 * the overlay and reports onCountDownCancelled.
 */
package com.sina.weibocamera.camerakit.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibocamera.camerakit.R;
import com.sina.weibocamera.common.manager.DataCollectionManager;
import com.sina.weibocamera.common.util.LayoutUtils;
import com.sina.weibocamera.common.util.SafeHandler;
import com.sina.weibocamera.common.view.NavigationTabStrip;

import java.util.Map;

public class TimeCountDownView extends FrameLayout {

    private NavigationTabStrip tabStrip;
    private TextView startButton;
    private ImageView animationView;
    private Animation fadeAnimation;
    private int chooseTime;

    /**
     * This is the only message code the handler acts on, and cancelling removes all pending ticks
     * by this value.
     */
    private final int tickMessage = 1;
    private int remainingSeconds;
    private CountDownListener countDownListener;
    /**
     * The array is indexed by the seconds left after each decrement, so index 0 is shown last and
     * the ten entries cover durations up to ten.
     */
    private final int[] countDownImages = new int[]{
            R.drawable.count_down_1,
            R.drawable.count_down_2,
            R.drawable.count_down_3,
            R.drawable.count_down_4,
            R.drawable.count_down_5,
            R.drawable.count_down_6,
            R.drawable.count_down_7,
            R.drawable.count_down_8,
            R.drawable.count_down_9,
            R.drawable.count_down_10};
    /**
     * The default of 3 matches tab index 0, which initViews selects.
     */
    private int selectedTime = 3;

    public TimeCountDownView(Context context) {
        super(context);
        initViews();
    }

    public TimeCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TimeCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutUtils.inflate(getContext(), R.layout.camera_time_count, this);
        tabStrip = (NavigationTabStrip) findViewById(R.id.count_down_tab);
        startButton = (TextView) findViewById(R.id.count_down_start);
        animationView = (ImageView) findViewById(R.id.count_down_animation);
        fadeAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.fade_in_then_out);

        setOnClickListener(view -> {
            // While digits are showing, clicks on the overlay do nothing; a cancel happens only
            // when the picker is shown or after stopCountDown has hidden the animation view.
            if (animationView.getVisibility() != VISIBLE) {
                remainingSeconds = 0;
                // Dropping queued ticks stops an already scheduled tick from changing the image or
                // finishing after the reset.
                delayedMessenger.removeMessages(tickMessage);
                setVisibility(GONE);
                tabStrip.setVisibility(VISIBLE);
                startButton.setVisibility(VISIBLE);
                animationView.setVisibility(GONE);
                if (countDownListener != null) {
                    countDownListener.onCountDownCancelled();
                }
            }
        });
        startButton.setOnClickListener(view -> {
            // remainingSeconds is used up by the ticks, while chooseTime keeps the started
            // duration for getChooseTime, including after a cancel.
            remainingSeconds = selectedTime;
            chooseTime = selectedTime;
            tabStrip.setVisibility(GONE);
            startButton.setVisibility(GONE);
            animationView.setVisibility(VISIBLE);
            startCountDown();
        });
        tabStrip.setTabIndex(0);
        // Positions 0, 1 and 2 map to 3, 5 and 10 seconds; any other position keeps the previous
        // value, and the event is logged either way.
        tabStrip.setOnTabSelectedListener((title, position, extra) -> {
            switch (position) {
                case 0:
                    selectedTime = 3;
                    break;

                case 1:
                    selectedTime = 5;
                    break;

                case 2:
                    selectedTime = 10;
                    break;

                default:
                    break;
            }

            Map<String, String> map = new ArrayMap<>();
            map.put("type", String.valueOf(selectedTime));
            DataCollectionManager.onEvent("30000014", "2014", map);
        });
    }

    public int getChooseTime() {
        return chooseTime;
    }

    public void startCountDown() {
        // The first tick is sent with no delay, so the first digit appears at once; with zero
        // seconds left nothing is sent.
        if (remainingSeconds > 0) {
            delayedMessenger.sendEmptyMessage(tickMessage);
        }
    }

    public void stopCountDown() {
        // Hiding the animation view before performClick makes the overlay's click handler take its
        // cancel branch, so stopping also hides the overlay and calls onCountDownCancelled.
        animationView.setImageResource(0);
        animationView.clearAnimation();
        animationView.setVisibility(GONE);
        performClick();
    }

    public void setCountDownTimeListener(CountDownListener listener) {
        this.countDownListener = listener;
    }

    // Shows the next digit once a second until the count reaches zero.
    private SafeHandler delayedMessenger = new SafeHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case tickMessage:
                    // With 3 seconds chosen, the ticks show index 2, then 1, then 0. The next
                    // scheduled tick, which comes one second after index 0 is shown, finds 0 left
                    // and finishes.
                    if (remainingSeconds > 0) {
                        delayedMessenger.sendEmptyMessageDelayed(tickMessage, 1000L);
                        --remainingSeconds;
                        animationView.setImageResource(countDownImages[remainingSeconds]);
                    } else {
                        // After finishing, the animation view stays visible, so overlay clicks are
                        // ignored until stopCountDown runs.
                        animationView.setImageResource(0);
                        if (countDownListener != null) {
                            countDownListener.onCountDownFinished();
                        }
                    }
                    animationView.startAnimation(fadeAnimation);
                    break;

                default:
                    break;
            }
            return true;
        }
    });

    public interface CountDownListener {

        void onCountDownFinished();

        void onCountDownCancelled();
    }
}
