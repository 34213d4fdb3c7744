/*
 * Shows toasts one at a time from a static queue, each as its own WindowManager window, with a
 * PopupWindow over the top Activity as the fallback. show enqueues a toast and starts an
 * activeQueue loop on the shared Handler when none is running. Each pass shows the head, then
 * schedules its hide and the next pass after the same duration. Set a view, through setText or
 * setView, before setGravity or show.
 */
package com.sina.weibocamera.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibocamera.common.base.BaseApplication;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通过WindowManager按队列依次显示的Toast，添加窗口失败时改用PopupWindow显示在当前Activity上
 */
public class ToastCompat {
    private Context mContext;

    private View mView;

    private long mDurationMillis;

    private WindowManager.LayoutParams mParams;

    private WindowManager mWindowManager;

    private static Handler mHandler = new Handler();

    private static final Runnable mActivite = () -> activeQueue();

    private final Runnable mShow = () -> handleShow();

    private final Runnable mHide = () -> handleHide();

    private static BlockingQueue<ToastCompat> mQueue = new LinkedBlockingQueue<>();

    private PopupWindow mPop;

    /**
     * Running flag for the activeQueue loop: 1 while a loop is scheduled and 0 when idle, so
     * concurrent show calls start only one loop.
     */
    protected static AtomicInteger mAtomicInteger = new AtomicInteger(0);

    @SuppressWarnings("deprecation")
    public ToastCompat(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = android.R.style.Animation_Toast;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mParams.setTitle("Toast");
        // The window takes no focus or touches, so input reaches whatever lies beneath it, and it
        // keeps the screen on while visible.
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    }

    private static void activeQueue() {
        ToastCompat animatedToast = mQueue.peek();
        if (animatedToast == null) {
            // The queue has drained, so the loop stops. If a toast was offered after the peek and
            // its show lost the compare-and-set, the loop restarts here.
            mAtomicInteger.decrementAndGet();
            if (!mQueue.isEmpty() && mAtomicInteger.compareAndSet(0, 1)) {
                mHandler.post(mActivite);
            }
            return;
        }
        mHandler.post(animatedToast.mShow);
        // The hide is posted before the next pass with the same delay, so it runs first and
        // dequeues this toast before the next peek.
        mHandler.postDelayed(animatedToast.mHide, animatedToast.mDurationMillis);

        mHandler.postDelayed(mActivite, animatedToast.mDurationMillis);
    }

    private void handleHide() {
        if (mView != null) {
            if (mView.getTag() != null && mView.getTag() instanceof PopupWindow) {
                if (mPop != null) {
                    mPop.dismiss();
                    mPop = null;
                }
            } else {
                if (mView.getParent() != null) {
                    mWindowManager.removeView(mView);
                }
            }
            mView = null;
        }
        // Only the head is removed, so a repeated hide of a toast no longer at the head leaves the
        // queue alone.
        if (mQueue.peek() == this) {
            mQueue.poll();
        }
    }

    private void handleShow() {
        if (mView != null) {
            try {
                if (mView.getParent() != null) {
                    mWindowManager.removeView(mView);
                }
                mWindowManager.addView(mView, mParams);
            } catch (Exception windowManagerE) {
                // When no top Activity exists nothing is displayed, but the scheduled hide still
                // dequeues the toast.
                Activity activity = BaseApplication.gContext.getTopActivity();
                if (activity != null) {
                    mPop = new PopupWindow(mView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    mPop.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
                    mView.setTag(mPop);
                }
            }
        }
    }

    public void cancel() {
        // Only the toast at the head can be cancelled. Its pending pass is dropped, and hide then
        // activation run at once.
        if ((mAtomicInteger.get() == 0 && mQueue.isEmpty()) || !equals(mQueue.peek())) {
            return;
        }
        mHandler.removeCallbacks(mActivite);
        mHandler.post(mHide);
        mHandler.post(mActivite);
    }

    public ToastCompat setDuration(long durationMillis) {
        // adapt to Toast duration
        if (durationMillis <= 0) {
            // Toast.LENGTH_SHORT (0) and negative values become 2000 ms, Toast.LENGTH_LONG (1)
            // becomes 3500 ms, and any other value, such as 1500, is used as milliseconds.
            mDurationMillis = 2000;
        } else if (durationMillis == Toast.LENGTH_LONG) {
            mDurationMillis = 3500;
        } else {
            mDurationMillis = durationMillis;
        }
        return this;
    }

    public ToastCompat setGravity(int gravity, int xOffset, int yOffset) {
        // Needs a view already set, since the layout direction comes from the view's context;
        // START and END are resolved here to LEFT and RIGHT.
        int result =
                Gravity.getAbsoluteGravity(gravity, mView.getContext().getResources().getConfiguration()
                        .getLayoutDirection());

        mParams.gravity = result;
        // We need to fix the orientation of view.
        if ((result & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            mParams.horizontalWeight = 1.0f;
        }
        if ((result & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            mParams.verticalWeight = 1.0f;
        }
        mParams.y = yOffset;
        mParams.x = xOffset;
        return this;
    }

    public ToastCompat setMargin(float horizontalMargin, float verticalMargin) {
        mParams.horizontalMargin = horizontalMargin;
        mParams.verticalMargin = verticalMargin;
        return this;
    }

    public ToastCompat setText(String text) {
        int duration = Toast.LENGTH_SHORT;
        // 转化成Toast
        Toast toast = Toast.makeText(mContext, text, duration);
        //获取Toast的View对象
        View view = toast.getView();
        // The system toast's own layout is reused as the view. If getView returns null, any
        // earlier view is kept.
        if (view != null) {
            // 获取Toast的显示文案控件,相当于setText(..)
            TextView message = (TextView) view.findViewById(android.R.id.message);
            message.setText(text);
            setView(view);
        }
        return this;
    }

    public ToastCompat setView(View view) {
        mView = view;
        return this;
    }

    public void show() {
        mQueue.offer(this);
        if (mAtomicInteger.compareAndSet(0, 1)) {
            mHandler.post(mActivite);// 触发一次
        }
    }
}
