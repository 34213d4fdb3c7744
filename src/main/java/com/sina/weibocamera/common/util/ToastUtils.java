/*
 * Shows toasts with text and an optional icon, built from one inflated layout. When the app may
 * post notifications, showView puts the view on one shared, centred Toast that is reused and
 * replaced on each call. Otherwise a new ToastView is built and shown with the same view. The
 * static context is read from the application when the class loads, so the application instance
 * must exist before first use.
 */
package com.sina.weibocamera.common.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibocamera.common.R;
import com.sina.weibocamera.common.base.BaseApplication;
import com.sina.weibocamera.common.view.ToastView;

public class ToastUtils {

    private static Context context = BaseApplication.instance;
    private static Toast toast;

    private static ToastView buildToast(int iconResId, String text) {
        View view = createToastView(iconResId, text);
        ToastView toastView = new ToastView(context);
        toastView.setView(view);
        return toastView;
    }

    private static View createToastView(int iconResId, String text) {
        // Inflates with no parent, so the toast layout is not attached anywhere.
        View view = LayoutUtils.inflate4(context, R.layout.vw_toast);
        TextView textView = (TextView) view.findViewById(R.id.toast_text);
        textView.setText(text);
        ImageView iconView = (ImageView) view.findViewById(R.id.toast_icon);
        // Zero or a negative id hides the icon, so callers that pass 0 get a text-only toast.
        if (iconResId > 0) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        return view;
    }

    public static void showToast(int message) {
        // Resolves the string resource through the application context before taking the string
        // path.
        showToast(context.getString(message));
    }

    public static void showToast(String text) {
        showToast(text, 0, Toast.LENGTH_SHORT);
    }

    public static void showToast(int message, int iconResId) {
        showToast(context.getString(message), iconResId);
    }

    public static void showToast(String text, int iconResId) {
        showToast(text, iconResId, Toast.LENGTH_SHORT);
    }

    /**
     * 展示toast
     *
     * @param text       文案
     * @param iconResId  图标索引
     * @param toastStyle 显示时常
     */
    public static void showToast(String text, int iconResId, int toastStyle) {
        if (TextUtils.isEmpty(text)) {// 为空不展示
            return;
        }
        // A system Toast may not appear when notifications are off, so that case goes through
        // ToastView.
        if (NotificationManagerCompat.from(BaseApplication.instance).areNotificationsEnabled()) {// 判断是否开启通知权限
            showView(createToastView(iconResId, text), toastStyle);
        } else {
            ToastView toastView = buildToast(iconResId, text);
            toastView.setDuration(toastStyle);
            toastView.show();
        }
    }

    /**
     * Because one Toast is reused, a new call replaces the content and duration of any toast still
     * on screen instead of queueing behind it.
     */
    public static void showView(View view, int toastStyle) {
        if (toast == null) {
            toast = new Toast(context);
        }
        toast.setView(view);
        toast.setDuration(toastStyle);
        toast.setGravity(Gravity.CENTER, 0, 0);
        try {
            // Any Throwable from show is logged and swallowed, so a failing toast never reaches
            // the caller.
            toast.show();
        } catch (Throwable e) {
            LogUtil2.logException(e);
        }
    }

    /**
     * Cancels only the shared Toast; ToastView instances shown on the other path are not affected.
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

}
